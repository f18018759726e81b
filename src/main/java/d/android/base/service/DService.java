package d.android.base.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import d.android.base.activity.DApplication;
import d.android.base.alarmmanager.DAlarmManager;
import d.android.base.threading.DTimer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TimerTask;

public abstract class DService extends Service
{
	//-------------------------------------------------------
	// EXTRAS (CALL INTENT)
	//-------------------------------------------------------

	//Extras for implementation (services)
	public static final String EXTRAS_ACTION_ID_KEY = "_action_id";  
	public static final String EXTRAS_ACTION_VALUE_KEY = "_action_value";
	
	public static final String EXTRAS_ALARM_KEY = "_alarm";
	
	public static final String EXTRAS_TASK_BAR_ICON_KEY = "_icon";
	public static final String EXTRAS_TASK_BAR_TITLE_KEY = "_title";  
	public static final String EXTRAS_TASK_BAR_TEXT_KEY = "_text";  
	public static final String EXTRAS_NOTIFICATION_ACTIVITY_CLASS_NAME_KEY = "_activity_class";
	
	private static final String EXTRAS_SELF_KEY = "_self"; 

	
	
	//-------------------------------------------------------
	// Abstract components
	//-------------------------------------------------------
	public abstract void OnStart(Intent intent, int startId, boolean isRunning, int action_id, String action_value);
	public abstract void OnCreate();
	public abstract void OnDestroy(boolean isStoppedByDService);
	public abstract IBinder OnBind(Intent intent);
	
	
	public abstract Class<?> GetDefaultNotificationActivityClass(int icon, String taskBarTitle, String taskBarText, int action_id, String action_value);
	public abstract int GetDefaultIcon(Intent i, int startId, boolean isRunning, int action_id, String action_value);
	public abstract String GetDefaultTaskBarTitle(Intent i, int startId, boolean isRunning, int action_id, String action_value);
	public abstract String GetDefaultTaskBarText(Intent i, int startId, boolean isRunning, int action_id, String action_value);

	public abstract Intent GetDefaultNotificationIntent(int icon, String userTitle, String userText, int action_id, String value);
	

	public abstract void OnTimerRun(DTimer timer, Intent i, int startId, int action_id, String action_value);
	public abstract void OnAlarmTimerRun(Intent i, int icon, int action_id, String action_value);

	public abstract int GetTimerIntervalMilliSeconds(Intent i, int startId, boolean isRunning, int action_id, String action_value);
	public abstract boolean AllowStartTimer(Intent i, int startId, boolean isRunning, int action_id, String action_value); //fallback: if you want to allow services only one instance (isRunnning == true) do something like... return !isRunning;
	
	public abstract int GetAlarmTimerIntervalMilliSeconds(Intent i, int startId, boolean isRunning, int action_id, String action_value);
	public abstract boolean AllowStartAlarmTimer(Intent i, int startId, boolean isRunning, int action_id, String action_value);	
	
	
	//-------------------------------------------------------
	// SERVICE META DATA
	//-------------------------------------------------------
	protected NotificationManager notificationManager;
	protected DTimer timer;
	private int serviceId = 0;
	private boolean isRunning = false;
	private boolean isBound = false; // indicates if the service is currently bounded
	
	/*
	 * Some services should stop themselves if there are no activities
	 * bound to them anymore.
	 * This bind helper does not stop your service automatically.
	 * You should override this event and decide if your service
	 * should continue to work or not.
	 * 
	 * If you do not override this, the default return value is false. 
	 */
	public boolean StopServiceOnUnbindIfWasStartedByBind()
	{
		return false;
	}

	/**
	 * Kept separate from isBound so stopping on unbind can tell a service that exists only because
	 * of a bind.
	 */
	private int wasStartedByBinding = 0; // 0 = not started, 1 = started by bind (only), 2 = started by start
	                                     // this condition is independent from being currently bound or not.
	                                     // "isBound" keeps this info for each moment.

	
	/*
	 * Unlimited number of upcoming bounds is possible.
	 * @return An IBinder through which clients can call on to the service.
	 */
	@Override
	public IBinder onBind(Intent i)
    {
		isBound = true;
		// Only the first way of starting counts: a bind after a start leaves 2, so
		// wasStartedByBinding() stays false for that service.
		if(wasStartedByBinding == 0) wasStartedByBinding = 1;
		return OnBind(i);
    }

