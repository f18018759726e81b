/*
 * Wraps one shared SQLite database in static helpers that open it lazily and close it when the
 * last user releases it. open and close keep a reference count in openConnections, and most
 * helpers bracket their work with one open/close pair, so they can call each other while the
 * handle stays alive. Every use of db inside these helpers holds the lock on dbSerializer. execute
 * and executeOneValue catch errors and store the message in lastError, while rawQuery and
 * queryStringList let them propagate. set and get build a key/value store on the md_dictionary
 * table.
 */
package d.android.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

public class DSQLite {

	public static final String dbName = "localDB.db";
	public static final String md_dictionary = "md_dictionary";
	
	public static int openConnections = 0;
	public final static Object dbSerializer = new Integer(13);
	public static SQLiteDatabase db = null;
	/**
	 * The cursor last returned by rawQuery; close() closes it, ignoring any error, once the count
	 * drops to zero.
	 */
	public static Cursor lastCursor = null;
	public static String lastError = "";
	private static final String[] empty = null;
	
	public static void open()
	{
		synchronized (dbSerializer)
		{
			++openConnections;
			if (db == null)
				db = DApplication.getContext().openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
	}
	public static void close()
	{
		synchronized (dbSerializer)
		{
			--openConnections;
			// Reaching zero, or going below it after unmatched calls, resets the count and
			// releases both the cursor and the handle; the empty catches swallow failures such as
			// a null lastCursor.
			if (openConnections <= 0)
			{
				openConnections = 0;
				try {lastCursor.close();}catch(Exception e){}
				try {db.close();}catch(Exception e){}
				db = null;
			}
		}
	}

	public static boolean execute(String SQL)
	{
		open();
		Boolean result;
		synchronized (dbSerializer)
		{
			try
			{
				db.execSQL(SQL);
				result = true;
			}
			catch (Exception e)
			{
				lastError = e.getMessage();
				result = false;
			}
		}
		close();
		return result;
	}
	
	public static boolean execute(String SQL, String[] params)
	{
		open();
		Boolean result;
		synchronized (dbSerializer)
		{
			try
			{
				// execSQL binds the parameters, null values included.
				db.execSQL(SQL, params);
				result = true;
			}
			catch (Exception e)
			{
				lastError = e.getMessage();
				result = false;
			}
		}
		close();
		return result;
	}

	public static String executeOneValue(String SQL)
	{
		return executeOneValue(SQL, empty);
	}
	public static String executeOneValue(String SQL, String[] params)
	{
		// The string -errormsg- is a marker: on failure the result becomes the exception message
		// instead of a default value.
		return executeOneValue(SQL, params, "-errormsg-");
	}
	public static String executeOneValue(String SQL, String defaultValue)
	{
		return executeOneValue(SQL, null, defaultValue);
	}

	
	public static String executeOneValue(String SQL, String[] params, String defaultValue)
	{
		open();
		String result;
		synchronized (dbSerializer)
		{
			Cursor c = null;
			try
			{
				c = db.rawQuery(SQL, params);
				// With no rows moveToFirst fails and getString throws, so the catch returns the
				// default or the message; a NULL column yields null.
				c.moveToFirst();
				result = c.getString(0);
				c.close();
			}
			catch (Exception e)
			{
				if (c != null) c.close();
				lastError = e.getMessage();
				// defaultValue must not be null, since equals is called on it.
				if (defaultValue.equals("-errormsg-"))
					result = lastError;
				else
					result = defaultValue;
			}
		}
		close();
		return result;
	}

	/**
	 * Scans c from its first row and returns returnColumn from the first row whose matchColumn
	 * equals matchValue, or "" when none matches. It moves the cursor and never opens or closes
	 * the database.
	 */
	public static String selectOneValue(Cursor c, String matchColumn, String matchValue, String returnColumn)
	{
		String result = "";
		
		int imatch = c.getColumnIndex(matchColumn);
		int iret   = c.getColumnIndex(returnColumn);
		
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			if (c.getString(imatch).equals(matchValue))
			{
				result = c.getString(iret);
				break;
			}
			c.moveToNext();
		}
		
		return result;
	}

