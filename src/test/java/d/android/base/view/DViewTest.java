package d.android.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import d.android.base.activity.DApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DViewTest {

	/** A child laid out relative to its parent follows each resize of the parent at once. */
	@Test
	public void childFollowsParentResize() {
		List<String> log = new ArrayList<>();
		DView child = new DView();
		DView root = new DView() {
			@Override
			protected void onResize(DView owner, float w, float h, float prevW, float prevH) {
				log.add(w + "x" + h + " from " + prevW + "x" + prevH + " child " + child.getWidth() + "x" + child.getHeight());
			}
		};
		// The root spans 300 x 200 from the origin; it has no parent, so these are absolute.
		root.setLeft(0).setWidth(300).setTop(0).setHeight(200);
		// Width 0 + 0.5 * 300 = 150 and top 0 + 0.25 * 200 = 50, as asserted below.
		root.add(child).setLeft(10).setWidth(0, 0.5f).setTop(0, 0.25f).setHeight(20);
		assertEquals(150, child.getWidth());
		assertEquals(50, child.getTop());
		// Drops what the setup logged, so only the two resizes below are compared.
		log.clear();
		root.setWidth(400);
		root.setHeight(100);
		assertEquals(200, child.getWidth());
		assertEquals(210, child.getRight());
		assertEquals(25, child.getTop());
		// Both entries already show the child at 200 x 20, so the child is resized before the
		// parent's onResize runs. Width 0.5 * 400 = 200, right 10 + 200 = 210, top 0.25 * 100 =
		// 25.
		assertEquals(List.of("400.0x200.0 from 300.0x200.0 child 200x20", "400.0x100.0 from 400.0x200.0 child 200x20"), log);
	}

	/** Right/bottom run from the parent's far edge; without a parent they are absolute; the oldest of three is derived. */
	@Test
	public void edgesAndPriorities() {
		DView root = new DView().setLeft(0).setRight(300).setTop(0).setBottom(200);
		assertEquals(300, root.getWidth());
		assertEquals(200, root.getHeight());
		// Right is measured from the parent's right edge: 20 + 0.1 * 300 = 50, so x 250. With
		// left, width and right all set, the oldest (left) is derived: 250 - 50 = 200.
		DView child = root.add(new DView()).setLeft(10).setWidth(50).setRight(20, 0.1f);
		assertEquals(250, child.getRight());
		assertEquals(200, child.getLeft());
		// Setting left again makes width the oldest of the three: 250 - 10 = 240.
		child.setLeft(10);
		assertEquals(10, child.getLeft());
		assertEquals(240, child.getWidth());
		// Bottom is 10 + 0.25 * 200 = 60 up from 200, so y 140, and the height is 140 - 5 = 135.
		child.setTop(5).setBottom(10, 0.25f);
		assertEquals(140, child.getBottom());
		assertEquals(135, child.getHeight());
		child.setLeftNull().setWidthNull();
		root.setWidth(400);
		// Only right stays set and follows the parent: 400 - (20 + 0.1 * 400) = 340.
		assertEquals(340, child.getRight());
		assertEquals(290, child.getLeft());
	}

	/** A child removed and added again becomes the last child; the list ends with it. */
	@Test
	public void removedChildAddsAgain() {
		DView root = new DView();
		DView a = root.add(new DView());
		DView b = root.add(new DView());
		root.remove(a);
		root.add(a);
		// The removed child is appended at the end, after b, and not put back in its old place.
		assertSame(a, b.getNextSibling());
		assertNull(a.getNextSibling());
	}
}
