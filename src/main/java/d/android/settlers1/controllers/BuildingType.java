/*
 * Models one kind of building whose level count goes up through add and down through remove. Each
 * level charges or refunds stock on base resources, changes their storage capacity, registers
 * income with resource types, and makes later levels cost more through two layered increment
 * lists. The first add since creation or restart also unlocks other buildings and resources, shows
 * a dialog, refreshes the main headers and writes score progress to DSettings. getTooltip renders
 * the same lists as HTML, and restart winds the levels back without touching stock. Every method
 * that changes state synchronizes on SettlersApplication.gameSerializer.
 */
package d.android.settlers1.controllers;

import d.android.base.DSettings;
import d.android.base.DTranslate;
import d.android.base.DWebView;
import d.android.settlers1.R;
import d.android.settlers1.gui.DAlertDialog;
import d.android.settlers1.gui.ScoreActivity;
import d.android.settlers1.gui.SettlersApplication;

import java.util.Date;
import java.util.LinkedList;

public class BuildingType {
	public BuildingController bc;
	/**
	 * Set only through setLastFailedProductions; a positive value resets the success streak below.
	 */
	private long lastFailedProductions = 0;
	/**
	 * Counts consecutive setLastFailedProductions calls with a value of zero or less;
	 * hasProductionProblems reports trouble while this is below 3.
	 */
	private long lastSuccessProductionIntervals = 0;
	/**
	 * Tri-state cache: -1 means not yet computed, 0 means no negative income entry, 1 means the
	 * building consumes something. Nothing shown resets it, not even restart.
	 */
	private int consumesRessources = -1;
	/**
	 * Fraction rendered by getTooltip as Math.round(productivity * 100) percent, e.g. 0.756 shows
	 * as 76%.
	 */
	public double productivity = 0;
	public String name;
	public String multiName;
	public String descr;
	public String key;
	public int minAmount;
	/**
	 * Zero means no upper limit in checkAdd and getTooltip; minAmount is the floor that
	 * checkRemove keeps.
	 */
	public int maxAmount;
	public boolean allowRemove = true;
	/**
	 * Levels granted, through add, to this building when another building unlocks it.
	 */
	public int initialAmount = 0;
	public int icon;
	public int currentAmount;
	public boolean isReleased;
	/**
	 * Only the value 1 lets add show the unlock dialog.
	 */
	public int showReleasedBuildings = 1;
	/**
	 * Becomes true on the first add after construction or restart. It gates unlock processing, the
	 * header refresh, score writing and the recursion in canReleaseBuilding.
	 */
	private boolean releasedSuccess = false;
	/**
	 * Per-level entries: a positive currentAmount is taken from baseRessource, a negative one is
	 * paid into it, and maxAmount is added to the base capacity.
	 */
	public LinkedList<Ressource> onAddRessources;
	/**
	 * On removal, currentAmount is added to baseRessource, so a negative value is a demolition
	 * cost.
	 */
	public LinkedList<Ressource> onRemoveRessources;
	/**
	 * Per-level amounts registered with each ressourceType; negative values mark consumption for
	 * hasProductionProblems and the tooltip.
	 */
	public LinkedList<Ressource> onIncomeRessources;
	/**
	 * Building keys resolved through bc.getBuilding; those buildings are unlocked by the first
	 * successful add.
	 */
	public LinkedList<String> releasedBuildings;
	public LinkedList<String> unreleaseBuildings;
	/**
	 * After each add, an entry's currentAmount is added to the onAddRessources entry with the same
	 * ressourceType, so each level costs more.
	 */
	public LinkedList<Ressource> onAddIncreaseRessource;
	/**
	 * Increments the entries of onAddIncreaseRessource. Example: cost 10, increase 5, second-order
	 * 1: after one add the cost is 15 and the increase 6, after two the cost is 21 and the
	 * increase 7.
	 */
	public LinkedList<Ressource> onAddAddIncreaseRessource;

