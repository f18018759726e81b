package d.android.settlers1.controllers;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import d.android.settlers1.R;
import d.android.settlers1.gui.BuildingsActivity;

public class BuildingItem 
{
	public BuildingType bt; //DA - DataObject 
	public BuildingsActivity listener; //DA - Kontroller	
	public boolean isCreated = false; //DA - Om byggnaden har skapats
	public int position; //DA - I vilken ordning byggnaden har i listvyn	
	/**
	 * Starts with values that no real state produces, so hasChanged reports a change until
	 * refreshView has copied the state over once.
	 */
	private Object[] prevChecksum = new Object [] { 0, 0, 0, 0, 0, 0, 0}; //DA Byggnadens tidigare tillstånd
	/**
	 * Slots: 0 released, 1 amount, 3 production problem, 4 can add, 5 can remove, 6 created. Slot
	 * 2 is never written.
	 */
	private Object[] checkSum = new Object[7]; //DA Byggnadens nuvarande tillstånd		
	
	public BuildingItem(BuildingType bt)
	{				
		this.bt = bt;		
	}
	
	//Kollar om byggnaden har ändrat status, om så returneras "true"
	public boolean hasChanged()
	{
		boolean changed = false;
		
		//Kolla att byggnaden existerar
		if (bt != null)
		{						
			//DA - Spara byggnadens status innan uppdatering 
			checkSum[6] = isCreated;			
			
			//DA - Läs informationen om byggnaden har skapats
			if(isCreated)
			{
				//DA - Spara byggnadens status innan uppdatering 
				checkSum[0] = bt.isReleased;
				checkSum[1] = bt.currentAmount;
				
				//Om det finns en produktionspunktstfel
				if(bt.hasProductionProblems())
				{
					checkSum[3] = true;
				}
				else
				{
					checkSum[3] = false;
				}
				
				//Om byggnaden går att lägga till
				if(bt.checkAdd())
				{
					checkSum[4] = true;
				}
				else
				{
					checkSum[4] = false;					
				}
				
				//Om byggnaden går att ta bort
				if(bt.checkRemove())
				{
					checkSum[5] = true;
				}
				else
				{
					checkSum[5] = false;
				}													
			}
											
			//Kolla vilka värden som har ändrats
			for(int i = 0; i < checkSum.length; i++)
			{							
				// Compares references, not equals(), so boxed values count as equal only when they
				// are the same instance.
				if(checkSum[i] != prevChecksum[i])
				{
					changed = true;
				}
			}											
		}
		// Does not update prevChecksum; only refreshView does. Repeated calls with no refresh in
		// between keep returning true.
		return changed;
	}
	
