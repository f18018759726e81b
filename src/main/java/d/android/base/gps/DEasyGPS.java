package d.android.base.gps;

import android.content.Context;

/**
 * A {@link DEasyLocationListener} for the GPS provider.
 */
public abstract class DEasyGPS extends DEasyLocationListener {

	public DEasyGPS(Context appContext) {
		// The LocationManager is obtained before the superclass constructor runs, which itself
		// calls getProvider.
		super(DInterfaceHelper.getSystemService(appContext));
	}
	/**
	 * @return {@link DEasyProvider#PROVIDER_GPS}
	 */
	 public int getProvider(){
		// Called from the superclass constructor, so it must not depend on fields of this
		// subclass.
		return DEasyProvider.PROVIDER_GPS;
	}

}
