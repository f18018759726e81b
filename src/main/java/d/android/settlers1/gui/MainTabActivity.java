/*
 * Hosts the game's three tabs (buildings, materials, score) and drives loading, saving and the
 * option menu. On each resume, createGame starts a background thread that creates the shared Game
 * if needed and replays its calculation step by step under SettlersApplication.gameSerializer
 * while a timer shows progress. It then schedules createUI, which builds the tabs, finds their
 * header labels and starts the periodic income timer. The volatile isBroken flag ties these
 * together: onPause, the back key and reset set it so an unfinished load stops early, and
 * createGame clears it. isLoading blocks the present menu until createUI has finished, and
 * isExiting lets onPause end the process after the back key.
 */
package d.android.settlers1.gui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.LYPlatformAnalyticsUtil;

import d.android.base.DActivity;
import d.android.base.DSettings;
import d.android.base.DThread;
import d.android.base.DTimer;
import d.android.base.DToast;
import d.android.base.DTranslate;
import d.android.settlers1.R;
import d.android.settlers1.controllers.Game;
import d.android.settlers1.controllers.Ressource;

import java.util.Date;
import java.util.TimerTask;

public class MainTabActivity extends TabActivity {

	/**
	 * Present button in the header; it is visible only while the materials tab "M" is current, and
	 * a click opens the present dialog.
	 */
	private ImageView img_menu_present;
	/**
	 * Header labels of the three tabs, taken from the tab indicators in createUI; they stay null
	 * until then, which the update setters check for.
	 */
	private TextView tvMaterialsHeader;
	private TextView tvBuildingsHeader;
	private TextView tvScoreHeader;

	/**
	 * Fraction of load steps done, from 0.0 to 1.0, written by the loader thread and read by the
	 * progress timer.
	 */
	public TextView tvLoading;
	public double loadProgress = 0.0;

	/**
	 * Volatile because lifecycle and key callbacks set it while the loader and progress threads
	 * poll it.
	 */
	private volatile boolean isBroken = false;
	/**
	 * True from the start of createGame's loader until createUI ends; while true, the present menu
	 * item does nothing.
	 */
	private boolean isLoading = true;
	/**
	 * Set by the back key and cleared on resume; onPause and its delayed exit task both read it.
	 */
	private boolean isExiting = false;

	/**
	 * Used only as a lock around presentText, which gathers present messages until the delayed
	 * toast takes them.
	 */
	private Object presentSerializer = new Integer(-14562344);
	private String presentText = "";

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LYPlatformAnalyticsUtil.initLy(this);

