package d.android.base.wallpaper.instance_sample;

import d.android.base.wallpaper.BaseCustomLiveWallpaper;
import d.android.base.wallpaper.BaseLiveWallpaper;

/**
 * Example subclass for using "DAndroidBaseLiveWallpaper".
 */
public class LiveWallpaper extends BaseLiveWallpaper {

	/**
	 * Return your custom livewallpaper class
	 * @return instance of your BaseCustomLiveWallpaper subclass
	 */
	@Override
	public BaseCustomLiveWallpaper createCustomLiveWallpaper() {
		// A new instance is returned on every call, so no touch or color state is shared between
		// instances.
		return new CustomLiveWallpaper();
	}

	/**
	 * Provide wallpapersettings simpleclass name
     */
	@Override
	public String wallpaperSettingsSimpleClassName(){
	  // Only the simple name is returned, so the settings class must be findable by that name
	  // alone.
	  return LiveWallpaperSettings.class.getSimpleName();
	}
}