	/*
	 * Return true if you would like to have the service's onRebind(Intent) method later called 
	 * when new clients bind to it. 
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		isBound = false;
		
		if(wasStartedByBinding() && StopServiceOnUnbindIfWasStartedByBind())
			stopService(this.getClass());
		
		// Returning false means onRebind is not used; later binds go through onBind again.
		return false;
	}
	
	public boolean isBound()
	{
		return isBound;
	}
	
	public int getServiceId()
	{
		return serviceId;
	}
	
	
	public boolean wasStartedByBinding()
	{
		return wasStartedByBinding == 1;
	}

	
	//-------------------------------------------------------
	// CREATE
	//-------------------------------------------------------
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		//The service starts itself once, flagged as self start
		Intent selfIntent = new Intent(this, getClass());
		selfIntent.putExtra(EXTRAS_SELF_KEY, true);
		try 
		{
			// setForeground is only the fallback for startForeground, so onCreate throws, before the
			// self start is sent, only when both are absent.
			mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
		} 
		catch (NoSuchMethodException e) 
		{
			try { getClass().getMethod("startForeground", int.class, Notification.class); }
			catch (NoSuchMethodException e2) { throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!"); }
		}
		// The self start arrives through handleStart flagged with EXTRAS_SELF_KEY; a service
		// created only by binding thereby also runs its start path once.
		getApplicationContext().startService(selfIntent);  
		
		OnCreate();
	}

	//-------------------------------------------------------
	// START
	//-------------------------------------------------------
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		handleStart(intent, startId);		
	}
    
	
	private Intent lastIntent;
	private int lastActionId;
	private String lastActionValue;
	private int lastTaskBarIcon;
	private String lastTaskBarTitle;
	private String lastTaskBarText;

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
		handleStart(intent, startId);
		return START_STICKY;
    }

	private void handleStart(Intent intent, int startId)
	{
		//-------------------------------------------------------
		// EXTRAS
		//-------------------------------------------------------
		boolean _self = false; //set on the service's own start intent
		int _action_id = -1;
		String _action_value = null;
		boolean _is_alarm = false;
		int _icon = -1;
		String _title = null;
		String _text = null;
		String _notificationActivityClass = null;
		
		// A bind before this sets 1 and it is kept; the self start from onCreate counts as a start
		// here.
		if(wasStartedByBinding == 0) wasStartedByBinding = 2; // if it was started by binding, the status flag is already set to 1. 
		                                                      // For non-bounded (ordinarily started) services, adjust to 2.
		
		if (intent != null) 
		{
			Bundle e = intent.getExtras();
			if (e != null) 
			{
				_self = e.getBoolean(EXTRAS_SELF_KEY, false);
				if(_self)
				{
					// A self start reaching an already running service is dropped, so the
					// constructor-time self start never reruns OnStart or restarts timers.
					if(isRunning) return;
				}
				
				_is_alarm = e.getBoolean(EXTRAS_ALARM_KEY);
				_action_id = e.getInt(EXTRAS_ACTION_ID_KEY, -1);
				_action_value = e.getString(EXTRAS_ACTION_VALUE_KEY);
				_icon = e.getInt(EXTRAS_TASK_BAR_ICON_KEY, -1);
				_title = e.getString(EXTRAS_TASK_BAR_TITLE_KEY);
				_text = e.getString(EXTRAS_TASK_BAR_TEXT_KEY);
				_notificationActivityClass = e.getString(EXTRAS_NOTIFICATION_ACTIVITY_CLASS_NAME_KEY);
			}
		}
		

		
		// An alarm intent on a running service keeps the current serviceId, so the foreground
		// notification id stays the same; any other start takes the new startId.
		if(!_is_alarm || !isRunning) // alarm timer has to run only, not to start another service
			serviceId = startId;
			
		if (_icon == -1) _icon = GetDefaultIcon(intent, startId, isRunning, _action_id, _action_value);
		if (_title == null) _title = GetDefaultTaskBarTitle(intent, startId, isRunning, _action_id, _action_value);
		if (_text == null) _text = GetDefaultTaskBarText(intent, startId, isRunning, _action_id, _action_value);
		
		Class<?> notificationClass = null;
		// An empty or unloadable class name leaves notificationClass null, and updateNotification
		// then falls back to the default intent or activity.
		if(_notificationActivityClass != null && !_notificationActivityClass.equals(""))
		{
			try {
				notificationClass = Class.forName(_notificationActivityClass);
			} catch (ClassNotFoundException e1) {
				; //class not found, no notification activity
			}
		}
		
		lastIntent = intent;
		lastActionId = _action_id;
		lastActionValue = _action_value;
		lastTaskBarIcon = _icon; 
		lastTaskBarTitle = _title;
		lastTaskBarText = _text;

		
		// An alarm arriving while running stops here, after the last* fields were updated, so the
		// timer task and the no-argument getters see the alarm's action values.
		if(_is_alarm && isRunning) // an alarm on a running service only runs the alarm handler
		{
			OnAlarmTimerRun(intent, _icon, _action_id, _action_value); // do not call OnStart again
			return;
		}

		updateNotification(_icon, _title, _text, _action_id, _action_value, notificationClass, null);	


		//This has to be made BEFORE AllowStartTimer				
		OnStart(intent, startId, isRunning, _action_id, _action_value);
		
		
		if(AllowStartTimer(intent, startId, isRunning, _action_id, _action_value))
		{
			//Restart timer
			int interval = GetTimerIntervalMilliSeconds(intent, startId, isRunning, _action_id, _action_value);
			// The old timer is stopped before a new one is made, so repeated starts leave at most
			// one timer held by this field.
			if(timer != null) timer.stop();
			timer = new DTimer();
			timer.start(
				new TimerTask() 
				{
					@Override
					public void run() 
					{
						// The task reads the last* fields when it fires, not the values captured
						// at start, so a later start changes what an already running timer passes
						// on.
						OnTimerRun(timer, lastIntent, serviceId, lastActionId, lastActionValue);
					}
				}, interval, interval
			);
		}
		
		//Define alarms
		if(_is_alarm)
		{	
			OnAlarmTimerRun(intent, _icon, _action_id, _action_value);
		}
		if(AllowStartAlarmTimer(intent, startId, isRunning, _action_id, _action_value))
		{
			int interval = GetAlarmTimerIntervalMilliSeconds(intent, startId, isRunning, _action_id, _action_value);
			// A self start registers the alarm with a null intent instead of the internal
			// self-start intent.
			Intent alarmIntent = _self ? null : intent;
			DAlarmManager.setAlarm(getClass(), alarmIntent, interval);
		}

		
		// Set only at the end, so every callback in this pass still sees the state from before
		// this start; an early return above leaves it unchanged.
		isRunning = true;
	}
	
	protected void updateNotification(int icon, String title, String message, int action_id, String action_value, Class<?> notificationActivityClass, Intent notificationIntent)
	{	
		if(notificationActivityClass != null)
		{
			Intent intent = new Intent(this, notificationActivityClass);
			if(notificationIntent != null) intent.putExtras(notificationIntent);
			notificationIntent = intent;
		}
		
		
		// Define the Notification's expanded message and Intent:
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, message, when);
		notification.flags = Notification.FLAG_NO_CLEAR;		
		
		
		if(notificationIntent == null) notificationIntent = GetDefaultNotificationIntent(icon, title, message, action_id, action_value);
		if(notificationIntent == null)
		{
			Class<?> notificationActivity = GetDefaultNotificationActivityClass(icon, title, message, action_id, action_value);
			if(notificationActivity != null)
				notificationIntent = new Intent(DApplication.getAppContext(), notificationActivity);
			else
				notificationIntent = new Intent(); //NoOperation
		}			
		
		notificationIntent.putExtra(EXTRAS_ACTION_ID_KEY, action_id);
		notificationIntent.putExtra(EXTRAS_ACTION_VALUE_KEY, action_value);
		notificationIntent.putExtra(EXTRAS_TASK_BAR_ICON_KEY, icon);
		notificationIntent.putExtra(EXTRAS_TASK_BAR_TITLE_KEY, title);
		notificationIntent.putExtra(EXTRAS_TASK_BAR_TEXT_KEY, message);

		// Existing _requestCode and _result extras are kept; these defaults fill only missing
		// ones.
		if(!notificationIntent.hasExtra("_requestCode"))
			notificationIntent.putExtra("_requestCode", action_id);
		// An empty action value falls back to the message, then to the title, e.g. null value, ""
		// message and "Sync" title give _result "Sync".
		if(action_value == null || action_value.equals(""))
		{
			action_value = message;
			if(action_value == null || action_value.equals(""))
				action_value = title;
		}
		if(notificationIntent.getExtras().getString("_result") == null)
			notificationIntent.putExtra("_result", action_value);
		
		
		
		// Request code 0 with FLAG_UPDATE_CURRENT means all notifications of this app share one
		// PendingIntent slot and replace each other's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Set the Notification's expanded message and Intent: 
		notification.setLatestEventInfo(this, title, message, contentIntent);
		
		// startForeground is looked up by reflection so the class loads on platforms without it;
		// when absent, setForeground plus a plain notify is used.
		if(!startForeground(this, serviceId, notification))
		{
			// Fall back on the old API.
			try 
			{
				mSetForegroundArgs[0] = Boolean.TRUE;
				// mSetForeground is set in onCreate, so this call needs onCreate to have run
				// first; it stays null on platforms without setForeground.
				if (mSetForeground != null) mSetForeground.invoke(this, mSetForegroundArgs);
			} 
			catch (InvocationTargetException e)
			{
				Log.w("MyApp", "Unable to invoke setForeground", e);
			} 
			catch (IllegalAccessException e) 
			{
				Log.w("MyApp", "Unable to invoke setForeground", e);
			}
			// Show the notification directly
			notificationManager.notify(serviceId, notification);
		}

	}
	
	@Override
	public void onDestroy() 
	{
		//Stop timer
		if(timer != null) timer.stop();
		
		//Cancel all notifications
		notificationManager.cancelAll();
		boolean isServiceStoppedByService;
		// The flag is static and shared by all DService classes, so the first service destroyed
		// after any stopService call reports true and clears it.
		isServiceStoppedByService = DService.globalDestroyHelper;
		if(DService.globalDestroyHelper)
		{
			DService.globalDestroyHelper = false;
		}

		isRunning = false;
		
		//End host service
		OnDestroy(isServiceStoppedByService);
		super.onDestroy();
	}
	
	
	//-------------------------------------------------------
	// VALUES FOR THE LAST START
	//-------------------------------------------------------
	
	
	
	public int GetTimerIntervalMilliSeconds()
	{
		// These overloads repeat the last start's values; before any start they pass null intent,
		// id 0 and zeros.
		return GetTimerIntervalMilliSeconds(lastIntent, serviceId, isRunning, lastActionId, lastActionValue);
	}
	public boolean AllowStartTimer()
	{
		return AllowStartTimer(lastIntent, serviceId, isRunning, lastActionId, lastActionValue);
	}
	public int GetDefaultIcon()
	{
		return GetDefaultIcon(lastIntent, serviceId, isRunning, lastActionId, lastActionValue);
	}
	public String GetDefaultTaskBarTitle()
	{
		return GetDefaultTaskBarTitle(lastIntent, serviceId, isRunning, lastActionId, lastActionValue);
	}
	public String GetDefaultTaskBarText()
	{
		return GetDefaultTaskBarText(lastIntent, serviceId, isRunning, lastActionId, lastActionValue);
	}
	public Intent GetDefaultNotificationIntent()
	{
		return GetDefaultNotificationIntent(lastTaskBarIcon, lastTaskBarTitle, lastTaskBarText, lastActionId, lastActionValue);
	}
	public Class<?> GetDefaultNotificationActivityClass()
	{
		return GetDefaultNotificationActivityClass(lastTaskBarIcon, lastTaskBarTitle, lastTaskBarText, lastActionId, lastActionValue);
	}
	public int GetAlarmTimerIntervalMilliSeconds()
	{
		return GetAlarmTimerIntervalMilliSeconds(lastIntent, serviceId, isRunning, lastActionId, lastActionValue);
	}
	public boolean AllowStartAlarmTimer()
	{
		return AllowStartAlarmTimer(lastIntent, serviceId, isRunning, lastActionId, lastActionValue);
	}

	
	//-------------------------------------------------------
	// SERVICE METHODS
	//-------------------------------------------------------
	/**
	 * 
	 * @param serviceClass
	 * @param action_id
	 * @param action_value
	 * @param icon
	 * @param notificationTitle
	 * @param notificationText
	 */
	public static void startDService(Class<?> serviceClass, int action_id, String action_value, int icon, String notificationTitle, String notificationText)
	{
		startDService(serviceClass, action_id, action_value, icon, notificationTitle, notificationText, null);
	}
	/**
	 * This method starts the service, which shows its notification in the foreground.
	 * OnDestroy of the service reports whether it was stopped by the stopService(serviceClass) method of this class.
	 * 
	 * @param serviceClass The class of your service
	 * @param action_id numeric value to inform the service/notification what is happening
	 * @param action_value value passed along with the action
	 * @param icon the notification icon
	 * @param notificationTitle the notification title
	 * @param notificationText the notification text
	 * @param notificationActivityClass the activity that will start because of an user click
	 */
	public static void startDService(Class<?> serviceClass, int action_id, String action_value, int icon, String notificationTitle, String notificationText, Class<?> notificationActivityClass)
	{
		Intent intent = new Intent(DApplication.getAppContext(), serviceClass);
		
		intent.putExtra(EXTRAS_ACTION_ID_KEY, action_id);
		intent.putExtra(EXTRAS_ACTION_VALUE_KEY, action_value);
		intent.putExtra(EXTRAS_TASK_BAR_ICON_KEY, icon);
		intent.putExtra(EXTRAS_TASK_BAR_TITLE_KEY, notificationTitle);
		intent.putExtra(EXTRAS_TASK_BAR_TEXT_KEY, notificationText);
		if(notificationActivityClass != null)
			intent.putExtra(EXTRAS_NOTIFICATION_ACTIVITY_CLASS_NAME_KEY, notificationActivityClass.getName());
		DApplication.getAppContext().startService(intent);
	}
	