	public BuildingType(BuildingController bc, String name, String multiName,
			String descr, String key, int minAmount, int maxAmount, int icon) {
		this.bc = bc;
		this.name = name;
		this.multiName = multiName;
		this.descr = descr;
		this.key = key;
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;
		this.icon = icon;
		this.currentAmount = 0;
		this.isReleased = false;
		this.onAddRessources = new LinkedList<Ressource>();
		this.onRemoveRessources = new LinkedList<Ressource>();
		this.onIncomeRessources = new LinkedList<Ressource>();
		this.releasedBuildings = new LinkedList<String>();
		this.unreleaseBuildings = new LinkedList<String>();
		this.onAddIncreaseRessource = new LinkedList<Ressource>();
		this.onAddAddIncreaseRessource = new LinkedList<Ressource>();
	}

	/**
	 * A positive value is a failure and zeroes the streak; zero or less extends it. After a
	 * failure, the third following non-positive call reaches 3 and ends the reported problem.
	 */
	public void setLastFailedProductions(long value) {
		this.lastFailedProductions = value;
		if (value > 0)
			this.lastSuccessProductionIntervals = 0;
		else
			this.lastSuccessProductionIntervals++;
	}

	public long getLastFailedProductions() {
		return this.lastFailedProductions;
	}

	public long getLastSuccessProductionIntervals() {
		return this.lastSuccessProductionIntervals;
	}

	public void setLastSuccessProductionIntervals(long value) {
		this.lastSuccessProductionIntervals = value;
	}

	/**
	 * The consumer flag is worked out once, from the sign of the income amounts, and then cached.
	 * Problems are reported only for built levels that consume something and have failed within
	 * the last 3 intervals.
	 */
	public boolean hasProductionProblems() {
		// With an empty income list the flag stays 0, so the building is never reported.
		if (this.consumesRessources == -1) {
			this.consumesRessources = 0;
			for (Ressource ressource : this.onIncomeRessources)
				if (ressource.currentAmount < 0)
					this.consumesRessources = 1;
		}
		return ((this.currentAmount > 0) && (this.consumesRessources != 0) && (this.lastSuccessProductionIntervals < 3));
	}

	public boolean checkAdd() {
		return checkAdd(false);
	}

	/**
	 * ignoreRessources skips every check, including the maximum. Otherwise only positive costs are
	 * tested; yields are ignored. Example: cost 30 with 25 in stock returns false.
	 */
	public boolean checkAdd(boolean ignoreRessources) {
		if (ignoreRessources)
			return true;
		if ((this.maxAmount != 0) && (this.currentAmount >= this.maxAmount))
			return false;
		for (Ressource ressource : this.onAddRessources)
			if ((ressource.currentAmount > 0)
					&& (ressource.baseRessource.currentAmount < ressource.currentAmount))
				return false;
		return true;
	}

	public boolean checkRemove() {
		return checkRemove(false);
	}

	/**
	 * ignoreRessources only requires at least one level. Otherwise the count must stay above
	 * minAmount, removal must be allowed, and every negative refund (a demolition cost) must be
	 * covered, e.g. -20 against a stock of 15 fails.
	 */
	public boolean checkRemove(boolean ignoreRessources) {
		if (ignoreRessources)
			return (this.currentAmount > 0);
		if ((this.currentAmount <= this.minAmount) || (!this.allowRemove))
			return false;
		for (Ressource ressource : this.onRemoveRessources)
			if ((ressource.currentAmount < 0)
					&& (ressource.baseRessource.currentAmount < (-ressource.currentAmount)))
				return false;
		return true;
	}

	public boolean add() {
		return add(false);
	}

