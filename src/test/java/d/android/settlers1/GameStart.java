package d.android.settlers1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import d.android.settlers1.gui.MainTabActivity;
import d.android.settlers1.gui.SettlersApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the part of the Android host that Robolectric leaves out, and no more. It starts
 * the launcher activity of the manifest, runs the main looper until the tabs are built, prints what
 * the screen shows, then starts the current tab's activity from its tab's intent and prints its
 * rows. A PNG of each screen is saved under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

	@Test
	public void start() throws Exception {
		MainTabActivity main = launch();
		TabHost tabHost = main.getTabHost();
		System.out.println("tvLoading: " + main.tvLoading.getText());
		for (TabHost.TabSpec spec : tabSpecs(main)) {
			System.out.println("tab " + spec.getTag() + ": " + shadowOf(spec).getIndicatorLabel());
		}
		System.out.println("current tab: " + tabHost.getCurrentTabTag());
		savePng(main, "target/screen-main.png");
		Activity tab = startCurrentTab(main);
		ListView list = findList(tab.getWindow().getDecorView());
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			String row = rowText(list.getChildAt(i)).trim();
			if (!row.isEmpty()) {
				System.out.println("row " + i + ": " + row);
			}
		}
		savePng(tab, "target/screen-" + tabHost.getCurrentTabTag() + ".png");
	}

	/**
	 * Resolves the launcher activity from the manifest, starts it and runs the main looper until
	 * MainTabActivity.createUI has built the tabs.
	 */
	public static MainTabActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name of the manifest's launcher activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Only create here, so the shadow's tabhost can be replaced before start and resume.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).create();
		MainTabActivity main = (MainTabActivity) controller.get();
		// Robolectric's TabActivity hands out a TabHost of its own; Android hands out the layout's.
		ReflectionHelpers.setField(shadowOf(main), "tabhost", main.findViewById(android.R.id.tabhost));
		controller.start().resume().visible();
		// The first-start help task waits on the main thread until the loader thread has set the game.
		idleUntil(() -> SettlersApplication.game != null);
		// The three tabs B, M and S.
		idleUntil(() -> tabSpecs(main).size() == 3);
		return main;
	}

	/** The tab specs that the host's TabHost recorded. */
	public static List<TabHost.TabSpec> tabSpecs(MainTabActivity main) {
		// A private field of the shadow; this breaks if Robolectric renames it.
		return ReflectionHelpers.getField(shadowOf(main.getTabHost()), "tabSpecs");
	}

	/** Starts the activity of the current tab from its tab spec's intent, as TabHost would. */
	public static Activity startCurrentTab(MainTabActivity main) {
		TabHost tabHost = main.getTabHost();
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tabHost.getCurrentTabTag())).getContentAsIntent();
		// setup runs create, start and resume; the idle below runs what they posted.
		Activity tab = Robolectric.buildActivity(activityClass(intent), intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	/** Selects the tab with the given tag, as a tap on it does, and starts its activity. */
	public static Activity startTab(MainTabActivity main, String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		return startCurrentTab(main);
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Timer threads post to the main looper: idle it with short sleeps until done, for 30 s at most. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 30 s of wall time, since the timer and loader threads run in real time.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets the other threads run and post their next messages.
			Thread.sleep(20);
		}
		// Runs whatever the last step posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper for the given time. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Keeps running the main looper while the time passes.
		idleUntil(() -> System.currentTimeMillis() >= end);
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String rowText(View v) {
		if (v instanceof TextView) {
			// Hidden text adds nothing. Each visible text ends with a space, which the caller
			// trims.
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			text.append(rowText(((ViewGroup) v).getChildAt(i)));
		}
		return text.toString();
	}

	private static void savePng(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480 x 800 measures, since no window lays the views out.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; FileOutputStream throws if target/ does not exist.
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
