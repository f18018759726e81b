/*
 * Reference-counted wrapper around one SQLiteDatabase in the app's private storage, plus a small
 * key/value store kept in one of its tables. Each operation calls open() on entry and close() on
 * exit, so nested calls reuse one handle; set, for example, calls existsTable, which calls
 * executeOneValue. The handle closes only when the count returns to zero. execute and
 * executeOneValue catch SQL failures and report them through their result and lastError, while
 * queryStringList and rawQuery let exceptions reach the caller. The transaction methods skip the
 * counting and need a handle opened beforehand.
 */
package d.android.base.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import d.android.base.activity.DApplication;

import java.util.LinkedList;

public class DSQLiteDB 
{
	public static final String DICTIONARY_TABLE_NAME = "__dictionary";
	/**
	 * Number of open() calls not yet matched by close(). For example, set() raises it to 1, its
	 * inner existsTable to 2 and back, so the handle survives until set() itself closes.
	 */
	public int openConnections = 0;
	public SQLiteDatabase db = null;
	public String lastError = "";
	public String dbName;
	/**
	 * Typed null, so executeOneValue(query, empty) selects the String[] overload; a bare null
	 * literal would match both two-argument overloads.
	 */
	private final String[] empty = null;
	
	public DSQLiteDB(String dbName) 
	{
		super();
		this.dbName = dbName;
	}

	public DSQLiteDB() 
	{
		this("localDB.db");
	}

	/**
	 * The count rises on every call, even when the handle already exists.
	 */
	public void open()
	{
		openConnections++;
		if (this.db == null) {
			this.db = DApplication.getAppContext().openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
	}
	
	/**
	 * Leaves a fresh handle open with the count at 0, so the next open/close pair closes it.
	 */
	public void reset()
	{
		DApplication.getAppContext().deleteDatabase(this.dbName);
		this.openConnections = 0;
		this.db = DApplication.getAppContext().openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, null);
	}
	
	/**
	 * The count is clamped at zero, so an unmatched close() leaves it at 0. Exceptions from
	 * closing, including when no handle is held, are swallowed before the field is cleared.
	 */
	public void close()
	{
		openConnections--;
		if (openConnections <= 0) {
			openConnections = 0;
			try {db.close(); } catch (Exception e) {}			
			db = null;
		}
	}
 		
    /**
     * SQL errors do not escape: the result is false and the message goes to lastError.
     */
    public boolean execute(String query)
    {
    	Boolean res = false;
    	open();
		try {
			db.execSQL(query);
			res = true;
		} catch (Exception e) {
			lastError = e.getMessage();
			res = false;
		}
		close();
		return res;
    }

	public boolean execute(String query, String[] myCursorParams)
	{		
    	Boolean res = false;
    	open();
		try {
			// execSQL binds the parameters as objects, so a null parameter is written as NULL.
			db.execSQL(query, myCursorParams);
			res = true;
		} catch (Exception e) {
			lastError = e.getMessage();
			res = false;
		}
		close();
		return res;
	} 
    
    public String executeOneValue(String query)
    {
    	return executeOneValue(query, empty);
    }

    public String executeOneValue(String query, String[] myCursorParams)
    {
    	return executeOneValue(query, myCursorParams, "-errormsg-");
    }
    
    public String executeOneValue(String query, String returnDefaultAtError)
    {
    	return executeOneValue(query, null, returnDefaultAtError);
    }
    
    /**
     * Returns column 0 of the first row. A query with no rows makes getString throw, which takes
     * the same error path as any SQL failure. On that path the sentinel -errormsg- returns the
     * message itself, and any other default is returned as is. Example: get("theme", "dark") with
     * no such key yields "dark".
     */
    public String executeOneValue(String query, String[] myCursorParams, String returnDefaultAtError)
    {
    	Cursor c = null;
    	String value;
    	open();
    	try {
    		c = db.rawQuery(query, myCursorParams);    		
        	c.moveToFirst();
        	value = c.getString(0);
        	c.close();
    	} catch (Exception e) {
        	if (c != null) c.close();
        	lastError = e.getMessage();
        	if (returnDefaultAtError.equals("-errormsg-")) {
        		value = lastError;	
        	} else {
            	value = returnDefaultAtError;
        	}
    	}
    	close();    	
		return value;
    }
 
	/**
	 * Linear scan from the first row. Returns the value column of the first row whose key column
	 * equals matchColumnValue, or "" when none does; the cursor is left on the match or past the
	 * end.
	 */
	public String selectOneValue(Cursor c, String matchColumnName, String matchColumnValue, String valueColumnName)
	{
		String value = "";
		int colIdxKey = c.getColumnIndex(matchColumnName);
		int colIdxValue = c.getColumnIndex(valueColumnName);
		c.moveToFirst();
        while (!c.isAfterLast()) 
    	{
        	if (c.getString(colIdxKey).equals(matchColumnValue)) {
        		value = c.getString(colIdxValue);
        		break;
        	}
            c.moveToNext();
        }		
		return value;
	}

