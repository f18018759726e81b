package d.android.base;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class DThread extends Timer {

	protected Activity activity;
	protected TimerTask task = null;
	protected TimerTask innerTask = null;

	public DThread(Activity activity) {
		this.activity = activity;
	}

	public void start(final TimerTask task,final long delay) {
		this.task = task;
		
		this.innerTask = new TimerTask() {
			@Override
			public void run() {
				// The Timer thread only posts the task of this start; its run method executes on the
				// activity's UI thread.
				activity.runOnUiThread(task);
			}
		};
		
		this.schedule(this.innerTask, delay);
	}
	
	public void startWithoutUi(TimerTask task,final long delay) {
		this.task = task;		
		this.schedule(this.task, delay);
	}	

	public void stop() {
		// A cancelled Timer cannot schedule again, so a stopped DThread must be replaced before
		// another start.
		this.cancel();
	}

}
