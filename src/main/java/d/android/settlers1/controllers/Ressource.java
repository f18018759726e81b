/*
 * Holds the stock of one resource: amount, capacity, the income actually booked in the last two
 * ticks, and whether the stock went below zero this tick or the tick before.
 * RessourceController.calculateIncome writes these fields each tick. getTooltip reads them
 * together with the RessourceType's planned income to build an HTML tooltip, with warnings placed
 * ahead of the details. restart zeroes the counters and restarts the shared type.
 */
package d.android.settlers1.controllers;

import d.android.base.DTranslate;
import d.android.base.DWebView;
import d.android.settlers1.R;
import d.android.settlers1.gui.SettlersApplication;

public class Ressource {

	public RessourceType ressourceType = null;
	/**
	 * Set only by the second constructor. For such an entry, currentAmount is a per-building
	 * amount that calculateIncome takes back from this base stock when the building fails.
	 */
	public Ressource baseRessource = null;

	public double currentAmount;
	public double maxAmount;
	/**
	 * Reset to 0 each tick and summed from rolled-back building amounts, so for consumers it is
	 * negative.
	 */
	public double failedIncome;
	public double lastRealIncome;
	/**
	 * realIncome is the planned delta minus failedIncome; the display averages it with
	 * lastRealIncome to smooth single ticks.
	 */
	public double realIncome;

	/**
	 * Set when the stock fell below zero during the current tick; wasLastTimeNegative keeps the
	 * previous tick's value.
	 */
	public boolean wasNegative;
	public boolean wasLastTimeNegative;
	
	public Ressource(RessourceType ressourceType, double currentAmount, double maxAmount) {
		this.ressourceType = ressourceType;
		this.currentAmount = currentAmount;
		this.maxAmount = maxAmount;
		this.baseRessource = null;
		this.wasNegative = false;
		this.wasLastTimeNegative = false;
	}

	public Ressource(Ressource baseRessource, double currentAmount, double maxAmount) {
		this(baseRessource.ressourceType, currentAmount, maxAmount);
		this.baseRessource = baseRessource;
	}

