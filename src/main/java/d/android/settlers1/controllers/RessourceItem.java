/*
 * Fills one materials-list row from a Ressource: name, icon, amount, capacity and the averaged
 * real income, coloured by state. A null resource hides the row's views but keeps their space. A
 * resource that is not yet released collapses the row with GONE. The thresholds and colours match
 * the warnings in Ressource.getTooltip.
 */
package d.android.settlers1.controllers;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import d.android.settlers1.R;
import d.android.settlers1.gui.MaterialsActivity;
import d.android.settlers1.gui.SettlersApplication;

public class RessourceItem {

	public Ressource res = null;
	public int position = 0;
	public MaterialsActivity listener = null;

	public RessourceItem(Ressource res) {
		this.res = res;
	}

	public void refreshView(View v) {
		ImageView ivMaterial = (ImageView) v.findViewById(R.id.ivMaterial);
		TextView tvMaterial = (TextView) v.findViewById(R.id.tvMaterial);
		TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);
		TextView tvMaxAmount = (TextView) v.findViewById(R.id.tvMaxAmount);
		TextView tvIncome = (TextView) v.findViewById(R.id.tvIncome);
		ImageView imgDelimiter = (ImageView) v.findViewById(R.id.imageDelimiter);
		
		// INVISIBLE keeps the row's layout space, while the unreleased branch below uses GONE to
		// remove it.
		if (res == null) {
			tvMaterial.setVisibility(View.INVISIBLE);
			ivMaterial.setVisibility(View.INVISIBLE);
			tvAmount.setVisibility(View.INVISIBLE);
			tvMaxAmount.setVisibility(View.INVISIBLE);
			tvIncome.setVisibility(View.INVISIBLE);
			imgDelimiter.setVisibility(View.INVISIBLE);
		} else {
			final int white = Color.rgb(215, 215, 215);
			if (res.ressourceType.isReleased) {
				tvMaterial.setText(res.ressourceType.name);
				tvAmount.setText(Num.toStr(new Double(res.currentAmount).longValue()));
				tvMaxAmount.setText("/" + Num.toStr(res.maxAmount));
				ivMaterial.setImageResource(res.ressourceType.icon);

				final double displayFactor = SettlersApplication.game.getIntervalFactor();
				// Same two-tick average as the tooltip, scaled to the chosen display interval.
				double realIncome = (res.realIncome + res.lastRealIncome) / 2.0 * displayFactor;
				
				if (realIncome < 0) {
					tvIncome.setTextColor(Color.RED);
					tvIncome.setText(Num.toStr(realIncome));
				} else if (realIncome == 0) {
					tvIncome.setTextColor(Color.YELLOW);
					tvIncome.setText("±0");
				} else {
					tvIncome.setTextColor(Color.GREEN);
					tvIncome.setText("+" + Num.toStr(realIncome));
				}

				// Red when the stock went negative this or last tick. Yellow when real income
				// differs from the planned delta.
				if (res.wasNegative || res.wasLastTimeNegative) {
					tvMaterial.setTextColor(Color.RED);
				} else if (realIncome != res.ressourceType.getIncomeDelta() * displayFactor) {
					tvMaterial.setTextColor(Color.YELLOW);
				} else {
					tvMaterial.setTextColor(white);
				}
							
				
				tvMaxAmount.setTextColor(white);
				tvAmount.setTextColor(white);
				// Order matters: yellow from about 90% fill, then overwritten by red when full.
				// For max 1000, amount 950 is yellow and 1000 is red.
				if (res.currentAmount*1.11 > res.maxAmount) {
					tvAmount.setTextColor(Color.YELLOW);
					tvMaxAmount.setTextColor(Color.YELLOW);
				}
				if (res.currentAmount >= res.maxAmount) {
					tvAmount.setTextColor(Color.RED);
					tvMaxAmount.setTextColor(Color.RED);
				}
				
				tvMaterial.setVisibility(View.VISIBLE);
				ivMaterial.setVisibility(View.VISIBLE);
				tvAmount.setVisibility(View.VISIBLE);
				tvMaxAmount.setVisibility(View.VISIBLE);
				tvIncome.setVisibility(View.VISIBLE);
				imgDelimiter.setVisibility(View.VISIBLE);
				
				// Capacity text is hidden at 999999999 and above.
				if (res.maxAmount >= 999999999) {
					tvMaxAmount.setVisibility(View.INVISIBLE);
				}
				
				// Income is hidden when no producing or consuming building with a nonzero count is
				// listed.
				if ((res.ressourceType.producingBuildingsText.length() == 0) && (res.ressourceType.consumingBuildingsText.length() == 0)) {
					tvIncome.setVisibility(View.INVISIBLE);
				}
			} else {
				tvMaterial.setVisibility(View.GONE);
				ivMaterial.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvMaxAmount.setVisibility(View.GONE);
				tvIncome.setVisibility(View.GONE);
				imgDelimiter.setVisibility(View.GONE);
			}
		}
	}


}
