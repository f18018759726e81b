/*
 * A WebView that renders an HTML string. The shorter setText overloads fill in light gray text and
 * a transparent background, and all of them end in the three-argument version.
 */
package d.android.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {

    public DWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DWebView(Context context) {
        super(context);
    }

    public void setText(String htmlContent) {
        setText(htmlContent, Color.LTGRAY);
    }

    public void setText(String htmlContent, int fontColor) {
        setText(htmlContent, fontColor, Color.TRANSPARENT);
    }

    public void setText(String htmlContent, int fontColor, int backColor) {
        // The check is case-sensitive: only text without a literal "<html" is wrapped in a font
        // tag, and full documents keep their own colors.
        if (htmlContent.indexOf("<html") < 0) {
            // The mask drops alpha, e.g. 0xFFC0C0C0 gives "c0c0c0" and 0x0000FF gives "0000ff".
            htmlContent = "<font color='#" + String.format("%06x", fontColor & 0xffffff) + "'>" + htmlContent + "</font>";
        }
        loadDataWithBaseURL("fake://not/needed", htmlContent, "text/html", "utf-8", "");
        setBackgroundColor(backColor);
        // These settings are applied again on every setText call, after loading starts.
        getSettings().setDefaultFontSize(14);
        getSettings().setFixedFontFamily("Arial");
    }

    /**
     * Only "\r\n" pairs become breaks; a lone "\n" is left unchanged.
     */
    public static String replaceNewLinesWidthBrs(String preContent) {
        return preContent.replace("\r\n", "<br/>");
    }
}
