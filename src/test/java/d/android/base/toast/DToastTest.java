/*
 * Runs DToast's helpers against a Robolectric activity: two toasts and the class's static counter,
 * a message dialog closed by its OK button, one shown with the positive button hidden, and a
 * two-button dialog whose listener runs for the button tapped.
 */
package d.android.base.toast;

import static d.android.base.Touch.tap;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import d.android.base.activity.DApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DToastTest {

	/** Toasts are shown and counted; message dialogs with an OK button or two buttons. */
	@Test
	public void toastsAndDialogs() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// DToast.count is static and can carry toasts from other tests, so only its increase of
		// two is checked.
		int count = DToast.count;
		DToast.show(activity, "long");
		DToast.showShort(activity, "short");
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(count + 2, DToast.count);

		// The true argument gives the dialog a visible OK button. The three-argument form hides
		// it, as the GONE check below shows.
		AlertDialog ok = DToast.showMessage(activity, "T", "M", true);
		assertTrue(ok.isShowing());
		tap(ok.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(ok.isShowing());
		assertEquals(View.GONE, DToast.showMessage(activity, "T", "M").getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

		List<String> clicks = new ArrayList<>();
		AlertDialog two = DToast.showMessageDLG(activity, "T", "M", "Yes", "No", new DToast.OnDLGClickListener() {
			public void onBtn1Click(DialogInterface dialog, int which) {
				clicks.add("yes");
			}

			public void onBtn2Click(DialogInterface dialog, int which) {
				clicks.add("no");
			}
		});
		// BUTTON_NEGATIVE holds the second button, "No", so only onBtn2Click runs and the list is
		// exactly "[no]".
		tap(two.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("[no]", clicks.toString());
	}
}