	public Cursor rawQuery(String sql)
	{
		return rawQuery(sql, null);
	}

	/**
	 * Moving to the end fills the cursor window; the caller owns the cursor and must close it,
	 * then call close() for the open taken here, which keeps the handle alive while the cursor
	 * is read.
	 */
	public Cursor rawQuery(String sql, String[] myCursorParams)
	{
		open();
		Cursor c;
		try {
			c = db.rawQuery(sql, myCursorParams);
		} catch (RuntimeException e) {
			close();
			throw e;
		}
		c.moveToLast();
		c.moveToFirst();
		return c;
	}

	public LinkedList<String> queryStringList(String query, String columnName)
	{
		return queryStringList(query, null, columnName);
	}
	
	/**
	 * The finally restores the count even when the query throws, and the exception then reaches
	 * the caller.
	 */
	public LinkedList<String> queryStringList(String query, String[] myCursorParams,	String columnName)
	{
		LinkedList<String> res = new LinkedList<String>();
    	open();
		try {
			Cursor c = db.rawQuery(query, myCursorParams);
			int colIdx = c.getColumnIndex(columnName);
			c.moveToFirst();
			while (!c.isAfterLast()) 
			{
				res.add(c.getString(colIdx));
				c.moveToNext();
			}
			c.close();
		} finally {
			close();
		}
		return res;
	}

	public LinkedList<String> getTableNames() 
	{
		// Skips Android's locale table and SQLite's autoincrement counter table, which the
		// platform and the engine maintain themselves.
		return queryStringList("SELECT name FROM sqlite_master WHERE type='table' and name<>'android_metadata' and name<>'sqlite_sequence';", "name");
	}
	
	public void dropAllTables()
	{
    	// The outer open keeps one handle alive across all drops; each execute nests inside it.
    	open();
		LinkedList<String> tableNames = getTableNames();
		for (String name : tableNames) {
			execute("drop table "+name+";");
		}
		close();
	}

	public void createIndex(String table, String myColumnList, boolean myUnique) 
	{	
		open();
		// The index is always named table_idx. For example, createIndex("__dictionary", "key",
		// true) runs create unique index __dictionary_idx on __dictionary (key). A second index on
		// the same table fails and is only recorded in lastError.
		execute("create "+(myUnique?"unique ":"")+"index "+table+"_idx on "+table+" ("+myColumnList+")");
		close();
	}

	public boolean existsTable(String tableName) 
	{
		open();
		// The table name is bound as a parameter and matched exactly; a count of 1 means the table
		// is present.
		int tabCount = Integer.parseInt(executeOneValue("select count(*) from sqlite_master where type='table' and name=?", new String[] {tableName}));
		close();
		return tabCount == 1;
	}
	
	public void set(String key, String value) 
	{		
		open();
		// The dictionary table and its unique key index are created on first use.
		if (!existsTable(DICTIONARY_TABLE_NAME)) {
			execute("CREATE TABLE "+DICTIONARY_TABLE_NAME+" (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);");
			createIndex(DICTIONARY_TABLE_NAME, "key", true);
		}
		// Counting first and then inserting or updating keeps one row per key.
		int itemCount = Integer.parseInt(executeOneValue("select count(*) from "+DICTIONARY_TABLE_NAME+" where key = ?", new String[] {key}));
		if (itemCount == 0) {
			execute("insert into "+DICTIONARY_TABLE_NAME+" (key, value) values (?, ?);", new String[] {key, value});			
		} else {
			execute("update "+DICTIONARY_TABLE_NAME+" set value = ? where key = ?", new String[] {value, key});
		}
		close();
	}
	
	public String get(String key) 
	{
		return get(key, "");
	}

	/**
	 * The default is returned when either the key or the table is missing, since both end on the
	 * error path of executeOneValue.
	 */
	public String get(String key, String defaultVal) 
	{
		return executeOneValue("select value from "+DICTIONARY_TABLE_NAME+" where key = ?", new String[] {key}, defaultVal);
	}

	/**
	 * Uses the handle directly with no counting. It must already be open and stay open until
	 * endTransaction or rollbackTransaction.
	 */
	public void beginTransaction() 
	{
		db.beginTransaction();
	}	
	
	public void endTransaction() 
	{
		// Marking success before ending commits the work; rollbackTransaction ends without
		// marking, which rolls it back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void rollbackTransaction() 
	{
		db.endTransaction();
	}	
	
}
