/*
 * Shows one list row per building type of the running game and lets the player add or remove
 * buildings. Each row is a BuildingItem whose view is filled by the list adapter, which also hands
 * the row this activity as its listener. Tapping a row opens a detail dialog whose second button
 * adds a building. A repeating timer, started on resume and stopped on pause, advances the game
 * and refreshes every row and the open dialog. Holding an add or remove button starts a 100 ms
 * repeat timer that calls onClick with a growing counter, so the step size grows and snaps to
 * round amounts.
 */
package d.android.settlers1.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import d.android.base.DActivity;
import d.android.base.DComplexListAdapter;
import d.android.base.DTimer;
import d.android.base.DToast;
import d.android.base.DTranslate;
import d.android.base.controls.DWebView;
import d.android.base.dialog.DMes;
import d.android.settlers1.R;
import d.android.settlers1.controllers.BuildingItem;
import d.android.settlers1.controllers.BuildingType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * 
 * Haupt-Spielscreen. Zeigt alle Gebäude an. Erlaubt Interaktion mit dem Spiel.
 *
 */
public class BuildingsActivity extends DActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {	
	
	
	/**
	 * Wird benötigt, um die Items von aussen zu aktualisieren
	 */
	public LinkedList<BuildingItem> items;
	
	/**
	 * Diese List wird von der App angezeigt
	 */
	public ListView lvBuildings;

	
	/**
	 * Timer, der alle xx sec alles aktualisiert
	 */
	public DTimer timer;
	
	/**
	 * Timer, der auf Long Klick reagiert (x mal auf einen Button im Dialog klicken)
	 */
	private DTimer longClickTimer;
	
	/**
	 * Number of repeat ticks since the current long press began, zero for a plain tap; onClick
	 * reads it to pick the step size, and stopLongClickTimer resets it.
	 */
	private long 	longClickTimerCounter = 0;
	
	/**
	 * Anzahl Interval-Schritte, die gewartet wird, bis der Button wieder akzeptiert wird.
	 * Damit rutscht man nicht gleich über die nächste Stufe hinaus.
	 */
	private int 	longClickTimerDelay = 0;
	
	/**
	 * Speichert den Key von BuildingType, der zuletzt entfernt wurde.
	 * Nur beim ersten Entfernen wird nachgefragt.
	 */
	private String	lastRemovedBuildingTypeKey = null;
	
	/**
	 * Maps each view id to whether a long press is running on it; onTouch only stops the repeat
	 * timer for ids that a long press has registered.
	 */
	private HashMap<Integer, Boolean> btnPress = new HashMap<>();
	
