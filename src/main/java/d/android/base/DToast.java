/*
 * Shows toasts and alert dialogs on a caller-supplied Context. Each toast call increments a shared
 * static counter. The dialog methods build an AlertDialog, show it at once and return it so the
 * caller can dismiss it later. The two-button variant passes each button's click on to an
 * OnDLGClickListener.
 */
package d.android.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DToast {
	/**
	 * Counts toasts shown through show and showShort; nothing in this class resets it.
	 */
	public static int count = 0;
	
	public static void show(Context c, String message){
	    count++;		
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}
	
	public static void showShort(Context c, String message){
	    count++;     
        Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    }
	
	public static AlertDialog showMessage(Context c, String title, String message){
	    return showMessage(c, title, message, false);
	}
	
	/**
	 * With showOk false no button is added, so the returned dialog is the caller's handle for
	 * closing it.
	 */
	public static AlertDialog showMessage(Context c, String title, String message, boolean showOk){
		AlertDialog dlg = new AlertDialog.Builder(c).create();
    	dlg.setTitle(title);
    	dlg.setMessage(message);
    	if (showOk) dlg.setButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// here you can add functions
    		}
    	});
    	dlg.show();
    	
    	return dlg;
	}
	
	public interface OnDLGClickListener {
		public void onBtn1Click (DialogInterface dialog, int which);
		public void onBtn2Click (DialogInterface dialog, int which);
	}
	
	/**
	 * The listener is only dereferenced inside the click handlers, so a null listener is not
	 * noticed until a button is pressed.
	 */
	public static AlertDialog showMessageDLG(Context c, String title, String message, String btn1Text, String btn2Text, final OnDLGClickListener listener){
        AlertDialog dlg = new AlertDialog.Builder(c).create();
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setButton(btn1Text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onBtn1Click(dialog, which);
            }
        });
        // btn2Text goes in the second button slot; each slot calls its own listener method.
        dlg.setButton2(btn2Text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onBtn2Click(dialog, which);
            }
        });
        dlg.show();
        
        return dlg;
	}
}
