package d.android.settlers1.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import d.android.base.DSettings;
import d.android.base.DTranslate;
import d.android.settlers1.R;
import d.android.settlers1.gui.SettlersApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the game's jobs rest on, on a game built from raw/game_init. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	private Game game;

	@Before
	public void newGame() {
		// DSettings keeps its preferences in a static field; clearing it makes each case read
		// afresh.
		ReflectionHelpers.setStaticField(DSettings.class, "preferences", null);
		SettlersApplication.mainActivity = null;
		SettlersApplication.game = null;
		game = new Game(System.currentTimeMillis());
		SettlersApplication.game = game;
	}

	@After
	public void noGame() {
		SettlersApplication.game = null;
		// A fresh lock, so that a tick still running past its case's timeout holds none of the next case's.
		SettlersApplication.gameSerializer = new Object();
	}

	private Ressource res(String key) {
		return game.rc.getRes(key);
	}

	private BuildingType bt(String key) {
		return game.bc.getBuilding(key);
	}

	@Test
	public void addAndRemoveChargeGrowingCostsAndRestartResetsThem() {
		BuildingType house = bt("kleines_wohnhaus");
		Ressource boards = res("bretter");
		// 1000 boards and stones, so no add below is short of either.
		boards.currentAmount = boards.maxAmount = res("steine").currentAmount = res("steine").maxAmount = 1000;
		// 15, 20, 27 boards: each level adds 5, and each level adds 2 to that step.
		for (int cost : new int[] {15, 20, 27}) {
			double before = boards.currentAmount;
			assertTrue(house.add());
			assertEquals(before - cost, boards.currentAmount, 1e-9);
		}
		// Each house adds 5 to the settlers' storage of 10.
		assertEquals(10 + 3 * 5, res("siedler").maxAmount, 0);
		// Remove refunds 5 boards, lowers the storage and takes the last growth back.
		assertTrue(house.remove());
		// 1000 - 62 + 5 = 943.
		assertEquals(1000 - 62 + 5, boards.currentAmount, 1e-9);
		assertEquals(20, res("siedler").maxAmount, 0);
		// The next add costs 27 again, not the 36 a fourth level would cost.
		assertEquals(27, house.onAddRessources.get(0).currentAmount, 0);
		// checkAdd: refused at maxAmount (5) and when a cost is short, unless resources are ignored.
		house.add();
		house.add();
		house.add();
		assertFalse(house.checkAdd());
		house.remove();
		// 10 boards is less than the next cost.
		boards.currentAmount = 10;
		assertFalse(house.checkAdd());
		assertTrue(house.checkAdd(true));
		// checkRemove: refused at minAmount, with allowRemove 0 and when the demolition cost is short.
		assertFalse(bt("holzfaeller").checkRemove());
		assertFalse(bt("hauptquartier").checkRemove());
		BuildingType mason = bt("steinmetz");
		// add(true) adds without charging the cost.
		mason.add(true);
		// The demolition costs 5 boards: 4 is refused and 5 is accepted.
		boards.currentAmount = 4;
		assertFalse(mason.checkRemove());
		boards.currentAmount = 5;
		assertTrue(mason.checkRemove());

		house.restart();
		assertEquals(0, house.currentAmount);
		assertFalse(house.isReleased);
		// Restart puts the cost back to 15 and the step back to 5.
		assertEquals(15, house.onAddRessources.get(0).currentAmount, 0);
		assertEquals(5, house.onAddIncreaseRessource.get(0).currentAmount, 0);
	}

	@Test
	public void aShortageFailsConsumersAndRevertsTheirIncome() {
		BuildingType sawmill = bt("saegewerk");
		Ressource logs = res("baumstaemme");
		Ressource boards = res("bretter");
		sawmill.add();
		sawmill.add();
		logs.currentAmount = 0;
		boards.currentAmount = 100;
		// Stones start below zero with no consumer, to show that they stay negative.
		res("steine").currentAmount = -1;
		game.rc.calculateIncome();
		// Logs: 0.05 - 2 * 0.05 < 0, so one Sägewerk fails: its logs come back, its boards are taken back.
		assertEquals(0, logs.currentAmount, 1e-9);
		assertTrue(logs.wasNegative);
		assertEquals(1, sawmill.getLastFailedProductions());
		// 0.01 from the headquarters plus 0.04 from the one sawmill that ran.
		assertEquals(100 + 0.01 + 0.04, boards.currentAmount, 1e-9);
		assertEquals(0.05, boards.realIncome, 1e-9);
		assertEquals(0, logs.realIncome, 1e-9);
		assertTrue(sawmill.hasProductionProblems());
		// Stones have no consumer to fail: they stay negative.
		assertEquals(-1 + 0.005, res("steine").currentAmount, 1e-9);

		// Supplied again: no failures, stock clamped to the storage, productivity averages 9:1.
		logs.currentAmount = 100;
		// Boards start full, so the income below is clamped to the storage.
		boards.currentAmount = boards.maxAmount;
		for (int i = 0; i < 3; i++) {
			game.rc.calculateIncome();
		}
		assertEquals(boards.maxAmount, boards.currentAmount, 0);
		// realIncome still reports the full 0.01 + 2 * 0.04 even though the stock is clamped.
		assertEquals(0.09, boards.realIncome, 1e-9);
		assertFalse(sawmill.hasProductionProblems());
		// 0.1, then 1 of 2 failed: 0.14, then 0.226, 0.3034.
		assertEquals(0.3034, sawmill.productivity, 1e-9);
	}

	/**
	 * The timeout ends the case if the tick never returns.
	 */
	@Test(timeout = 20000)
	public void aStockStillNegativeWhenAllConsumersFailedEndsTheTick() throws InterruptedException {
		BuildingType house = bt("kleines_wohnhaus");
		assertTrue(house.add());
		// A deficit carried over from an earlier tick: failing the one house gives back only 0.005 bread.
		res("brote").currentAmount = -1;
		// The tick runs on a thread of its own, so that the timeout's interrupt ends the wait for it.
		Thread tick = new Thread(game.rc::calculateIncome);
		// A daemon thread, so a tick that never ends does not keep the JVM alive.
		tick.setDaemon(true);
		tick.start();
		tick.join();
		assertEquals(1, house.getLastFailedProductions());
		// -1 - 0.005 + 0.005: still negative, and the tick ends anyway.
		assertEquals(-1, res("brote").currentAmount, 1e-9);
	}

	@Test
	public void calculateCountIsCappedAtOneWeek() {
		long now = System.currentTimeMillis();
		game.gameTime = now - 5000;
		// 5 s at 3.6 s per run gives 1.
		assertEquals(1, game.getCalculateCount());
		game.gameTime = now - 10 * 24 * 3600 * 1000L;
		// Ten days are capped at 7 days: 604800000 / 3600 = 168000 runs.
		assertEquals(7 * 24 * 1000, game.getCalculateCount());
		// gameTime is moved forward to a week ago, within a second.
		assertEquals(now - 7 * 24 * 3600 * 1000L, game.gameTime, 1000);
	}

	@Test
	public void intervalTextNamesTheDisplayInterval() {
		int[] millis = {0, 500, 1000, 30000, 60000, 90000, 3600000, 5400000};
		String[] texts = {"", " pro 0.5 Sekunden", " pro Sekunde", " pro 30 Sekunden", " pro Minute", " pro 1.5 Minuten",
				" pro Stunde", " pro 1.5 Stunden"};
		for (int i = 0; i < millis.length; i++) {
			game.incomeDisplayIntervalMilliSeconds = millis[i];
			// Clears the cached text so it is built again for the new interval.
			ReflectionHelpers.setField(game, "intervalText", null);
			assertEquals(texts[i], game.getIntervalText());
		}
		// 5400000 / 3600 = 1500, in integer arithmetic.
		assertEquals(5400000 / 3600, game.getIntervalFactor(), 1e-9);
	}

	@Test
	public void numbersAndTimesAsText() {
		double[] numbers = {0.12345, 5.56, 99.6, 123.9, 1234, 12345, 1234567, 12345678, 1234567890, 2.9e9, -1500};
		// Below 100 values are rounded, from 100 up they are cut: 99.6 gives "100" but 123.9 gives
		// "123".
		String[] texts = {"0.123", "5.6", "100", "123", "1.2k", "12k", "1.2M", "12M", "1.2G", "2.9G", "-1.5k"};
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(texts[i], Num.toStr(numbers[i]));
		}
		assertEquals("01:30 Std.", Num.timeToStr(90 * 60000));
		// 26 h 29.5 min: the half minute rounds up to 02:30.
		assertEquals("1 Tg. 02:30 Std.", Num.timeToStr(((24 + 2) * 60 + 29.5) * 60000));
		// Rounded-up minutes carry into the hour, and hours into the day.
		assertEquals("06:00 Std.", Num.timeToStr((5 * 60 + 59.5) * 60000));
		assertEquals("1 Tg. 00:00 Std.", Num.timeToStr((23 * 60 + 59.5) * 60000));
	}

	@Test
	public void gameInitialisatorFillsInDefaults() {
		String xml = "<game><resourceList><resource key=\"holz\"/><resource name=\"ohne Schluessel\"/></resourceList>"
				+ "<buildingList><building key=\"huette\"><onIncomeResources><resource key=\"holz\" currentAmount=\"0.5\"/>"
				+ "</onIncomeResources></building></buildingList></game>";
		Context app = RuntimeEnvironment.getApplication();
		Resources real = app.getResources();
		// Every raw resource id opens this XML.
		DTranslate.app_context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
					}
				};
			}
		};
		GameInitialisator.createGame(game);
		// Puts the real context back for the cases that follow.
		DTranslate.app_context = app;

		// The defaults for a game file that sets none of these.
		assertEquals(3600, game.incomeIntervalMilliSeconds);
		assertEquals(3600000, game.incomeDisplayIntervalMilliSeconds);
		assertEquals(2, game.refreshIntervalSeconds);
		assertEquals(20, game.vibrateTime);
		// The resource without a key is dropped.
		assertEquals(1, game.rc.ressources.size());
		RessourceType wood = game.rc.getRes("holz").ressourceType;
		assertEquals("holz", wood.name);
		assertEquals(R.drawable.icon, wood.icon);
		assertEquals(100, wood.criticalAmount);
		assertEquals(0, wood.maxPresent);
		assertFalse(wood.isReleased);
		BuildingType hut = game.bc.getBuilding("huette");
		assertEquals("huette", hut.name);
		assertEquals(R.drawable.icon, hut.icon);
		assertTrue(hut.allowRemove);
		assertEquals(1, hut.showReleasedBuildings);
		// Initial, min and max amounts all default to 0.
		assertEquals(0, hut.initialAmount + hut.minAmount + hut.maxAmount);
		assertEquals(0.5, hut.onIncomeRessources.get(0).currentAmount, 0);
	}
}
