package d.android.base.gps;

import android.content.Context;

/**
 * A {@link DEasyLocationListener} for the NETWORK provider.
 */
public abstract class DEasyNetwork extends DEasyLocationListener{

	public DEasyNetwork(Context appContext) {
		// The LocationManager is obtained before the superclass constructor runs, which itself
		// calls getProvider.
		super(DInterfaceHelper.getSystemService(appContext));
	}

	/**
	 * @return {@link DEasyProvider#PROVIDER_NETWORK}
	 */
	 public int getProvider(){
		// Called from the superclass constructor, so it must not depend on fields of this
		// subclass.
		return DEasyProvider.PROVIDER_NETWORK;
	}
}
