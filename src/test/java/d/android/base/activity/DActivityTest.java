/*
 * Drives DActivity through Robolectric's ActivityController and checks the callbacks it forwards:
 * OnNewIntent, OnResume, OnPause and OnBack. It also checks what DApplication reports as the
 * current context and whether an activity is open. Probe logs every callback with its arguments
 * into a list, so one list comparison checks both order and values. KeepApp counts kill requests
 * for the kill test.
 */
package d.android.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DActivityTest {

	/**
	 * The log captures each callback as one string, in the order the callbacks arrive.
	 */
	public static class Probe extends DActivity {
		final List<String> log = new ArrayList<>();
		/**
		 * Set by a test to decide what OnBack returns, that is, whether back is consumed.
		 */
		boolean consumeBack;

		public void OnPause(boolean finishing) {
			log.add("pause " + finishing);
		}

		public void OnResume(boolean isRestarted, boolean isNewCreated) {
			// open= records DApplication.isActivityOpen at the moment of each resume.
			log.add("resume " + isRestarted + " " + isNewCreated + " open=" + DApplication.isActivityOpen());
		}

		public void OnNewIntent(Intent intent, String result, int requestCode, boolean success) {
			log.add("intent " + result + " " + requestCode + " " + success);
		}

		public boolean OnBack() {
			return consumeBack;
		}
	}

	/** An activity that asks to end the application while it is being created. */
	public static class Killer extends Probe {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			killApplication();
		}
	}

	/** An application that keeps its process when a kill is asked for. */
	public static class KeepApp extends DApp {
		/**
		 * Static, so the count made inside the activity's creation can be read by the test
		 * afterwards.
		 */
		static int kills;

		@Override
		public boolean OnKillCalled() {
			kills++;
			return false;
		}
	}

	/** killApplication before the first resume asks the application once, instead of recursing. */
	@Test
	@Config(application = KeepApp.class)
	public void killApplicationWhileCreating() {
		// Only create runs, so killApplication is called before any resume.
		Robolectric.buildActivity(Killer.class).create();
		// Exactly one call to OnKillCalled.
		assertEquals(1, KeepApp.kills);
	}

	/** Start with a result-carrying intent, pause, restart, resume and finish, as Android drives it. */
	@Test
	public void lifecycleDeliversIntentAndRestart() {
		// The "_requestCode" and "_result" extras reach OnNewIntent before the first resume,
		// logged as "intent hi 7 true".
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Probe.class)
				.putExtra("_requestCode", 7).putExtra("_result", "hi");
		ActivityController<Probe> c = Robolectric.buildActivity(Probe.class, start).setup();
		Probe a = c.get();
		// While the activity is resumed, getContext is the activity. After stop it falls back to
		// the application context, and no activity counts as open.
		assertSame(a, DApplication.getContext());
		c.pause().stop();
		assertSame(DApplication.getAppContext(), DApplication.getContext());
		assertFalse(DApplication.isActivityOpen());
		c.restart().start().resume();
		// returnActivity(false, "bye") sets RESULT_CANCELED with "bye" under "_result" and
		// finishes, so the next pause logs true.
		a.returnActivity(false, "bye");
		c.pause();
		// The first resume reports not restarted and newly created. The resume after restart
		// reports restarted and not new.
		assertEquals(List.of("intent hi 7 true", "resume false true open=true", "pause false",
				"resume true false open=true", "pause true"), a.log);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("bye", shadowOf(a).getResultIntent().getStringExtra("_result"));
	}

	/** Back: a consuming OnBack keeps the activity, otherwise back finishes it; results come to OnNewIntent. */
	@Test
	public void backAndActivityResult() {
		Probe a = Robolectric.buildActivity(Probe.class).setup().get();
		a.log.clear();
		a.consumeBack = true;
		// A consuming OnBack makes onKeyDown return true, and the activity keeps running.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		Intent other = new Intent("other");
		a.startActivityForResult(other, 5);
		// A cancelled result with no data logs an empty result, request 5 and false, which gives
		// the two spaces in "intent  5 false". The OK result logs "ok" and true.
		shadowOf(a).receiveResult(other, Activity.RESULT_CANCELED, null);
		shadowOf(a).receiveResult(other, Activity.RESULT_OK, new Intent().putExtra("_result", "ok"));
		assertEquals(List.of("intent  5 false", "intent ok 5 true"), a.log);
		a.consumeBack = false;
		// With OnBack not consuming, a back press and release finish the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** A plain (non-DApplication) context: the activity context is that context, not an unattached DApp. */
	@Test
	public void setAppContextWithPlainContext() {
		ContextWrapper plain = new ContextWrapper(RuntimeEnvironment.getApplication());
		// With a plain ContextWrapper, both the app context and the current context are that
		// wrapper, its resources are usable, and no activity is open.
		DApp.setAppContext(plain);
		assertSame(plain, DApplication.getAppContext());
		assertSame(plain, DApplication.getContext());
		assertNotNull(DApplication.getContext().getResources());
		assertFalse(DApplication.isActivityOpen());
		Probe a = Robolectric.buildActivity(Probe.class).setup().get();
		// Once an activity is resumed, getContext keeps returning it even after a new app context
		// is set.
		DApp.setAppContext(new ContextWrapper(plain));
		assertSame(a, DApplication.getContext());
	}
}
