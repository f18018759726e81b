/*
 * Tests DTable rows against SQLite through DSQLiteDB. Tables are built with the same two columns,
 * rows are added, saved, reloaded into a second table and compared by their names. It also covers
 * the DSQLite key/value store, a failed statement and a load larger than one cursor window.
 */
package d.android.base.database;

import static org.junit.Assert.*;

import d.android.base.activity.DApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DTableTest {

	/**
	 * Saving and loading use this same column set, so both sides match.
	 */
	private static DTable table(DSQLiteDB db) {
		DTable t = new DTable(db, "items");
		t.addColumn("name", DTable.STRING);
		t.addColumn("amount", DTable.INTEGER);
		return t;
	}

	/**
	 * The row joins the table at once; amount may be null.
	 */
	private static DTable.DRow row(DTable t, String name, Integer amount) {
		DTable.DRow row = t.newRow();
		row.setString("name", name);
		row.set("amount", amount);
		t.addRow(row);
		return row;
	}

	/**
	 * Joins the names with commas in row order, so row order is asserted along with the values.
	 */
	private static String names(DTable t) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < t.getRowCount(); i++) {
			b.append(i > 0 ? "," : "").append(t.getRow(i).getString("name"));
		}
		return b.toString();
	}

	/** A table saved to SQLite, loaded, changed and saved again; DSQLite's key/value store. */
	@Test
	public void saveAndLoad() {
		DSQLiteDB db = new DSQLiteDB("test.db");
		DTable t = table(db);
		row(t, "wood", 5);
		row(t, "stone", 7);
		t.saveToDb();
		// A second table on the same database reads what the first one saved.
		DTable loaded = table(db);
		loaded.loadFromDb("items");
		assertEquals("wood,stone", names(loaded));
		assertEquals(Integer.valueOf(7), loaded.getRow(1).getInteger("amount"));
		loaded.getRow(0).setInteger("amount", 6);
		loaded.removeRow(1);
		loaded.saveToDb();
		// db.db is null after the save, so the connection is not kept open between calls.
		assertNull(db.db);
		// Reloading replaces t's rows, which shows that both the update to 6 and the delete
		// reached the database.
		t.loadFromDb("items");
		assertEquals("wood", names(t));
		assertEquals(Integer.valueOf(6), t.getRow(0).getInteger("amount"));

		DSQLite.set("player", "Ann");
		// A second set on the same key replaces the value; the default is returned only for a
		// missing key.
		DSQLite.set("player", "Bob");
		assertEquals("Bob", DSQLite.get("player"));
		assertEquals("none", DSQLite.get("missing", "none"));
	}

	/** Rows follow their position; saving twice inserts once; unset cells are saved; a bad write. */
	@Test
	public void rowPositionsAndSaveRules() {
		DSQLiteDB db = new DSQLiteDB("rules.db");
		DTable t = table(db);
		row(t, "A", 1);
		row(t, "B", 2);
		row(t, "C", 3);
		t.removeRow(0);
		assertEquals("B,C", names(t));
		// newRow does not add the row; insertRow and addRow place it.
		DTable.DRow y = t.newRow();
		DTable.DRow z = t.newRow();
		y.setString("name", "Y");
		z.setString("name", "Z");
		t.insertRow(0, y);
		t.addRow(z);
		assertEquals("Y,B,C,Z", names(t));
		// After the insert shifts the rows, index 2 is C, which still holds amount 3.
		assertEquals(Integer.valueOf(3), t.getRow(2).getInteger("amount"));
		t.saveToDb();
		z.setInteger("amount", 9);
		// The second save updates Z instead of inserting it again, since the reload finds four
		// rows.
		t.saveToDb();
		DTable loaded = table(db);
		loaded.loadFromDb("items");
		assertEquals("Y,B,C,Z", names(loaded));
		// Y's amount was never set and comes back null.
		assertNull(loaded.getRow(0).getInteger("amount"));
		assertEquals(Integer.valueOf(9), loaded.getRow(3).getInteger("amount"));
		// The "?" binds to "9", so only Z remains.
		loaded.loadFromDb("items", "WHERE amount = ?", new String[] {"9"});
		assertEquals("Z", names(loaded));
		// A save after a drop inserts every row again.
		t.dropFromDb();
		t.saveToDb();
		loaded = table(db);
		loaded.loadFromDb("items");
		assertEquals("Y,B,C,Z", names(loaded));

		// A failing statement returns false, and lastError holds SQLite's message.
		assertFalse(db.execute("insert into nowhere values (?)", new String[] {"x"}));
		assertTrue(db.lastError, db.lastError.contains("no such table"));
	}

	/** A load reads rows past the cursor's first window. */
	@Test
	public void loadsRowsPastTheCursorWindow() {
		DSQLiteDB db = new DSQLiteDB("big.db");
		// Four rows of hex text, 800000 characters each, add up to about 3.2 million characters,
		// more than one cursor window holds, so the load must read across windows.
		db.execute("create table big (__id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		for (int i = 0; i < 4; i++)
			db.execute("insert into big (name) values (hex(randomblob(400000)))");
		DTable t = new DTable(db, "big");
		t.loadFromDb("big");
		assertEquals(800000, t.getRow(3).getString("name").length());
		// Loading also closes the connection.
		assertNull(db.db);
	}
}
