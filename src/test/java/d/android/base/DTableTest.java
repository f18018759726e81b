/*
 * Tests DTable, an in-memory table of typed columns and rows that saveToDb writes to SQLite and
 * loadFromDb reads back. Results are checked with raw SQL through DSQLite. DSQLite keeps a
 * connection count and a database handle in static fields, so reset clears both before each test
 * to stop state leaking between tests.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DTableTest {

	@Before
	public void reset() {
		DSQLite.openConnections = 0;
		DSQLite.db = null;
	}

	private static DTable table() {
		DTable t = new DTable("t");
		t.addColumn("key", DTable.STRING);
		t.addColumn("n", DTable.INTEGER);
		return t;
	}

	private static void add(DTable t, String key, Integer n) {
		DTable.DRow row = t.newRow();
		row.setString("key", key);
		if (n != null) row.setInteger("n", n);
		t.addRow(row);
	}

	/**
	 * Returns "rows:keys", for example "3:A,B,C", so one string checks both the row count and
	 * which keys are stored.
	 */
	private static String count() {
		return DSQLite.executeOneValue("select count(*) || ':' || group_concat(key) from t");
	}

	private static DTable typed() {
		DTable t = new DTable("typed");
		t.addColumn("s", DTable.STRING);
		t.addColumn("b", DTable.BOOLEAN);
		t.addColumn("i", DTable.INTEGER);
		t.addColumn("d", DTable.DOUBLE);
		t.addColumn("l", DTable.LONG);
		t.addColumn("t", DTable.DATE);
		return t;
	}

	@Test
	public void savesTypedRowsAndLoadsThemBack() {
		DTable t = typed();
		DTable.DRow row = t.newRow();
		row.setString("s", "a");
		row.setBoolean("b", true);
		row.setInteger("i", 3);
		row.setDouble("d", 2.5);
		row.setLong("l", 1L << 40);
		// 86400000 ms is one day after the epoch; the date must come back unchanged to the
		// millisecond.
		row.setDate("t", new Date(86400000));
		t.addRow(row);
		t.saveToDb();

		DTable u = typed();
		u.loadFromDb("typed", "", null);
		DTable.DRow r = u.getRow(0);
		assertEquals("a", r.getString("s"));
		assertEquals(true, r.getBoolean("b"));
		assertEquals(Integer.valueOf(3), r.getInteger("i"));
		assertEquals(2.5, r.getDouble("d"), 0);
		assertEquals(Long.valueOf(1L << 40), r.getLong("l"));
		assertEquals(new Date(86400000), r.getDate("t"));
	}

	@Test
	public void removeInsertSaveTwiceNullCellsAndReload() {
		DTable t = table();
		add(t, "A", 1);
		add(t, "B", 2);
		add(t, "C", null);
		t.saveToDb();
		// A second save of unchanged rows adds nothing, as the count of 3 shows.
		t.saveToDb();
		assertEquals("3:A,B,C", count());
		// The row is changed behind the table's back; the next save must leave it alone, so
		// unchanged rows are not written again.
		DSQLite.execute("update t set n = 7 where key = 'B'");
		t.saveToDb();
		assertEquals("7", DSQLite.executeOneValue("select n from t where key = 'B'"));

		// removeRow by index returns the removed row, which is inserted again below.
		DTable.DRow a = t.removeRow(0);
		assertEquals(2, t.getRowCount());
		assertEquals("B", t.getRow(0).getString("key"));
		assertNull(t.getRow(1).getInteger("n"));
		t.insertRow(1, a);
		// The row is changed after insertion. The reload later reads 9, so the table holds this
		// row object and saves its later change.
		a.setInteger("n", 9);
		assertEquals("A", t.getRow(1).getString("key"));
		// Removing B by object and adding D; after the save the database holds C, A and D, so B's
		// delete reached the database.
		t.removeRow(t.getRow(0));
		add(t, "D", 4);
		t.saveToDb();
		// saveToDb leaves no database handle open.
		assertNull(DSQLite.db);
		assertEquals("3:C,A,D", count());

		DTable u = table();
		// Each load replaces the rows already held. "where n > ?" with 4 leaves only A (n 9),
		// since D's 4 is not greater. The filter works with or without the leading "where".
		u.loadFromDb("t", "n > ?", new String[] {"1"});
		u.loadFromDb("t", "where n > ?", new String[] {"4"});
		assertEquals(1, u.getRowCount());
		// An empty filter loads all rows in stored order C, A, D, so row 1 is A.
		u.loadFromDb("t", "", null);
		assertEquals(3, u.getRowCount());
		assertEquals(Integer.valueOf(9), u.getRow(1).getInteger("n"));
		u.getRow(1).setInteger("n", 5);
		u.saveToDb();
		assertEquals("5", DSQLite.executeOneValue("select n from t where key = 'A'"));

		// After dropFromDb, saving the loaded rows recreates the table with the same three keys.
		u.dropFromDb();
		u.saveToDb();
		assertEquals("3:C,A,D", count());
		// Adding a column with a default fills that value into rows already held.
		u.addColumn("note", DTable.STRING, "n/a");
		assertEquals("n/a", u.getRow(1).getString("note"));
	}

	@Test
	public void aRefusedInsertStaysUnsavedAndOverwritesNoOtherRow() {
		DTable t = table();
		add(t, "A", 1);
		t.saveToDb();
		// The unique index on key makes the later insert of a second "A" fail.
		DSQLite.createIndex("t", "key", true);
		add(t, "B", 2);
		add(t, "A", 3);
		// B is saved while the duplicate A is refused. The count stays "2:A,B", so the refused row
		// overwrote nothing.
		t.saveToDb();
		assertEquals("2:A,B", count());
		// The refused row is still unsaved, so renaming it to C lets the next save insert it.
		t.getRow(2).setString("key", "C");
		t.saveToDb();
		assertEquals("3:A,B,C", count());
	}
}
