package d.android.base.intent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import d.android.base.activity.DApplication;
import d.android.base.notification.DNotification;

/** Helper Class to easy Creation & Calling of an (intent) activity
*/

public class DIntent {


	/**
	 * Request code 0 and FLAG_UPDATE_CURRENT: intents that match here share a single
	 * PendingIntent, and the newest extras replace the older ones.
	 */
	public static PendingIntent createPendingIntent(final Intent intent) {
		return PendingIntent.getActivity(
				DApplication.getAppContext(), 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Explicit intent by name, so it can target a component in another package. Nothing checks
	 * that the class exists until the intent is started.
	 */
	public static Intent createIntent(final String packageName, final String fullQualifiedClassName) {
		final Intent intent = new Intent();

		final ComponentName cn = new ComponentName(packageName, fullQualifiedClassName);
		intent.setComponent(cn);

		return intent;
	}

	public static Intent createIntent(final Class<?> calledActivityClass) {  
		return new Intent(DApplication.getAppContext(), calledActivityClass);
	}

	/**
	 * The keys match the ones DNotification puts on notification intents, so the receiver reads
	 * both kinds the same way.
	 */
	protected static Intent addExtras(final Intent intent, final String message, final int requestCode, final boolean success) {
		// you can also return information in an string
		// you have to pick this up on the returning activity off this 
		intent.putExtra(DNotification.EXTRAS_RESULT_KEY, message);

		// can also returning a value to identify activity.
		// you have to pick this up on the returning activity off this 		
		intent.putExtra(DNotification.EXTRAS_REQUESTCODE_KEY, requestCode);

		// information if the caller result was ok or not
		// you have to pick this up on the returning activity off this 		
		intent.putExtra(DNotification.EXTRAS_SUCCESS_KEY, success);

		return intent;
	}

	/**
	 * Defaults success to true.
	 */
	public static Intent createIntent(final String packageName, final String fullQualifiedClassName, final String message, final int requestCode) {
		return createIntent(packageName, fullQualifiedClassName, message, requestCode, true);
	}

	public static Intent createIntent(final String packageName, final String fullQualifiedClassName, final String message, final int requestCode, final boolean success) {

		final Intent intent = createIntent(packageName, fullQualifiedClassName);

		addExtras(intent, message, requestCode, success);

		return intent;
	}

	/**
	 * Defaults success to true.
	 */
	public static Intent createIntent(final Activity callerActivity, final Class<?> calledClass, final String message, final int requestCode) {
		return createIntent(callerActivity, calledClass, message, requestCode, true);
	}

	// Get first the Resources from activity and send them to function:
	// @param	callerActivity			you called from, e.g. "this"
	// @param	calledClass				the class u want to invoke, e.g. "SecondActivity.class"
	// @param	message					message can be handled by called activity or empty: "" or what ever you want
	// @param	requestCode				id of your own choice
	// @param	success					whether the caller result was ok
	public static Intent createIntent(final Activity callerActivity, final Class<?> calledClass, final String message, final int requestCode, final boolean success) {

		// The caller's base context is used only to resolve the class; extras go into the new
		// intent.
		final Intent intent = new Intent(callerActivity.getBaseContext(), calledClass);

		addExtras(intent, message, requestCode, success);

		return intent;
	}

	public static void startIntent(final Activity callerActivity, final Intent intent) {
		callerActivity.startActivity(intent);
	}

	/**
	 * 
	 * @param callerActivity
	 * 			Current Activity
	 * @param intent
	 * @param requestCode
	 * 			Random returnId, needed in onActivityResult to identify callback
	 * 
	 * Call this function whenever you want to call an other activity that captures the result
	 * If you do, then you need to check in onActivityResult(int, int, Intent) which function slot was called
	 * So in onActivityResult you need to check the return value requestCode e.g. 123456
	 * something like this
	 * 
	 * if (requestCode == 123456) {...}
	 * else if (requestCode == 1234567) {}
	 * ...
	 * 
	 * You also need then in onActivityResult the resultCode that shows if the activity was 
	 * finished by click cancel or ok by using "finish();" or "returnActivity(..)"
	 */
	public static void startIntentForResult(final Activity callerActivity, final Intent intent, final int requestCode) {
		// requestCode must be 0 or greater for onActivityResult to be called back.
		callerActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Return to the caller activity, the ResultText will handled in that activity
	 * 
	 * @param returningActivity
	 *            e.g. "this"
	 * @param resultMessage
	 *            message for the result activity
	 */
	public static void returnActivity(final Activity returningActivity, final String resultMessage, final boolean success) {
		// Writes into the activity's own starting intent and returns that, so extras from the
		// caller travel back with the result.
		returningActivity.getIntent().putExtra(DNotification.EXTRAS_RESULT_KEY, resultMessage);

		if (success) {
			returningActivity.setResult(Activity.RESULT_OK, returningActivity.getIntent());
		} else {
			returningActivity.setResult(Activity.RESULT_CANCELED, returningActivity.getIntent());
		}

		// setResult must come before finish, or the result is not delivered.
		returningActivity.finish();
	}

}
