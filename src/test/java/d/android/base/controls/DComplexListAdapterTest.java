/*
 * Shows a DComplexListAdapter on a real ListView and checks its paging and rows. The first test
 * lays the list out repeatedly so that reaching the last row loads further pages, and then taps a
 * row. The second test calls addItems directly and changes the backing list, with no layout at
 * all.
 */
package d.android.base.controls;

import static d.android.base.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import d.android.base.activity.DApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DComplexListAdapterTest {

	/** A paged list on screen: the first page holds pageSize rows; reaching the last row loads more pages; rows show the objects; clicks report them. */
	@Test
	public void pagedListGrowsAndClicks() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		a.setContentView(lv);
		List<String> items = new ArrayList<>(List.of("a", "b", "c", "d", "e", "f"));
		List<String> clicks = new ArrayList<>();
		// The listener receives the position and the object; the test concatenates them, so a tap
		// on row 4 logs "4e".
		DComplexListAdapter<String> ad = new DComplexListAdapter<>(lv, items, 0, null, (pos, o, v) -> clicks.add(pos + o), 2, 3);
		// Right after construction only the first 2 rows count.
		assertEquals(2, ad.getCount());
		// Each pass measures, lays out and runs queued work; the 2000-pixel height lets the last
		// row show, which loads the next page, until all 6 items count.
		for (int i = 0; i < 3; i++) {
			lv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 400, 2000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(6, ad.getCount());
		// For a plain String, the row is a TextView that shows the object and carries
		// DEFAULT_ITEM_TV_ID.
		TextView row = (TextView) DComplexListAdapter.getViewAtPosition(lv, 4);
		assertEquals("e", row.getText().toString());
		assertEquals(DComplexListAdapter.DEFAULT_ITEM_TV_ID, row.getId());
		tap(row);
		assertEquals(List.of("4e"), clicks);
	}

	/** addItems stops at the list's size; a shorter list shrinks the count; rows off screen are null. */
	@Test
	public void pageBounds() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		List<Integer> items = new ArrayList<>(List.of(1, 2, 3));
		DComplexListAdapter<Integer> ad = new DComplexListAdapter<>(lv, items, 0, null, null, 1, 5);
		// pageSize is a public field that can be changed after construction.
		ad.pageSize = 1;
		// The first call grows the count to all 3 items and returns true; a second call finds
		// nothing left and returns false.
		assertTrue(ad.addItems());
		assertEquals(3, ad.getCount());
		assertFalse(ad.addItems());
		// getCount follows the backing list directly, so removing an item drops the count to 2
		// without any adapter call.
		items.remove(0);
		assertEquals(2, ad.getCount());
		// The ListView was never laid out, so it has no child at position 1; getView still builds
		// the row, and position 1 of [2,3] shows "3".
		assertNull(DComplexListAdapter.getViewAtPosition(lv, 1));
		assertEquals("3", ((TextView) ad.getView(1, null, lv)).getText().toString());
	}
}
