package d.android.base.activity;

import android.app.Activity;
import android.content.Context;

public class DApp extends DApplication {
	
	@Override
	public void OnCreate() {}

	@Override
	public boolean OnKillCalled() {
		return true;
	}
	
	public static void setAppContext(Context context) {
		DApplication.setAppContext(context);
		
		// If the context is not a DApplication the cast throws and a plain DApp instance is
		// created to run OnCreate instead; the activity context its constructor took is handed back.
		try {
			((DApplication) context).OnCreate();
		} catch (Exception e) {
			Context activity = getContext() instanceof Activity ? getContext() : null;
			self = new DApp();
			DApplication.setAppContext(context);
			setContext(self, activity);
			self.OnCreate();
		}
	}
}
