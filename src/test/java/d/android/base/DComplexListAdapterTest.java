/*
 * Checks that DComplexListAdapter first shows 50 of 60 rows, adds a row once the list is laid out,
 * reports taps and follows changes to the shared list.
 */
package d.android.base;

import static d.android.base.Touch.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DComplexListAdapterTest {

	@Test
	public void showsFirstPageGrowsAtTheEndAndReportsClicks() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		a.setContentView(lv);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 60; i++) items.add("item" + i);
		List<String> clicked = new ArrayList<String>();
		DComplexListAdapter<String> adapter = new DComplexListAdapter<String>(lv, items, 0, null,
				(row, object, view) -> clicked.add(row + object));

		assertEquals(50, adapter.getCount());
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		// Laying the list out 20000 px tall takes the adapter from 50 to 51 rows.
		assertEquals(51, adapter.getCount());
		assertEquals("item3", ((TextView) lv.getChildAt(3)).getText().toString());
		// The click callback gets the row and the item, joined here as "2item2".
		tap(lv.getChildAt(2));
		assertEquals(List.of("2item2"), clicked);

		// Shrinking the caller's list shows at once in getCount, and addItems then returns false.
		items.subList(3, 60).clear();
		assertEquals(3, adapter.getCount());
		assertEquals(false, adapter.addItems());
	}
}
