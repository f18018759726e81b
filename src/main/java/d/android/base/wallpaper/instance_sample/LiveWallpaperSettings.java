package d.android.base.wallpaper.instance_sample;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Settings of the sample live wallpaper: the colour "sample_dropdown" ("#RRGGBB") in the
 * preferences named by this class's simple name, which LiveWallpaper reads.
 */
public class LiveWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the preference is created, so the value lands in the preferences
		// named by this class's simple name.
		getPreferenceManager().setSharedPreferencesName(LiveWallpaperSettings.class.getSimpleName());
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		ListPreference colour = new ListPreference(this);
		colour.setKey("sample_dropdown");
		colour.setTitle("Colour");
		colour.setDialogTitle("Colour");
		colour.setEntries(new String[] { "Black", "Red", "Green", "Blue" });
		// The values are the stored strings, matched by position to the entries above.
		colour.setEntryValues(new String[] { "#000000", "#FF0000", "#00FF00", "#0000FF" });
		// Black is used until the user picks a colour.
		colour.setDefaultValue("#000000");
		screen.addPreference(colour);
		setPreferenceScreen(screen);
	}
}