	public boolean add(boolean ignoreRessources) {
		synchronized (SettlersApplication.gameSerializer) {
			if (checkAdd(ignoreRessources)) {
				this.isReleased = true;
				this.currentAmount++;
				if (!ignoreRessources)
					for (Ressource ressource : this.onAddRessources) {
						// The amount is subtracted, so a negative entry raises stock. The stock is
						// then clamped to the new capacity, e.g. 90/100 with -20 and no capacity
						// change ends at 100.
						ressource.baseRessource.currentAmount -= ressource.currentAmount;
						ressource.baseRessource.maxAmount += ressource.maxAmount;
						if (ressource.baseRessource.currentAmount > ressource.baseRessource.maxAmount)
							ressource.baseRessource.currentAmount = ressource.baseRessource.maxAmount;
					}
				// Cost escalation runs before the increments themselves grow; remove and restart
				// undo the two steps in reverse order so the values return exactly.
				for (Ressource addIncRes : this.onAddIncreaseRessource) {
					for (Ressource addRes : this.onAddRessources)
						if (addIncRes.ressourceType
								.equals(addRes.ressourceType))
							addRes.currentAmount += addIncRes.currentAmount;
				}
				for (Ressource addAddIncRes : this.onAddAddIncreaseRessource) {
					for (Ressource addIncRes : this.onAddIncreaseRessource)
						if (addAddIncRes.ressourceType
								.equals(addIncRes.ressourceType))
							addIncRes.currentAmount += addAddIncRes.currentAmount;
				}
				if (!ignoreRessources) {
					// Income is registered once per level, so the resource type accumulates
					// amounts from every level.
					for (Ressource ressource : this.onIncomeRessources)
						ressource.ressourceType.addBuilding(
								ressource.currentAmount, this);
					String rbList = "";
					String rrList = "";
					// Unlocking runs only on the first add since creation or restart.
					if (!this.releasedSuccess)
						for (String btKeys : this.releasedBuildings) {
							final BuildingType building = this.bc
									.getBuilding(btKeys);
							// The list line is built before the flag is set, so only buildings
							// still locked appear in the dialog.
							if (!building.isReleased) {
								rbList += "<img src=\"file:///android_res/drawable/"
										+ DTranslate
												.getResName(building.icon)
										+ ".png\" align=\"middle\" />";
								rbList += " " + building.name + "\r\n";
							}
							// The nested add re-enters the same monitor on this thread and runs
							// the unlocked building's own first-add processing, so unlocks can
							// cascade.
							if (!building.isReleased) {
								building.isReleased = true;
								// Newly unlocked buildings get their initialAmount levels, paid
								// for; initialAmount is kept, so a restarted game grants them again.
								for (int i = 0; i < building.initialAmount; i++)
									building.add(ignoreRessources);
							}
							// Every income resource of an unlocked building becomes released.
							for (Ressource ressource : building.onIncomeRessources)
								if (!ressource.ressourceType.isReleased) {
									ressource.ressourceType.isReleased = true;
									rrList += "- "
											+ ressource.ressourceType.name
											+ "\r\n";
								}
							// Add-list resources are released only when their amount is non-zero;
							// entries that only change capacity are skipped.
							for (Ressource ressource : building.onAddRessources)
								if ((ressource.currentAmount != 0)
										&& (!ressource.ressourceType.isReleased)) {
									ressource.ressourceType.isReleased = true;
									rrList += "- "
											+ ressource.ressourceType.name
											+ "\r\n";
								}

						}
					// Only newly unlocked buildings go into the dialog text.
					String tip = "";
					if (!rbList.equals(""))
						tip += rbList;
					// Any exception from showing the dialog is swallowed, so the level is still
					// counted.
					if ((!tip.equals("")) && (this.showReleasedBuildings == 1)) {
						try {
							DAlertDialog.showHTMLDialog(SettlersApplication
									.getContext(), DTranslate
									.getStr(R.string.tooltip_freigeschaltet),
									DWebView.replaceNewLinesWidthBrs(tip),
									DTranslate.getStr(R.string.dlg_zurueck));
						} catch (final Exception ex) {
						}
					}
					// This runs after the unlock loop, so a key listed in both lists ends up
					// locked.
					if (!this.releasedSuccess)
						for (String btKeys : this.unreleaseBuildings) {
							final BuildingType building = this.bc
									.getBuilding(btKeys);
							building.isReleased = false;
						}
				}
				// This is reached even on an add with ignoreRessources. Such a first add sets the
				// flag and skips the unlock processing until restart.
				if (!this.releasedSuccess) {
					this.releasedSuccess = true;
					try {
						SettlersApplication.mainActivity
								.updateTvBuildingsHeader();
						SettlersApplication.mainActivity
								.updateTvMaterialsHeader();
					} catch (final Exception ex) {
					}
					if (!ignoreRessources)
						try {
							// The current time is raised to game.gameTime if it lies behind it, so
							// the stored duration is measured from game start to the later of the
							// two.
							long now = (new Date()).getTime();
							if (now < SettlersApplication.game.gameTime)
								now = SettlersApplication.game.gameTime;
							final long timeDelta = now
									- SettlersApplication.game
											.getGameStartTime();
							final int releasedBuildings = SettlersApplication.game.bc
									.countReleasedBuildings();
							final int allBuildings = SettlersApplication.game.bc
									.countAllBuildings();
							// Integer percentage, e.g. 7 of 20 buildings gives 35. A zero building
							// count throws ArithmeticException, which the outer catch swallows.
							final int gameProgress = releasedBuildings * 100
									/ allBuildings;
							DSettings.writeInt("gameScoreProgress",
									gameProgress);
							DSettings.writeLong("gameScoreTime", timeDelta);
							DSettings.writeString("gameScoreName", "");
							// The score time is stored together with the value
							// ScoreActivity.longHash computes from it; the name is cleared.
							DSettings.writeLong("gameScoreHash",
									ScoreActivity.longHash(timeDelta));
							// The win dialog appears only at exactly 100; its [br] markers become
							// <br/> tags.
							if (gameProgress == 100)
								try {
									DAlertDialog
											.showHTMLDialog(
													SettlersApplication
															.getContext(),
													DTranslate
															.getStr(R.string.tooltip_gewonnen_title),
													("<img src=\"file:///android_res/drawable/score.png\" align=\"middle\" />[br][br]"
															+ DTranslate
																	.getStr(R.string.tooltip_gewonnen_content))
																	.replace(
																			"[br]",
																			"<br/>"),
													DTranslate
															.getStr(R.string.dlg_ok));
								} catch (final Exception ex) {
								}
						} catch (final Exception ex) {
						}
				}
				// Returns true once the level is counted, whatever happened in the nested adds,
				// dialogs or score writing.
				return true;
			}
			return false;
		}
	}

