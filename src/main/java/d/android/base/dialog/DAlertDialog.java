/*
 * Builds and shows a one-button AlertDialog with scrolling content, either plain text or HTML
 * rendered by a DWebView. Returns the content view so the caller can change it while the dialog is
 * up. The button handler does nothing, so a tap only dismisses the dialog.
 */
package d.android.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

import d.android.base.controls.DWebView;

public class DAlertDialog {

	public DAlertDialog() {
	}

	/**
	 * Text is 14sp, with 4px padding around the scroll view.
	 */
	public static TextView showDialog(Context c, String title, String content, String btnBackText) 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(c).create();
		alertDialog.setTitle(title);
		ScrollView s_view = new ScrollView(c);
		
		TextView t_view = new TextView(c);
		t_view.setText(content);
		t_view.setTextSize(14);
		s_view.addView(t_view);	
		s_view.setPadding(4,4,4,4);
		alertDialog.setView(s_view);
		alertDialog.setButton(btnBackText,new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { return; 
			}} ); 
		alertDialog.show();
		
		return t_view;
	}
	
	/**
	 * Defaults to light gray text on a transparent background.
	 */
	public static DWebView showHTMLDialog(Context c, String title, String content, String btnText)
	{
		return showHTMLDialog(c, title, content, Color.LTGRAY, btnText);
	}

	public static DWebView showHTMLDialog(Context c, String title, String content, int fontColor, String btnText) 
	{
		return showHTMLDialog(c, title, content, fontColor, Color.TRANSPARENT, btnText);
	}
	
	public static DWebView showHTMLDialog(Context c, String title, String content, int fontColor, int backColor, String btnText) 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(c).create();
		alertDialog.setTitle(title);
		ScrollView s_view = new ScrollView(c);		
		DWebView t_view = new DWebView(c);
		s_view.setBackgroundColor(backColor);
		t_view.setText(content, fontColor, backColor);
		s_view.addView(t_view);
		// Zero spacing lets the HTML content fill the dialog edge to edge.
		alertDialog.setView(s_view, 0, 0, 0, 0);
		alertDialog.setButton(btnText,new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { return; 
			}} ); 
		alertDialog.show();
		return t_view;
	}
	
	
}
