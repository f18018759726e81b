/*
 * Holds static references to the application context and to the current foreground context, which
 * activities set and clear through setContext. kill uses these references to close the app, and
 * the subclass's OnKillCalled decides whether the process exits.
 */
package d.android.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public abstract class DApplication extends Application {
	private final static Object LOCK_CONTEXT = new Object();

	/**
	 * volatile because getContext, kill and isActivityOpen read it without the lock. It equals
	 * applicationContext while no activity is registered.
	 */
	private static volatile Context activityContext;
    private static Context applicationContext;

    protected static DApplication self;

    /**
     * Both references start as this instance, so isActivityOpen is false until an activity
     * registers itself.
     */
    public DApplication() {
		applicationContext = this;
		activityContext = this;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        OnCreate();
    }

    /**
	 * Application OnCreate function
     * Don't forget to add this class name into manifest: <application android:name=".DApp">
     */
	public abstract void OnCreate();
	
	/**
	 * Returns if application can be killed using kill function
	 */
	public abstract boolean OnKillCalled();

    public static void setAppContext(Context context) {
        applicationContext = context;
    }

    /**
	 * Returns Context of overridden activity.
	 */
	public static Context getContext(){
		return activityContext;
	}
	
	/**
	 * Returns Context of the overall application.
	 */
	public static Context getAppContext(){
		return applicationContext;
	}

	protected static void setContext(Context sender, Context context) {
        if (applicationContext == null) {
            throw new RuntimeException("Copy DApp into your project and reference it in AndroidManifest.xml: <application android:name=\".DApp\">");
        }
        // A clear only reverts if the sender is still current. For example, if B resumed before A
        // paused, activityContext is B and A's clear leaves it unchanged.
        if (context == null) {
			synchronized (LOCK_CONTEXT) {
				if (activityContext == sender) {
					activityContext = applicationContext;
				}
			}
		} else {
			synchronized (LOCK_CONTEXT) {
				activityContext = context;
			}
		}
	}
	
	public static void kill() {
		// A registered DActivity handles the kill itself. Any other activity is moved to the back,
		// and then OnKillCalled decides whether System.exit(0) runs.
		if (activityContext != applicationContext) {
			if (activityContext instanceof DActivity) {
				((DActivity)activityContext).killApplication();
			} else {
				((Activity)activityContext).moveTaskToBack(true);
				if (((DApplication) applicationContext).OnKillCalled()) {
					System.exit(0);
				}
			}
		} else if (((DApplication) applicationContext).OnKillCalled()) {
			System.exit(0);
		}
	}
	
	/**
	 * Returns whether an activity is currently open.
	 */
	public static boolean isActivityOpen() {
		// This is a reference comparison against the application context.
		return activityContext != applicationContext;
	}
}
