/*
 * Lists the game's resources in the materials tab and keeps the rows current. onCreate wraps each
 * resource in a RessourceItem and binds the list through DComplexListAdapter; the fill listener
 * records each item's row position, which refreshView uses to find and repaint rows. A timer
 * started in OnResume recalculates the game and repaints, and OnPause stops it.
 */
package d.android.settlers1.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import d.android.base.DActivity;
import d.android.base.DComplexListAdapter;
import d.android.base.DTimer;
import d.android.base.DTranslate;
import d.android.base.DWebView;
import d.android.settlers1.R;
import d.android.settlers1.controllers.Ressource;
import d.android.settlers1.controllers.RessourceItem;

import java.util.LinkedList;
import java.util.TimerTask;

public class MaterialsActivity extends DActivity {
	public ListView lvMaterials;
	public LinkedList<RessourceItem> items;
	public DTimer timer;

	/**
	 * The open tooltip dialog and the item it shows, kept so refreshView can update the dialog
	 * text.
	 */
	private DWebView dlgTextView;
	private RessourceItem dLGRessourceItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materials);
		lvMaterials = (ListView) findViewById(R.id.lvMaterials);
		lvMaterials.setDivider(null);
		items = new LinkedList<RessourceItem>();

		int c = 0;
		for (Ressource res : SettlersApplication.game.rc.ressources) {
			items.add(new RessourceItem(res));
			c += 1;
		}
		// placeholder entry before the last resource
		items.add(c - 1, new RessourceItem(null));

		DComplexListAdapter.ComplexListAdapterFillListener<RessourceItem> fillListener = new DComplexListAdapter.ComplexListAdapterFillListener<RessourceItem>() {
			public void onFill(View view, int position, RessourceItem object) {
				object.listener = MaterialsActivity.this;
				object.position = position;
				object.refreshView(view);
			}
		};

		DComplexListAdapter.ComplexListAdapterClickListener<RessourceItem> clickListener = new DComplexListAdapter.ComplexListAdapterClickListener<RessourceItem>() {
			public void onClick(int position, RessourceItem selectedObject,
					View view) {
				// The blank entry has no resource and ignores taps.
				if (selectedObject.res != null) {
					SettlersApplication.game.vibrate();
					dLGRessourceItem = selectedObject;
					dlgTextView = DAlertDialog.showHTMLDialog(
							MaterialsActivity.this,
							selectedObject.res.ressourceType.name,
							selectedObject.res.getTooltip(false), DTranslate
									.getStr(R.string.dlg_zurueck));
				}
			}
		};

		new DComplexListAdapter<RessourceItem>(lvMaterials, items,
				R.layout.material, fillListener, clickListener);
	}

	public void OnPause() {
		stopTimer();
	}

	public void OnResume(boolean isRestarted) {
		startTimer();
		refreshView();
	}

	public void OnNewIntent(Intent intent) {
	}

	/**
	 * Keys go to the tab host, so back is handled by MainTabActivity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return getParent().onKeyDown(keyCode, event);
	}

	/**
	 * First run after one interval, then once per interval: refreshIntervalSeconds 5 gives 5000 ms
	 * for both.
	 */
	private void startTimer() {
		timer = new DTimer(this);
		timer.start(new TimerTask() {
			@Override
			public void run() {
				SettlersApplication.game.calculate();
				refreshView();
			}
		}, SettlersApplication.game.refreshIntervalSeconds * 1000,
				SettlersApplication.game.refreshIntervalSeconds * 1000);
	}

	/**
	 * Repaints only rows that currently have a view, while holding this object's lock and
	 * gameSerializer. The dialog update is inside a try because a dialog may never have been
	 * opened.
	 */
	public synchronized void refreshView() {
		synchronized (SettlersApplication.gameSerializer) {
			for (RessourceItem item : items) {
				View view = DComplexListAdapter.getViewAtPosition(lvMaterials,
						item.position);
				if (view != null) {
					item.refreshView(view);
				}
			}
			try {
				dlgTextView.setText(
						dLGRessourceItem.res.getTooltip(false),
						getResources().getColor(R.color.forecolor),
						getResources().getColor(R.color.backcolor));
			} catch (Exception e) {
			}
		}
	}

	private void stopTimer() {
		timer.stop();
	}

}