	public void refreshView(View v)
	{		
		//DA - Spara byggnadens status innan uppdatering 
		checkSum[6] = isCreated;			
		
		//DA - Visa informationen om det finns en byggnad
		if(isCreated && v != null)
		{
			ImageView ivBuilding = (ImageView) v.findViewById(R.id.ivBuilding);
			TextView tvBuilding = (TextView) v.findViewById(R.id.tvBuilding);				
			TextView tvCount = (TextView) v.findViewById(R.id.tvCount);
			Button btnAdd = (Button) v.findViewById(R.id.btnAdd);
			Button btnRemove = (Button) v.findViewById(R.id.btnRemove);
			ImageView imgDelimiter = (ImageView) v.findViewById(R.id.imageDelimiter);
			
			//Dölj vyerna om en byggnad saknas
			if(bt == null)
			{
				tvBuilding.setVisibility(View.INVISIBLE);
				ivBuilding.setVisibility(View.INVISIBLE);
				tvCount.setVisibility(View.INVISIBLE);
				btnAdd.setVisibility(View.INVISIBLE);
				btnRemove.setVisibility(View.INVISIBLE);
				imgDelimiter.setVisibility(View.INVISIBLE);
			}		
			else
			{						
				int white = Color.rgb(215, 215, 215);
				
				//Spara byggnadens status
				checkSum[0] = bt.isReleased;
				checkSum[1] = bt.currentAmount;
				
				//Om byggnaden är tillgänglig och kan användas
				if(bt.isReleased)
				{			
					//Fyll vyerna med informationen om byggnaden
					ivBuilding.setImageResource(bt.icon);
					tvBuilding.setText(bt.name);
					tvCount.setText(Integer.toString(bt.currentAmount));
					
					//Om det finns en produktionspunktstfel
					if(bt.hasProductionProblems())
					{							
						checkSum[3] = true;
						tvBuilding.setTextColor(Color.RED);
					}
					else
					{
						checkSum[3] = false;
						tvBuilding.setTextColor(white);	
					}
					
					tvCount.setTextColor(white);			
					
					
					//LÄGG TILL BYGGNADEN
					btnAdd.setTag(this);
					// The same activity handles click, touch and long click for both buttons. The
					// tag lets it find this item.
					btnAdd.setOnClickListener(listener);
					btnAdd.setOnTouchListener(listener);
					btnAdd.setOnLongClickListener(listener);
					
					//Kolla om "Lägg till en byggnad"-knapparna går att tycka på
					if(bt.checkAdd())
					{
						checkSum[4] = true;
						btnAdd.setTypeface(null,android.graphics.Typeface.BOLD);
						btnAdd.setEnabled(true);
						btnAdd.setTextSize(20);
					    
					    // Not every button background is guaranteed; a failure to dim it is
					    // ignored so the rest of the refresh still runs.
					    try {btnAdd.getBackground().setAlpha(255);}
					    catch(Exception e)	{}
					}
					//Knapparna går inte från att trycka på
					else
					{
						checkSum[4] = false;
						btnAdd.setTypeface(null,android.graphics.Typeface.NORMAL);
						btnAdd.setEnabled(false);
						btnAdd.setTextSize(14);					    
					    try {btnAdd.getBackground().setAlpha(150);}
					    catch(Exception e) {}
					}
					
					
					//TA BORT EN BYGGNAD
					btnRemove.setTag(this);
					btnRemove.setOnClickListener(listener);
					btnRemove.setOnTouchListener(listener);
					btnRemove.setOnLongClickListener(listener);
					
					//Kolla om "Ta bort en byggnad" knapparna går att tycka på
					if(bt.checkRemove())
					{
						checkSum[5] = true;
						btnRemove.setTypeface(null,android.graphics.Typeface.BOLD);
						btnRemove.setEnabled(true);
						btnRemove.setTextSize(20);
						
					    try {btnRemove.getBackground().setAlpha(255);}
					    catch(Exception e){}
					}
					//Knapparna går inte från att trycka på
					else
					{
						checkSum[5] = false;
						btnRemove.setTypeface(null,android.graphics.Typeface.NORMAL);
						btnRemove.setEnabled(false);
						btnRemove.setTextSize(14);					    
					    try {btnRemove.getBackground().setAlpha(150);}
					    catch(Exception e){}
					}

					tvBuilding.setVisibility(View.VISIBLE);
					ivBuilding.setVisibility(View.VISIBLE);
					tvCount.setVisibility(View.VISIBLE);
					btnAdd.setVisibility(View.VISIBLE);
					btnRemove.setVisibility(View.VISIBLE);						
					imgDelimiter.setVisibility(View.VISIBLE);						
				}
				else {					

					// GONE rather than INVISIBLE, so unreleased types take no space in the list. A
					// missing type above only hides its views.
					tvBuilding.setVisibility(View.GONE);
					ivBuilding.setVisibility(View.GONE);
					tvCount.setVisibility(View.GONE);
					btnAdd.setVisibility(View.GONE);
					btnRemove.setVisibility(View.GONE);
					imgDelimiter.setVisibility(View.GONE);						
				}					

				//Spara byggnadens status efter ändringen
				for(int i = 0; i < checkSum.length; i++)
				{
					// Done only after a full refresh with a created item, a view and a type.
					// Otherwise the old state stays and hasChanged keeps reporting the difference.
					prevChecksum[i] = checkSum[i];
				}				
			}			
		}								
	}	
}
