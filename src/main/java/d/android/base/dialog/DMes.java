package d.android.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import d.android.base.controls.DWebView;

public class DMes
{
	public interface OnMesEventListener {
		void onClick(View v, String clickedButtonText);
	}
	
	/**
	 * Long duration; showShortToast differs only in using the short one.
	 */
	public static void showToast(Context c, String msg) 
	{
		Toast toast;
		toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static void showShortToast(Context c, String msg) {
		Toast toast;
		toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Shortest forms: light gray text and iconId -1. Each passes through the fontColor overloads
	 * further down before reaching the full form.
	 */
	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, -1);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText, OnMesEventListener listener)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, listener, -1);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText, String btn2Text, OnMesEventListener listener)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, btn2Text, listener, -1);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, btn2Text, btn3Text, listener, -1);
	}

	/**
	 * Background 0 is the fully transparent ARGB color.
	 */
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, -1);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, listener, -1);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText, String btn2Text, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, btn2Text, listener, -1);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, btn2Text, btn3Text, listener, -1);
	}

	/**
	 * Font size defaults to 14.
	 */
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, -1);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, listener, -1);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText, String btn2Text, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, btn2Text, listener, -1);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, btn2Text, btn3Text, listener, -1);
	}

	/**
	 * Empty labels leave out the second and third buttons. With a null listener, button taps only
	 * close the dialog.
	 */
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, fontSize, btnText, "", "", null, -1);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, fontSize, btnText, "", "", listener, -1);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, String btn2Text, OnMesEventListener listener) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, fontSize, btnText, btn2Text, "", listener, -1);
	}
		
	/**
	 * Same as the full form with iconId -1, so no icon is shown.
	 */
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener) 
	{		
		return showHTMLDlg(c, title, content, fontColor, backColor, fontSize, btnText, btn2Text, btn3Text, listener, -1);
	}


	/**
	 * Same chain as the group above, but the given iconId is passed through instead of -1.
	 */
	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText, int iconId)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText, OnMesEventListener listener, int iconId)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, listener, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText, String btn2Text, OnMesEventListener listener, int iconId)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, btn2Text, listener, iconId);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener, int iconId)
	{
		return showHTMLDlg(c, title, content, Color.LTGRAY, btnText, btn2Text, btn3Text, listener, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, listener, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText, String btn2Text, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, btn2Text, listener, iconId);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, 0, btnText, btn2Text, btn3Text, listener, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, listener, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText, String btn2Text, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, btn2Text, listener, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, 14, btnText, btn2Text, btn3Text, listener, iconId);
	}

	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, fontSize, btnText, "", "", null, iconId);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, fontSize, btnText, "", "", listener, iconId);
	}
	
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, String btn2Text, OnMesEventListener listener, int iconId) 
	{
		return showHTMLDlg(c, title, content, fontColor, backColor, fontSize, btnText, btn2Text, "", listener, iconId);
	}
		
	public static DWebView showHTMLDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener, int iconId) 
	{		
		AlertDialog alertDialog = new AlertDialog.Builder(c).create();
		alertDialog.setTitle(title);
		// The -1 passed by the shorter overloads means no icon is set.
		if (iconId >= 0) {
			alertDialog.setIcon(iconId);
		}
		ScrollView s_view = new ScrollView(c);		
		DWebView t_view = new DWebView(c, new DWebView.OnWebViewError() {
			@Override
			public boolean onError(WebView view, int errorCode, String description, String failingUrl) 
			{
				if (listener != null) {
					if (failingUrl.startsWith("fake://not/")) {
						view.stopLoading();
						String realAction = failingUrl.substring("fake://not/".length());
						listener.onClick(view, realAction);
						return true;
					}
				}
				return false;
			}
		});
		// Fills the parent in both directions so the web content can use the whole dialog body.
		s_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		s_view.setBackgroundColor(backColor);
		t_view.setText(content, fontColor, backColor, fontSize);
		t_view.parent = s_view;
		s_view.addView(t_view);
		alertDialog.setView(s_view, 0, 0, 0, 0);
		// setButton, setButton2 and setButton3 fill the positive, negative and neutral slots,
		// which match the getButton lookups after show(). Each handler passes its own label, so
		// two buttons with equal labels cannot be told apart by the listener.
		alertDialog.setButton(btnText,new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 				
				if (listener != null) {
					listener.onClick(t_view, btnText);				
				}
			}
		}); 
		// An empty label leaves that slot unused.
		if (!btn2Text.equals("")) {
			alertDialog.setButton2(btn2Text,new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 				
					if (listener != null) {
						listener.onClick(t_view, btn2Text);				
					}
				}
			}); 
		}
		if (!btn3Text.equals("")) {
			alertDialog.setButton3(btn3Text,new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 				
					if (listener != null) {
						listener.onClick(t_view, btn3Text);				
					}
				}
			}); 
		}
		alertDialog.show();
		// Buttons are read after show() because AlertDialog creates its button views when first
		// shown, and getButton returns null before then.
		t_view.button1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		t_view.button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		t_view.button3 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		// Storing the dialog on the returned view lets the caller reach and dismiss it later.
		t_view.alertDialog = alertDialog;		
		return t_view;
	}
	
	
	/**
	 * Plain-text counterpart of the full showHTMLDlg: a TextView with the given color and size and
	 * 4px padding. It has the same optional second and third buttons and listener routing, but no
	 * icon and no link handling.
	 */
	public static TextView showTextDlg(Context c, String title, String content, int fontColor, int backColor, int fontSize, String btnText, String btn2Text, String btn3Text, OnMesEventListener listener) 
	{		
		AlertDialog alertDialog = new AlertDialog.Builder(c).create();
		alertDialog.setTitle(title);
		ScrollView s_view = new ScrollView(c);		
		TextView t_view = new TextView(c);
		t_view.setText(content);
		t_view.setTextColor(fontColor);
		// fontSize is read as scaled pixels, the default unit of setTextSize.
		t_view.setTextSize(fontSize);
		s_view.addView(t_view);	
		s_view.setBackgroundColor(backColor);
		s_view.setPadding(4,4,4,4);
		alertDialog.setView(s_view);
		alertDialog.setButton(btnText,new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 				
				if (listener != null) {
					listener.onClick(t_view, btnText);				
				}
			}
		}); 
		if (!btn2Text.equals("")) {
			alertDialog.setButton2(btn2Text,new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 				
					if (listener != null) {
						listener.onClick(t_view, btn2Text);				
					}
				}
			}); 
		}
		if (!btn3Text.equals("")) {
			alertDialog.setButton3(btn3Text,new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 				
					if (listener != null) {
						listener.onClick(t_view, btn3Text);				
					}
				}
			}); 
		}
		alertDialog.show();
		return t_view;
	}
}