	public boolean remove() {
		return remove(false);
	}

	/**
	 * Mirrors add but leaves isReleased and releasedSuccess unchanged.
	 */
	public boolean remove(boolean ignoreRessources) {
		synchronized (SettlersApplication.gameSerializer) {
			if (checkRemove(ignoreRessources)) {
				this.currentAmount--;
				if (!ignoreRessources)
					for (Ressource ressource : this.onRemoveRessources) {
						// The refund is added and the capacity reduced, then the stock is clamped.
						// Example: 80/100 with a capacity entry of 50 gives 50/50.
						ressource.baseRessource.currentAmount += ressource.currentAmount;
						ressource.baseRessource.maxAmount -= ressource.maxAmount;
						if (ressource.baseRessource.currentAmount > ressource.baseRessource.maxAmount)
							ressource.baseRessource.currentAmount = ressource.baseRessource.maxAmount;
					}
				// Undoes the escalation in the reverse order of add: first the second-order step,
				// then the cost increase.
				for (Ressource addAddIncRes : this.onAddAddIncreaseRessource) {
					for (Ressource addIncRes : this.onAddIncreaseRessource)
						if (addAddIncRes.ressourceType
								.equals(addIncRes.ressourceType))
							addIncRes.currentAmount -= addAddIncRes.currentAmount;
				}
				for (Ressource addIncRes : this.onAddIncreaseRessource) {
					for (Ressource addRes : this.onAddRessources)
						if (addIncRes.ressourceType
								.equals(addRes.ressourceType))
							addRes.currentAmount -= addIncRes.currentAmount;
				}
				if (!ignoreRessources) {
					// Withdraws the per-level income registered by add.
					for (Ressource ressource : this.onIncomeRessources)
						ressource.ressourceType.removeBuilding(
								ressource.currentAmount, this);
				}
				return true;
			}
			return false;
		}
	}

