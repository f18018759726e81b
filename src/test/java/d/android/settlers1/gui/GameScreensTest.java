/*
 * Runs the game's screens end to end under Robolectric: each case launches MainTabActivity through
 * GameStart, starts tab activities from their tab specs and drives them with taps, touches, key
 * events and menu items. It then reads back views, dialogs, toasts, stored settings and the SQLite
 * database. The game lives in the static SettlersApplication.game and the settings in DSettings,
 * so dropGame clears both around every case and pauses each tab opened through tab(). Timer
 * threads post to the main looper, so waits go through GameStart.idleUntil and idle instead of a
 * single looper idle.
 */
package d.android.settlers1.gui;

import static d.android.base.Touch.tap;
import static d.android.base.Touch.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import d.android.base.DActivity;
import d.android.base.DSQLite;
import d.android.base.DSettings;
import d.android.base.DTimer;
import d.android.settlers1.GameStart;
import d.android.settlers1.R;
import d.android.settlers1.controllers.BuildingType;
import d.android.settlers1.controllers.Game;
import d.android.settlers1.controllers.Ressource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each job of the game run from its screen: MainTabActivity, then a tab's activity from its spec.
 * The screen is tall enough to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GameScreensTest {

	/**
	 * Holds each tab activity opened through tab(), so that dropGame can pause it; JUnit gives
	 * each case a new instance, so the list starts empty.
	 */
	private final List<DActivity> tabs = new ArrayList<>();

	/**
	 * Runs before and after each case, so a game or settings left by an earlier case are not
	 * carried into the next. Tabs are paused and the timer stopped before the static game is
	 * cleared, since the timer is reached through it.
	 */
	@Before
	@After
	public void dropGame() {
		for (DActivity tab : tabs) {
			tab.OnPause();
		}
		// At the first @Before there is no game, and a game may not have its timer yet, so both
		// are checked.
		if (SettlersApplication.game != null && SettlersApplication.game.timer != null) {
			SettlersApplication.game.timer.stop();
		}
		SettlersApplication.game = null;
		SettlersApplication.mainActivity = null;
		// DSettings keeps the preferences of the first app it saw.
		ReflectionHelpers.setStaticField(DSettings.class, "preferences", null);
	}

	/**
	 * The cast is unchecked: the variable type at the call picks T, and a tag whose activity has
	 * another type fails only at that assignment, with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private <T extends DActivity> T tab(MainTabActivity main, String tag) {
		T tab = (T) GameStart.startTab(main, tag);
		tabs.add(tab);
		return tab;
	}

	private static Game game() {
		return SettlersApplication.game;
	}

	private static Ressource res(String key) {
		return game().rc.getRes(key);
	}

	/**
	 * Gives every resource the same stock and storage, so no cost in the case runs short.
	 */
	private static void stock(double amount) {
		for (Ressource r : game().rc.ressources) {
			r.currentAmount = r.maxAmount = amount;
		}
	}

	private static View row(ListView list, int i) {
		return list.getChildAt(i);
	}

	private static TextView tv(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	private static String text(View row, int id) {
		return tv(row, id).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(Dialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** The HTML a dialog's web view shows. */
	private static String html(Dialog dialog) {
		// Finds the dialog's WebView depth first and returns the data of its last
		// loadDataWithBaseURL call.
		return shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Depth-first search from v that returns the first WebView met, or null.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until createUI has run again (it replaces the income timer). */
	private static void awaitNewUI(DTimer old) throws InterruptedException {
		// Compares by identity with the timer seen before the action, so any newly set timer ends
		// the wait.
		GameStart.idleUntil(() -> game().timer != old);
	}

	@Test
	public void startCatchesUpTheHoursSinceTheLastRun() throws Exception {
		// A game time saved 100 hours back makes the start catch up 100 hours of income.
		DSettings.writeLong("gameTime", System.currentTimeMillis() - 100 * 3600 * 1000L);
		// The text watcher fills this list while the thread holding the database polls it, so it
		// must be safe to use across threads.
		List<String> texts = new CopyOnWriteArrayList<>();
		// The watcher is added on resume, before launch idles the looper, so it sees the first
		// progress text.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				((MainTabActivity) a).tvLoading.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					public void afterTextChanged(Editable s) {
						texts.add(s.toString());
					}
				});
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		// A slow database: the load waits until the screen has shown its first progress text.
		CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (DSQLite.dbSerializer) {
				held.countDown();
				// Holds the database lock until the first progress text arrives or at most 6000 ×
				// 10 ms = 60 s pass.
				for (int i = 0; i < 6000 && texts.isEmpty(); i++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
		// The latch makes sure the lock is taken before launch starts loading.
		held.await();

		MainTabActivity main = GameStart.launch();

		// 100 h are 100000 ticks of 3.6 s (plus the ticks of the start itself).
		assertTrue(texts.get(0), texts.get(0).matches("Berechne 1000\\d\\d Produktionsrunden…\r\n0\\.0%"));
		double last = 0;
		// Checks only the middle texts: the first is the 0.0% text and the last the loaded
		// message. Each must keep the first text's heading and a percentage that does not fall.
		for (String t : texts.subList(1, texts.size() - 1)) {
			assertTrue(t, t.startsWith(texts.get(0).substring(0, texts.get(0).indexOf('\r'))));
			// Takes what follows the line break without its last character, the % sign, so a line
			// reading 42.5% parses as 42.5.
			double percent = Double.parseDouble(t.substring(t.indexOf('\n') + 1, t.length() - 1));
			assertTrue(t, percent >= last && percent <= 100);
			last = percent;
		}
		assertEquals("Spiel geladen!\r\n100%", texts.get(texts.size() - 1));
		assertEquals(3, GameStart.tabSpecs(main).size());
		// 2 * 3600 is 7200 ms, so the catch-up must have brought the game time to within about 7 s
		// of now.
		assertTrue(game().gameTime >= System.currentTimeMillis() - 2 * 3600);
		// 100000 ticks of 0.05 logs fill the store.
		assertEquals(200, res("baumstaemme").currentAmount, 0.001);
	}

	@Test
	public void buildingsTabAddsRemovesAndShowsDetails() throws Exception {
		MainTabActivity main = GameStart.launch();
		BuildingsActivity b = tab(main, "B");
		ListView list = b.lvBuildings;
		View hq = row(list, 0);
		assertEquals("Hauptquartier", text(hq, R.id.tvBuilding));
		assertEquals("1", text(hq, R.id.tvCount));
		assertEquals(R.drawable.hauptquartier, shadowOf(((ImageView) hq.findViewById(R.id.ivBuilding)).getDrawable()).getCreatedFromResId());
		// Row 5 is hidden until Kleines Lager is released by the first Sägewerk below.
		assertEquals(View.GONE, tv(row(list, 5), R.id.tvBuilding).getVisibility());
		Ressource boards = res("bretter");
		double stock = boards.currentAmount;

		// Sägewerk: costs 20 boards, releases Kleines Lager and Brunnen with the unlock dialog.
		tap(row(list, 4).findViewById(R.id.btnAdd));
		assertEquals("1", text(row(list, 4), R.id.tvCount));
		// The 0.5 tolerance leaves room for income the running timer adds between the two reads.
		assertEquals(stock - 20, boards.currentAmount, 0.5);
		assertEquals("Neu freigeschaltet", title(dialog()));
		assertTrue(html(dialog()), html(dialog()).contains("Kleines Lager") && html(dialog()).contains("Brunnen"));
		assertEquals("Kleines Lager", text(row(list, 5), R.id.tvBuilding));
		assertEquals(View.VISIBLE, tv(row(list, 6), R.id.tvBuilding).getVisibility());
		// Kleines Lager raises the storage by 150; the next one (60 boards) is greyed out.
		tap(row(list, 5).findViewById(R.id.btnAdd));
		assertEquals(350, boards.maxAmount, 0);
		assertEquals("1", text(row(list, 5), R.id.tvCount));
		assertFalse(row(list, 5).findViewById(R.id.btnAdd).isEnabled());

		// Removing asks the first time (yes refunds 10 boards), then removes without asking.
		tap(row(list, 4).findViewById(R.id.btnAdd));
		stock = boards.currentAmount;
		tap(row(list, 4).findViewById(R.id.btnRemove));
		AlertDialog question = dialog();
		assertEquals("Gebäude „Sägewerk“ wirklich abreißen?", title(question));
		tap(question.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("1", text(row(list, 4), R.id.tvCount));
		assertEquals(stock + 10, boards.currentAmount, 0.5);
		tap(row(list, 4).findViewById(R.id.btnRemove));
		// The latest dialog is still the earlier question, so the second removal opened no new
		// one.
		assertSame(question, dialog());
		assertEquals("0", text(row(list, 4), R.id.tvCount));
		// Refused at minAmount (Holzfäller) and where allowRemove is 0 (Hauptquartier).
		assertFalse(row(list, 2).findViewById(R.id.btnRemove).isEnabled());
		assertFalse(hq.findViewById(R.id.btnRemove).isEnabled());

		// A row click opens the details; its add button adds and refreshes them.
		stock(1e6);
		View mason = row(list, 3);
		tap(mason.findViewById(R.id.btnAdd));
		// Steinmetz is at level 1 after the add, so the details show level 1 and then level 2
		// after their own add button.
		tap(tv(mason, R.id.tvBuilding));
		AlertDialog details = dialog();
		assertEquals("Steinmetz (1)", title(details));
		assertTrue(html(details), html(details).contains("Bretter: 19<br/>"));
		// The negative button is the details' add button; the same dialog object gets the new
		// title and HTML.
		tap(details.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("Steinmetz (2)", title(details));
		assertTrue(html(details), html(details).contains("Bretter: 23<br/>"));
		assertEquals("2", text(mason, R.id.tvCount));

		// A long press adds one at once; held over 5 s (counter 55), it adds in twos up to 10, where
		// lifting the finger adds none.
		tap(mason.findViewById(R.id.btnAdd));
		List<String> counts = new ArrayList<>();
		tv(mason, R.id.tvCount).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// Records a count only when it differs from the last recorded one, starting from
				// 3, so refreshes showing the same value are not counted.
				if (!s.toString().equals(counts.isEmpty() ? "3" : counts.get(counts.size() - 1))) {
					counts.add(s.toString());
				}
				// Set within the tick that shows 4, so that no later tick of the timer comes first.
				if (s.toString().equals("4")) {
					ReflectionHelpers.setField(b, "longClickTimerCounter", 55L);
				}
			}
		});
		View add = mason.findViewById(R.id.btnAdd);
		touch(add, MotionEvent.ACTION_DOWN);
		// Advancing past the tap and long-press timeouts fires the long click, which adds the
		// first one, to 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
		GameStart.idleUntil(() -> text(mason, R.id.tvCount).equals("10"));
		// Stays 300 ms at 10 to show that no further adds come before the finger is lifted.
		GameStart.idle(300);
		touch(add, MotionEvent.ACTION_UP);
		// Lets the pressed-state delay pass, so any click from the up event has run before the
		// counts are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
		// 4 comes from the long press itself; 6, 8 and 10 come from the timer adding two at a time
		// once the counter was set to 55.
		assertEquals(List.of("4", "6", "8", "10"), counts);

		// A Sägewerk short of logs shows its name in red, a supplied one does not.
		game().bc.add("saegewerk");
		game().bc.add("saegewerk");
		// Three supplied ticks leave no failure in the last tick, so the name is drawn in the
		// normal colour.
		for (int i = 0; i < 3; i++) {
			game().rc.calculateIncome();
		}
		b.refreshView();
		assertEquals(Color.rgb(215, 215, 215), tv(row(list, 4), R.id.tvBuilding).getCurrentTextColor());
		// With no logs, one Sägewerk fails in the next tick, which refreshView shows in red.
		res("baumstaemme").currentAmount = 0;
		game().rc.calculateIncome();
		b.refreshView();
		assertEquals(Color.RED, tv(row(list, 4), R.id.tvBuilding).getCurrentTextColor());
	}

	@Test
	public void materialsTabShowsStockIncomeDetailsAndPresent() throws Exception {
		MainTabActivity main = GameStart.launch();
		game().bc.add("saegewerk");
		game().bc.add("saegewerk");
		game().rc.calculateIncome();
		// Two ticks with two Sägewerke give the incomes checked below.
		game().rc.calculateIncome();
		MaterialsActivity m = tab(main, "M");
		ListView list = m.lvMaterials;

		View boards = row(list, 2);
		assertEquals("Bretter", text(boards, R.id.tvMaterial));
		assertEquals("45", text(boards, R.id.tvAmount));
		assertEquals("/200", text(boards, R.id.tvMaxAmount));
		// Per hour: boards 0.01 + 2 * 0.04 = +90, logs 0.05 - 2 * 0.05 = -50.
		assertEquals("+90", text(boards, R.id.tvIncome));
		// A positive income is drawn green and a negative one red, as the logs row shows next.
		assertEquals(Color.GREEN, tv(boards, R.id.tvIncome).getCurrentTextColor());
		assertEquals("-50", text(row(list, 1), R.id.tvIncome));
		assertEquals(Color.RED, tv(row(list, 1), R.id.tvIncome).getCurrentTextColor());
		assertEquals(View.GONE, tv(row(list, 5), R.id.tvMaterial).getVisibility());
		assertEquals(View.INVISIBLE, tv(row(list, 7), R.id.tvMaterial).getVisibility());
		assertEquals("Brote", text(row(list, 8), R.id.tvMaterial));

		tap(tv(boards, R.id.tvMaterial));
		assertEquals("Bretter", title(dialog()));
		assertTrue(html(dialog()), html(dialog()).contains("Produziert von:</b> <br/>Hauptquartier (1)<br/>Sägewerk (2)<br/>"));

		// The present button shows on this tab only; its present is named in a dialog.
		View present = main.findViewById(R.id.img_menu_present);
		assertEquals(View.VISIBLE, present.getVisibility());
		// Stocks of the first eight resources before the present, to find how much the chosen one
		// grew.
		double[] before = new double[8];
		for (int i = 0; i < 8; i++) {
			before[i] = game().rc.ressources.get(i).currentAmount;
		}
		tap(present);
		Ressource given = game().rc.lastPresentResource;
		String message = String.valueOf(shadowOf(dialog()).getMessage());
		assertTrue(message, message.matches("Euer Geschenk: \\d+ " + given.ressourceType.name));
		// The third word of the message is the amount, for example 12 in a message reading Euer
		// Geschenk: 12 followed by the name.
		int amount = Integer.parseInt(message.split(" ")[2]);
		assertEquals(before[game().rc.ressources.indexOf(given)] + amount, given.currentAmount, 0.5);
		assertEquals("Geschenk", title(dialog()));
		main.getTabHost().setCurrentTabByTag("B");
		assertEquals(View.GONE, present.getVisibility());
	}

	@Test
	public void scoreTabShowsTimeProgressNameAndScorePage() throws Exception {
		MainTabActivity main = GameStart.launch();
		// Starts the game 26 h 29 min 30 s before its game time; timeToStr rounds the half minute
		// up, giving 1 Tg. 02:30 Std.
		game().setGameStartTime(game().gameTime - (26 * 60 + 29) * 60000L - 30000);
		game().bc.add("saegewerk");
		ScoreActivity s = tab(main, "S");

		assertEquals("Spieldauer: 1 Tg. 02:30 Std.", ((TextView) s.findViewById(R.id.tvScore1)).getText().toString());
		// 7 of 12 buildings are released or releasable.
		assertEquals("Spielfortschritt: 58%", ((TextView) s.findViewById(R.id.tvScore5)).getText().toString());

		// Starts from the default name Spieler.
		EditText name = s.findViewById(R.id.editTextName);
		assertEquals("Spieler", name.getText().toString());
		name.setText("Abcdefghi");
		name.setSelection(9);
		// After nine letters j is taken and k is dropped, so the field stops at ten characters;
		// DEL then removes the last one.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
		assertEquals("Abcdefghij", name.getText().toString());
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("Abcdefghi", name.getText().toString());
		// refreshView stores the field's text under gameName.
		s.refreshView();
		assertEquals("Abcdefghi", DSettings.readString("gameName"));

		ViewGroup scores = s.findViewById(R.id.llScores);
		WebView page = (WebView) scores.getChildAt(scores.getChildCount() - 1);
		long time = DSettings.readLong("gameScoreTime");
		// The score is the stored score time plus 42 days in milliseconds.
		long score = time + 42 * 24 * 3600 * 1000L;
		String key = DSettings.readString("gameIdentifier");
		// The hash is rebuilt here as the page URL must carry it: game identifier plus score plus
		// progress 58 times 13 plus longHash2 of the score.
		long hash = Long.parseLong(key) + score + 58 * 13 + ScoreActivity.longHash2(score);
		String url = shadowOf(page).getLastLoadedUrl();
		// The name in the URL is still Spieler, since the page was loaded before the name was
		// changed.
		assertTrue(url, url.startsWith("http://localhost/settlers/score.php?game=TOE1.5&name=Spieler&score=" + score + "&hash=" + hash
				+ "&time=" + time + "&progress=58&"));
		assertTrue(url, url.contains("&game_key=" + key + "&app_key=" + SettlersApplication.getUniqueId() + "&"));
		// A failed load with error code -2 makes the page show the offline message in place of the
		// list.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", url);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Die Rangliste ist gerade nicht erreichbar."));
	}

	@Test
	public void menuShowsHelpAboutRatesGathersPresentsAndResets() throws Exception {
		MainTabActivity main = GameStart.launch();
		ScoreActivity s = tab(main, "S");
		tap(s.findViewById(R.id.img_menu_help));
		assertEquals("Hilfe", title(dialog()));
		assertTrue(html(dialog()).contains("Willkommen in eurer Siedlung!"));
		tap(s.findViewById(R.id.img_menu_info));
		assertEquals("Über das Spiel", title(dialog()));
		assertTrue(html(dialog()).contains("Ein kleines Aufbauspiel"));

		// Rate: msg_rate_bug while no market takes the intent, else the market intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(s.findViewById(R.id.img_menu_rate));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bewerten ist hier nicht möglich: "));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		tap(s.findViewById(R.id.img_menu_rate));
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=d.android.settlers1_st", market.getDataString());

		// Presents from the menu within 2 s come as one toast.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.MenuePresent));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.MenuePresent));
		// Two toasts in all: the rate error toast from above and one toast for both presents.
		GameStart.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		// Idles 300 ms more to show that no further present toast follows.
		GameStart.idle(300);
		assertEquals(2, ShadowToast.shownToastCount());
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast lists both presents, each on its own line as an amount and a name.
		assertTrue(toast, toast.matches("Geschenk - ihr erhaltet (\r\n\\d+ \\S+){2}"));

		// Reset asks, then restarts the game with a toast and the help.
		game().bc.add("saegewerk");
		// Kept so that awaitNewUI can tell when the restart has built the UI again with a new
		// timer.
		DTimer ui = game().timer;
		tap(s.findViewById(R.id.img_menu_reset));
		AlertDialog question = dialog();
		assertEquals("Achtung!", title(question));
		assertEquals("Spiel neu starten?", String.valueOf(shadowOf(question).getMessage()));
		tap(question.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Das Spiel wurde neu gestartet.", ShadowToast.getTextOfLatestToast());
		assertEquals("Hilfe", title(dialog()));
		assertEquals(0, game().bc.getBuilding("saegewerk").currentAmount);
		assertFalse(game().bc.getBuilding("brunnen").isReleased);
		// As at the first start, the headquarters brings one Holzfäller.
		assertEquals(1, game().bc.getBuilding("holzfaeller").currentAmount);
		// A restarted game starts with about 90 boards.
		assertEquals(90, res("bretter").currentAmount, 0.5);
		// Waits for the rebuilt UI so that the case does not end while the restart is still
		// running.
		awaitNewUI(ui);
	}

	@Test
	public void incomeTimerAddsIncomeAndEachTabRefreshes() throws Exception {
		MainTabActivity main = GameStart.launch();
		Ressource logs = res("baumstaemme");
		long start = game().gameTime;
		// Just after a run of the income timer, the next is an interval away.
		GameStart.idleUntil(() -> game().gameTime != start);
		GameStart.idle(200);
		long time = game().gameTime;
		double amount = logs.currentAmount;
		GameStart.idleUntil(() -> game().gameTime != time);
		GameStart.idle(200);
		// The game time moves in ticks of 3600 ms, so the difference over 3600 counts the ticks;
		// with no Sägewerk, each adds 0.05 logs.
		long ticks = (game().gameTime - time) / 3600;
		assertTrue(ticks >= 1);
		assertEquals(amount + 0.05 * ticks, logs.currentAmount, 1e-9);

		BuildingsActivity b = tab(main, "B");
		MaterialsActivity m = tab(main, "M");
		ScoreActivity s = tab(main, "S");
		game().bc.add("saegewerk");
		// The row still shows 0 right after the add, since the list is only redrawn by the tab's
		// refresh.
		assertEquals("0", text(row(b.lvBuildings, 4), R.id.tvCount));
		// Each tab shows the new Sägewerk only after its own refresh has run, so the wait covers
		// all three.
		GameStart.idleUntil(() -> text(row(b.lvBuildings, 4), R.id.tvCount).equals("1")
				&& text(row(m.lvMaterials, 2), R.id.tvAmount).equals("70")
				&& ((TextView) s.findViewById(R.id.tvScore5)).getText().toString().endsWith(" 58%"));
	}

	@Test
	public void pauseSavesAndTheNextStartLoadsOrRestarts() throws Exception {
		MainTabActivity main = GameStart.launch();
		game().bc.add("saegewerk");
		// Mittleres Wohnhaus locks Kleines Wohnhaus.
		stock(1e6);
		for (String key : new String[] {"kleines_wohnhaus", "kleines_wohnhaus", "brunnen", "getreidefarm", "muehle", "baeckerei", "mittleres_wohnhaus"}) {
			game().bc.add(key);
		}
		res("bretter").currentAmount = 123;
		// onPause saves the game time to DSettings and the game to localDB.db, which are read back
		// here directly.
		main.onPause();
		assertEquals(game().gameTime.longValue(), DSettings.readLong("gameTime"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("localDB.db").getPath(), null, 0);
		assertEquals(1, value(db, "select currentamount from buildings where key=?", "saegewerk"), 0);
		assertEquals(123, value(db, "select currentamount from ressources where key=?", "bretter"), 0.1);

		// dropGame followed by launch acts as a new start that loads the saved game.
		dropGame();
		GameStart.launch();
		BuildingType sawmill = game().bc.getBuilding("saegewerk");
		assertEquals(1, sawmill.currentAmount);
		assertTrue(game().bc.getBuilding("brunnen").isReleased);
		assertEquals(2, game().bc.getBuilding("kleines_wohnhaus").currentAmount);
		assertFalse(game().bc.getBuilding("kleines_wohnhaus").isReleased);
		assertEquals(123, res("bretter").currentAmount, 0.5);
		// 0.01 from the Hauptquartier plus 0.04 from the one Sägewerk gives 0.05 boards per tick.
		assertEquals(0.05, res("bretter").ressourceType.getIncomeDelta(), 1e-9);
		assertEquals("Hauptquartier (1)\r\nSägewerk (1)\r\n", res("bretter").ressourceType.producingBuildingsText);
		// The cost growth of the loaded level: the next Sägewerk costs 25 boards.
		assertEquals(25, sawmill.onAddRessources.get(0).currentAmount, 0);

		// A broken table restarts the game.
		db.execSQL("update buildings set key=? where key=?", new Object[] {"nosuch", "saegewerk"});
		db.close();
		dropGame();
		GameStart.launch();
		assertEquals(0, game().bc.getBuilding("saegewerk").currentAmount);
		assertFalse(game().bc.getBuilding("brunnen").isReleased);
		assertEquals(1, game().bc.getBuilding("holzfaeller").currentAmount);
		assertEquals(90, res("bretter").currentAmount, 0.5);
	}

	/**
	 * Reads the first column of the first row for key and fails the case if the query gives no
	 * row.
	 */
	private static double value(SQLiteDatabase db, String sql, String key) {
		try (Cursor c = db.rawQuery(sql, new String[] {key})) {
			assertTrue(c.moveToFirst());
			return c.getDouble(0);
		}
	}

	@Test
	public void backSendsTheTaskBackAndSchedulesTheExit() throws Exception {
		MainTabActivity main = GameStart.launch();
		BuildingsActivity b = tab(main, "B");
		// The tab's parent is set so that its back key can reach MainTabActivity.
		shadowOf(b).setParent(main);
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		// isExiting is private, so it is read by reflection.
		assertTrue((Boolean) ReflectionHelpers.getField(main, "isExiting"));

		// Leaving schedules System.exit in 1 s on a timer of its own; coming back within it (as here,
		// at once) clears isExiting, so the process goes on.
		DTimer ui = game().timer;
		// Snapshots of all threads before and after onPause find the one new Timer- thread it
		// starts for the exit.
		Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
		main.onPause();
		Set<Thread> after = new HashSet<>(Thread.getAllStackTraces().keySet());
		main.onResume();
		after.removeAll(timers);
		after.removeIf(t -> !t.getName().startsWith("Timer-"));
		assertEquals(1, after.size());
		assertFalse((Boolean) ReflectionHelpers.getField(main, "isExiting"));
		// Waits for the rebuilt UI after the resume before the case ends.
		awaitNewUI(ui);
		// Idles past the 1 s exit delay while isExiting is cleared, so the test process must keep
		// running.
		GameStart.idle(1000);
	}

	@Test
	public void releasingTheLastBuildingWins() throws Exception {
		MainTabActivity main = GameStart.launch();
		BuildingsActivity b = tab(main, "B");
		stock(1e6);
		// Sägewerk, Brunnen, Getreidefarm, Mühle, Bäckerei, then Mittleres Wohnhaus releases the Burg.
		for (int i : new int[] {4, 6, 7, 8, 9, 10}) {
			tap(row(b.lvBuildings, i).findViewById(R.id.btnAdd));
		}
		assertEquals("Gewonnen!", title(dialog()));
		assertTrue(html(dialog()).contains("Herzlichen Glückwunsch!"));
		assertEquals("Burg", text(row(b.lvBuildings, 11), R.id.tvBuilding));
		// The win sets the stored progress to 100.
		assertEquals(100, DSettings.readInt("gameScoreProgress"));
		long time = DSettings.readLong("gameScoreTime");
		assertTrue(time >= 0 && time < 600000);
		// The stored hash must be longHash of the stored score time.
		assertEquals(ScoreActivity.longHash(time), DSettings.readLong("gameScoreHash"));
	}

	@Test
	public void aTapVibratesForVibrateTime() throws Exception {
		MainTabActivity main = GameStart.launch();
		BuildingsActivity b = tab(main, "B");
		// A bare ACTION_DOWN at time 0 is enough to start the vibration; no up event is sent.
		row(b.lvBuildings, 3).findViewById(R.id.btnAdd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Vibrator vibrator = (Vibrator) b.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// 20 ms is the vibrateTime that the game data gives.
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void theFirstStartShowsTheHelpOnce() throws Exception {
		MainTabActivity main = GameStart.launch();
		AlertDialog help = dialog();
		assertEquals("Hilfe", title(help));
		// The start has written isFirstStart as false; the default true would show up only if it
		// were missing.
		assertFalse(DSettings.readBool("isFirstStart", true));
		DTimer ui = game().timer;
		main.onPause();
		main.onResume();
		// Pause and resume rebuild the UI; the wait keeps the check below until after that.
		awaitNewUI(ui);
		// The latest dialog is still the first help, so the rebuilt UI did not show it again.
		assertSame(help, dialog());
	}
}
