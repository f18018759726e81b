/*
 * Runs a TimerTask repeatedly after a delay. Without an Activity it runs on the timer's background
 * thread; with one, start posts each run to that activity's UI thread. stop cancels the whole
 * timer, so it cannot schedule again.
 */
package d.android.base.threading;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class DTimer extends Timer {
	protected Activity activity = null;
	protected TimerTask task = null;
	protected TimerTask innerTask = null;
	
	public DTimer() {}
	
	public DTimer(Activity activity) {
		this.activity = activity;
	}
	
	public void start(final TimerTask task, long delay, long period) {
		if (activity == null) startWithoutUi(task, delay, period);
		else {
			this.task = task;
			// The wrapper captures this call's task parameter rather than the field, so each
			// scheduled wrapper keeps its own task.
			innerTask = new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(task);
				}			
			};
			schedule(innerTask, delay, period);
		}
	}	
	
	public void startWithoutUi(TimerTask task, long delay, long period) {
		this.task = task;
		schedule(task, delay, period);
	}
	
	public void stop() {
		cancel();
	}	
}