	/**
	 * Dialog mit den Details des ausgewählten Gebäudes.
	 */
	private DWebView dlgTextView;
	/**
	 * Building item whose details the open dialog shows; refreshView reads it while dlgTextView is
	 * not null.
	 */
	private BuildingItem dLGBuildingItem;
	
	
	/**
	 * Distiquiert, ob eine Remove-Frage angezeigt wird.
	 * Das Fenster kann durch langsames Klicken ja mehrmals geöffnet sein.
	 */
	private boolean isRemoveQuestion = false;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);

	    
	    
	    setContentView(R.layout.buildings);
	    
	    lvBuildings = (ListView) this.findViewById(R.id.lvBuildings);

	    lvBuildings.setDivider(null);
	    
	    // Standard Liste füllen
	    items = new LinkedList<BuildingItem>();
    	// One item per building type, in the game's order; refreshView later walks this list to
    	// update the rows.
    	for (BuildingType bt : SettlersApplication.game.bc.buildings)
				items.add(new BuildingItem(bt));
	    
	    
	    DComplexListAdapter.ComplexListAdapterFillListener<BuildingItem> fillListener = new DComplexListAdapter.ComplexListAdapterFillListener<BuildingItem>() {
			
			@Override
			public void onFill(View convertView, int position, BuildingItem object) {
				// The fill callback records the row position so refreshView can find the row view
				// again, and sets the listener so row buttons call back into this activity.
				object.listener = BuildingsActivity.this;
				object.position = position;
				object.isCreated = true;
				object.refreshView(convertView);
			}
		};
	    
	    DComplexListAdapter.ComplexListAdapterClickListener<BuildingItem> clickListener = new DComplexListAdapter.ComplexListAdapterClickListener<BuildingItem>() {
			
			@Override
			public void onClick(int position, final BuildingItem selectedObject,
					View view) {
				
				// Rows without a building type open no dialog.
				if (selectedObject.bt != null) {
					
					SettlersApplication.game.vibrate();
					
					dLGBuildingItem = selectedObject;
	
					dlgTextView = DMes.showHTMLDlg(BuildingsActivity.this, 
							selectedObject.bt.name + (selectedObject.bt.currentAmount > 0 ? " (" + selectedObject.bt.currentAmount + ")" : ""), 
							selectedObject.bt.getTooltip(false), 
							DTranslate.getStr(R.string.dlg_zurueck), 
							new DMes.OnMesEventListener() {
							
							@Override
							public void onClick(View sender, String result) {
								// A result equal to the add label adds one building; any other
								// result counts as closing, and clearing dlgTextView stops
								// refreshView from updating a closed dialog.
								if (result.equals(DTranslate.getStr(R.string.btnAddText))) {

									
									try {
										
										// Eventuelles Löschen ist jetzt nicht mehr erlaubt
										lastRemovedBuildingTypeKey = null;
										
										dLGBuildingItem.bt.add();
										refreshView();
									} catch (Exception e) {
										DToast.showShort(BuildingsActivity.this, "Error: " + e.getMessage());
									}
									
								} else {
									dlgTextView = null;
								}
							}
						});
					
					
					
					
					try {
						
						// The dialog's second button becomes the add button. It gets the btnAdd id
						// and the item as tag so onClick can find the building, and this
						// activity's click, long-click and touch listeners so that holding it
						// repeats. It is hidden while checkAdd reports that nothing can be added.
						dlgTextView.button2.setText(DTranslate.getStr(R.string.btnAddText));
		    			if (dLGBuildingItem.bt.checkAdd())
	    					dlgTextView.button2.setVisibility(View.VISIBLE);
	    				else
	    					dlgTextView.button2.setVisibility(View.GONE);
		    			
		    			dlgTextView.button2.setId(R.id.btnAdd);
		    			dlgTextView.button2.setTag(dLGBuildingItem);
		    			
		    			dlgTextView.button2.setOnClickListener(BuildingsActivity.this);
		    			dlgTextView.button2.setOnLongClickListener(BuildingsActivity.this);
		    			dlgTextView.button2.setOnTouchListener(BuildingsActivity.this);

		    			
	    			} catch (Exception e) {
	    				
	    			}
				
				}
				
			}
		};

		// The adapter is built from the list, the items, the row layout and both callbacks; the
		// instance is not kept here.
		new DComplexListAdapter<BuildingItem>(lvBuildings, items, R.layout.building, fillListener, clickListener);
	}

	@Override
	public void OnPause() {
		// Both timers stop, so no game step or repeat step runs while the activity is paused.
		stopTimer();
		stopLongClickTimer();
		
	}

	@Override
	public void OnResume(boolean isRestarted) {
		startTimer();
		// Refreshing at once shows values that changed while paused without waiting a full
		// interval.
		refreshView();
	}

	@Override
	public void OnNewIntent(Intent i) {
		
	}
	
	
	private void startTimer() {

		timer = new DTimer(this);
		// The first run and the period both equal refreshIntervalSeconds, so a value of 2 gives
		// 2000 ms. Each run advances the game one step and then redraws.
		timer.start(new TimerTask() {
			
			@Override
			public void run() {
				SettlersApplication.game.calculate();
				refreshView();
			}
		}, SettlersApplication.game.refreshIntervalSeconds * 1000, SettlersApplication.game.refreshIntervalSeconds * 1000);
	}
	
	private void stopTimer() {
		timer.stop();
	}
	
	
	private void startLongClickTimer(View sender) {
		// Stops any earlier repeat timer and resets the counter to zero, so one press never drives
		// two timers.
		stopLongClickTimer();
		
		
		final View v = sender;
		longClickTimer = new DTimer(this);
		longClickTimer.start(new TimerTask() {
			
			@Override
			public void run() {
				
				// After a round amount is reached, onClick sets this delay. It counts down one
				// tick per 100 ms, so the value 10 pauses the repeat for about a second before
				// stepping on.
				if (longClickTimerDelay > 0) {
					longClickTimerDelay--;
					return;
				}
				
				longClickTimerCounter++;
				BuildingsActivity.this.onClick(v, longClickTimerCounter);
			}
		}, 0, 100);
	}
	
	private void stopLongClickTimer() {
		// With no timer started, longClickTimer is null and the call throws; the exception is
		// swallowed, so this method can be called at any time.
		try {
			longClickTimer.stop();
		} catch (Exception e) {}
		longClickTimer = null;
		longClickTimerCounter = 0;
	}
	
	
	// METHODEN
	@Override
	public void onClick(View sender) {
		// With no long press running the counter is zero, so the step stays 1.
		onClick(sender, 1);
	}
	public void onClick(View sender, double longClickTimerFactor) {
		
		// A tap during a snap pause only ends the pause and does nothing else. The repeat timer
		// never reaches this line with a delay pending, because it counts the delay down first.
		if (longClickTimerDelay > 0) {
			longClickTimerDelay = 0;
			return;
		}
		
		try {
			BuildingItem object = (BuildingItem) sender.getTag();
			
			
			// Zeitfaktor
			long tmpLoopC = 1;
			// The step tmpLoopC grows with how long the button is held and with the current
			// amount. After more than 50, 100 and 150 ticks (5, 10, 15 s) it is 2, 4 and 8 below
			// 1000, and it doubles in each higher range; 60 ticks at amount 3000 give 8.
			long tmpC = longClickTimerCounter;
			int tmpAmount = object.bt.currentAmount;
			
			// 0 bis 1000
			if (tmpAmount < 1000) {
				if (tmpC > 150) tmpLoopC = 8;
				else if (tmpC > 100) tmpLoopC = 4;
				else if (tmpC > 50) tmpLoopC = 2;
			}
			// 1000 bis 2500
			else if (tmpAmount < 2500) {
				if (tmpC > 150) tmpLoopC = 16;
				else if (tmpC > 100) tmpLoopC = 8;
				else if (tmpC > 50) tmpLoopC = 4;
			}
			// 2500 bis 10000
			else if (tmpAmount < 10000) {
				if (tmpC > 150) tmpLoopC = 32;
				else if (tmpC > 100) tmpLoopC = 16;
				else if (tmpC > 50) tmpLoopC = 8;
			}
			// alles größer 10000
			else {
				if (tmpC > 150) tmpLoopC = 64;
				else if (tmpC > 100) tmpLoopC = 32;
				else if (tmpC > 50) tmpLoopC = 16;
			}
	
			
			// tmpDivVal is the round step to snap to, larger for larger amounts, and tmpDiv counts
			// the full steps already reached; an amount of 480 gives 50 and 9.
			int tmpDivVal = 10;
			if (tmpAmount < 200) tmpDivVal = 10;
			else if (tmpAmount < 500) tmpDivVal = 50;
			else if (tmpAmount < 2000) tmpDivVal = 100;
			else if (tmpAmount < 5000) tmpDivVal = 500;
			else if (tmpAmount < 20000) tmpDivVal = 1000;
			else if (tmpAmount < 50000) tmpDivVal = 5000;
			else tmpDivVal = 10000;
			
			int tmpDiv = tmpAmount / tmpDivVal;
			int tmpDelayCount = 0;
			int tmpDivDelay = 10;
	
			// Buttons checken
			switch (sender.getId()) {
	
			// LÖSCHEN
			case R.id.btnRemove: {
					
				// Wenn zum zweiten Mal gelöscht wird
				if (object.bt.key.equals(lastRemovedBuildingTypeKey)) {
					
					
					// Wenn aktuell gedrückt wird, dann erst ab durch 10er etc
					if (longClickTimerCounter > 0) {
						
						// abziehen vor Abrundung!
						if ((tmpAmount - tmpLoopC - tmpDelayCount - 1) / tmpDivVal < tmpDiv && tmpAmount > tmpDiv * tmpDivVal) {
							// When the step would pass below the round value, it is cut to end
							// exactly on it and the repeat pauses. Example: amount 501, step 2,
							// round 100, tmpDiv 5. Then (501-2-1)/100 is 4, below 5, and 501 is
							// above 500, so the step becomes 1, the amount lands on 500 and the
							// delay is set. The second condition lets a press held at exactly 500
							// keep going down.
							tmpLoopC = tmpAmount - tmpDelayCount - (tmpDiv * tmpDivVal);
							if (tmpLoopC < 1) tmpLoopC = 1;
							
							longClickTimerDelay = tmpDivDelay;
						}	
					}

					
					// Removal stops early when remove() fails, which ends the repeat and clears
					// the button's pressed look.
					for(int i=0; i<tmpLoopC; i++) {
						if (!object.bt.remove()) {
				    		stopLongClickTimer();
				    		sender.setPressed(false);
							break;
						}
					}
				} 
				// Wenn zum ersten Mal gelöscht wird
				else {
					
					// The repeat timer keeps calling here while the question is open; this flag
					// lets only one question dialog open at a time.
					if (!isRemoveQuestion) {
						
						isRemoveQuestion = true;
						
						// Fragen
						DMes.showHTMLDlg(BuildingsActivity.this, 
								getResources().getString(R.string.dlg_remove_question_prefix) + object.bt.name + getResources().getString(R.string.dlg_remove_question_postfix), 
								"", 
								getResources().getColor(R.color.forecolor), 
								getResources().getColor(R.color.backcolor), 
								DTranslate.getStr(R.string.dlg_yes), 
								DTranslate.getStr(R.string.dlg_no), 
								new DMes.OnMesEventListener() {
								
								@Override
								public void onClick(View sender, String result) {
									
									try {
										
										if (DTranslate.getStr(R.string.dlg_yes).equals(result)) {
											// Remembering the key lets later removals of this type
											// skip the question until an add clears it.
											lastRemovedBuildingTypeKey = object.bt.key;
											object.bt.remove();
											refreshView();
										}
									} catch (Exception e) {
										DToast.showShort(BuildingsActivity.this, "Error: " + e.getMessage());
									}
									
									// Cleared after every answer, including on error, so a later
									// press can ask again.
									isRemoveQuestion = false;
									
								}
							}, object.bt.icon);
					}
				}
				
				break;
			}
	
			// HINZÜFÜGEN
			case R.id.btnAdd: {
					
				// Eventuelles Löschen ist jetzt nicht mehr erlaubt
				lastRemovedBuildingTypeKey = null;

				
				// This mirrors the removal snap: a step that would pass the next round value is
				// cut to end on it. Example: amount 499, step 2, round 50, tmpDiv 9. Then
				// (499+2)/50 is 10, above 9, so the step becomes 10*50-499 = 1, landing on 500 and
				// pausing.
				if (longClickTimerCounter > 0 && (tmpAmount + tmpLoopC + tmpDelayCount) / tmpDivVal > tmpDiv) {
					tmpLoopC = (tmpDiv+1)*tmpDivVal - tmpAmount - tmpDelayCount;
					if (tmpLoopC < 1) tmpLoopC = 1;
					
					longClickTimerDelay = tmpDivDelay;
				}
				
				
				for(int i=0; i<tmpLoopC; i++) {
					// A failing add() ends the repeat and clears the button's pressed look.
					if (!object.bt.add()) {
			    		stopLongClickTimer();
			    		sender.setPressed(false);
						break;
					}
				}
				break;
			}
			}
			// The view is redrawn once after the whole step, not once per building.
			refreshView();
		} catch (Exception e) {
			DToast.showShort(this, "Error: " + e.getMessage());
		}
		
	}
	
	/**
	 * Leitet Tastendrücke an die Eltern-Activity weiter.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return getParent().onKeyDown(keyCode, event);
	}

	
	@Override
	public boolean onLongClick(View v) {
		int key = v.getId();
		
		// Locked because onTouch reads and writes the same map. Returning false leaves the press
		// unconsumed.
		synchronized(btnPress) {
			btnPress.put(key, true);
			startLongClickTimer(v);
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

    	
		// Releasing or cancelling ends a long-press repeat. Returning false leaves normal click
		// and pressed handling to the view.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			int key = v.getId();		
			synchronized(btnPress) {
				if (btnPress.containsKey(key)) {
					btnPress.put(key, false);
					stopLongClickTimer();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SettlersApplication.game.vibrate();
		}

		
		return false;
	}

	
    /**
     * Aktualisiert die vorhandenen Items mit den aktuellen Werten
     */
	public synchronized void refreshView() {
		
		// View aktualisieren
			for (BuildingItem item : items) {
				// Each row is looked up by the position stored in the fill callback.
				View parentView = DComplexListAdapter.getViewAtPosition(lvBuildings, item.position);
				item.refreshView(parentView);
			}

		
		try {
			// Wenn das Dialog offen ist, aktualisieren
			if (dlgTextView != null) {
				// The dialog's title, text and add-button visibility follow the same item, so its
				// count updates along with the list.
				dlgTextView.alertDialog.setTitle(dLGBuildingItem.bt.name + (dLGBuildingItem.bt.currentAmount > 0 ? " (" + dLGBuildingItem.bt.currentAmount + ")" : ""));
				dlgTextView.setText(dLGBuildingItem.bt.getTooltip(false), getResources().getColor(R.color.forecolor), getResources().getColor(R.color.backcolor));
				
				if (dLGBuildingItem.bt.checkAdd())
					dlgTextView.button2.setVisibility(View.VISIBLE);
				else
					dlgTextView.button2.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			DToast.showShort(this, "Error: " + e.getMessage());
		}
		

	}	
	
	
}
