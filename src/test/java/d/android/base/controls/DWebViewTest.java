/*
 * Checks DWebView text loading and error handling. HTML fragments are wrapped in a font colour,
 * the parent gets the background colour, and a load error either shows the error text or, when a
 * handler returns true, keeps the page.
 */
package d.android.base.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import d.android.base.activity.DApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DWebViewTest {

	/** HTML fragments are wrapped in the font colour and loaded; full documents load as given; errors show the error text. */
	@Test
	public void loadsTextAndShowsErrors() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument is the text shown when a load fails.
		DWebView w = new DWebView(a, "<i>offline</i>");
		// parent is a public field; setText paints the background colour on it.
		w.parent = new FrameLayout(a);
		// 0xFFC0C0C0 becomes "#C0C0C0", so the alpha byte is dropped from the font colour, and 18
		// becomes the default font size.
		w.setText("<b>hi</b>", 0xFFC0C0C0, Color.BLUE, 18);
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(w).getLastLoadDataWithBaseURL();
		assertEquals("<font color='#C0C0C0'><b>hi</b></font>", d.data);
		assertEquals("fake://not/needed", d.baseUrl);
		assertEquals(18, w.getSettings().getDefaultFontSize());
		assertTrue(w.getSettings().getJavaScriptEnabled());
		assertEquals(Color.BLUE, ((android.graphics.drawable.ColorDrawable) w.parent.getBackground()).getColor());
		// Text that starts as a full document is loaded without the font wrapper.
		w.setText("<html>doc</html>");
		assertEquals("<html>doc</html>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		// The error code is passed straight to the client; the page is then replaced with the
		// error text.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host", "http://x/");
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<i>offline</i>"));

		// A handler that returns true keeps the current content loaded.
		DWebView handled = new DWebView(a, (v, code, desc, url) -> true);
		handled.setText("keep");
		shadowOf(handled).getWebViewClient().onReceivedError(handled, -2, "host", "http://x/");
		assertTrue(shadowOf(handled).getLastLoadDataWithBaseURL().data.contains("keep"));
		// Only CRLF pairs become <br/>; a lone LF stays as it is.
		assertEquals("a<br/>b\nc", DWebView.replaceNewLinesWidthBrs("a\r\nb\nc"));
	}
}
