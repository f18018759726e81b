/*
 * Tests the DMes dialogs and toasts on a live activity: HTML dialogs with buttons and link clicks,
 * a text dialog and both toast lengths. Button and link events reach one listener as text.
 */
package d.android.base.dialog;

import static d.android.base.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import d.android.base.activity.DApp;
import d.android.base.controls.DWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DMesTest {

	/** An HTML dialog with two buttons: title, content, button texts; a tap reaches the listener and closes it. */
	@Test
	public void htmlDialogWithButtons() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> clicks = new ArrayList<>();
		// Two button texts are given; the listener receives the text of the button that was
		// tapped.
		DWebView w = DMes.showHTMLDlg(a, "Title", "<b>Hi</b>", "OK", "No", (v, text) -> clicks.add(text));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// alertDialog links the web view to its dialog.
		assertSame(d, w.alertDialog);
		assertTrue(d.isShowing());
		assertEquals("Title", shadowOf(d).getTitle());
		assertEquals("<font color='#CCCCCC'><b>Hi</b></font>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		assertEquals("No", w.button2.getText());
		// Only two texts were given, so the third button is hidden.
		assertEquals(View.GONE, w.button3.getVisibility());
		// A tap reports "No" and closes the dialog.
		tap(w.button2);
		assertEquals(List.of("No"), clicks);
		assertFalse(d.isShowing());
	}

	/** Links to fake://not/... become button clicks when a listener exists; without one the error page shows. */
	@Test
	public void linksToastsAndTextDialogs() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> clicks = new ArrayList<>();
		DWebView w = DMes.showHTMLDlg(a, "T", "x", "OK", (v, text) -> clicks.add(text));
		shadowOf(w).getWebViewClient().onReceivedError(w, -10, "unsupported", "fake://not/more");
		assertEquals(List.of("more"), clicks);
		assertEquals("<font color='#CCCCCC'>x</font>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		DWebView plain = DMes.showHTMLDlg(a, "T", "x", "OK");
		// Without a listener, the same URL shows errorText.
		shadowOf(plain).getWebViewClient().onReceivedError(plain, -10, "unsupported", "fake://not/more");
		assertTrue(shadowOf(plain).getLastLoadDataWithBaseURL().data.contains(plain.errorText));

		// An empty middle text hides the negative button; the neutral button carries "C", which
		// lands at index 1 after "more".
		TextView t = DMes.showTextDlg(a, "T", "body", 0, 0, 12, "A", "", "C", (v, text) -> clicks.add(text));
		assertEquals("body", t.getText().toString());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
		tap(d.getButton(AlertDialog.BUTTON_NEUTRAL));
		assertEquals("C", clicks.get(1));

		// showToast uses the long duration and showShortToast the short one.
		DMes.showToast(a, "long");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		DMes.showShortToast(a, "short");
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
