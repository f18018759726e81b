/*
 * Runs a TimerTask on a java.util.Timer thread, first after delay ms and then every period ms.
 * When built with an Activity, each run is handed to that activity's UI thread. stop cancels the
 * whole timer, so scheduling on it again throws IllegalStateException.
 */
package d.android.base;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class DTimer extends Timer {

	protected Activity activity = null;
	protected TimerTask task = null;
	protected TimerTask innerTask = null;
	
	public DTimer() {		
	}
	
	public DTimer(Activity activity) {
		this.activity = activity;
	}

	public void start(final TimerTask task, long delay, long period) {
		// without an activity the task runs on the timer thread
		if (this.activity == null) {
			startWithoutUi(task, delay, period);
		}
		else {
			this.task = task;
	
			this.innerTask = new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(task);
				}
			};
	
			this.schedule(this.innerTask, delay, period);
		}
	}
	
	public void startWithoutUi(TimerTask task, long delay, long period) {
		this.task = task;		
		this.schedule(this.task, delay, period);
	}	

	public void stop() {
		this.cancel();
	}

}