	public static void startService(Class<?> serviceClass)
	{
		// Action id -1 matches the default handleStart uses when the extra is missing.
		startService(serviceClass, -1, null, null);
	}
	public static void startService(Class<?> serviceClass, int action_id, String action_value)
	{
		startService(serviceClass, action_id, action_value, null);
	}
	public static void startService(Class<?> serviceClass, int action_id, String action_value, Class<?> notificationActivityClass)
	{
		Intent i = new Intent(DApplication.getAppContext(), serviceClass);
		i.putExtra(EXTRAS_ACTION_ID_KEY, action_id);  
		i.putExtra(EXTRAS_ACTION_VALUE_KEY, action_value);  
		if(notificationActivityClass != null)
			i.putExtra(EXTRAS_NOTIFICATION_ACTIVITY_CLASS_NAME_KEY, notificationActivityClass.getName());
		DApplication.getAppContext().startService(i);
	}
	
	
	/**
	 * Set by stopService and cleared in onDestroy; it tells OnDestroy whether the stop came through
	 * stopService.
	 */
	private static boolean globalDestroyHelper = false;
	/**
	 * This method can be used to stop the service.
	 * 
	 * Only after the service called its OnDestroy method, DService resets
	 * globalDestroyHelper to false, to allow a re-start of this class.
	 * 
	 * @param serviceClass
	 */
	public static void stopService(Class<?> serviceClass)
	{		
		Intent i = new Intent(DApplication.getAppContext(), serviceClass);
		// Set before stopService so the flag is already true when onDestroy reads it.
		globalDestroyHelper = true;
		
		//Cancel alarm
		DAlarmManager.cancelAlarm(serviceClass);
		
		// With no running service no onDestroy follows, so the flag is cleared again.
		if (!DApplication.getAppContext().stopService(i))
			globalDestroyHelper = false;
	}
	
	
	//-------------------------------------------------------
	// HELPER BACKWARD COMPATIBILITY WITH API LEVEL LESS 5:
	//-------------------------------------------------------
	private Method mSetForeground; 
	private Object[] mSetForegroundArgs = new Object[1];
	private static final Class<?>[] mSetForegroundSignature = new Class[] {
	    boolean.class};
	
	@SuppressWarnings("unchecked")
	public static boolean startForeground(Service service, int id, Notification n)
	{
		boolean result = true;
		Class[] mStartForegroundSignature = new Class[] {
		    int.class, Notification.class};
		
	    try 
	    {
	        Method mStartForeground = service.getClass().getMethod("startForeground", mStartForegroundSignature);
	        Object[] mStartForegroundArgs = new Object[2];
	        mStartForegroundArgs[0] = Integer.valueOf(id);
	        mStartForegroundArgs[1] = n;
	        mStartForeground.invoke(service, mStartForegroundArgs);
	    } 
	    catch (Exception e) 
	    {
	    	result = false;
	    }
	    
	    return result;
	}

	
	//-------------------------------------------------------
	// ANDROID SERVICE HELPER
	//-------------------------------------------------------
	
	
	public static boolean isServiceRunning(Class<?> serviceClass)
	{
		final ActivityManager manager = (ActivityManager) DApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service entry; matching is by class name only,
		// not by package.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
		    if (service.service.getClassName().equals(serviceClass.getName()))
		    	return true;
		}
		return false;
	}
	
	
}
