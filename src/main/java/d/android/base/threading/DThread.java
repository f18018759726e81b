package d.android.base.threading;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer whose task is either posted to the activity's UI thread or run on the timer
 * thread.
 */
public class DThread extends Timer {
	protected Activity activity;
	protected TimerTask task = null;
	protected TimerTask innerTask = null;
	
	public DThread(Activity activity) {
		this.activity = activity;
	}
	
	public void start(final TimerTask task, long delay) {
		this.task = task;
		innerTask = new TimerTask() {
			@Override
			public void run() {
				// Posts the task of this start, so a later start call runs its own task beside it.
				activity.runOnUiThread(task);
			}			
		};
		schedule(innerTask, delay);
	}	
	
	public void startWithoutUi(TimerTask task, long delay) {
		this.task = task;
		schedule(task, delay);
	}
	
	public void stop() {
		// Timer.cancel ends the timer for good; after it, schedule throws, so a new DThread is
		// needed.
		cancel();
	}
}
