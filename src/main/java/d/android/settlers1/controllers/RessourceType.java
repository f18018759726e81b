/*
 * Describes a resource kind: display data, the building types that produce or consume it, and its
 * planned income per tick. addBuilding and removeBuilding change incomeDelta by the same amount
 * they change incomeAdd or incomeSub, and they rebuild the matching text list. Ressource and
 * RessourceItem read getIncomeDelta as the plan to compare real income against. restart clears the
 * income totals and lists for a new game.
 */
package d.android.settlers1.controllers;

import d.android.settlers1.gui.SettlersApplication;

import java.util.LinkedList;

public class RessourceType {

	public String name;
	public String descr;
	public String key;
	public int icon;

	public LinkedList<BuildingType> consumingBuildings;
	public LinkedList<BuildingType> producingBuildings;
	public String producingBuildingsText;
	public String consumingBuildingsText;
	
	public int minPresent = 0, maxPresent = 0;
	public int criticalAmount = 0;

	private double incomeDelta;
	private double incomeAdd;
	private double incomeSub;
	
	public boolean isReleased;
	public boolean alwaysReleased;

	public RessourceType(String theName, String theDescr, String theKey, int theIcon) {
		this.name = theName;
		this.descr = theDescr;
		this.key = theKey;
		this.icon = theIcon;		
		this.isReleased = false;
		this.alwaysReleased = false;
		
		this.incomeDelta = 0;
		this.incomeAdd = 0;
		this.incomeSub = 0;

		consumingBuildings = new LinkedList<BuildingType>();
		producingBuildings = new LinkedList<BuildingType>();
	}

	public void addConsumingBuildings(BuildingType building) {
		synchronized (SettlersApplication.gameSerializer) {
			for (BuildingType bt : consumingBuildings) {
				// Duplicates are skipped by equals, so a building type appears once however many
				// copies are added.
				if (bt.equals(building)) {
					return;
				}
			}
			consumingBuildings.add(building);
		}
	}

	public void addProducingBuildings(BuildingType building) {
		synchronized (SettlersApplication.gameSerializer) {
			for (BuildingType bt : producingBuildings) {
				if (bt.equals(building)) {
					return;
				}
			}
			producingBuildings.add(building);
		}

	}

	public void restart() {
		this.incomeDelta = 0;
		this.incomeAdd = 0;
		this.incomeSub = 0;

		// Only types marked alwaysReleased stay available after a restart; others are released
		// again by addBuilding.
		this.isReleased = this.alwaysReleased;

		consumingBuildings = new LinkedList<BuildingType>();
		producingBuildings = new LinkedList<BuildingType>();

		this.producingBuildingsText = "";
		this.consumingBuildingsText = "";
	}

	public double getIncomeDelta() {
		// Round to ensure precision of the incomeDelta
		if ((this.incomeDelta < 10000) && (this.incomeDelta > -10000)) {
			// Rounds to five decimals within ±10000 and stores the result, e.g.
			// 0.30000000000000004 becomes 0.3.
			this.incomeDelta = (Math.round(this.incomeDelta * 100000)) / 100000.0;
		}
		return this.incomeDelta;
	}

	public double getIncomeAdd() {
		return this.incomeAdd;
	}

	public double getIncomeSub() {
		return this.incomeSub;
	}

	public void setIncomeDelta(double value) { 
		this.incomeDelta = value; 
	}

	public void setIncomeAdd(double value) { 
		this.incomeAdd = value; 
	}

	public void setIncomeSub(double value) { 
		this.incomeSub = value; 
	}

	/**
	 * A positive value counts as production; zero or negative counts as consumption.
	 */
	public void addBuilding(double buildingIncomeValue, BuildingType buildingType) {
		this.isReleased = true;
		this.incomeDelta += buildingIncomeValue;
		
		if (buildingIncomeValue > 0) {
			this.incomeAdd += buildingIncomeValue;
			addProducingBuildings(buildingType);
			calculateProducingBuildingsText();
		} else {
			this.incomeSub += buildingIncomeValue;
			addConsumingBuildings(buildingType);
			calculateConsumingBuildingsText();
		}
	}
	
	/**
	 * The building type stays in its list. Only the text is rebuilt, and it omits types whose
	 * currentAmount is 0.
	 */
	public void removeBuilding(double buildingIncomeValue, BuildingType buildingType) {
		this.incomeDelta -= buildingIncomeValue;
		if (buildingIncomeValue > 0) {
			this.incomeAdd -= buildingIncomeValue;
			calculateProducingBuildingsText();
		} else {
			this.incomeSub -= buildingIncomeValue;
			calculateConsumingBuildingsText();
		}
	}
	
	public void calculateConsumingBuildingsText() {
		consumingBuildingsText = "";
		
		for (BuildingType bt : consumingBuildings) {
			if (bt.currentAmount > 0) {
				// One line per type with a nonzero count, formatted as "name (count)".
				consumingBuildingsText += bt.name + " (" + Integer.toString(bt.currentAmount) + ")" + "\r\n";
			}
		}
	}
	
	public void calculateProducingBuildingsText() {
		producingBuildingsText = "";
		
		for (BuildingType bt : producingBuildings) {
			if (bt.currentAmount > 0) {
				producingBuildingsText += bt.name + " (" + Integer.toString(bt.currentAmount) + ")" + "\r\n";
			}
		}
	}

	/**
	 * Presents need the type released and linked to at least one building.
	 */
	public boolean allowPresent() {
		return (this.isReleased && (producingBuildings.size() > 0 || consumingBuildings.size() > 0)); 
	}
	
}
