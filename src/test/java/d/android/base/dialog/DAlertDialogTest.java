/*
 * Shows the two DAlertDialog variants: a plain text dialog whose button closes it, and an HTML
 * dialog loaded in light grey.
 */
package d.android.base.dialog;

import static d.android.base.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import d.android.base.activity.DApp;
import d.android.base.controls.DWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DAlertDialogTest {

	/** DAlertDialog: plain text dialog whose button dismisses it; HTML variant loads light grey text. */
	@Test
	public void alertDialogs() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// showDialog returns the message TextView, so callers can change the text later.
		TextView t = DAlertDialog.showDialog(a, "About", "text", "Back");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("text", t.getText().toString());
		assertEquals("About", shadowOf(d).getTitle());
		// The button text goes on the positive button, and a tap dismisses the dialog.
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(d.isShowing());
		DWebView w = DAlertDialog.showHTMLDialog(a, "H", "<i>x</i>", "Close");
		// The HTML variant wraps the content in #CCCCCC and, unlike DMes.showHTMLDlg, leaves
		// alertDialog unset.
		assertEquals("<font color='#CCCCCC'><i>x</i></font>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		assertNull(w.alertDialog);
	}
}
