package d.android.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import d.android.base.intent.DIntent;

public abstract class DActivity extends Activity {

	/**
	 * isNewCreated stays true until the first onResume, so the starting intent is delivered once
	 * per instance.
	 */
	private boolean isRestarted = false, isKilled = false, isNewCreated = true;
	private boolean isInBackground = true, isFinished = false;

	/**
	 * This abstract method is called when activity pause
	 * @param finishing true if it is user's request or programmer called it.
	 */
	public abstract void OnPause(boolean finishing);

	/**
	 * This abstract method is called when activity resume
	 * @param isRestarted true if it was paused/resumed back(previously already resumed). It's always false on first resume
	 */	
	public abstract void OnResume(boolean isRestarted, boolean isNewCreated);
	
	/**
	 * This abstract method is called to return value for previous actvity
	 * @param returnValue got from getIntent()
	 * @param requestCode on new active intent
	 * @param success true, if activity correctly finished
	 */	
	public abstract void OnNewIntent(Intent returnValue, String returnString, int requestCode, boolean success);

	/**
	 * Called when the back key is pressed.
	 * @return true to consume the event, false to let the default handling run
	 */
	public abstract boolean OnBack();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both contexts are set before any subclass code runs, so setContext does not throw for a
		// missing application context.
		DApplication.setAppContext(getApplicationContext());
		DApplication.setContext(this, this);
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
		// Both branches call OnPause and release the context; only a finishing activity also calls
		// finish and may end the process.
		if (isFinished) {
			OnPause(isFinished);
			DApplication.setContext(this, null);
			isInBackground = true;
			super.onPause();
			super.finish();

			// Set by killApplication; the kill happens after this activity has released the
			// current context.
			if (isKilled) {
				DApplication.kill();
			}
		} else {
			OnPause(isFinished);
			DApplication.setContext(this, null);
			isInBackground = true;
			super.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Any resume cancels a pending finish or kill request from an earlier pause.
        isFinished = isInBackground = isKilled = false;
		DApplication.setContext(this, this);
		if (isNewCreated) callOnNewIntent(getIntent());
		// isRestarted is true only for the resume that follows onRestart, and is reset after it.
		OnResume(isRestarted, isNewCreated);
		isNewCreated = isRestarted = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// If OnBack returns false, control falls through to the default handling so back
				// behaves normally.
				if (OnBack()) {
					res = true;
					break;
				}
				// Don't break here, if true is not returned
			default:
				res = super.onKeyDown(keyCode, event);
				break;
		}
		return res;
	}

	private void callOnNewIntent(Intent intent) {
		// Get starting caller code
		int requestCode = intent.getIntExtra("_requestCode", -1);
		boolean success = intent.getBooleanExtra("_success", true);
		String result = intent.getStringExtra("_result");

		OnNewIntent(intent, result, requestCode, success);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		callOnNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ending activity code
		boolean success = true;
		// Any result other than RESULT_OK, including a cancel, counts as failure.
		if (resultCode == RESULT_OK) {
			success = true;
		} else {
			success = false;
		}

		String result = "";
		if (null != data) {
			// data may be null when the started activity set no result; OnNewIntent then gets a
			// null intent and "".
			result = data.getStringExtra("_result");
		}

		OnNewIntent(data, result, requestCode, success);
	}

	public TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	public Button findButtonById(int id) {
		return (Button) findViewById(id);
	}

	public EditText findEditTextById(int id) {
		return (EditText) findViewById(id);
	}

	public CheckBox findCheckBoxById(int id) {
		return (CheckBox) findViewById(id);
	}
	
	public ImageView findImageViewById(int id) {
		return (ImageView) findViewById(id);
	}
	
	public ImageButton findImageButtonById(int id) {
		return (ImageButton) findViewById(id);
	}
	
	
	public SeekBar findSeekBarById(int id) {
		return (SeekBar) findViewById(id);
	}

	/**
	 * Sets the screen to be 'always on'
	 */	
	public void setKeepScreenOn(boolean isON) {
		if (isON) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void killApplication() {
		isFinished = true;
		isKilled = true;
		// In the foreground the task is only moved back; the actual kill happens in onPause, where
		// isKilled is checked. Otherwise this activity releases the current context first, so
		// DApplication.kill ends the process instead of calling back here.
		if (isInBackground) {
			DApplication.setContext(this, null);
			DApplication.kill();
		}
		else {
			moveTaskToBack(true);
		}
	}

	/**
	 * Marks the finish so onPause can tell a requested finish from an ordinary pause.
	 */
	public void finish() {
		isFinished = true;
		super.finish();
	}
	
	/**
	 * Returns to the calling activity with a result string
	 * @param success true, if activity correctly finished
	 * @param message result string
	 */
	public void returnActivity(boolean success, String message) {
		DIntent.returnActivity(this, message, success);
	}
}
