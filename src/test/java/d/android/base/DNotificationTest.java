/*
 * Posts notifications through DNotification and reads them back from Robolectric's notification
 * manager, checking ids, icon, ticker, auto cancel and the intent each one opens.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DNotificationTest {

	@Test
	public void postsNotificationsThatOpenTheCallingActivity() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Calls without an explicit id get the next ones: 8473 and 8474.
		DNotification.id = 8472;
		DNotification.showNotification(a, "Title", "Text", "key", "val");
		DNotification.showNotification(a, "T2", "C2");
		// This call gives its own id 5 and icon.
		DNotification.showNotification(a, "T3", "C3", 5, android.R.drawable.star_on);

		Notification n = shadowOf(nm).getNotification(8473);
		assertNotNull(n);
		assertEquals("Text", n.tickerText);
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		// Without an icon, stat_notify_sync is used.
		assertEquals(android.R.drawable.stat_notify_sync, n.icon);
		// The content intent opens the calling activity's class and carries the given extra.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), open.getComponent().getClassName());
		assertEquals("val", open.getStringExtra("key"));
		assertEquals("C2", shadowOf(nm).getNotification(8474).tickerText);
		assertEquals(android.R.drawable.star_on, shadowOf(nm).getNotification(5).icon);
		// Three notifications: 8473, 8474 and 5.
		assertEquals(3, shadowOf(nm).size());
		// Each notification keeps its own extras.
		DNotification.showNotification(a, "T4", "C4", "season", "winter", 501);
		// Same key, other value and id: the check below shows the earlier notification still holds
		// "winter", so the second post does not overwrite the first one's intent.
		DNotification.showNotification(a, "T5", "C5", "season", "spring", 502);
		assertEquals("winter", shadowOf(shadowOf(nm).getNotification(501).contentIntent).getSavedIntent().getStringExtra("season"));
	}
}
