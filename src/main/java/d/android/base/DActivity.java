package d.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base activity that keeps the shared current context pointing at whichever activity is in the
 * foreground, and forwards lifecycle events to the subclass callbacks.
 */
public abstract class DActivity extends Activity {

	private boolean isRestarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isRestarted = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The subclass runs before the shared context is cleared, so it can still read it during
		// OnPause.
		OnPause();
		DApplication.setContext(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared context is set before OnResume, so the subclass sees this activity as
		// current. The flag is reset after it, so only a resume that follows onRestart reports true.
		DApplication.setContext(this);
		OnResume(isRestarted);
		isRestarted = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		OnNewIntent(intent);
	}

	/**
	 * Called when the activity is paused
	 */
	public abstract void OnPause();

	/**
	 * Called when the activity is resumed
	 * 
	 * @param isRestarted
	 *            Indicates whether the activity was restarted or not
	 */
	public abstract void OnResume(boolean isRestarted);

	public abstract void OnNewIntent(Intent intent);

	public TextView findTextViewById(int ID) {
		// These lookups throw ClassCastException if the view has a different type, and return null
		// if no view has the ID.
		return (TextView) findViewById(ID);
	}

	public Button findButtonById(int ID) {
		return (Button) findViewById(ID);
	}

	public EditText findEditTextById(int ID) {
		return (EditText) findViewById(ID);
	}

	public void setKeepScreenOn(boolean value) {
		setKeepScreenOn(this,value);
	}
	
	/**
	 * Makes the device stay awake
	 * 
	 * @param value
	 */
	public static void setKeepScreenOn(Activity activity,boolean value) {
		if (value) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	public static void kill(Activity activity) {
		activity.finish();
		// Ends the whole process after finishing the activity, so any lifecycle callbacks still
		// pending may never run.
		DApplication.kill();
	}

}
