package d.android.base;

import android.app.Application;
import android.content.Context;

public class DApplication extends Application {

	/**
	 * Current application context set by Activity. This should be the same as
	 * apps global context, but set by Activity.
	 */
	private static Context c;

	/**
	 * Reference to this class' instance
	 */
	private static DApplication instance;
	
	/**
	 * The constructor runs before any activity, so the static fields are ready before other code
	 * reads them.
	 */
	public DApplication() {
		instance = this;
		c = this;
		DSettings.app_context = this;
		DTranslate.app_context = this;
	}

	/**
	 * @return Returns either apps current context as set by Activity or if no
	 *         context is set, apps global context
	 */
	public static Context getContext() {
		// Locks on the instance, so this throws NullPointerException if called before the
		// application object exists.
		synchronized (instance) {
			if (c == null) {
				c = instance;
			}
			return c;
		}
	}

	/**
	 * @param c
	 *            Sets apps current context, usually set by Activity
	 */
	public static void setContext(Context c) {
		synchronized (instance) {
			DApplication.c = c;
		}
	}
	
	public static void kill() {
		System.exit(0);
	}

}
