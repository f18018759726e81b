/*
 * Checks DTime's fixed date and time formats with and without an activity, and the round trips
 * through its long and milliseconds-since-1970 conversions.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DTimeTest {

	@Test
	public void formatsAndConvertsDates() {
		// Month 0 is January, so this is 2 January 2020, 03:04:05 in local time, printed as
		// "02/01/2020" and "03:04:05".
		Date d = new GregorianCalendar(2020, 0, 2, 3, 4, 5).getTime();
		assertEquals("02/01/2020", DTime.dateToStr(d));
		assertEquals("03:04:05", DTime.timeToStr(d));
		assertEquals("02/01/2020 03:04:05", DTime.dateTimeToStr(d));
		Activity a = Robolectric.buildActivity(Activity.class).get();
		// With an activity the single formats are not fixed here; only their join with one space
		// is checked.
		assertEquals(DTime.dateToStr(a, d) + " " + DTime.timeToStr(a, d), DTime.dateTimeToStr(a, d));

		assertEquals(d, DTime.longToDateTime(DTime.dateTimeToLong(d)));
		assertEquals(d, DTime.getDateTime(DTime.getMillisecondsFrom1970(d)));
		// A null date counts as 0 milliseconds.
		assertEquals(0, DTime.getMillisecondsFrom1970(null));
		assertTrue(Math.abs(DTime.getNow().getTime() - System.currentTimeMillis()) < 1000);
		assertTrue(DTime.getTickCount() >= 0);
	}
}