	public String getTooltip() {
		return getTooltip(true);
	}

	/**
	 * Builds the text with \r\n and turns it into HTML line breaks only at the end. Sections
	 * appear only when they have entries.
	 */
	public String getTooltip(boolean showName) {
		final String b_ = "<b>";
		final String _b = "</b>";
		final String red_ = "<font color=\"red\">";
		final String _red = "</font>";
		final String br = "\r\n";
		String res = "";
		if (showName)
			res += b_ + this.name + _b + br + br;
		res += "<img src=\"file:///android_res/drawable/"
				+ DTranslate.getResName(this.icon) + ".png\"/>" + br + br;
		if (!this.descr.equals(""))
			res += this.descr + br + br;
		boolean showBaukosten = true;
		// At the maximum, construction cost and yield are hidden because no further level can be
		// added.
		if (this.maxAmount != 0) {
			res += b_ + DTranslate.getStr(R.string.tooltip_maximale_anzahl)
					+ _b + " " + Integer.toString(this.maxAmount) + br + br;
			if (this.currentAmount >= this.maxAmount)
				showBaukosten = false;
		}
		if (showBaukosten) {
			// Bau / Ausbaukosten
			boolean hasBaukosten = false;
			boolean hasBauertrag = false;
			for (Ressource ressource : this.onAddRessources) {
				if (ressource.currentAmount > 0)
					hasBaukosten = true;
				if (ressource.currentAmount < 0)
					hasBauertrag = true;
			}
			if (hasBaukosten) {
				res += b_
						+ DTranslate.getStr(R.string.tooltip_baukosten)
						+ _b
						+ " "
						+ br;
				for (Ressource ressource : this.onAddRessources)
					if (ressource.currentAmount > 0) {
						// Bauzeit ermitteln --------------------------------
						if (ressource.currentAmount > ressource.baseRessource.currentAmount) {
							// The gap is divided by the mean of the current and previous real
							// income, then scaled by the interval length. Example: need 50, have
							// 20, incomes 4 and 2 give 30 / 3 = 10 intervals.
							final double missingRes = ressource.currentAmount - ressource.baseRessource.currentAmount;
							// abgesicherte Ermittlung der Ertragsrate
							final double income = (ressource.baseRessource.realIncome + ressource.baseRessource.lastRealIncome) / 2;
							// The threshold avoids dividing by zero or by a negative income; in
							// that case only stock and cost are shown.
							if (income > 0.000001) {
								// ausreichend hohes positives Einkommen
								final String hoursTilReadyText = " - " + Num.timeToStr(missingRes / income * SettlersApplication.game.incomeIntervalMilliSeconds);
								res += ressource.ressourceType.name
										+ ": "
										+ Num
												.toStr(ressource.baseRessource.currentAmount)
										+ " / "
										+ Num.toStr(ressource.currentAmount)
										+ hoursTilReadyText
										+ br;

							} else
								// negatives bis neutrales Einkommen
								res += ressource.ressourceType.name
										+ ": "
										+ Num
												.toStr(ressource.baseRessource.currentAmount)
										+ " / "
										+ Num.toStr(ressource.currentAmount)
										+ br;

						}
						// man hat bereits genug Ressourcen ---------------------------------------------------------------------------
						else
							res += ressource.ressourceType.name + ": "
									+ Num.toStr(ressource.currentAmount) + br;

					}// Bau-/Ausbaukosten durchlaufen

				res += br;
			}// Bau-/Ausbaukosten anzeigen

			if (hasBauertrag) {
				res += b_
						+ DTranslate.getStr(R.string.tooltip_bauertrag)
						+ _b
						+ " "
						+ br;
				for (Ressource ressource : this.onAddRessources)
					if (ressource.currentAmount < 0)
						res += ressource.ressourceType.name + ": "
								+ Num.toStr(-ressource.currentAmount) + br;
				res += br;
			}
		}
		// Demolition terms are shown if a level can go below the current count or no minimum
		// exists; otherwise the minimum is stated.
		if ((this.currentAmount > this.minAmount) || (this.minAmount == 0)) {
			// Abrisskosten / Abrisserstattungen
			boolean hasAbrisserstattung = false;
			boolean hasAbrisskosten = false;
			for (Ressource ressource : this.onRemoveRessources) {
				if (ressource.currentAmount > 0)
					hasAbrisserstattung = true;
				if (ressource.currentAmount < 0)
					hasAbrisskosten = true;
			}
			if (hasAbrisserstattung) {
				res += b_
						+ DTranslate.getStr(R.string.tooltip_kostenerstattung)
						+ _b
						+ " "
						+ br;
				for (Ressource ressource : this.onRemoveRessources)
					if (ressource.currentAmount > 0)
						res += ressource.ressourceType.name + ": "
								+ Num.toStr(ressource.currentAmount) + br;
				res += br;
			}
			if (hasAbrisskosten) {
				res += b_ + DTranslate.getStr(R.string.tooltip_abrisskosten)
						+ _b + " " + br;
				// When the stock cannot cover a demolition cost, it is shown as have / need.
				for (Ressource ressource : this.onRemoveRessources)
					if (ressource.currentAmount < 0)
						if ((-ressource.currentAmount) > ressource.baseRessource.currentAmount)
							res += ressource.ressourceType.name
									+ ": "
									+ Num
											.toStr(ressource.baseRessource.currentAmount)
									+ " / "
									+ Num.toStr(-ressource.currentAmount) + br;
						else
							res += ressource.ressourceType.name + ": "
									+ Num.toStr(-ressource.currentAmount) + br;
				res += br;
			}
		} else
			res += b_ + DTranslate.getStr(R.string.tooltip_minimale_anzahl)
					+ _b + " " + Integer.toString(this.minAmount) + br + br;
		// Lagerkapazitäten
		boolean showKapazitaet = false;
		// Capacity is listed only when some released resource changes it.
		for (Ressource ressource : this.onAddRessources)
			if ((ressource.ressourceType.isReleased)
					&& (ressource.maxAmount != 0)) {
				showKapazitaet = true;
				break;
			}
		if (showKapazitaet) {
			res += b_
					+ DTranslate.getStr(R.string.tooltip_lagerkapazitaet)
					+ _b
					+ " "
					+ br;
			// Capacity entries at or above 999999999 are left out of the list.
			for (Ressource ressource : this.onAddRessources)
				if ((ressource.ressourceType.isReleased)
						&& (ressource.maxAmount < 999999999)) {
					if (ressource.maxAmount > 0)
						res += ressource.ressourceType.name + ": + "
								+ Num.toStr(ressource.maxAmount) + br;
					if (ressource.maxAmount < 0)
						res += ressource.ressourceType.name + ": - "
								+ Num.toStr(-ressource.maxAmount) + br;
				}
			res += br;
		}
		// Ertrag und Verbrauch auf das Anzeigeintervall hochgerechnet
		final String interval = " "
				+ SettlersApplication.game.getIntervalText();
		boolean needsRessources = false;
		boolean producesRessources = false;
		for (Ressource ressource : this.onIncomeRessources) {
			if (ressource.currentAmount < 0)
				needsRessources = true;
			if (ressource.currentAmount > 0)
				producesRessources = true;
		}
		// Per-interval amounts are multiplied by this factor so that they match the interval named
		// in the heading.
		final double displayFactor = SettlersApplication.game
				.getIntervalFactor();
		// - Produktionkosten anzeigen ---------------
		if (needsRessources) {
			res += b_
					+ DTranslate.getStr(R.string.tooltip_verbrauch)
					+ interval
					+ ": "
					+ _b
					+ br;
			for (Ressource ressource : this.onIncomeRessources)
				if (ressource.currentAmount < 0)
					res += ressource.ressourceType.name
							+ ": "
							+ Num.toStr(-ressource.currentAmount
									* displayFactor) + br;
			res += br;
		}
		// - Produktionsverdienst anzeigen ---------------------------------
		if (producesRessources) {
			res += b_
					+ DTranslate.getStr(R.string.tooltip_produktion)
					+ interval
					+ ": "
					+ _b
					+ br;
			for (Ressource ressource : this.onIncomeRessources)
				if (ressource.currentAmount > 0)
					res += ressource.ressourceType.name + ": "
							+ Num.toStr(ressource.currentAmount * displayFactor)
							+ br;
			res += br;
		}
		// Produktivität anzeigen
		if ((this.currentAmount > 0) && (needsRessources || producesRessources))
			res += b_
					+ DTranslate.getStr(R.string.tooltip_produktivitaet)
					+ _b
					+ " "
					+ Math.round(this.productivity * 100)
					+ "%"
					+ br
					+ br;

		// Produktionsprobleme anzeigen
		if (hasProductionProblems())
			res = red_
					+ DTranslate.getStr(R.string.tooltip_produktionsverzoegerung)
					+ _red + br + br + res;
		// The production-delay warning is prepended in red before the final line-break conversion.
		return DWebView.replaceNewLinesWidthBrs(res);

	}

