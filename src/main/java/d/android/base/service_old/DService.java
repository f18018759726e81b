package d.android.base.service_old;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

// Add to the mainfest file
//						<receiver android:name="AutostartService" >
//							 <intent-filter>
//							 <action android:name="android.intent.action.BOOT_COMPLETED" /> 
//							 </intent-filter>
//						</receiver>



// /Extending the Service class to support all platforms an android-versions
public abstract class DService extends DServiceCompatibility {
	
	/**
	 * Delay between two OnExecute calls; read again before each repost, so a changed value applies
	 * from the next cycle.
	 */
	public abstract int getIntervalMilliseconds();
	
	public abstract void OnCreate();
	public abstract boolean OnStart(Intent intent);
	public abstract void OnExecute();
	public abstract void OnStop();
	
	/**
	 * Shared by every DService subclass, so only one subclass can run the timer loop at a time.
	 */
	public static boolean isRunning = false;
	
	public static DService currentInstance = null;
	
	
	public DService() {
		super();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/* (non-Javadoc)
	 * @see d.android.base.service_old.DServiceCompatibility#onCreate()
	 */
	@Override
	public void onCreate() {
		// Set before OnCreate so stop() can reach this instance even if OnCreate calls it.
		currentInstance = DService.this;
		this.OnCreate();
		// A bound or system-created instance asks for its own start, which leads to onStart and
		// the timer loop.
		if (!isRunning)
			this.getApplicationContext().startService(new Intent(this.getApplicationContext(), this.getClass()));
	}

	/* (non-Javadoc)
	 * @see d.android.base.service_old.DServiceCompatibility#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Guard makes OnStop run once when stop() has already cleared the flag and called it.
		if (isRunning ) {
			isRunning = false;
			this.OnStop();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startid)  {
		// A second start request while running is ignored, so only one timer loop exists.
		if (!isRunning) {
			isRunning = true;
			if (this.OnStart(intent)) {
				// Handler binds to the thread calling onStart, the main thread for a service, so
				// OnExecute runs there.
				Handler handler = new Handler();        
				Runnable r = new Runnable()  {			
					public void run() {					      
						// Clearing isRunning, or a newer instance, ends the loop at the next tick;
						// a posted callback still fires once but does nothing.
						if (isRunning && currentInstance == DService.this) {						
							// Reposting before OnExecute keeps the schedule even if OnExecute
							// throws, at a fixed delay after each start.
							handler.postDelayed(this, getIntervalMilliseconds());
							DService.this.OnExecute();
						}						
					} 
				};			
				handler.postDelayed(r, 0);
			} else {
				// OnStart returning false stops the service right away; OnStop still runs.
				stop(this);
			}
		}
	}
	
	/**
	 * Starts the service if it is available
	 * @param c the context for which the service should be started.
	 * @param serviceClass the service class to start
	 */
	public static void start(Context c, Class<?> serviceClass) {
		c.getApplicationContext().startService(new Intent(c.getApplicationContext(), serviceClass));
	}
	
	/**
	 * Starts the service if it is available
	 * @param c the context for which the service should be started.
	 * @param serviceClass the service class to start
	 * @param notificationIconID the icon id passed to the service as the "_icon" extra
	 * @param notificationText the text passed to the service as the "_text" extra
	 */
	public static void start(Context c, Class<?> serviceClass, int notificationIconID, String notificationText) {
		Intent i = new Intent(c.getApplicationContext(), serviceClass);
		i.putExtra("_icon", notificationIconID);
		i.putExtra("_text", notificationText);
		c.getApplicationContext().startService(i);
	}
	
	/**
	 * Stops the running service
	 */
	public static void stop(Context c) {
		// Does nothing before any instance was created; OnStop runs only for a running instance,
		// so a second stop does not repeat it.
		if (currentInstance == null) return;
		if (isRunning) {
			isRunning = false;
			currentInstance.OnStop();
		}
		c.getApplicationContext().stopService(new Intent(c.getApplicationContext(), currentInstance.getClass()));
	}
}
