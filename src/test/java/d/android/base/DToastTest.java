/*
 * Checks DToast. show and showShort raise long and short toasts and add to the static
 * DToast.count. The dialog helpers return AlertDialogs that are already showing, and the
 * two-button dialog sends clicks to the listener method for that button.
 */
package d.android.base;

import static d.android.base.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DToastTest {

	@Test
	public void showsToastsAndMessageDialogs() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The count is static and may carry over from other tests, so only the increase of 2 is
		// checked.
		int count = DToast.count;
		DToast.show(a, "long");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		DToast.showShort(a, "short");
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals(count + 2, DToast.count);

		AlertDialog plain = DToast.showMessage(a, "T", "M");
		assertTrue(plain.isShowing());
		assertEquals("M", shadowOf(plain).getMessage().toString());
		// Without the flag the positive button view exists but is GONE.
		assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		// With true, a positive button labelled "OK" is shown.
		AlertDialog ok = DToast.showMessage(a, "T", "M", true);
		assertEquals("OK", ok.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		List<String> clicks = new ArrayList<String>();
		// "Yes" becomes the positive button and "No" the negative button.
		AlertDialog dlg = DToast.showMessageDLG(a, "T", "M", "Yes", "No", new DToast.OnDLGClickListener() {
			public void onBtn1Click(DialogInterface d, int which) { clicks.add("1:" + which); }
			public void onBtn2Click(DialogInterface d, int which) { clicks.add("2:" + which); }
		});
		assertEquals("Yes", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Tapping the negative button calls only onBtn2Click, with which equal to BUTTON_NEGATIVE.
		tap(dlg.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(List.of("2:" + DialogInterface.BUTTON_NEGATIVE), clicks);
	}
}
