package d.android.base.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DNotificationTest {

	/** Notifications with a given or a fresh id whose click opens the activity with extras. */
	@Test
	public void showNotification() {
		NotificationManager manager = DApplication.getAppContext().getSystemService(NotificationManager.class);
		DNotification.showNotification(Activity.class, "Title", "Text", "key", "value", 5);
		Notification shown = shadowOf(manager).getNotification(5);
		assertEquals("Text", shown.tickerText);
		// Auto-cancel removes the notification when it is clicked.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags & Notification.FLAG_AUTO_CANCEL);
		Intent click = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), click.getComponent().getClassName());
		assertEquals("Title", click.getStringExtra(DNotification.EXTRAS_RESULT_KEY));
		assertEquals("value", click.getStringExtra("key"));
		// The notification id is also put in the click intent as the request code.
		assertEquals(5, click.getIntExtra(DNotification.EXTRAS_REQUESTCODE_KEY, 0));

		// DNotification.id is static and carries over from earlier calls, so the test reads it
		// instead of assuming a value.
		int next = DNotification.id + 1;
		// With no id given, the next value of the counter is used.
		DNotification.showNotification(Activity.class, "T2", "X2");
		assertEquals(next, DNotification.id);
		assertEquals("X2", shadowOf(manager).getNotification(next).tickerText);
		// Both notifications are shown: id 5 and the new one.
		assertEquals(2, shadowOf(manager).size());
		// The first notification keeps its own extras.
		click = shadowOf(shadowOf(manager).getNotification(5).contentIntent).getSavedIntent();
		assertEquals("Title", click.getStringExtra(DNotification.EXTRAS_RESULT_KEY));
		assertEquals(5, click.getIntExtra(DNotification.EXTRAS_REQUESTCODE_KEY, 0));
	}
}
