package d.android.settlers1.controllers;

import d.android.base.DTranslate;
import d.android.settlers1.R;
import d.android.settlers1.gui.SettlersApplication;

import java.util.LinkedList;
import java.util.Random;

public class RessourceController {

	public LinkedList<Ressource> ressources;
	
	public Ressource lastPresentResource;
	
	public RessourceController() {
		initRessourceTypes();
	}
	
	public void initRessourceTypes() {
		ressources = new LinkedList<Ressource>();
	}

	public Ressource getRes(String key){
		for (Ressource ressource : this.ressources) {
			if (ressource.ressourceType.key.equals(key)) {
				return ressource;
			}
		}
		throw new RuntimeException("Resource \"" + key + "\" does not exist");
	}

	/**
	 * Runs one income tick under the game lock: apply planned deltas, update productivity, undo
	 * consumption until no stock is negative or its consumers have all failed, then clamp and record
	 * real income.
	 */
	public void calculateIncome() {
		synchronized (SettlersApplication.gameSerializer) {
			// First, calculate income of all resources
			for (Ressource ressource : ressources) {

				ressource.currentAmount += ressource.ressourceType.getIncomeDelta();
				ressource.failedIncome = 0;
			
				// The last two ticks' negative flags feed the tooltip and list colouring.
				ressource.wasLastTimeNegative = ressource.wasNegative;
				ressource.wasNegative = false;
				
			}
			
			// Calculate the current productivity of the buildings
			for (BuildingType bt : SettlersApplication.game.bc.buildings) {
				if (bt.currentAmount > 0) {
					// Exponential moving average with weight 0.1 on this tick's success ratio,
					// e.g. 0.8 old and 3 of 4 working gives 0.795.
					bt.productivity = ((bt.productivity * 9.0) + ((bt.currentAmount - bt.getLastFailedProductions()) / new Double(bt.currentAmount))) / 10.0; 
				} else {
					bt.productivity = 0; 
				}
				bt.setLastFailedProductions(0);
			}
			
			// If a resource is negative, let randomly chosen consuming buildings fail and revert their income
			
			boolean repeat = true;
			while (repeat) {
				repeat = false;
				for (Ressource ressource : ressources) {
					if (ressource.currentAmount < 0) {
						ressource.wasNegative = true;
						int bCount = 0;
						// Buildings not yet failed in this tick; once none is left, the stock stays negative.
						long bOpen = 0;
						for (BuildingType bt : ressource.ressourceType.consumingBuildings) {
							bCount += bt.currentAmount;
							bOpen += bt.currentAmount - bt.getLastFailedProductions();
						}
						// no consuming building uses this resource
						if (bCount <= 0) {
							continue;
						}
						// random choice among the consuming buildings
						Random rand = new Random(); 
						
						while ((ressource.currentAmount < 0) && (bOpen > 0)) {
							// Weighted pick by building count: subtracting counts until at or
							// below zero selects the building whose range covers the draw.
							int bRand = rand.nextInt(bCount) + 1;
							for (BuildingType bt : ressource.ressourceType.consumingBuildings) {
								bRand -= bt.currentAmount;
								if (bRand <= 0) {
									long lastFailed = bt.getLastFailedProductions();
									// A building type cannot fail more times than it has
									// buildings; a pick of a fully failed type does nothing and
									// the loop draws again.
									if (lastFailed < bt.currentAmount) {
										bt.setLastFailedProductions(lastFailed + 1);
										bOpen--;
										// Its production taken back may drive another stock below zero.
										repeat = true;
										for (Ressource r : bt.onIncomeRessources) {
											// Undoes every input and output of one building of
											// that type, so consumption returns stock and
											// production is taken back.
											r.baseRessource.currentAmount -= r.currentAmount;
											r.baseRessource.failedIncome += r.currentAmount;
										}
									}
									break;
								}
							}
						}

					}					
				}
			}

			// Limit ressources to their maximum amount
			for (Ressource ressource : ressources) { 
				if (ressource.currentAmount > ressource.maxAmount) {
					ressource.currentAmount = ressource.maxAmount;
				}
				
				// Calculate real income
				ressource.lastRealIncome = ressource.realIncome;
				// Real income is planned delta minus income that did not happen because of
				// failures.
				ressource.realIncome = ressource.ressourceType.getIncomeDelta() - ressource.failedIncome;
			}
		}

	}
	
	public void restart() {
		synchronized (SettlersApplication.gameSerializer) {
			for (Ressource ressource : ressources) {
				ressource.restart();
			}
		}
	}
	
	/**
	 * Tries up to 99 rounds with a growing random threshold factor; each round picks a random
	 * eligible resource whose stock is below criticalAmount times factor.
	 */
	public String getPresent() {
		for (int i = 1; i < 100; i++) {
			int factor = i + new Double(Math.random() * (i+2)).intValue();
			
			int count = 0;
			for (Ressource ressource : ressources) {
				if (ressource.ressourceType.allowPresent() && (ressource.ressourceType.maxPresent > 0) && (ressource.currentAmount < (ressource.ressourceType.criticalAmount * factor))) {
					count++;
				}
			}

			// A 1-based index among the eligible resources; with none eligible it is 1 and the
			// second loop finds nothing.
			count = 1 + new Double(Math.random() * count).intValue();

			for (Ressource ressource : ressources) {
				if (ressource.ressourceType.allowPresent() && (ressource.ressourceType.maxPresent > 0) && (ressource.currentAmount < (ressource.ressourceType.criticalAmount * factor))) {
					count--;
					if (count <= 0) {
						// Get Present!!!
						count = new Double(Math.random() * (ressource.ressourceType.maxPresent - ressource.ressourceType.minPresent + 1)).intValue() + ressource.ressourceType.minPresent;
						synchronized (SettlersApplication.gameSerializer) {
							ressource.currentAmount += count;
							lastPresentResource = ressource;
						}
						return Integer.toString(count) + " " + ressource.ressourceType.name;
					}
				}
			}
		}
		lastPresentResource = null;
		return DTranslate.getStr(R.string.no_present);
	}

	public int countReleasedResources() {
		int i = 0;
		for (Ressource res : ressources) {
			if (res.ressourceType.isReleased) {
				i++;
			}
		}
		return i;
	}
	
	public int countAllResources() {
		int i = 0;
		for (Ressource res : ressources) {
			if (res.ressourceType.isReleased) {
				i++;
			} else {
				for (BuildingType releasingBuilding : SettlersApplication.game.bc.buildings) {
					// A locked resource still counts if some unlocked building can unlock it.
					if (releasingBuilding.isReleased && (releasingBuilding.canReleaseResource(res.ressourceType.key, SettlersApplication.game.bc.buildings.size()) )) {
						i++;
						break;
					}
				}
			}
		}
		return i;
	}
	
}