		setContentView(R.layout.main);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
		img_menu_present = (ImageView) findViewById(R.id.img_menu_present);
		// The button passes withDialog true, so the present is shown in a dialog rather than
		// gathered into the toast.
		img_menu_present.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettlersApplication.game.vibrate();
				internalOnOptionsItemSelected(R.id.MenuePresent, true);
			}
		});

		DActivity.setKeepScreenOn(this, true);
	}

	/** Called when the activity is paused/being killed. */
	public void onPause() {
		// Setting isBroken first makes a load that is still running stop after its current step,
		// before the game is saved.
		isBroken = true;
		saveBuildingsAndRessources();
		if (isExiting) {
			// terminate the process shortly after leaving via the back key
			DThread threadSystemExit = new DThread(this);
			threadSystemExit.startWithoutUi(new TimerTask() {
				@Override
				public void run() {
					try {
						// Checked again after the 1000 ms delay because onResume clears isExiting,
						// so returning within that second keeps the process alive.
						if (isExiting) {
							System.exit(0);
						}
					} catch (Exception e) {
						System.exit(0);
					}
				}
			}, 1000);
		}
		super.onPause();
	}

	/** Called when the activity (restarts, gets) focus. */
	public void onResume() {
		isExiting = false;
		super.onResume();

		// Last tab tag saved by the tab listener, "B" on first run; the game is reloaded and the
		// UI rebuilt on every resume.
		String tabId = DSettings.readString("tabId", "B");
		createGame(tabId);

		boolean isFirstStart = DSettings.readBool("isFirstStart", true);
		if (isFirstStart) {
			DThread helpThread = new DThread(this);
			helpThread.start(new TimerTask() {
				@Override
				public void run() {
					// The flag is written first, so later starts skip this block even if this one
					// never reaches showHelp.
					DSettings.writeBool("isFirstStart", false);
					// Busy-waits until the loader thread has set SettlersApplication.game, which is
					// volatile so that this loop sees the write.
					while (SettlersApplication.game == null) {
					}
					SettlersApplication.game.setGameStartTime((new Date())
							.getTime());
					showHelp();
				}
			}, 0);
		}
	}

	/**
	 * A count above zero shows the step count and the progress rounded to one decimal:
	 * loadProgress 0.4567 gives round(456.7) = 457, shown as 45.7%. Zero or less shows the success
	 * text with 100%.
	 */
	private void refreshTvLoading(long count) {
		if (count > 0) {
			String counter = " " + Long.toString(count);
			tvLoading.setText(DTranslate.getStr(R.string.loading1) + counter
					+ " " + DTranslate.getStr(R.string.loading2) + "\r\n"
					+ Double.toString(Math.round(loadProgress * 1000) / 10.0)
					+ "%");
		} else {
			tvLoading.setText(DTranslate.getStr(R.string.loading_success)
					+ "\r\n" + 100 + "%");
		}
	}

	/**
	 * Runs on the loader thread. Holding gameSerializer for the whole replay keeps the income
	 * timer and the materials refresh away from the game meanwhile. With count 5 the loop runs i =
	 * 1..4, calling calculate(1) four times and raising loadProgress by 0.2 each time to 0.8; one
	 * calculate() then finishes the replay unless isBroken was set. A timer repaints the label
	 * every 100 ms and stops itself once it sees isBroken.
	 */
	private boolean loadBuildingsAndRessources(boolean loadFromDb) {
		boolean success = true;
		loadProgress = 0.0;

		final int count = SettlersApplication.game.getCalculateCount();
		final DTimer progressThread = new DTimer(this);
		progressThread.start(new TimerTask() {
			@Override
			public void run() {
				refreshTvLoading(count);
				if (isBroken) {
					progressThread.stop();
				}
			}
		}, 0, 100);

		synchronized (SettlersApplication.gameSerializer) {
			if (loadFromDb) {
				SettlersApplication.game.loadDB();
			}
			for (int i = 1; i < count; i++) {
				loadProgress += 1.0d / new Double(count);
				SettlersApplication.game.calculate(1);
				if (isBroken) {
					break;
				}
			}
			if (!isBroken) {
				SettlersApplication.game.calculate();
			}
		}

		try {
			// Errors from stopping the progress timer are ignored, so the result is still
			// returned.
			progressThread.stop();
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Stores the game clock in settings and the game state through saveDB under the shared lock;
	 * any exception is swallowed, so onPause and menuReset carry on.
	 */
	private void saveBuildingsAndRessources() {
		synchronized (SettlersApplication.gameSerializer) {
			try {
				DSettings.writeLong("gameTime",
						SettlersApplication.game.gameTime);
				SettlersApplication.game.saveDB();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * If there is no Game yet, one is built from the stored gameTime (or the current time when
	 * none is stored) and then loaded from the database; an existing Game is only recalculated.
	 * After a load that isBroken did not cut short, the label shows success at once and createUI
	 * follows 1000 ms later, both through DThread.start rather than startWithoutUi.
	 */
	public void createGame(final String tabId) {
		isBroken = false;
		DThread startGameThread = new DThread(this);
		startGameThread.startWithoutUi(new TimerTask() {
			@Override
			public void run() {
				isLoading = true;
				boolean loadFromDB = false;
				if (SettlersApplication.game == null) {
					Long gameTime = DSettings.readLong("gameTime",
							(new java.util.Date()).getTime());
					SettlersApplication.setGame(new Game(gameTime));
					loadFromDB = true;
				}

				if (loadBuildingsAndRessources(loadFromDB) && !isBroken) {
					loadProgress = 1.0;

					DThread refreshTvLoading = new DThread(
							MainTabActivity.this);
					refreshTvLoading.start(new TimerTask() {
						@Override
						public void run() {
							refreshTvLoading(0);
						}
					}, 0);

					DThread startUIThread = new DThread(
							MainTabActivity.this);
					startUIThread.start(new TimerTask() {
						@Override
						public void run() {
							createUI(tabId);
						}
					}, 1000);
				}
			}
		}, 0);
	}

	/**
	 * Rebuilds the tabs with tags "B", "M" and "S" for buildings, materials and score;
	 * clearAllTabs runs first, so repeated resumes do not stack duplicate tabs.
	 */
	public void createUI(String tabId) {
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab
		try {
			tabHost.setCurrentTab(0);
		} catch (Exception e) {
		}
		tabHost.clearAllTabs();
		SettlersApplication.mainActivity = this;

		// create Buildings Activity
		intent = new Intent().setClass(this, BuildingsActivity.class);

		// Initialize the TabSpec for each tab
		spec = tabHost
				.newTabSpec("B")
				.setIndicator(res.getString(R.string.buildings),
						res.getDrawable(R.drawable.buildings))
				.setContent(intent);

		// Add the tab
		tabHost.addTab(spec);

		// create Materials Activity
		intent = new Intent().setClass(this, MaterialsActivity.class);

		// Initialize the TabSpec for each tab
		spec = tabHost
				.newTabSpec("M")
				.setIndicator(res.getString(R.string.materials),
						res.getDrawable(R.drawable.materials))
				.setContent(intent);

		// Add the tab
		tabHost.addTab(spec);

		// create Score Activity
		intent = new Intent().setClass(this, ScoreActivity.class);

		// Initialize the TabSpec for each tab
		spec = tabHost
				.newTabSpec("S")
				.setIndicator(res.getString(R.string.score),
						res.getDrawable(R.drawable.score))
				.setContent(intent);

		// Add the tab
		tabHost.addTab(spec);

		// Each tab indicator is taken as a ViewGroup whose last child is its title TextView; if
		// the layout differs, the cast fails and that header stays null.
		try {
			ViewGroup vg = (ViewGroup) tabHost.getTabWidget().getChildAt(0);
			tvBuildingsHeader = (TextView) vg.getChildAt(vg.getChildCount() - 1);
			vg = (ViewGroup) tabHost.getTabWidget().getChildAt(1);
			tvMaterialsHeader = (TextView) vg.getChildAt(vg.getChildCount() - 1);
			vg = (ViewGroup) tabHost.getTabWidget().getChildAt(2);
			tvScoreHeader = (TextView) vg.getChildAt(vg.getChildCount() - 1);
		} catch (Exception e) {
		}

		// Guarded because the buildings header divides by the total building count.
		try {
			updateTvBuildingsHeader();
			updateTvMaterialsHeader();
			updateTvScoreHeader();
		} catch (Exception e) {
		}

		// An empty tag, as passed by menuReset, selects the first tab; otherwise the saved tag is
		// restored.
		if (tabId.equals("")) {
			tabHost.setCurrentTab(0);
		} else {
			tabHost.setCurrentTabByTag(tabId);
		}

		// Saves each newly selected tag so the next resume returns to it, and shows the present
		// button only on the materials tab.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				DSettings.writeString("tabId", tabId);
				if (tabId.equals("M")) {
					img_menu_present.setVisibility(View.VISIBLE);
				} else {
					img_menu_present.setVisibility(View.GONE);
				}
			}
		});

		// Any income timer from an earlier createUI is stopped before a new one replaces it; the
		// new one runs at once and then every incomeIntervalMilliSeconds, each time under
		// gameSerializer.
		try {
			SettlersApplication.game.timer.stop();
		} catch (Exception e) {
		}
		SettlersApplication.game.timer = new DTimer(this);
		SettlersApplication.game.timer.startWithoutUi(new TimerTask() {
			@Override
			public void run() {
				synchronized (SettlersApplication.gameSerializer) {
					SettlersApplication.game.calculate();
				}
			}
		}, 0,
				SettlersApplication.game.incomeIntervalMilliSeconds);

		// The change listener fires only on changes, so the button state for the first tab shown
		// is set here.
		if (tabId.equals("M")) {
			img_menu_present.setVisibility(View.VISIBLE);
		} else {
			img_menu_present.setVisibility(View.GONE);
		}
		
		// From here on the present menu item responds.
		isLoading = false;
	} // void createUI()

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	public void showHelp() {
		DAlertDialog.showHTMLDialog(MainTabActivity.this, DTranslate
				.getStr(R.string.help_title), DTranslate
				.getRawTextUTF8(R.raw.help), DTranslate
				.getStr(R.string.dlg_ok));
	}

	/**
	 * Stops any running load, stores gameIdentifier "0", and restarts and saves the game under the
	 * lock. It then reloads with an empty tag so the first tab opens, and sets the start time and
	 * shows help as on a first start. An exception shows a toast with its message instead.
	 */
	public void menuReset() {
		try {
			isBroken = true;
			DSettings.writeString("gameIdentifier", "0");
			synchronized (SettlersApplication.gameSerializer) {
				SettlersApplication.game.restart((new Date()).getTime());
				saveBuildingsAndRessources();
			}
			createGame("");
			Toast.makeText(this, DTranslate.getStr(R.string.msg_game_restarted),
					Toast.LENGTH_LONG).show();
			SettlersApplication.game.setGameStartTime((new Date()).getTime());
			showHelp();
		} catch (Exception e) {
			Toast.makeText(
					this,
					DTranslate.getStr(R.string.msg_game_not_ready) + ": "
							+ e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Menu entry point: withDialog is false, so reset runs without confirmation and presents go
	 * into the batched toast.
	 */
	public boolean internalOnOptionsItemSelected(int itemId) {
		return internalOnOptionsItemSelected(itemId, false);
	}

	/**
	 * Returns false only for ids it does not handle, which lets onOptionsItemSelected fall back to
	 * the superclass.
	 */
	public synchronized boolean internalOnOptionsItemSelected(int itemId,
			boolean withDialog) {
		boolean result = true;
		switch (itemId) {
		case R.id.MenueReset: {
			if (withDialog) {
				new AlertDialog.Builder(this)
						.setTitle(DTranslate.getStr(R.string.tooltip_achtung))
						.setMessage(
								DTranslate.getStr(R.string.main_menu_clear)
										+ "?")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								DTranslate.getStr(R.string.main_menu_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										menuReset();
									}
								})
						.setNegativeButton(
								DTranslate.getStr(R.string.main_menu_no), null)
						.show();
			} else {
				menuReset();
			}
		}
			break;

		case R.id.MenueRate: {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW); // Android
																		// market
				marketIntent.setData(Uri
						.parse("market://details?id=d.android.settlers1_st"));
				startActivity(marketIntent);
			} catch (Exception e) {
				Toast.makeText(
						this,
						DTranslate.getStr(R.string.msg_rate_bug) + ": "
								+ e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
			break;

		case R.id.MenuePresent: {
			// Ignored while loading, before createUI has finished.
			if (!isLoading) {
				if (withDialog) {
					String presentTest = DTranslate
							.getStr(R.string.present_title)
							+ " "
							+ SettlersApplication.game.rc.getPresent();
					// The dialog icon is that of the last present's resource, or the generic
					// present icon when there is none.
					Ressource lastRes = SettlersApplication.game.rc.lastPresentResource;
					int icon;
					if (lastRes == null) {
						icon = R.drawable.menu_present;
					} else {
						icon = lastRes.ressourceType.icon;
					}
					new AlertDialog.Builder(this)
							.setTitle(
									DTranslate.getStr(R.string.main_menu_present))
							.setMessage(presentTest)
							.setIcon(icon)
							.setPositiveButton(
									DTranslate.getStr(R.string.dlg_ok), null)
							.show();
				} else {
					// Each present adds one line. The first present into an empty buffer schedules
					// a single toast 2000 ms later, and presents arriving meanwhile are appended.
					// The task empties the buffer under the lock before showing it, so the next
					// present starts a new batch.
					String presentText = "\r\n"
							+ SettlersApplication.game.rc.getPresent();
					synchronized (presentSerializer) {
						// collect presents and show them together after a short delay
						if (MainTabActivity.this.presentText.equals("")) {
							DThread threadPresent = new DThread(this);
							threadPresent.start(new TimerTask() {
								@Override
								public void run() {
									try {
										String presentText;
										synchronized (presentSerializer) {
											presentText = MainTabActivity.this.presentText;
											MainTabActivity.this.presentText = "";
										}
										if (!presentText.equals("")) {
											DToast.showShort(
													MainTabActivity.this,
													DTranslate
															.getStr(R.string.main_menu_present)
															+ " - "
															+ DTranslate
																	.getStr(R.string.present_title2)
															+ " "
															+ presentText);
										}
									} catch (Exception e) {
									}
								}
							}, 2000);
						}
						MainTabActivity.this.presentText = MainTabActivity.this.presentText
								+ presentText;
					}
				}
			}
		}
			break;

		case R.id.MenueHelp:
			showHelp();
			break;

		case R.id.MenueAbout:
			DAlertDialog.showHTMLDialog(MainTabActivity.this,
					DTranslate.getStr(R.string.about_title),
					DTranslate.getRawTextUTF8(R.raw.about),
					DTranslate.getStr(R.string.dlg_ok));
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return internalOnOptionsItemSelected(item.getItemId()) == true ? true
				: super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back does not finish the activity: it stops any running load, moves the task to the
		// background and marks isExiting, which onPause reads to end the process a second later
		// unless the app is resumed first. If this throws, the default key handling runs.
		case KeyEvent.KEYCODE_BACK: // go back
		{
			try {
				isBroken = true;
				moveTaskToBack(true);
				isExiting = true;
			} catch (Exception e) {
				result = super.onKeyDown(keyCode, event);
			}
		}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	} // boolean onKeyDown(int keyCode, KeyEvent event)

	public void updateTvMaterialsHeader() {
		updateTvMaterialsHeader(DTranslate.getStr(R.string.materials));
	}

	/**
	 * The header setters are synchronized and skip null labels, which exist only after createUI.
	 */
	public synchronized void updateTvMaterialsHeader(String strMaterialsHeader) {
		if (tvMaterialsHeader != null) {
			tvMaterialsHeader.setText(strMaterialsHeader);
		}
	}

	/**
	 * Shows the share of released buildings as a whole percent: 3 of 8 gives 300 / 8 = 37, so
	 * "(37%)". The division truncates and throws when the building count is zero.
	 */
	public void updateTvBuildingsHeader() {
		updateTvBuildingsHeader(DTranslate.getStr(R.string.buildings)
				+ " ("
				+ SettlersApplication.game.bc.countReleasedBuildings() * 100 
					/ SettlersApplication.game.bc.countAllBuildings()
				+ "%)");
	}

	public synchronized void updateTvBuildingsHeader(String strBuildingsHeader) {
		if (tvBuildingsHeader != null) {
			tvBuildingsHeader.setText(strBuildingsHeader);
		}
	}

	public void updateTvScoreHeader() {
		updateTvScoreHeader(DTranslate.getStr(R.string.score));
	}

	public synchronized void updateTvScoreHeader(String strScoreHeader) {
		if (tvScoreHeader != null) {
			tvScoreHeader.setText(strScoreHeader);
		}
	}

} // public class MainTabActivity extends TabActivity
