package d.android.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//--------------------------------------------------------
// BroadcastReceiver
//--------------------------------------------------------

public class AutostartReceiver extends BroadcastReceiver 
{
	/* For enabling, disabling, etc receivers see DReceiverTools.java */

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}   
}
