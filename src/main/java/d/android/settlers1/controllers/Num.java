/*
 * Formats numbers for display. toStr shortens a magnitude with kilo, mega or giga suffixes taken
 * from string resources, keeping fewer decimals as the value grows. timeToStr turns milliseconds
 * into an optional day count and hh:mm. Unit text comes from DTranslate.
 */
package d.android.settlers1.controllers;

import d.android.base.DTranslate;
import d.android.settlers1.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Num
{
	/**
	 * Up to 15 fraction digits with no trailing zeros, so 1.5 prints "1.5" and 2.0 prints "2".
	 */
	private static DecimalFormat format = new DecimalFormat("#.###############");
	public static String toStr(double number)
	{
		String temp;
		
		// The sign is removed so the ranges compare the magnitude; it is added back at the end.
		boolean isNegative = false;
		if (number<0) 
		{
			isNegative = true;
			number = -number;
		}

		long number2;
		// From 10^10 up, giga values show as whole numbers; below that and from 10^9, with one
		// decimal.
		if (number>=10000000000.0)
		{
			number2 = new Double(number/1000000000).longValue();
			temp = Long.toString(number2) + DTranslate.getStr(R.string.num_giga);
		}
		else if (number>=1000000000)
		{
			// Truncates to one decimal: 1,234,567,890 / 1e8 = 12, shown as 1.2 with the giga
			// suffix.
			number2 = new Double(number/100000000).longValue();
			temp = doubleToStr(number2/10.0, false) + DTranslate.getStr(R.string.num_giga);
		}
		else if (number>=10000000)
		{
			number2 = new Double(number/1000000).longValue();
			temp = Long.toString(number2) + DTranslate.getStr(R.string.num_mega);
		}
		else if (number>=1000000)
		{
			number2 = new Double(number/100000).longValue();
			temp = doubleToStr(number2/10.0, false) + DTranslate.getStr(R.string.num_mega);
		}
		else if (number>=10000)
		{
			// Example: 12,345 / 1000 truncates to 12, plus the kilo suffix.
			number2 = new Double(number/1000).longValue();
			temp = Long.toString(number2) + DTranslate.getStr(R.string.num_kilo);
		}
		else if (number>=1000)
		{
			number2 = new Double(number/100).longValue();
			temp = doubleToStr(number2/10.0, false) + DTranslate.getStr(R.string.num_kilo);
		}
		else if (number>=100)
		{
			number2 = new Double(number).longValue();
			temp = Long.toString(number2);
		}
		else if (number>=10)
		{
			temp = doubleToStr(Math.round(number*1)/1.0, false);
		}
		else if (1<=number)
		{
			temp = doubleToStr(Math.round(number*10)/10.0, false);
		}
		else
		{
			// Below 1, the value is rounded to three decimals: 0.12345 becomes 0.123.
			temp = doubleToStr(Math.round(number*1000)/1000.0, false);
		}
		if (isNegative) temp = "-" + temp;
		return temp;
	}

	/**
	 * Every call shown passes simplify=false, so the result is the DecimalFormat output; with
	 * true, a whole number would go back through toStr.
	 */
	private static String doubleToStr(double number, boolean simplify)
	{
		long number2 = new Double(number).longValue();
		if (number2==number)
		{
			return simplify?Num.toStr(number2):format.format(number);
		}
		else
		{
			return format.format(number);
		}
	}
	
	/**
	 * Splits into whole days, whole hours and minutes rounded up. Example: 90,061,000 ms is 1.0424
	 * days, giving 1 day, then 1.0169 hours gives 1 hour, then 1.0167 minutes rounds up to 2, for
	 * the day text plus "01:02".
	 */
	public static String timeToStr(double timeMilliseconds)
	{
		double daysTilReady=timeMilliseconds/(1000*60*60*24);
		long days=new Double(daysTilReady).longValue();
		daysTilReady=(daysTilReady-days)*24;
		long hours=new Double(daysTilReady).longValue();
		daysTilReady=(daysTilReady-hours)*60;
		
		// Minutes are rounded up; 60 of them carry into the hour, and 24 hours into a day.
		long minutes=new Double(Math.ceil(daysTilReady)).longValue();
		if (minutes==60)
		{
			minutes=0;
			hours++;
			if (hours==24)
			{
				hours=0;
				days++;
			}
		}
		String res;
		// Pads hours and minutes to two digits.
		NumberFormat formatter = new DecimalFormat("00");
		// The day part is shown only from one full day upward.
		if (days>=1)
		{
			res=Long.toString(days) + DTranslate.getStr(R.string.tooltip_days)+" " + formatter.format(hours) +":"+formatter.format(minutes)+DTranslate.getStr(R.string.tooltip_hours);
		}
		else
		{
			res=formatter.format(hours) +":"+formatter.format(minutes)+DTranslate.getStr(R.string.tooltip_hours);
		}
		return res;
	}
}
