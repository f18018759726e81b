/*
 * Static front for one shared DSQLiteDB backed by the file localDB.db. Each method except
 * selectOneValue first makes sure the instance exists, then forwards the call unchanged. The
 * instance is created on first use but not opened there; opening happens inside each DSQLiteDB
 * operation. As a result, all callers share one reference count, one database handle and one
 * lastError.
 */
package d.android.base.database;

import android.database.Cursor;

import java.util.LinkedList;

public class DSQLite 
{
	private static final String DEFAULT_DB_NAME ="localDB.db";
	/**
	 * Null until the first call. Once created it is kept for the life of the class; close() only
	 * releases its handle, not the instance.
	 */
	private static DSQLiteDB db;
	
	private static void checkAndInitDB()
	{
		if (db == null) {
			db = new DSQLiteDB(DEFAULT_DB_NAME);
		}
	}
	
	/**
	 * Empty until an execute or executeOneValue call fails. It then holds the message of the
	 * latest failure and is not cleared by later successes.
	 */
	public static String getLastError()
	{
		checkAndInitDB();
		return db.lastError;
	}

	/**
	 * Calls to open and close must be paired. Each open adds one to the shared count, and the
	 * handle closes only when the count drops back to zero.
	 */
	public static void open()
	{
		checkAndInitDB();
		db.open();
	}
	
	public static void close()
	{
		checkAndInitDB();
		db.close();
	}

	public static boolean execute(String query)
	{
		checkAndInitDB();
		return db.execute(query);
	}
	
	public static boolean execute(String query, String[] myCursorParams)
	{
		checkAndInitDB();
		return db.execute(query, myCursorParams);
	}
		
	public static String executeOneValue(String query)
	{
		checkAndInitDB();
		return db.executeOneValue(query);
	}
		
	public static String executeOneValue(String query, String[] myCursorParams)
	{
		checkAndInitDB();
		return db.executeOneValue(query, myCursorParams);
	}
	
	public static String executeOneValue(String query, String returnDefaultAtError)
	{
		checkAndInitDB();
		return db.executeOneValue(query, returnDefaultAtError);
	}
		
	public static String executeOneValue(String query, String[] myCursorParams, String returnDefaultAtError)
	{
		checkAndInitDB();
		return db.executeOneValue(query, myCursorParams, returnDefaultAtError);
	}
	
	/**
	 * Searches the rows of the caller's cursor; no query is run.
	 */
	public static String selectOneValue(Cursor c, String matchColumnName, String matchColumnValue, String valueColumnName)
	{
		return db.selectOneValue(c, matchColumnName, matchColumnValue, valueColumnName);
	}

	/**
	 * The returned cursor is still open. The caller must close it and then call close() once to
	 * release the handle taken for it.
	 */
	public static Cursor rawQuery(String sql)
	{
		checkAndInitDB();
		return db.rawQuery(sql);
	}

	public static Cursor rawQuery(String sql, String[] myCursorParams)
	{
		checkAndInitDB();
		return db.rawQuery(sql, myCursorParams);
	}

	public static LinkedList<String> queryStringList(String query, String columnName)
	{
		checkAndInitDB();
		return db.queryStringList(query, columnName);
	}
	
	public static LinkedList<String> queryStringList(String query, String[] myCursorParams,	String columnName)
	{
		checkAndInitDB();
		return db.queryStringList(query, myCursorParams, columnName);
	}

	public static LinkedList<String> getTableNames()
	{
		checkAndInitDB();
		return db.getTableNames();
	}

	public static void dropAllTables()
	{
		checkAndInitDB();
		db.dropAllTables();
	}

	public static void createIndex(String table, String myColumnList,
			boolean myUnique)
	{
		checkAndInitDB();
		db.createIndex(table, myColumnList, myUnique);
	}

	public static boolean existsTable(String tableName) 
	{
		checkAndInitDB();
		return db.existsTable(tableName);
	}
	
	public static void set(String key, String value) 
	{		
		checkAndInitDB();
		db.set(key, value);
	}
	
	public static String get(String key) 
	{		
		checkAndInitDB();
		return db.get(key);
	}

	public static String get(String key, String defaultVal) 
	{		
		checkAndInitDB();
		return db.get(key, defaultVal);
	}
	
	/**
	 * Transactions act on the current handle directly. So open() must come before
	 * beginTransaction, and close() only after endTransaction or rollbackTransaction.
	 */
	public static void beginTransaction()
	{
		checkAndInitDB();
		db.beginTransaction();
	}
	
	public static void endTransaction()
	{
		checkAndInitDB();
		db.endTransaction();
	}

	public static void rollbackTransaction()
	{
		checkAndInitDB();
		db.rollbackTransaction();
	}
}
