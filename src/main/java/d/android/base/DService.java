package d.android.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Base for background services that run OnExecute repeatedly at an interval the subclass chooses.
 * onStart calls OnStart once per run; if it returns true, a Handler runnable loops, and if it
 * returns false the service stops. The static isRunning flag gates the loop, and stop or onDestroy
 * clears it and calls OnStop.
 */
public abstract class DService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static DService currentInstance;
	public abstract void OnCreate();
	public abstract int  getIntervalMilliseconds();
	public abstract void OnExecute();
	public abstract boolean  OnStart(Intent intent); // return FALSE to stop the service
	public abstract void OnStop();
	
	
	public void onCreate()
	{
		// currentInstance is set before OnCreate so that the static stop can reach this instance.
		currentInstance = this;
		OnCreate();
		if (! isRunning)
			getApplicationContext().startService(new Intent(getApplicationContext(), this.getClass()));
	}
	
	public void onDestroy()
    {
		if (isRunning)
		{
	        isRunning = false;
	        OnStop();
		}
    }
	
	public static boolean isRunning = false;
	public void onStart(Intent intent, int startid)
    {
		if (! isRunning)
		{
			isRunning = true;
			
			if (OnStart(intent))
			{
				final Handler handler = new Handler();
				// runs OnExecute repeatedly every interval while the service is running
				Runnable runnable = new Runnable() {
					public void run()
					{
						if (isRunning)
						{
							// Rescheduling before OnExecute measures each interval from the start
							// of a run; after a stop, the isRunning check ends the loop on the
							// next tick.
							handler.postDelayed(this, getIntervalMilliseconds());
							OnExecute();
						}
					}
				};
				handler.postDelayed(runnable, 0);
			}
			else
				stop(this);
		}
	}
	
	// ---------------------------------------------------- STATIC ---------------------------------------
	
	public static void start(Context c, Class<?> cl)
	{
		c.getApplicationContext().startService(new Intent(c.getApplicationContext(), cl));
	}
	
	public static void stop(Context c)
	{
		isRunning = false;
		currentInstance.OnStop();
		c.getApplicationContext().stopService(new Intent(c.getApplicationContext(), currentInstance.getClass()));
	}
	
}
