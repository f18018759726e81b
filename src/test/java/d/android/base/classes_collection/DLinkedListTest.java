/*
 * Robolectric tests, run under DApp, for DLinkedList with its attached lists and for DStackList,
 * DDictionary and DNode. Each test builds its own objects, so the tests share no state. A
 * fixed-seed random test checks DLinkedList against ArrayList. The other tests use hand-picked
 * sequences and expected strings. The assertions show that size counts only a list's own items,
 * while get, indexOf, remove, sizeDeep and toString also reach into attached lists, in the order
 * they were attached.
 */
package d.android.base.classes_collection;

import static org.junit.Assert.*;

import d.android.base.activity.DApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DLinkedListTest {

	/**
	 * Fills a new list in argument order through addAll; with no arguments the list is empty.
	 */
	private static DLinkedList<String> list(String... items) {
		DLinkedList<String> l = new DLinkedList<>();
		l.addAll(Arrays.asList(items));
		return l;
	}

	/** A list with an attached list, a stack, a dictionary and a tree of nodes. */
	@Test
	public void collections() {
		DLinkedList<String> own = list("a", "b");
		DLinkedList<String> attached = list("c", "d");
		// Attaching does not copy: own keeps a,b as its own items and reaches c,d through
		// attached.
		own.addReferenceList(attached);
		own.insert(1, "x");
		assertEquals("a,x,b,c,d", own.toString());
		// Own items are a, x and b, so size is 3; sizeDeep adds the two attached items to give 5,
		// and "c" sits at deep index 3 because own's three items come first.
		assertEquals(3, own.size());
		assertEquals(5, own.sizeDeep());
		assertEquals("c", own.get(3));
		assertEquals(4, own.indexOf("d"));
		assertEquals("x", own.remove(1));
		assertTrue(own.contains("c"));
		assertEquals("a,b,c,d", own.toString());
		// Attaching the same list twice must throw a RuntimeException.
		try {
			own.addReferenceList(attached);
			fail("attached twice");
		} catch (RuntimeException expected) {
		}

		// push appends and pushFirst prepends; pop takes from the end and popFirst from the front,
		// so after both pops only "a" is left.
		DStackList<String> stack = new DStackList<>("a");
		stack.push("b");
		stack.pushFirst("z");
		assertEquals("z,a,b", stack.toString());
		assertEquals("b", stack.pop());
		assertEquals("z", stack.popFirst());
		// The expected result shows that with true as the second argument, exists matches "A" to
		// "a".
		assertTrue(stack.exists("A", true));
		assertEquals("a", stack.pop());
		// pop on an empty stack returns null instead of throwing.
		assertNull(stack.pop());

		// setVar returns the dictionary itself, which is what allows the chained call.
		DDictionary dictionary = new DDictionary().setVar("k", 1);
		assertEquals(1, dictionary.getVar("k"));
		assertNull(dictionary.getVar("missing"));

		DNode root = new DNode();
		// add returns the node it was given, and children are linked in the order they were added.
		DNode first = root.add(new DNode());
		DNode second = root.add(new DNode());
		assertSame(second, first.getNextSibling());
		assertSame(root, second.getParent());
		root.remove(first);
		assertSame(second, root.getFirstChild());
	}

	/** Removing a child unlinks it: a middle child, then the first and its successor, then moving it. */
	@Test
	public void nodeRemoveUnlinksChild() {
		DNode root = new DNode();
		DNode a = root.add(new DNode());
		DNode b = root.add(new DNode());
		DNode c = root.add(new DNode());
		// Removing the middle child must relink its neighbours in both directions.
		root.remove(b);
		assertSame(c, a.getNextSibling());
		assertSame(a, c.getPreviousSibling());
		root.remove(a);
		root.remove(c);
		assertNull(root.getFirstChild());
		// After removal, b can join a new parent with no stale next-sibling link.
		assertNull(new DNode().add(b).getNextSibling());
	}

	/** A fixed-seed run of List calls, mostly at neighbouring indices, compared with ArrayList. */
	@Test
	public void randomCallsMatchArrayList() {
		// Seed 5 makes the 3000 steps repeat exactly, so a reported step number can be reproduced.
		Random random = new Random(5);
		DLinkedList<String> list = new DLinkedList<>();
		List<String> expected = new ArrayList<>();
		int i = 0;
		for (int step = 0; step < 3000; step++) {
			int size = expected.size();
			// The index moves by -1, 0 or +1 and wraps with floorMod, so successive calls stay
			// near the last position; for example i=0, size 4 and a draw of 0 give
			// floorMod(-1,4)=3.
			i = size == 0 ? 0 : Math.floorMod(i + random.nextInt(3) - 1, size);
			// Only 40 distinct values exist, so duplicates appear, and indexOf and remove(Object)
			// must pick the first match just as ArrayList does.
			String value = "v" + random.nextInt(40);
			// An empty list allows only the two add cases, because the other cases need a valid
			// index.
			switch (random.nextInt(size == 0 ? 2 : 7)) {
				case 0: assertEquals(expected.add(value), list.add(value)); break;
				case 1: expected.add(i, value); list.add(i, value); break;
				case 2: assertEquals(expected.get(i), list.get(i)); break;
				case 3: assertEquals(expected.remove(i), list.remove(i)); break;
				case 4: expected.set(i, value); list.set(i, value); break;
				case 5: assertEquals(expected.indexOf(value), list.indexOf(value)); break;
				// remove(Object) returns whether anything was removed, and it must return the same
				// answer as ArrayList.
				default: assertEquals(expected.remove(value), list.remove(value)); break;
			}
			assertEquals("size at step " + step, expected.size(), list.size());
			// Size is compared after every step and the full contents every 100 steps, which keeps
			// the run fast while still catching order errors.
			if (step % 100 == 0) {
				assertEquals("step " + step, expected, new ArrayList<>(list));
			}
		}
		assertEquals(String.join(",", expected), list.toString());
		assertEquals(expected.get(expected.size() - 1), list.getLast());
		assertArrayEquals(expected.toArray(new String[0]), list.toArray(new String[0]));
		// subList(1,3) covers indices 1 and 2, and the full range must equal the whole list.
		assertEquals(expected.subList(1, 3), list.subList(1, 3));
		assertEquals(expected, list.subList(0, list.size()));
		assertTrue(list.addAll(Arrays.asList("p", "q")));
		// addAll returns false for an empty collection, because nothing changes.
		assertFalse(list.addAll(new ArrayList<String>()));
		list.add("p");
		// removeAll ignores the absent value and removes both copies of "p".
		assertTrue(list.removeAll(Arrays.asList("absent", "p")));
		assertEquals(-1, list.indexOf("p"));
	}

	/** The reported sequences: cursor and cache after get/remove/insert, attached and nested lists. */
	@Test
	public void cursorCacheAndAttachedLists() {
		DLinkedList<String> l = list("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
		// The index advances only when nothing was removed, because removal shifts the next item
		// into position i.
		for (int i = 0; i < l.size();) {
			if ("bcfg".contains(l.get(i))) l.remove(i); else i++;
		}
		assertEquals("a,d,e,h,i,j", l.toString());

		l = list("a", "b", "c", "d", "e");
		// Reading positions 1 and 2 before remove, set and insert checks that the cursor left by
		// earlier calls does not point at a stale node afterwards.
		l.get(1);
		l.get(2);
		l.remove(2);
		l.set(1, "X");
		assertEquals("a,X,d,e", l.toString());
		l.get(1);
		// Inserting at 0 after get(1) shifts "a" to index 1, and the read must see the shift.
		l.insert(0, "Z");
		assertEquals("a", l.get(1));

		DLinkedList<String> own = list("a");
		DLinkedList<String> attached = list("b", "c", "d");
		// This builds a chain of attachments: own attaches attached, and attached attaches a list
		// holding e.
		attached.addReferenceList(list("e"));
		own.addReferenceList(attached);
		assertEquals("a,b,c,d,e", own.toString());
		// getLast looks only at own's items, while getLastDeep follows attachments to the end of
		// the deepest list.
		assertEquals("a", own.getLast());
		assertEquals("e", own.getLastDeep());
		// An empty list attached last is skipped, so getLastDeep still finds "e".
		own.addReferenceList(new DLinkedList<String>());
		assertEquals("e", own.getLastDeep());
		own.get(1);
		own.get(2);
		// Deep index 2 is "c", which lies in attached, so the removal shrinks attached itself to 2
		// items while own keeps its size of 1.
		assertEquals("c", own.remove(2));
		assertEquals(1, own.size());
		assertEquals(2, attached.size());
		assertEquals("d", attached.get(1));
		assertEquals("d", own.remove(2));
		assertEquals("e", attached.get(1));
		own.get(1);
		// add appends to own's items, so "z" comes before every attached item, at deep index 1.
		own.add("z");
		assertEquals("z", own.get(1));
		assertEquals("a,z,b,e", own.toString());

		// Two levels of attached lists: a removal, a loop of removals, an insert into an attached list.
		DLinkedList<String> x = list("x1");
		DLinkedList<String> y = list("y1");
		y.addReferenceList(list("z1", "z2"));
		// The chain is x1 → y1 → z1,z2, so deep index 2 is z1; after removing it, z2 must appear
		// at index 2 through x and at index 1 through y.
		x.addReferenceList(y);
		x.get(2);
		x.remove(2);
		assertEquals("z2", x.get(2));
		assertEquals("z2", y.get(1));
		DLinkedList<String> p = list("pine", "yew");
		DLinkedList<String> q = list("quince", "fig");
		q.addReferenceList(list("oak", "rowan"));
		p.addReferenceList(q);
		// The bound re-reads sizeDeep on each pass, and i-- revisits the shifted slot, so yew, fig
		// and oak are removed across all three levels.
		for (int i = 0; i < p.sizeDeep(); i++) {
			if (p.get(i).length() == 3) p.remove(i--);
		}
		assertEquals("pine,quince,rowan", p.toString());
		// a holds 7 own items, so b's items sit at deep indices 7 and 8.
		DLinkedList<String> a = list("alder", "ash", "beech", "birch", "elm", "fir", "gum");
		DLinkedList<String> b = list("hazel", "ivy");
		a.addReferenceList(b);
		assertEquals("ivy", a.get(8));
		// An insert made directly into b must show through a: "hazel" moves from 7 to 8.
		b.insert(0, "holly");
		assertEquals("hazel", a.get(8));
	}
}