	/**
	 * Takes levels off one at a time, undoing the cost escalation, without refunding stock,
	 * lowering capacity or withdrawing registered income. It then clears the release flags and
	 * production statistics.
	 */
	public void restart() {
		synchronized (SettlersApplication.gameSerializer) {
			while (this.currentAmount > 0) {
				// Ausbaustufen zurücknehmen, ohne Ressourcen zu verrechnen
				this.currentAmount--;
				for (Ressource addAddIncRes : this.onAddAddIncreaseRessource) {
					for (Ressource addIncRes : this.onAddIncreaseRessource)
						if (addAddIncRes.ressourceType
								.equals(addIncRes.ressourceType))
							addIncRes.currentAmount -= addAddIncRes.currentAmount;
				}
				for (Ressource addIncRes : this.onAddIncreaseRessource) {
					for (Ressource addRes : this.onAddRessources)
						if (addIncRes.ressourceType
								.equals(addRes.ressourceType))
							addRes.currentAmount -= addIncRes.currentAmount;
				}

			}
			this.isReleased = false;
			this.lastFailedProductions = 0;
			this.lastSuccessProductionIntervals = 0;
			this.productivity = 0;
			this.releasedSuccess = false;
		}
	}

	/**
	 * prüft ob das Gebäude ein bestimmtes Gebäude freischaltet
	 */
	public boolean canReleaseBuilding(final String buildingKey,
			final int maxDepth) {
		// Depth-limited search: maxDepth 1 only matches this building's own key. Children are
		// followed only while this building has not had its first add, because later adds unlock
		// nothing.
		if (maxDepth <= 0)
			return false;
		if (this.key.equals(buildingKey))
			return true;
		if (!this.releasedSuccess)
			for (String releasedKey : this.releasedBuildings) {
				final BuildingType bt = this.bc.getBuilding(releasedKey);
				if (bt.canReleaseBuilding(buildingKey, maxDepth - 1))
					return true;
			}
		return false;
	}

	/**
	 * prüft ob das Gebäude eine bestimmte Ressource freischaltet
	 */
	public boolean canReleaseResource(final String resourceKey,
			final int maxDepth) {
		// Unlike canReleaseBuilding, this follows released buildings regardless of releasedSuccess
		// and matches any add or income entry, even one with a zero amount.
		if (maxDepth <= 0)
			return false;

		for (final Ressource res : this.onAddRessources)
			if (res.ressourceType.key.equals(resourceKey))
				return true;
		for (final Ressource res : this.onIncomeRessources)
			if (res.ressourceType.key.equals(resourceKey))
				return true;

		for (final String releasedKey : this.releasedBuildings) {
			final BuildingType bt = this.bc.getBuilding(releasedKey);
			if (bt.canReleaseResource(resourceKey, maxDepth - 1))
				return true;
		}
		return false;
	}

}
