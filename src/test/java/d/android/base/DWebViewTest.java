/*
 * DWebView shows text as HTML. setText passes it to loadDataWithBaseURL as text/html with a fixed
 * base URL, wrapped in a font tag of the text colour, and sets the background colour.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DWebViewTest {

	@Test
	public void loadsHtmlTextInItsFontColor() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DWebView web = new DWebView(a);
		// Only "\r\n" becomes "<br/>"; a bare "\n" stays as it is.
		web.setText(DWebView.replaceNewLinesWidthBrs("a\r\nb\nc"));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		// The default font colour is #cccccc and the default background is transparent.
		assertEquals("<font color='#cccccc'>a<br/>b\nc</font>", page.data);
		assertEquals("fake://not/needed", page.baseUrl);
		assertEquals("text/html", page.mimeType);
		assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());

		// The colour 0x0000ff is written as six hex digits, "#0000ff", and the background becomes
		// white.
		web.setText("x", 0x0000ff, Color.WHITE);
		assertEquals("<font color='#0000ff'>x</font>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(Color.WHITE, shadowOf(web).getBackgroundColor());
		// A full html document is loaded as given, without the font wrapper.
		web.setText("<html><body>y</body></html>");
		assertEquals("<html><body>y</body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(14, web.getSettings().getDefaultFontSize());
	}
}
