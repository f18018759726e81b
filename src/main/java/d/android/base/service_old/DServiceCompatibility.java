package d.android.base.service_old;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

/**
 * Service base for all platforms: every start arrives at onStart(intent, startId), on the platforms
 * that call onStart and on those that call onStartCommand. A start whose intent carries the extras
 * "_icon" and "_text" (DService.start with icon and text) runs the service in the foreground with a
 * notification of that icon and text.
 */
public abstract class DServiceCompatibility extends Service {
	/** Id of the foreground notification. */
	public static final int NOTIFICATION_ID = 1;

	@Override
	public abstract void onCreate();

	@Override
	public abstract void onDestroy();

	@Override
	public abstract void onStart(Intent intent, int startId);

	/**
	 * The base class only calls this on platforms that call onStartCommand. Elsewhere onStart is
	 * called directly.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both extras are required. A null intent from a sticky restart never goes to the
		// foreground.
		if (intent != null && intent.hasExtra(d.android.base.service.DService.EXTRAS_TASK_BAR_ICON_KEY)
				&& intent.hasExtra(d.android.base.service.DService.EXTRAS_TASK_BAR_TEXT_KEY)) {
			String text = intent.getStringExtra(d.android.base.service.DService.EXTRAS_TASK_BAR_TEXT_KEY);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(intent.getIntExtra(d.android.base.service.DService.EXTRAS_TASK_BAR_ICON_KEY, 0))
					.setContentText(text).setTicker(text).setOngoing(true).build();
			// The service is put in the foreground before the subclass's onStart runs.
			startForeground(NOTIFICATION_ID, notification);
		}
		// Runs on every start, with or without the extras, even with a null intent.
		onStart(intent, startId);
		// Restarted by the system after it was killed, with a null intent.
		return START_STICKY;
	}
}
