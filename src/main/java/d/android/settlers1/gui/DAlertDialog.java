/*
 * Static helpers that build and show an alert dialog with scrollable content and one closing
 * button. They return the content view so the caller can change its text while the dialog is open.
 * The plain variant shows text at size 14. The HTML variants fill a DWebView, and the shorter
 * overloads take the font and background colours from the app's colour resources.
 */
package d.android.settlers1.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import d.android.base.DTranslate;
import d.android.base.DWebView;
import d.android.settlers1.R;

public class DAlertDialog {

	
	
	/**
	 *	Gibt den erzeugten TextView zurück
	 *
	 */
	public static TextView showDialog(Context c, String title, String content) {
		

		AlertDialog alertDialog = new AlertDialog.Builder(c).create();  
		alertDialog.setTitle(title);  

	    ScrollView s_view   		  = new ScrollView(c);  
	    TextView t_view   		  = new TextView(c);  
	    t_view.setText(content);
	    t_view.setTextSize(14);
	    
	    s_view.addView(t_view);  
	    s_view.setPadding(4,4,4,4);
	    
		
	    alertDialog.setView(s_view);  
		
	    // Zurück
		alertDialog.setButton(DTranslate.getStr(R.string.dlg_zurueck), new DialogInterface.OnClickListener() { 
				// The listener is empty because an AlertDialog button already closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
					
					
				   }
				});

		alertDialog.show();
		
		return t_view;
	}
	
	
	/**
	 *	Gibt den erzeugten HTMLText zurück
	 *
	 */
	public static DWebView showHTMLDialog(Context c, String title, String content, String btnText) {
		// The font colour comes from R.color.forecolor; the next overload then supplies the
		// background colour.
		return showHTMLDialog(c, title, content, c.getResources().getColor(R.color.forecolor), btnText);
	}
	
	public static DWebView showHTMLDialog(Context c, String title, String content, int fontColor, String btnText) {
		return showHTMLDialog(c, title, content, fontColor, c.getResources().getColor(R.color.backcolor), btnText);
	}
	
	public static DWebView showHTMLDialog(Context c, String title, String content, int fontColor, int backColor, String btnText) {
		

		AlertDialog alertDialog = new AlertDialog.Builder(c).create();  
		alertDialog.setTitle(title);  

	    ScrollView s_view   		  = new ScrollView(c);  
	    DWebView t_view   		  = new DWebView(c);  
	    
	    s_view.setBackgroundColor(backColor);

	    t_view.setText(content, fontColor, backColor);
	    
	    s_view.addView(t_view);  

	    
	    // Zero spacing puts the web view flush against the dialog edges, with the background
	    // colour set on the scroll view around it.
	    alertDialog.setView(s_view, 0, 0, 0, 0);
		
		
		// Schließen
		alertDialog.setButton(btnText, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					
					
				   }
				});

		alertDialog.show();
		
		return t_view;
	}
	
	
}
