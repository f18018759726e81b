package d.android.base.intent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import d.android.base.activity.DApp;
import d.android.base.notification.DNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DIntentTest {

	/** An activity started for a result with extras, which returns its result and finishes. */
	@Test
	public void startForResultAndReturn() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The text goes to EXTRAS_RESULT_KEY and the number to EXTRAS_REQUESTCODE_KEY. The success
		// flag is true unless it is given.
		DIntent.startIntentForResult(caller, DIntent.createIntent(caller, Activity.class, "hello", 7), 7);
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(Activity.class.getName(), started.getComponent().getClassName());
		assertEquals("hello", started.getStringExtra(DNotification.EXTRAS_RESULT_KEY));
		assertEquals(7, started.getIntExtra(DNotification.EXTRAS_REQUESTCODE_KEY, 0));
		assertTrue(started.getBooleanExtra(DNotification.EXTRAS_SUCCESS_KEY, false));

		// The called activity gets the started intent, so returnActivity can read request code 7
		// from it and send it back.
		Activity called = Robolectric.buildActivity(Activity.class, started).setup().get();
		DIntent.returnActivity(called, "done", false);
		assertTrue(called.isFinishing());
		// Passing false as the last argument gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(called).getResultCode());
		assertEquals("done", shadowOf(called).getResultIntent().getStringExtra(DNotification.EXTRAS_RESULT_KEY));
		assertEquals(7, shadowOf(called).getResultIntent().getIntExtra(DNotification.EXTRAS_REQUESTCODE_KEY, 0));

		// This form takes package and class names, and the last argument sets the success flag.
		Intent named = DIntent.createIntent("other.pkg", "other.pkg.Main", "m", 3, false);
		assertEquals("other.pkg", named.getComponent().getPackageName());
		assertFalse(named.getBooleanExtra(DNotification.EXTRAS_SUCCESS_KEY, true));
		DIntent.startIntent(caller, named);
		// startIntent starts the very Intent object it is given.
		assertSame(named, shadowOf(caller).getNextStartedActivity());
		assertEquals("m", shadowOf(DIntent.createPendingIntent(named)).getSavedIntent().getStringExtra(DNotification.EXTRAS_RESULT_KEY));
	}
}
