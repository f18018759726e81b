/*
 * Shows long or short toasts and simple alert dialogs from any Context. The dialog helpers build
 * the dialog, show it and return it so callers can dismiss it later.
 */
package d.android.base.toast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DToast {
	/**
	 * Raised once for each toast shown; the dialog methods leave it unchanged.
	 */
	public static int count = 0;
	
	public static void show(Context c, String text) {
		count++;
		android.widget.Toast.makeText(c, text, Toast.LENGTH_LONG).show();
	}
	public static void showShort(Context c, String text) {
		count++;
		android.widget.Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}
	public static AlertDialog showMessage(Context c, String title, String msg) {
		return showMessage(c, title, msg, false);
	}
	public static AlertDialog showMessage(Context c, String title, String msg, boolean ok) {
		AlertDialog alertDialog;
		
		alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        // Without ok the dialog shows no button. With ok, the OK listener does nothing itself, and
        // the click only closes the dialog.
        if (ok) {
	        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	        	  }
	        });
        }

        alertDialog.show();
        
        return alertDialog;
	}
	/**
	 * listener is read only when a button is clicked, so it must be non-null by then. The first
	 * button calls onBtn1Click and the second calls onBtn2Click.
	 */
	public static AlertDialog showMessageDLG(Context c, String title, String msg, String btn1text, String btn2text, OnDLGClickListener listener) {
		AlertDialog alertDialog;
		
		alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        alertDialog.setButton(btn1text, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            	  listener.onBtn1Click(dialog, which);
        	  }
        });

        alertDialog.setButton2(btn2text, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
          	  listener.onBtn2Click(dialog, which);
        	}
        });

        alertDialog.show();
        
        return alertDialog;
	}
	
	/**
	 * Receives the clicks on the two buttons of showMessageDLG, along with the dialog and the
	 * button code that Android passes.
	 */
	public interface OnDLGClickListener {
		public void onBtn1Click(DialogInterface dialog, int which);
		public void onBtn2Click(DialogInterface dialog, int which);
	}
}
