/*
 * Broadcast receiver whose constructor and onReceive are both empty, so any broadcast it receives
 * has no effect.
 */
package d.android.base.service_old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutostartService  extends BroadcastReceiver {
	public AutostartService() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
