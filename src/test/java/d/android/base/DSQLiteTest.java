/*
 * Checks DSQLite's key-value store, statements, errors, transactions, indexes and table helpers.
 * Its static connection state is reset before each test.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DSQLiteTest {

	@Before
	public void reset() {
		// The connection count and database are static and carry over between tests unless reset.
		DSQLite.openConnections = 0;
		DSQLite.db = null;
	}

	@Test
	public void keyValueStoreSetsUpdatesAndGets() {
		DSQLite.set("k", "v");
		DSQLite.set("k", "w");
		// A null value is stored as null: get with a default returns null for it, and the default
		// only for a missing key.
		DSQLite.set("n", null);

		assertEquals("w", DSQLite.get("k"));
		// Setting a key twice leaves one row.
		assertEquals("1", DSQLite.executeOneValue("select count(*) from md_dictionary where key = ?", new String[] {"k"}));
		assertNull(DSQLite.get("n", "d"));
		assertEquals("d", DSQLite.get("missing", "d"));
		// Calls outside open and close leave no connection open behind them.
		assertEquals(0, DSQLite.openConnections);
		assertNull(DSQLite.db);
	}

	@Test
	public void queriesErrorsTablesAndTransactions() {
		assertTrue(DSQLite.execute("create table t (a TEXT)"));
		// A failing statement returns false and stores its error text.
		assertFalse(DSQLite.execute("insert into nope values (1)"));
		assertTrue(DSQLite.lastError, DSQLite.lastError.contains("no such table"));
		// executeOneValue returns that error text when the query fails.
		assertEquals(DSQLite.executeOneValue("select a from nope"), DSQLite.lastError);
		assertEquals("x", DSQLite.executeOneValue("select a from t", "x"));
		assertTrue(DSQLite.execute("insert into t values (?)", new String[] {"p"}));

		// The explicit open keeps one connection across both transactions: the rollback drops 'q',
		// endTransaction commits 'r'.
		DSQLite.open();
		DSQLite.beginTransaction();
		DSQLite.execute("insert into t values ('q')");
		DSQLite.rollbackTransaction();
		DSQLite.beginTransaction();
		DSQLite.execute("insert into t values ('r')");
		DSQLite.endTransaction();
		DSQLite.close();

		assertEquals(List.of("p", "r"), DSQLite.queryStringList("select a from t order by a", "a"));
		Cursor c = DSQLite.rawQuery("select a from t where a = ?", new String[] {"r"});
		assertEquals("r", DSQLite.selectOneValue(c, "a", "r", "a"));
		c.close();
		DSQLite.close();
		DSQLite.createIndex("t", "a", true);
		// The unique index makes a second 'p' fail.
		assertFalse(DSQLite.execute("insert into t values ('p')"));
		assertTrue(DSQLite.existsTable("t"));
		assertEquals(List.of("t"), DSQLite.getTableNames());
		DSQLite.dropAllTables();
		assertFalse(DSQLite.existsTable("t"));
	}

	@Test
	public void rawQueryCursorReadsPastItsFirstWindow() {
		DSQLite.execute("create table big (a TEXT)");
		// Each row is 400000 random bytes as hex, 800000 characters, so four rows give 3200000,
		// more than fits in one cursor window.
		for (int i = 0; i < 4; i++)
			DSQLite.execute("insert into big values (hex(randomblob(400000)))");
		Cursor c = DSQLite.rawQuery("select a from big");
		int length = 0;
		// The loop reads without calling moveToFirst, so the cursor comes back already on its
		// first row.
		for (; !c.isAfterLast(); c.moveToNext())
			length += c.getString(0).length();
		c.close();
		DSQLite.close();
		assertEquals(3200000, length);
		assertNull(DSQLite.db);
	}
}
