package d.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static wrapper over the app's default SharedPreferences that batches writes through one shared
 * Editor. Reads load the preferences lazily and return the stored value or a default. Each write
 * creates the editor if needed and commits at once, unless a beginEdit is open; in that case the
 * write joins the batch and endEdit commits it. count tracks nested beginEdit calls so the editor
 * is dropped only when the last one ends. Every public method locks on app_context.
 */
public class DSettings {
	public static int count = 0;
	protected static SharedPreferences preferences = null;
	protected static SharedPreferences.Editor editor      = null;
	
	/**
	 * Taken from DApplication when the class initializes; it is both the preferences source and
	 * the lock, so it must be non-null before first use.
	 */
	public  static Context app_context = DApplication.getContext();
	
	public static void addOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) 
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			if (listener != null)
				preferences.registerOnSharedPreferenceChangeListener(listener);
		}
	}
	
	public static void removeOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) 
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			if (listener != null)
			{
				try
				{
					preferences.unregisterOnSharedPreferenceChangeListener(listener);
				}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Returns true only when this call loaded the preferences.
	 */
	private static boolean checkP()
	{
		boolean res = false;
		if (preferences == null)
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(app_context);
			res = true;
		}
		return res;
	}
	
	/**
	 * Requires the preferences to be loaded already; it returns true only when it created the
	 * editor, and that also resets count to 1.
	 */
	private static boolean checkE()
	{
		boolean res = false;
		if (editor == null)
		{
			editor = preferences.edit();
			res = true;
			count = 1;
		}
		return res;
	}
	
	/**
	 * Runs checkP first so that checkE finds the preferences set; the result is true when either
	 * object was created here.
	 */
	private static boolean check()
	{
		boolean res = false;
		res = checkP();
		if (checkE())
			res = true;
		return res;
	}
	
	public static boolean isEditing = false;
	public static void beginEdit()
	{
		synchronized (app_context)
		{
			isEditing = true;
			// For example, the first beginEdit creates the editor and sets count to 1, and a
			// nested one finds it and raises count to 2, so the first endEdit commits but keeps
			// the editor.
			if (!check()) ++count;
		}
	}
	
	public static void endEdit()
	{
		synchronized (app_context)
		{
			// Every endEdit commits what is pending, even a nested one, and always clears
			// isEditing; only the last one drops the editor.
			if (editor != null)
			{
				editor.commit();
				--count;
				if (count <= 0)
				{
					editor = null;
					count = 0;
				}
			}
			isEditing = false;
		}
	}
	
	public static void clearAllValues()
	{
		synchronized(app_context)
		{
			// Makes sure an editor exists and that count covers this call, so the endEdit below
			// commits the clear and undoes only this call's count.
			if (!check()) ++count;
			editor.clear();
			endEdit();
		}
	}
	
	public static void remove(String name)
	{
		synchronized (app_context)
		{
			boolean commit = check();
			editor.remove(name);
			if (commit) // commit only if this call created the editor
				endEdit();
		}
	}
	
	public static void writeBool(String name, boolean value)
	{
		synchronized (app_context)
		{
			// count is saved so that a failing write puts it back to its value before the call.
			int c = DSettings.count;
			try
			{
				// Outside a batch check creates the editor and returns true, so the value is
				// committed at once; inside a batch it returns false and the value waits for
				// endEdit.
				boolean commit = check();
				editor.putBoolean(name, value);
				if (commit)
					endEdit();
			}
			catch (Exception e) {DSettings.count = c;}
		}
	}
	
	public static void writeInt(String name, int value)
	{
		synchronized (app_context)
		{
			int c = DSettings.count;
			try
			{
				boolean commit = check();
				editor.putInt(name, value);
				if (commit)
					endEdit();
			}
			catch(Exception e) {DSettings.count = c;}
		}
	}
	
	public static void writeFloat(String name, float value)
	{
		synchronized (app_context)
		{
			int c = DSettings.count;
			try
			{
				boolean commit = DSettings.check();
				editor.putFloat(name, value);
				if (commit)
					endEdit();
			}
			catch(Exception e) {DSettings.count = c;}
		}
	}
	
	public static void writeLong(String name, long value)
	{
		synchronized (app_context)
		{
			int c = DSettings.count;
			try
			{
				boolean commit = check();
				editor.putLong(name, value);
				if (commit)
					endEdit();
			}
			catch(Exception e) {DSettings.count = c;}
		}
	}
	
	public static void writeString(String name, String value)
	{
		synchronized (app_context)
		{
			int c = DSettings.count;
			try
			{
				boolean commit = check();
				editor.putString(name, value);
				if (commit)
					endEdit();
			}
			catch(Exception e) {DSettings.count = c;}
		}
	}
	
	
	
	public static boolean readBool(String name, boolean defaultValue)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getBoolean(name, defaultValue);
		}
	}
	
	public static int readInt(String name, int defaultValue)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getInt(name, defaultValue);
		}
	}
	
	public static float readFloat(String name, float defaultValue)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getFloat(name, defaultValue);
		}
	}
	
	public static long readLong(String name, long defaultValue)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getLong(name, defaultValue);
		}
	}
	
	public static String readString(String name, String defaultValue)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getString(name, defaultValue);
		}
	}
	
	/**
	 * The overloads without a default return false, 0, 0, 0 or "" when the key is absent.
	 */
	public static boolean readBool(String name)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getBoolean(name, false);
		}
	}
	
	public static int readInt(String name)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getInt(name, 0);
		}
	}
	
	public static float readFloat(String name)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getFloat(name, 0);
		}
	}
	
	public static long readLong(String name)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getLong(name, 0);
		}
	}
	
	public static String readString(String name)
	{
		synchronized (app_context)
		{
			DSettings.checkP();
			return preferences.getString(name, "");
		}
	}

}
