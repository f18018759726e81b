package d.android.base.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import d.android.base.activity.DApplication;

/**
 * Gives you access to read and write permanent persistent settings.
 * Example:<br/><br/> 
 * <code>
 * 	boolean isValid = true;<br/>	
 * 	int mileage = 500;<br/>
 * 	float distance = 3.0f;<br/>
 * 	String name = "Mr"<br/>
 * 	<br/>
 * 	DSettings.beginEdit();<br/> 
 * 	DSettings.writeBool("IsValid", isValid);<br/>
 * 	DSettings.writeInt("Mileage", mileage);<br/>
 * 	DSettings.writeFloat("Distance", distance);<br/>
 * 	DSettings.writeString("Name", name);<br/>
 * 	DSettings.endEdit();<br/>
 * </code>
 */
public class DSettings {
	/**
	 * Guards the static preferences, editor and count; every public reader and writer locks on it.
	 */
	private static final Object LOCK_CONTEXT = new Object();
	/**
	 * Nesting depth of open edits; the editor is committed and dropped only when this falls to
	 * zero.
	 */
	protected static int count = 0;
    protected static SharedPreferences preferences = null;
    protected static SharedPreferences.Editor editor = null;
    protected static boolean isEditing = false;

    /**
     * Add a new event-listener to listen for changes in settings
     * @param l
     */
    public static void addOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
    	synchronized (LOCK_CONTEXT) {
	        checkP();
	        if (l != null)
	        	preferences.registerOnSharedPreferenceChangeListener(l);
    	}
    }

    /**
     * Remove a listening event-listener for changes in settings
     * @param l
     */
    public static void removeOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
    	synchronized (LOCK_CONTEXT) {
	        checkP();
	
	        if (l != null) {
	        	try {
	        		preferences.unregisterOnSharedPreferenceChangeListener(l);
	        	} catch (Exception ex) { /* unimportant for the user */ }
	        }
    	}
    }
    
    /** 
     * Checks if a preferences instance is available
     * @return true, if a preferences instance has been created.
     */
	private static boolean checkP() {
        if (preferences == null) {
        	preferences = PreferenceManager.getDefaultSharedPreferences(DApplication.getAppContext()); 
        	return true;
        } return false;
	}
	
	/**
	 * Checks if an editor is available fot saving data
	 * @return true, if an editor has been created
	 */
	private static boolean checkE() {
        if (editor == null) {
        	editor = preferences.edit();    
        	count = 1;
        }
        else {
        	count++;
        	return false;
        }
        return true;
	}
	
	/**
	 * Checks if an editor or a preferences instance is available for loading or saving data
	 * @return true, if an editor or a preferences instance has been created
	 */
    private static boolean check() {
        boolean res = checkP();
        if (checkE()) res = true;
        return res;
    }

    /**
     * Begins to edit values. Editing must only called once and be balanced by an endEdit()-call
     */
    public static void beginEdit() {
    	synchronized (LOCK_CONTEXT) {
	        isEditing = true;
	    	check();
    	}
    }
   
    /**
     * Ends a value edit. Editing must only be ended once and it must be begun by a beginEdit()-call.
     */
    public static void endEdit() {
    	synchronized (LOCK_CONTEXT) {
	        // Commits on every call, even inner levels, so inner levels write at once instead of
	        // at the outer end.
	        if(editor != null) {
	            editor.commit();
	            count--;
	            if (count <= 0) {
		            editor = null;
		            count = 0;
		            isEditing = false;
	            }
	        }
    	}
    }

    /**
     * Returns if the preferences-class is in a "editing-session"
     * @return true if a "editing-session" has been started.
     */
    public static boolean isEditing() {
    	return isEditing;
    }
    
    /**
     * Clear all values from the persistent storage.
     */
    public static void clearAllValues() {
    	// Inside an edit session check() adds one level that the final endEdit removes again, so
    	// count is balanced.
    	synchronized (LOCK_CONTEXT) {
	    	check();
	        editor.clear();    	
	        endEdit();
    	}
    }
    
    /**
     * Remove a value from the persistent storage.
     * @param key the key of the value to remove
     */
    public static void remove(String key) {
    	synchronized (LOCK_CONTEXT) {
    		// Saved so a single write inside an open session does not leave check()'s extra level
    		// on count.
    		int savedCount = count;
	    	// True when no editor existed, so this call must commit and close its own one-level
	    	// session.
	    	boolean commit = check();
	    	editor.remove(key);       
	        if(commit) endEdit();
	        else count = savedCount; // inside an open edit session: leave the nesting count unchanged
    	}
    }

    /**
     * Write a boolean value to the persistent storage
     * @param key the key of the new value to save
     * @param value the boolean value to save
     */
    public static void writeBool(String key, boolean value) {
    	synchronized (LOCK_CONTEXT) {
    		int savedCount = count;
	        try {
		    	boolean commit = check();
		    	editor.putBoolean(key, value);       
		        if(commit) endEdit();
		        else count = savedCount;
	        } catch(Exception ex) { count = savedCount; }
    	}
    }

    /**
     * Write am integer value to the persistent storage
     * @param key the key of the new value to save
     * @param value the integer value to save
     */
    public static void writeInt(String key, int value) {
    	synchronized (LOCK_CONTEXT) {
    		int savedCount = count;
	        try {
		    	boolean commit = check();
		    	editor.putInt(key, value);       
		        if(commit) endEdit();
		        else count = savedCount;
	        } catch(Exception ex) { count = savedCount; }    	
    	}
    }

    /**
     * Write a floating point value to the persistent storage
     * @param key the key of the new value to save
     * @param value the floating point value to save
     */
    public static void writeFloat(String key, float value) {
    	synchronized (LOCK_CONTEXT) {
	        int savedCount = count;
	        try {
		    	boolean commit = check();
		    	editor.putFloat(key, value);       
		        if(commit) endEdit();
		        else count = savedCount;
	        } catch(Exception ex) { count = savedCount; }
    	}
    }

    /**
     * Write a long value to the persistent storage
     * @param key the key of the new value to save
     * @param value the long value to save
     */
    public static void writeLong(String key, long value) {
    	synchronized (LOCK_CONTEXT) {
	        int savedCount = count;
	        try {
		    	boolean commit = check();
		    	editor.putLong(key, value);       
		        if(commit) endEdit();
		        else count = savedCount;
	        } catch(Exception ex) { count = savedCount; }
    	}
    }

    /**
     * Write a String value to the persistent storage
     * @param key the key of the new value to save
     * @param value the String value to save
     */
    public static void writeString(String key, String value) {
    	synchronized (LOCK_CONTEXT) {
	        int savedCount = count;
	        try {
		    	boolean commit = check();
		    	editor.putString(key, value);       
		        if(commit) endEdit();
		        else count = savedCount;
	        } catch(Exception ex) { count = savedCount; }
    	}
    }

    /**
     * Read a boolean value from the persistent storage
     * @param key the key to look up 
     * @param defaultValue the default value to return if the desired value can't be read
     * @return the value read for the provided key
     */
    public static boolean readBool(String key, boolean defaultValue) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            // Reads go to preferences directly, so values written in an open session show only
            // after a commit.
            return preferences.getBoolean(key, defaultValue);
    	}
    }

    /**
     * Read a integer value from the persistent storage
     * @param key the key to look up 
     * @param defaultValue the default value to return if the desired value can't be read
     * @return the value read for the provided key
     */
    public static int readInt(String key, int defaultValue) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            return preferences.getInt(key, defaultValue);    
    	}
    }

    /**
     * Read a floating point value from the persistent storage
     * @param key the key to look up 
     * @param defaultValue the default value to return if the desired value can't be read
     * @return the value read for the provided key
     */
    public static float readFloat(String key, float defaultValue) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            return preferences.getFloat(key, defaultValue);    
    	}
    }

    /**
     * Read a long value from the persistent storage
     * @param key the key to look up 
     * @param defaultValue the default value to return if the desired value can't be read
     * @return the value read for the provided key
     */
    public static long readLong(String key, long defaultValue) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            return preferences.getLong(key, defaultValue);
    	}
    }

    /**
     * Read a String value from the persistent storage
     * @param key the key to look up 
     * @param defaultValue the default value to return if the desired value can't be read
     * @return the value read for the provided key
     */
    public static String readString(String key, String defaultValue) {
    	synchronized (LOCK_CONTEXT) {    	
            checkP();
            return preferences.getString(key, defaultValue);    
    	}
    }

    /**
     * Read a boolean value from the persistent storage
     * @param key the key to look up 
     * @return the value read for the provided key, or false if the desired value can't be read
     */
    public static boolean readBool(String key) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            return preferences.getBoolean(key, false);
    	}
    }

    /**
     * Read a integer value from the persistent storage
     * @param key the key to look up 
     * @return the value read for the provided key, or 0 if the desired value can't be read
     */
    public static int readInt(String key) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            return preferences.getInt(key, 0);    
    	}
    }

    /**
     * Read a floating point value from the persistent storage
     * @param key the key to look up 
     * @return the value read for the provided key, or 0.0F if the desired value can't be read
     */
    public static float readFloat(String key) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            return preferences.getFloat(key, 0.0F);    
    	}
    }

    /**
     * Read a long integer value from the persistent storage
     * @param key the key to look up 
     * @return the value read for the provided key, or 0 if the desired value can't be read
     */
    public static long readLong(String key) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            return preferences.getLong(key, 0);    
    	}
    }

    /**
     * Read a String value from the persistent storage
     * @param key the key to look up 
     * @return the value read for the provided key, or "" if the desired value can't be read
     */
    public static String readString(String key) {
    	synchronized (LOCK_CONTEXT) {
            checkP();
            // Missing key gives the empty string, so a stored empty value cannot be told apart
            // from none.
            return preferences.getString(key, "");    
    	}
    }
}
