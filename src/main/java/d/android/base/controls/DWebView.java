/*
 * A WebView that shows HTML fragments through setText and handles load errors itself. Every
 * constructor installs a client that, on a load error, asks the optional OnWebViewError listener
 * and, unless it returns true, replaces the page with errorText. The setText overloads fill in one
 * default at a time, gray text, transparent background, size 14 and Arial, down to the
 * five-argument form that does the work.
 */
package d.android.base.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class DWebView extends WebView
{
	public static interface OnWebViewError
	{
		public boolean onError(WebView view, int errorCode, String description, String failingUrl);
	}

	public DWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initErrorHandling();
	}

	public DWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initErrorHandling();
	}

	public DWebView(Context context)
	{
		super(context);
		initErrorHandling();
	}

	public DWebView(Context context, OnWebViewError vi_eventListener)
	{
		super(context);
		eventListener = vi_eventListener;
		initErrorHandling();
	}
	
	/**
	 * Field initializers run after super returns and before this body, so this assignment replaces
	 * the default errorText.
	 */
	public DWebView(Context context, String vi_noErrorOverrideText)
	{
		super(context);
		errorText = vi_noErrorOverrideText;
		initErrorHandling();
	}
	
	public AlertDialog alertDialog;
	public Button button1;
	public Button button2;
	public Button button3;
	public String errorText = "<b style='color:red'>Error</b>";
	public OnWebViewError eventListener = null;
	public View parent = null;

	@SuppressWarnings("deprecation")
	private void initErrorHandling()
	{
		this.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				boolean overrideFinished = false;
				if (eventListener != null)
				{
					overrideFinished = eventListener.onError(view, errorCode, description, failingUrl);
				}
				// With no listener set, overrideFinished stays false and the error text is always
				// shown.
				if (!overrideFinished)
				{
					((DWebView) view).setText(errorText);
				}
			}
		});
		getSettings().setJavaScriptEnabled(true);
	}

	public void setText(String htmlContent)
	{
		setText(htmlContent, Color.LTGRAY);
	}

	public void setText(String htmlContent, int fontColor)
	{
		setText(htmlContent, fontColor, Color.TRANSPARENT);
	}
	
	public void setText(String htmlContent, int fontColor, int backColor)
	{
		setText(htmlContent, fontColor, backColor, 14);
	}

	public void setText(String htmlContent, int fontColor, int backColor, int fontSize)
	{
		setText(htmlContent, fontColor, backColor, fontSize, "Arial");
	}

	public void setText(String htmlContent, int fontColor, int backColor, int fontSize, String fontFamily)
	{
		// Content not starting with "<html" is wrapped in a font tag whose colour comes from the
		// low 24 bits, so 0xFF336699 gives #336699 and the alpha is dropped.
		if (!htmlContent.startsWith("<html"))
			htmlContent = "<font color='#" + String.format("%06X", (0xFFFFFF & fontColor)) + "'>" + htmlContent + "</font>";
		loadDataWithBaseURL("fake://not/needed", htmlContent, "text/html", "utf-8", "");
		setBackgroundColor(backColor);
		try
		{
			// Lets a surrounding view match the page background; any failure there is ignored so
			// the page still loads.
			if (parent != null)
				parent.setBackgroundColor(backColor);
		}
		catch(Exception ex)
		{
		}
		// Font size and family are WebView settings, so they stay in effect for content loaded
		// later, not only this one.
		getSettings().setDefaultFontSize(fontSize);
		getSettings().setStandardFontFamily(fontFamily);
	}

	/**
	 * Only \r\n pairs are converted; a lone \n is left unchanged.
	 */
	public static String replaceNewLinesWidthBrs(String preContent)
	{
		return preContent.replace("\r\n", "<br/>");
	}

}