	public static Cursor rawQuery(String SQL)
	{
		return rawQuery(SQL, null);
	}
	public static Cursor rawQuery(String SQL, String[] params)
	{
		// MUST BE CLOSED BY THE CALLER, followed by close() for the open taken here !
		open();
		Cursor result;
		synchronized(dbSerializer)
		{
			try
			{
				result = db.rawQuery(SQL, params);
			}
			catch (RuntimeException e)
			{
				// Undoes the open taken above before rethrowing, because the caller never receives
				// a cursor to close.
				close();
				throw e;
			}
			// Moving to the last row and back fills the cursor while the lock is held. The caller
			// owns the returned cursor; the database stays open until the caller's close().
			result.moveToLast();
			result.moveToFirst();
			lastCursor = result;
		}
		return result;
	}
	
	public static LinkedList<String> queryStringList(String SQL, String colname)
	{
		return queryStringList(SQL, null, colname);
	}
	public static LinkedList<String> queryStringList(String SQL, String[] pars, String colname)
	{
		LinkedList<String> list = new LinkedList<String>();
		open();
		try
		{
			synchronized(dbSerializer)
			{
				Cursor c = db.rawQuery(SQL, pars);
				int index = c.getColumnIndex(colname);
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					list.add(c.getString(index));
					c.moveToNext();
				}
				c.close();
			}
		}
		finally
		{
			close();
		}
		return list;
	}

	public static LinkedList<String> getTableNames()
	{
		// Leaves out the bookkeeping tables kept by Android and by AUTOINCREMENT.
		return queryStringList("SELECT name FROM sqlite_master WHERE type='table' and name<>'android_metadata' and name<>'sqlite_sequence';", "name");
	}

	public static void dropAllTables()
	{
		// The outer open keeps one handle alive across all the drops instead of reopening it for
		// each statement.
		open();
		for (String s : getTableNames())
			execute("drop table "+s+";");
		close();
	}
	public static void createIndex(String tableName, String columnName, boolean unique)
	{
		open();
		// The index name is the table name plus _idx, so a second call on the same table fails
		// inside execute and only sets lastError.
		execute("create "+(unique ? "unique " : "")+"index " + tableName + "_idx on "+tableName+" ("+columnName+")");
		close();
	}
	
	public static boolean existsTable(String tablename)
	{
		open();
		// If the query fails, executeOneValue returns the message text, and parseInt then throws
		// NumberFormatException.
		int count = Integer.parseInt(executeOneValue("select count(*) from sqlite_master where type='table' and name=?", new String[] {tablename}));
		boolean res = count == 1;
		close();
		return res;
	}

	public static void set(String key, String value)
	{
		open();
		// On first use this creates the table along with a unique index on key.
		if (! existsTable(md_dictionary))
		{
			execute("CREATE TABLE "+md_dictionary+" (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);");
			createIndex(md_dictionary, "key", true);
		}
		// Counts the rows with this key to choose between insert and update; the unique index
		// keeps that count at 0 or 1.
		int rowCount = Integer.parseInt(executeOneValue("select count(*) from "+md_dictionary+" where key = ?", new String[] {key}));
		if (rowCount == 0)
		{
			execute("insert into "+md_dictionary+" (key, value) values (?, ?);", new String[] {key, value});
		}
		else
			execute("update "+md_dictionary+" set value = ? where key = ?", new String[] {value, key});
		close();
	}
	public static String get(String key)
	{
		return get(key, "");
	}
	/**
	 * A missing key and a missing table both return defaultValue.
	 */
	public static String get(String key, String defaultValue)
	{
		return executeOneValue("select value from " + md_dictionary + " where key = ?", new String[] {key}, defaultValue);
	}
	
	/**
	 * The transaction calls use db directly, with no open or lock, so the caller must hold an
	 * open() around them or db may be null.
	 */
	public static void beginTransaction()
	{
		db.beginTransaction();
	}
	public static void endTransaction()
	{
		// Marking success before ending makes the transaction commit; rollbackTransaction ends
		// without the mark, so the work rolls back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	public static void rollbackTransaction()
	{
		db.endTransaction();
	}
}