	public String getTooltip(boolean showName) {
		final String b_ = "<b>";
		final String _b = "</b>";
		final String red_ = "<font color=\"red\">";
		final String _red = "</font>";
		final String yellow_ = "<font color=\"yellow\">";
		final String _yellow = "</font>";
		final String br = "\r\n";

		String res = "";
		if (showName) {
			res += b_ + ressourceType.name + _b + br + br;
		}

		res += "<img src=\"file:///android_res/drawable/" + DTranslate.getResName(ressourceType.icon) + ".png\"/>" + br + br;
		
		if (!ressourceType.descr.equals("")) {
			res += ressourceType.descr + br + br;
		}

		if (ressourceType.producingBuildingsText.length() > 0) {
			res += b_ + DTranslate.getStr(R.string.tooltip_produziert_von) + _b + " " + br;
			res += ressourceType.producingBuildingsText;
			res += br;
		}

		if (ressourceType.consumingBuildingsText.length() > 0) {
			res += b_ + DTranslate.getStr(R.string.tooltip_verarbeitet_von) + _b + " " + br;
			res += ressourceType.consumingBuildingsText;
			res += br;
		}
		
		double incomeDelta = ressourceType.getIncomeDelta();
		final double displayFactor = SettlersApplication.game.getIntervalFactor();

		// The capacity section and the fill or empty times only appear when maxAmount is below
		// 999999999.
		if (maxAmount < 999999999) {
			res += b_ + DTranslate.getStr(R.string.tooltip_lagerkapazitaet) + _b + " " + br;
			res += Num.toStr(maxAmount);
			
			if (maxAmount >= 1000) {
				res += " (" + Long.toString(new Double(maxAmount).longValue()) + ")";
			}

			if (incomeDelta > 0) {
				if (currentAmount < maxAmount) {
					res += " - " + DTranslate.getStr(R.string.tooltip_voll_in) + " ";
					// Ticks until full times the tick length: max 100, current 40 and delta 3 give
					// 20 ticks.
					res += Num.timeToStr((maxAmount - currentAmount) / incomeDelta * SettlersApplication.game.incomeIntervalMilliSeconds);
				}
			} else if (incomeDelta < 0) {
				// Time until empty is shown only when the stock covers more than two ticks of
				// loss, e.g. with delta -5 only above 10.
				if (currentAmount > (-incomeDelta*2)) {
					res += " - " + DTranslate.getStr(R.string.tooltip_leer_in) + " ";
					res += Num.timeToStr(currentAmount / (-incomeDelta) * SettlersApplication.game.incomeIntervalMilliSeconds);
				}
			}
			res += br + br;
		}
		
		res += b_ + DTranslate.getStr(R.string.tooltip_lagerbestand) + _b + " " + br;
		res += Num.toStr(currentAmount);
		if (currentAmount >= 1000) {
			res += " (" + Long.toString(new Double(currentAmount).longValue()) + ")";
		}
		res += br + br;
		
		String interval = SettlersApplication.game.getIntervalText();

		// Average of the last two real incomes, scaled to the display interval
		final double ric = (realIncome + lastRealIncome) / 2.0 * displayFactor;
		
		// Show realIncome if there are producing or consuming buildings
		if (ressourceType.consumingBuildings.size() > 0 || ressourceType.producingBuildings.size() > 0) {
			res += b_ + DTranslate.getStr(R.string.tooltip_einkommen) + " " + interval + ":" + _b + " " + br;
			if (ric < 0) {
				res += Num.toStr(ric);
				
				if (-ric > 1000) {
					res += " (" + new Double(ric).longValue() + ")";
				}
			} else if (ric == 0) {
				res += "±0";
			} else {
				res += "+" + Num.toStr(ric);
				if (ric > 1000) {
					res += " (+" + new Double(ric).longValue() + ")";
				}
			}
			res += br + br;
		}

		String errorInfo = "";
		// When no shortage occurred in either tick and real income matches the plan, the only
		// warning is for a planned net loss.
		if (!wasNegative && !wasLastTimeNegative && ric == incomeDelta * displayFactor) {
			if (incomeDelta < 0) {
				errorInfo += red_ + DTranslate.getStr(R.string.tooltip_achtung_mehr_verbaucht_als_prduziert) + _red + br + br;
			}
		} else {
			// Show possible buildings that produce this resource
			if (incomeDelta * displayFactor - ric < 0) {
				errorInfo += red_ + DTranslate.getStr(R.string.tooltip_achtung);
				errorInfo += " " + DTranslate.getStr(R.string.tooltip_ressourcenmangel) + br;

				String producingBuildings = "";
				
				int producingSize = ressourceType.producingBuildings.size();
				// Builds "A, B or C": for three producers, i=0 adds "A, ", i=1 adds "B or ", and
				// the last name is appended after the loop.
				if (producingSize == 1) {
					producingBuildings = ressourceType.producingBuildings.get(0).multiName;
				} else if (producingSize > 1) {
					for (int i = 0; i < producingSize - 1; i++) {
						if (i == producingSize - 2) {
							producingBuildings += ressourceType.producingBuildings.get(i).multiName + " " + DTranslate.getStr(R.string.tooltip_oder) + " ";
						} else {
							producingBuildings += ressourceType.producingBuildings.get(i).multiName + ", ";
						}
					}
					producingBuildings += ressourceType.producingBuildings.get(producingSize - 1).multiName;
				}
				
				// With no producer to recommend, the message advises cutting consumption instead.
				if (producingBuildings.equals("")) {
					errorInfo += DTranslate.getStr(R.string.tooltip_verringert_euren_verbrauch);
				} else {
					errorInfo += DTranslate.getStr(R.string.tooltip_erhoeht_eure_produktion) + " " + producingBuildings + " " + DTranslate.getStr(R.string.tooltip_baut) + "!";
				}
				
				errorInfo += _red;
			} else if (incomeDelta != 0) {
				// Real as a share of plan, e.g. 8 against 10 gives 80%, shown in yellow below 100.
				long percent = Math.round((ric) / (incomeDelta * displayFactor) * 100);
				if (percent < 100) {
					errorInfo += yellow_;
				}
				errorInfo += DTranslate.getStr(R.string.tooltip_aktuelle_produktion_bei) + " " + Long.toString(percent) + "%!";
				if (percent < 100) {
					errorInfo += _yellow;
				}
			}
			errorInfo += br + br;

		}
		
		
		if (currentAmount >= maxAmount) {
			errorInfo += red_ + DTranslate.getStr(R.string.tooltip_achtung_lager_voll) + _red;
			errorInfo += br + br;
		} else if (currentAmount*1.11 > maxAmount) {
			errorInfo += yellow_ + DTranslate.getStr(R.string.tooltip_achtung_lager90voll) + _yellow;
			errorInfo += br + br;
		}
		
		// Warnings precede the body, and the CRLF separators become HTML breaks.
		return DWebView.replaceNewLinesWidthBrs(errorInfo + res);
	}

	/**
	 * The type restart also replaces its building lists, so buildings must be added again
	 * afterwards.
	 */
	public void restart() {
		currentAmount = 0;
		maxAmount = 0;
		failedIncome = 0;
		lastRealIncome = 0;
		realIncome = 0;
		wasLastTimeNegative = false;
		wasNegative = false;
		
		ressourceType.restart();
	}

}
