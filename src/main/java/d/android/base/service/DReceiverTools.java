/*
 * Reads and changes the package manager's enabled state for one of this app's manifest components,
 * which each method names through the application context. Enabling and disabling pass
 * DONT_KILL_APP, so the change does not kill the running app.
 */
package d.android.base.service;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import d.android.base.activity.DApplication;

public class DReceiverTools
{
	public static boolean isReceiverEnabled(Class<?> receiverOrOtherManifestComponent)
	{
		ComponentName component = new ComponentName(DApplication.getAppContext(), receiverOrOtherManifestComponent);
		// Only an explicitly set ENABLED state counts, so a component still in the default state
		// returns false even if its manifest enables it.
		return (DApplication.getAppContext().getPackageManager().getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}
	
	public static void enableReceiver(Class<?> receiverOrOtherManifestComponent)
	{
		ComponentName component = new ComponentName(DApplication.getAppContext(), receiverOrOtherManifestComponent);
		DApplication.getAppContext().getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	public static void disableReceiver(Class<?> receiverOrOtherManifestComponent)
	{
		ComponentName component = new ComponentName(DApplication.getAppContext(), receiverOrOtherManifestComponent);
		DApplication.getAppContext().getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
