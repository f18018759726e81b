/*
 * Keeps an in-memory table of typed columns and rows and copies it to and from an SQLite table
 * through DSQLiteDB. Each DColumn holds one list of cell values, and a DRow finds its cells by its
 * current position in rows, so every column list must stay as long as rows and in the same order.
 * DRow.set and DRow.get convert each value to the column's DType through convertObject. Loading
 * goes through loadFromCursor, which rebuilds the rows. saveToDb then inserts changed rows whose
 * rowId is 0, updates changed rows that have a rowId, and deletes the ids gathered in removedRows.
 */
package d.android.base.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class DTable {

    /**
     * Database used by the overloads that take no DSQLiteDB argument; it stays null after the
     * constructors without one, so those overloads need setDB first.
     */
    private DSQLiteDB db = null;

    /**
     * Table name used in the SQL built by the create, load, save and drop methods; loadFromDb,
     * saveToDb and dropFromDb overwrite it with the name they are given.
     */
    public String tableName;

    public static enum DType {
        DOUBLE, INTEGER, LONG, STRING, BOOLEAN, DATE, UNDEFINED;
    }

    /**
     * Autoincrement key column that createTable and saveToDb put in front of the data columns; it
     * is never in columnsByIndex, and a row's key is kept in DRow.rowId instead.
     */
    public static final String ID_COLUMN = "__id";

    public static final DType DOUBLE = DType.DOUBLE;
    public static final DType INTEGER = DType.INTEGER;
    public static final DType LONG = DType.LONG;
    public static final DType STRING = DType.STRING;
    public static final DType BOOLEAN = DType.BOOLEAN;
    public static final DType DATE = DType.DATE;

    /**
     * columns and columnsByIndex hold the same DColumn objects, one by name and one by position,
     * and insertColumn and delColumn update both; a duplicate name replaces the map entry while
     * the list keeps both columns.
     */
    private HashMap<String, DColumn> columns;
	private ArrayList<DColumn> columnsByIndex;
	/**
	 * Attached rows, in the same order as each column's values list.
	 */
	private ArrayList<DRow> rows;

    /**
     * Database ids of rows removed since the last save; saveToDb deletes them and then clears the
     * list.
     */
    private LinkedList<Integer> removedRows;

	public DTable(DSQLiteDB db, String tablename) {
        this.db = db;
        this.tableName = tablename;
		columns = new HashMap<String, DColumn>();
        columnsByIndex = new ArrayList<DColumn>();
		rows = new ArrayList<DRow>();
        removedRows = new LinkedList<Integer>();
    }

    public DTable(DSQLiteDB db) {
        this (db, "");
    }

    public DTable() {
        this (null, "");
    }

    public DTable(String tablename) {
        this (null, tablename);
    }

    public DTable(DSQLiteDB db, String tablename, Cursor cur) {
        this (db, tablename);
        loadFromCursor(cur);
    }

    public DTable(String tablename, Cursor cur) {
        this (null, tablename, cur);
    }

    public void setDB(DSQLiteDB db) {
        this.db = db;
    }

    public DSQLiteDB getDB() {
        return this.db;
    }

	/**
	 * Returns the live list, so adding or removing rows in it directly leaves the column value
	 * lists out of step with rows.
	 */
	public ArrayList<DRow> getRows() {
		return this.rows;
	}

    /**
     * Replaces all rows with the cursor's rows; deletions already queued in removedRows are
     * dropped too, because removeAllRows() passes false.
     */
    public void loadFromCursor(Cursor cur) {

        removeAllRows();

        // column 0 of the cursor holds the row id, the others are data columns
        int colCount = cur.getColumnCount();
        for (int i = 1; i < colCount; i++) {
            String colName = cur.getColumnName(i);
            // Missing columns are added as STRING, while existing ones keep their type and row.set
            // converts each string, so a column declared INTEGER that receives "42" stores Integer
            // 42.
            if (!existsColumn(colName))
                addColumn(colName, STRING);
        }

        // With an empty cursor isAfterLast is already true, so no rows are added but the new
        // columns remain.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            DRow row = newRow();
            // rowId is set before addRow, which keeps it but marks the row changed, so a following
            // saveToDb writes an update for every loaded row.
            row.rowId = cur.getInt(0);
            for (int i = 1; i < colCount; i++) {
                // Cursor column i goes to table column i-1 by position, so the table's columns
                // must be in the same order as the cursor's data columns.
                row.set(i-1, cur.getString(i));
            }
            addRow(row);
            cur.moveToNext();
        }
        // The cursor is closed here, so callers must not use it afterwards.
        cur.close();
    }

    /**
     * Every createTable overload forwards to the four-argument one, which by default checks for an
     * existing table and adds the autoincrement id column.
     */
    public void createTable() {
        createTable(db, tableName, true, true);
    }

    public void createTable(String tableName) {
        createTable(db, tableName, true, true);
    }

    public void createTable(String tableName, boolean checkIfExists) {
        createTable(db, tableName, checkIfExists, true);
    }

    public void createTable(String tableName, boolean checkIfExists, boolean createAutoIDColumn) {
        createTable(db, tableName, checkIfExists, createAutoIDColumn);
    }

    public void createTable(DSQLiteDB db) {
        createTable(db, tableName, true, true);
    }

    public void createTable(DSQLiteDB db, String tableName) {
        createTable(db, tableName, true, true);
    }

    public void createTable(DSQLiteDB db, String tableName, boolean checkIfExists) {
        createTable(db, tableName, checkIfExists, true);
    }

    public void createTable(DSQLiteDB db, String tableName, boolean checkIfExists, boolean createAutoIDColumn) {

        boolean allowCreate;
        // With checkIfExists the statement is skipped when the table already exists, so an
        // existing table's columns are left as they are.
        if (checkIfExists)
            allowCreate = !db.existsTable(tableName);
        else
            allowCreate = true;

        if (allowCreate) {
            // Each column adds a leading ", name TYPE"; for columns name STRING and age INTEGER
            // this gives ", name TEXT, age INTEGER", which follows the id column definition
            // directly.
            String columnsStr = "";
            for (DColumn col : columnsByIndex) {
                columnsStr += ", " + col.name + " " + getSQLiteDataType(col.dataType);
            }
            if (createAutoIDColumn) {
                db.execute("CREATE TABLE " + tableName + " ("+DTable.ID_COLUMN+" INTEGER PRIMARY KEY AUTOINCREMENT" + columnsStr + ");");
            } else {
                // Without the id column the leading ", " is cut off; with no columns at all
                // columnsStr is empty and substring(2) throws StringIndexOutOfBoundsException.
                columnsStr = columnsStr.substring(2);
                db.execute("CREATE TABLE " + tableName + " (" + columnsStr + ");");
            }
        }
    }

    /**
     * The loadFromDb overloads forward to the five-argument one; those taking a condition pass
     * false for the existence check.
     */
    public void loadFromDb() {
        loadFromDb(this.db, this.tableName, true, "", null);
    }

    public void loadFromDb(boolean completelyReloadAllRows) {
        if (completelyReloadAllRows) removeAllRows(false);
        loadFromDb(this.db, this.tableName, true, "", null);
    }

    public void loadFromDb(String tableName) {
        loadFromDb(this.db, tableName, true, "", null);
    }

    public void loadFromDb(String tableName, boolean checkIfExists) {
        loadFromDb(this.db, tableName, checkIfExists, "", null);
    }

    public void loadFromDb(DSQLiteDB db, String tableName) {
        loadFromDb(db, tableName, true, "", null);
    }

    public void loadFromDb(DSQLiteDB db, String tableName, boolean checkIfExists) {
        loadFromDb(db, tableName, checkIfExists, "", null);
    }

    public void loadFromDb(String tableName, String condition, String[] params) {
        loadFromDb(this.db, tableName, false, condition, params);
    }

    public void loadFromDb(String tableName, boolean checkIfExists, String condition, String[] params) {
        loadFromDb(this.db, tableName, checkIfExists, condition, params);
    }

    public void loadFromDb(DSQLiteDB db, String tableName, String condition, String[] params) {
        loadFromDb(db, tableName, false, condition, params);
    }

    public void loadFromDb(DSQLiteDB db, String tableName, boolean checkIfExists, String condition, String[] params) {

        // The name changes even when the table is missing and nothing is loaded.
        this.tableName = tableName;

        boolean allowLoad;
        if (checkIfExists)
            allowLoad = db.existsTable(tableName);
        else
            allowLoad = true;

        if (allowLoad) {

            String cond = "";
            // A condition that already contains the word WHERE, in any case, gets no prefix and is
            // appended as it is. The params array is bound to the '?' marks in the condition.
            if (condition != null && !condition.equals("") && !condition.toUpperCase().contains("WHERE")) {
                // For example "age > ?" becomes " where age > ?".
                cond = " where " + condition;
            } else if (condition != null && !condition.equals("")) {
                // "WHERE age > ?" is kept as " WHERE age > ?", and a null or empty condition
                // leaves cond empty, so every row is selected.
                cond = " " + condition;
            }

            // With condition "age > ?" and params {"30"} this runs "select * from t where age >
            // ?;" with 30 bound to the mark.
            Cursor cur = db.rawQuery("select * from " + tableName + cond + ";", params);
            loadFromCursor(cur);
            // The database is closed after each load; the cursor was already closed by
            // loadFromCursor.
            db.close();
        }

    }

    /**
     * The saveToDb overloads without a createIfNotExists argument pass true for it.
     */
    public void saveToDb(DSQLiteDB db) {
        saveToDb(true, db, this.tableName, true);
    }

    public void saveToDb() {
        saveToDb(true, this.db, this.tableName, true);
    }

    public void saveToDb(DSQLiteDB db, boolean transaction) {
        saveToDb(true, db, this.tableName, transaction);
    }

    public void saveToDb(DSQLiteDB db, String tableName) {
        saveToDb(true, db, tableName, true);
    }

    public void saveToDb(String tableName) {
        saveToDb(true, this.db, tableName, true);
    }

    public void saveToDb(String tableName, boolean useTransaction) {
        saveToDb(true, this.db, tableName, useTransaction);
    }

    public void saveToDb(DSQLiteDB db, String tableName, boolean useTransaction) {
        saveToDb(true, db, tableName, useTransaction);
    }

    /**
     * createIfNotExists is not passed on; the called overload passes true, so the table is created
     * when missing whatever is given here. Only the four-argument overload with the flag first
     * acts on false.
     */
    public void saveToDb(boolean createIfNotExists, DSQLiteDB db) {
        saveToDb(db, this.tableName, true);
    }

    public void saveToDb(boolean createIfNotExists) {
        saveToDb(this.db, this.tableName, true);
    }

    public void saveToDb(boolean createIfNotExists, DSQLiteDB db, boolean transaction) {
        saveToDb(db, this.tableName, transaction);
    }

    public void saveToDb(boolean createIfNotExists, boolean transaction) {
        saveToDb(this.db, this.tableName, transaction);
    }

    public void saveToDb(boolean createIfNotExists, DSQLiteDB db, String tableName) {
        saveToDb(db, tableName, true);
    }

    public void saveToDb(boolean createIfNotExists, String tableName) {
        saveToDb(this.db, tableName, true);
    }

    public void saveToDb(boolean createIfNotExists, String tableName, boolean useTransaction) {
        saveToDb(this.db, tableName, useTransaction);
    }

	public void saveToDb(boolean createIfNotExists, DSQLiteDB db, String tableName, boolean useTransaction) {

        // The database is opened here and closed at the end of the save.
        db.open();

        this.tableName = tableName;

        // Unlike createTable, this always adds the id column, which the update and delete
        // statements below address rows by.
        if (createIfNotExists) {
            if (!db.existsTable(tableName)) {
                String columnsStr = "";
                for (DColumn col : columnsByIndex) {
                    columnsStr += ", " + col.name + " " + getSQLiteDataType(col.dataType);
                }
                db.execute("CREATE TABLE " + tableName + " (" + DTable.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT" + columnsStr + ");");
            }
        }

        // All inserts, updates and deletions below run between beginTransaction and endTransaction
        // when useTransaction is set.
        if (useTransaction)
            db.beginTransaction();

		for (DRow row : this.rows) {
			// Unchanged rows are skipped; rowId 0 means the row has no database record yet, so it
			// is inserted, otherwise it is updated by its id.
			if (row.hasChanged) {
				if (row.rowId != 0) {

                    String updateStr = "";
                    String separator = "";
                    // One argument per column, in the order of the ? marks built in the loop.
                    String[] args = new String[getColumnCount()];
                    int idx = 0;

					for (DColumn col : columnsByIndex) {
						updateStr = updateStr + separator + col.name + " = ?";
                        separator = ", ";
                        // Each cell is bound as a string, so Boolean true binds "1", a Date binds
                        // its millisecond time, and a null cell stays null because convertObject
                        // has no case for UNDEFINED.
                        args[idx] = (String)convertObject(col.getValue(row.getRowIndex()), STRING);
                        idx++;
					}

                    // The update leaves hasChanged set, so this row is updated again by each later
                    // save.
                    db.execute("update " + tableName +" set " + updateStr + "where "+DTable.ID_COLUMN+" = " + Integer.toString(row.rowId) + ";", args);

				} else if (row.rowId == 0) {

                    String insertStr1 = "";
                    String insertStr2 = "";
                    String separator = "";
                    String[] args = new String[getColumnCount()];
                    int idx = 0;

					for (DColumn col : columnsByIndex) {
						insertStr1 = insertStr1 + separator + col.name;
						insertStr2 = insertStr2 + separator + "?";
                        separator = ", ";
                        args[idx] = (String)convertObject(col.getValue(row.getRowIndex()), STRING);
                        idx++;
					}

                    // Only a successful insert takes the new id from last_insert_rowid and clears
                    // hasChanged; after a failed insert rowId stays 0 and the row is tried again
                    // on the next save.
                    if (db.execute("insert into " + tableName + " (" + insertStr1 + ") values (" + insertStr2 + ");", args)) {
                        // Integer.parseInt throws NumberFormatException for an id beyond the int
                        // range.
                        row.rowId = Integer.parseInt(db.executeOneValue("select last_insert_rowid();"));
                        row.hasChanged = false;
                    }
				}
			}
		}

		// Deletions run after the inserts and updates, each id bound as a parameter.
		for (int delRowId : this.removedRows) {
            db.execute("delete from " + tableName +" where "+DTable.ID_COLUMN+" = ?;", new String[] {Integer.toString(delRowId)});
        }

        if (useTransaction)
            db.endTransaction();

        db.close();

        // The queue is cleared only after every statement has run; if one throws, the pending ids
        // remain for the next save.
        this.removedRows.clear();
	}

    public void dropFromDb(DSQLiteDB db) {
        dropFromDb(db, this.tableName);
    }

    public void dropFromDb() {
        dropFromDb(this.db, this.tableName);
    }

    public void dropFromDb(String tableName) {
        dropFromDb(this.db, tableName);
    }

    public void dropFromDb(DSQLiteDB db, String tableName) {

        this.tableName = tableName;

        // When the table is dropped, every row gets rowId 0 and is marked changed, so the next
        // saveToDb recreates the table and inserts all rows again; removedRows is kept as it is.
        if (db.existsTable(tableName)) {
            db.execute("drop table " + tableName + ";");
            for (DRow row : rows) {
                row.rowId = 0;
                row.hasChanged = true;
            }
        }

    }

    public void insertColumn(int index, String columnName, DType dataType) {
        insertColumn(index, columnName, dataType, null);
    }

    public void addColumn(String columnName, DType dataType, Object defaultObject) {
        insertColumn(columnsByIndex.size(), columnName, dataType, defaultObject);
    }

    public void addColumn(String columnName, DType dataType) {
        insertColumn(columnsByIndex.size(), columnName, dataType, null);
    }

    /**
     * The DColumn constructor adds one default per existing row, keeping the column as long as
     * rows; the default is stored unconverted and converted only when read through DRow.get, and
     * detached rows' tempValues do not grow.
     */
    public void insertColumn(int index, String columnName, DType dataType, Object defaultObject) {
        DColumn column = new DColumn(this, columnName, dataType, defaultObject);
        columns.put(columnName, column);
        columnsByIndex.add(index, column);
    }

	public int getColumnCount() {
		return columnsByIndex.size();
	}

	public DColumn getColumn(int index) {
		return columnsByIndex.get(index);
	}

	public DColumn getColumn(String columnName) {
		return columns.get(columnName);
	}

    public boolean existsColumn(String columnName) {
        return columns.containsKey(columnName);
    }

    /**
     * An unknown name makes columns.get return null, so this throws NullPointerException.
     */
    public int getColumnIndex(String columnName) {
        return columns.get(columnName).getIndex();
    }

    public String getColumnName(int columnIndex) {
        return columnsByIndex.get(columnIndex).name;
    }

	/**
	 * The cells go away with the removed DColumn, and every later column moves down one position.
	 */
	public void delColumn(int index) {
		DColumn c = this.getColumn(index);
		columns.remove(c.name);
		columnsByIndex.remove(index);
	}

    /**
     * Rows and queued deletions are dropped too, since rows with no columns have no cells.
     */
    public void delAllColumns() {
        columns.clear();
        columnsByIndex.clear();
        rows.clear();
        removedRows.clear();
    }

	/**
	 * getIndex is read while the column is still in columnsByIndex; once it is removed indexOf
	 * would return -1.
	 */
	public void delColumn(String columnName) {
		columnsByIndex.remove(getColumn(columnName).getIndex());
		columns.remove(columnName);
	}

	/**
	 * Returns the live list of stored values, unconverted.
	 */
	public LinkedList<Object> getColumnValues(int columnIndex) {
		return getColumn(columnIndex).values;
	}

	public LinkedList<Object> getColumnValues(String columnName) {
		return getColumn(columnName).values;
	}

    /**
     * Cells are the stored values, not converted by DRow.get, and a null cell makes toString throw
     * NullPointerException.
     */
    public LinkedList<String> getColumnStrValues(int columnIndex) {
        LinkedList<Object> list = getColumn(columnIndex).values;
        LinkedList<String> result = new LinkedList<String>();
        for (Object obj : list) result.add(obj.toString());
        return result;
    }

    public LinkedList<String> getColumnStrValues(String columnName) {
        LinkedList<Object> list = getColumn(columnName).values;
        LinkedList<String> result = new LinkedList<String>();
        for (Object obj : list) result.add(obj.toString());
        return result;
    }

    /**
     * The new row is detached, has a null for every current column and is marked changed; it joins
     * the table only through addRow or insertRow.
     */
    public DRow newRow() {
        return new DRow(this);
    }

    public void addRow(DRow row) {
        insertRow(rows.size(), row);
    }

    /**
     * An already attached row is removed first, which queues its id for deletion and resets rowId,
     * so the next save inserts it as a new record.
     */
    public void insertRow(int index, DRow row) {
        row.addToTable(index);
    }

    /**
     * Removal queues the row's database id in removedRows, so the next saveToDb deletes that
     * record.
     */
    public void removeRow(DRow row) {
        row.removeFromTable();
    }

    public DRow removeRow(int rowIndex) {
        DRow result = getRow(rowIndex);
        result.removeFromTable();
        return result;
    }

	public int getRowCount() {
		return rows.size();
	}

	public DRow getRow(int index) {
		return rows.get(index);
	}

    public void removeAllRows() {
        removeAllRows(false);
    }

    /**
     * true queues the ids of all stored rows for deletion on the next save, and false also
     * discards deletions queued earlier; in both cases every column is emptied along with rows so
     * they stay aligned.
     */
    public void removeAllRows(boolean allowPersistRemovedRowsToDB) {
        if (allowPersistRemovedRowsToDB) {
            for (DRow row : rows) {
                if (row.rowId != 0) {
                    this.removedRows.add(row.rowId);
                }
            }
        } else {
            removedRows.clear();
        }

        rows.clear();

        for (DColumn col : columnsByIndex) {
            col.clearAllValues();
        }

    }

	/**
	 * One column with a name, a declared type and one value per attached row in row order; its
	 * value mutators are private and are used by DTable and DRow to keep every values list in step
	 * with rows.
	 */
	public class DColumn {
		public final DTable table;
		public final String name;
		public final DType dataType;

		/**
		 * Public and mutable, so adding or removing entries directly misaligns the column with
		 * rows.
		 */
		public LinkedList<Object> values;

		private DColumn(DTable table, String name, DType dataType) {
            this(table, name, dataType, null);
        }

        private DColumn(DTable table, String name, DType dataType, Object defaultObject) {
			this.table = table;
			this.name = name;
			this.dataType = dataType;
			this.values = new LinkedList<Object>();
            // existing rows get the default value in the new column
            for (int i = 0; i < table.getRowCount(); i++)
                values.add(defaultObject);
		}

		/**
		 * Linear search by identity over the table's column list; it returns -1 once the column
		 * has been removed.
		 */
		public int getIndex() {
			return table.columnsByIndex.indexOf(this);
		}

		private Object getValue(int index) {
			return values.get(index);
		}

		private void addValue(Object object) {
			values.add(object);
		}

		private void insertValue(int index, Object object) {
			values.add(index, object);
		}

		private void setValue(int index, Object object) {
			values.set(index, object);
		}

		private void delValue(int index) {
			values.remove(index);
		}

        private void clearAllValues() {
            values.clear();
        }

	}


	/**
	 * While a row is attached (isAdded), its values live in the columns at getRowIndex(), the row's
	 * current position in rows. While it is detached, they live in tempValues.
	 */
	public class DRow {
        /**
         * 0 means the row has no database record; saveToDb sets it after an insert and
         * removeFromTable resets it.
         */
        private int rowId = 0;
        /**
         * Set by set, addToTable, the detached constructor path and dropFromDb; saveToDb clears it
         * only after an insert.
         */
        private boolean hasChanged = false;
        /**
         * Selects whether the row's cells are read from the column lists or from tempValues.
         */
        private boolean isAdded;
		public final DTable table;
		/**
		 * Linear indexOf by identity, so each get or set on an attached row scans rows; it returns
		 * -1 for a detached row.
		 */
		public int getRowIndex() {
			return table.rows.indexOf(this);
		}

		private ArrayList<Object> tempValues;

		public DRow(DTable table) {
			// Passing rows.size() makes rowIndex < size false, so a row built this way always
			// starts detached.
			this(table, table.rows.size());
		}

		private DRow(DTable table, int rowIndex) {
			this.table = table;
            if (rowIndex < table.rows.size()) {
				this.isAdded = true;
			} else {
				this.isAdded = false;
                this.hasChanged = true;
                int columnCount = table.getColumnCount();
                this.tempValues = new ArrayList<Object>(columnCount);
                for (int i = 0; i < columnCount; i++) {
                    this.tempValues.add(null);
                }
			}
		}

		public void removeFromTable() {
			removeFromTable(true);
		}

		/**
		 * Values are copied out through get, already converted to each column's type, and removed
		 * from each column at the row's current index; the row leaves rows only after the loop
		 * because getRowIndex depends on it. The id is queued only when allowed and nonzero, then
		 * reset to 0.
		 */
		public void removeFromTable(boolean allowPersistRemovedRowsToDB) {
			if (this.isAdded) {
				int columnCount = table.getColumnCount();
				ArrayList<Object> vals = new ArrayList<Object>(columnCount);
				for (int i = 0; i < columnCount; i++) {
					vals.add(i, get(i));
					table.getColumn(i).delValue(this.getRowIndex());
				}
				this.tempValues = vals;
				table.rows.remove(this);

                if  (allowPersistRemovedRowsToDB && this.rowId != 0) {
                    table.removedRows.add(this.rowId);
                }

				this.isAdded = false;
                this.rowId = 0;
			}
		}

		public void addToTable(int rowIndex) {
			// Removal shifts the later rows first, and rowIndex is then applied to the shortened
			// list.
			if (this.isAdded) removeFromTable();
			if (!this.isAdded) {
                table.rows.add(rowIndex, this);
                int columnCount = table.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    Object o = null;
                    // A null or too short tempValues, as when columns were added after the row was
                    // detached, yields a null cell instead of an exception.
                    try { o = tempValues.get(i); } catch (Exception ex) {}
                    table.getColumn(i).insertValue(rowIndex, o);
                }
				this.isAdded = true;
                // Marked changed so saveToDb writes it: an update when rowId is set, otherwise an
                // insert.
                this.hasChanged = true;
			}
        }

		public Object get(String columnName) {
			DColumn c = this.table.getColumn(columnName);
			return get(c.getIndex());
		}

		/**
		 * Reads from the column list or from tempValues according to isAdded and converts to the
		 * column type, so an INTEGER column whose default was given as "7" returns Integer 7.
		 */
		public Object get(int index) {
			DColumn c = this.table.getColumn(index);
			Object o;
			if (this.isAdded) {
				o = c.getValue(this.getRowIndex());
			} else {
				o = this.tempValues.get(c.getIndex());
			}
			return convertObject(o, c.dataType);
		}

		public void set(String columnName, Object value) {
			DColumn c = this.table.getColumn(columnName);
			set(c.getIndex(), value);
		}

		/**
		 * The value is converted before it is stored, so stored cells already have the column
		 * type; "abc" into an INTEGER column throws NumberFormatException here.
		 */
		public void set(int index, Object value) {
			DColumn c = this.table.getColumn(index);
			Object o = convertObject(value, c.dataType);
			if (this.isAdded) {
				this.table.getColumn(index).setValue(this.getRowIndex(), o);
			} else {
				this.tempValues.set(index, o);
			}
            this.hasChanged = true;
		}


		/**
		 * Unboxing to double throws NullPointerException on a null cell, while the boxed getters
		 * below return null.
		 */
		public double getDouble(String columnName) {
			return (Double)get(columnName);
		}

		public double getDouble(int index) {
			return (Double)get(index);
		}

		public void setDouble(String columnName, double value) {
			set(columnName, new Double(value));
		}

		public void setDouble(int index, double value) {
			set(index, new Double(value));
		}

		public Integer getInteger(String columnName) {
			return (Integer)get(columnName);
		}

		public Integer getInteger(int index) {
			return (Integer)get(index);
		}

		/**
		 * new Integer(value) unboxes its argument, so null throws NullPointerException instead of
		 * storing null; setLong and setBoolean behave the same.
		 */
		public void setInteger(String columnName, Integer value) {
			set(columnName, new Integer(value));
		}

		public void setInteger(int index, Integer value) {
			set(index, new Integer(value));
		}

		public Long getLong(String columnName) {
			return (Long)get(columnName);
		}

		public Long getLong(int index) {
			return (Long)get(index);
		}

		public void setLong(String columnName, Long value) {
			set(columnName, new Long(value));
		}

		public void setLong(int index, Long value) {
			set(index, new Long(value));
		}

        public Boolean getBoolean(String columnName) {
            return (Boolean)get(columnName);
        }

        public Boolean getBoolean(int index) {
            return (Boolean)get(index);
        }

        public void setBoolean(String columnName, Boolean value) {
            set(columnName, new Boolean(value));
        }

        public void setBoolean(int index, Boolean value) {
            set(index, new Boolean(value));
        }

		public String getString(String columnName) {
			return (String)get(columnName);
		}

		public String getString(int index) {
			return (String)get(index);
		}

		public void setString(String columnName, String value) {
			set(columnName, value);
		}

		public void setString(int index, String value) {
			set(index, value);
		}

        public Date getDate(String columnName) {
            return (Date)get(columnName);
        }

        public Date getDate(int index) {
            return (Date)get(index);
        }

        public void setDate(String columnName, Date value) {
            set(columnName, value);
        }

        public void setDate(int index, Date value) {
            set(index, value);
        }       

	}


	/**
	 * null and any other class give UNDEFINED, which convertObject leaves unchanged.
	 */
	public static DType getValueType(Object o) {

		DType result;

		if (o instanceof String)
			result = DType.STRING;
		else if (o instanceof Integer)
			result = DType.INTEGER;
		else if (o instanceof Long)
			result = DType.LONG;
		else if (o instanceof Double)
			result = DType.DOUBLE;
		else if (o instanceof Date)
			result = DType.DATE;
        else if (o instanceof Boolean)
            result = DType.BOOLEAN;
        else
			result = DType.UNDEFINED;

		return result;
	}

    /**
     * DOUBLE and LONG map to TEXT, and INTEGER, BOOLEAN and DATE to INTEGER; saveToDb binds every
     * value as a string and loadFromCursor reads every value back as a string.
     */
    public static String getSQLiteDataType(DType type) {

        String result;

        switch (type) {

            case DOUBLE:
                result = "TEXT";
                break;

            case INTEGER:
                result = "INTEGER";
                break;

            case LONG:
                result = "TEXT";
                break;

            case STRING:
                result = "TEXT";
                break;

            case BOOLEAN:
                result = "INTEGER";
                break;

            case DATE:
                result = "INTEGER";
                break;

            case UNDEFINED:
                result = "TEXT";
                break;

            default:
                result = "TEXT";
                break;

        }

        return result;
    }

	/**
	 * Values already of the target type pass through, and pairs with no case, including null as
	 * UNDEFINED, return the input unchanged.
	 */
	public static Object convertObject(Object o, DType resultType) {

		DType oType = getValueType(o);
		
		if (oType != resultType) {

			switch (resultType) {

				case DOUBLE:
					switch (oType) {
						case INTEGER:
							o = new Double((Integer)o);
							break;
						case LONG:
							o = new Double((Long)o);
							break;
						case STRING:
							o = new Double(Double.parseDouble((String)o));
							break;
						case BOOLEAN:
                            // true becomes 1.0 and false becomes 0.0.
                            if ((Boolean)o) o = new Double(1d); else o =  new Double(0d);
                            break;
						case DATE:
							o = new Double(((Date)o).getTime());
							break;
					}
					break;

				case INTEGER:
					switch (oType) {
						case DOUBLE:
							o = new Integer(((Double)o).intValue());
							break;
						case LONG:
							// The narrowing cast keeps the low 32 bits, so 4294967297L becomes 1.
							long l  = (Long)o;
							o = (int)l;
							break;
						case STRING:
							o = new Integer(Integer.parseInt((String)o));
							break;
						case BOOLEAN:
                            if ((Boolean)o) o = new Integer(1); else o =  new Integer(0);
                            break;
						case DATE:
							// The millisecond time is narrowed to int the same way, so most
							// current dates lose their high bits.
							o = new Integer((int)((Date)o).getTime());
							break;
					}
					break;

				case LONG:
					switch (oType) {
						case DOUBLE:
							o = new Long(((Double)o).longValue());
							break;
						case INTEGER:
							o = new Long(((Integer)o).intValue());
							break;
						case STRING:
							o = new Long(Long.parseLong((String)o));
							break;
						case BOOLEAN:
                            if ((Boolean)o) o = new Long(1); else o =  new Long(0);
                            break;
						case DATE:
							o = new Long(((Date)o).getTime());
							break;
					}
					break;

				case STRING:
					switch (oType) {
						case DOUBLE:
							o = ((Double)o).toString();
							break;
						case INTEGER:
							o = ((Integer)o).toString();
							break;
						case LONG:
							o = ((Long)o).toString();
							break;
                        case BOOLEAN:
                            // Booleans become "1" or "0", which the BOOLEAN case below reads back
                            // as true or false.
                            if ((Boolean)o) o = "1"; else o = "0";
							break;
						case DATE:
							o = new Long(((Date)o).getTime()).toString();
							break;
					}
					break;

                case BOOLEAN:
                    switch (oType) {
                        case DOUBLE:
                            // Only exactly 1 gives true, so 2.0 becomes false.
                            if (((Double)o) == 1d) o = new Boolean(true); else o = new Boolean(false);
                            break;
                        case INTEGER:
                            if (((Integer)o) == 1) o = new Boolean(true); else o = new Boolean(false);
                            break;
                        case LONG:
                            if (((Long)o) == 1L) o = new Boolean(true); else o = new Boolean(false);
                            break;
                        case STRING:
                            // "1" and "true" in any letter case give true; every other string,
                            // including "yes", gives false.
                            if (((String)o).equals("1")) o = new Boolean(true);
                            else if (((String)o).toLowerCase().equals("true")) o = new Boolean(true);
                            else o = new Boolean(false);
                            break;
                        case DATE:
                            // A Date has no boolean form and becomes null, as a Boolean does for
                            // DATE below.
                            o = null;
                            break;
                    }
                    break;

                case DATE:
					switch (oType) {
						case DOUBLE:
							o = new Date(new Double((Double)o).longValue());
							break;
						case INTEGER:
							o = new Date(new Integer((Integer)o).longValue());
							break;
						case LONG:
							o = new Date(new Long((Long)o).longValue());
							break;
						case STRING:
							// The string is parsed as a millisecond time, the form the STRING case
							// writes, so "0" is the start of the epoch.
							o = new Date(new Long(Long.parseLong((String)o)).longValue());
							break;
                        case BOOLEAN:
                            o = null;
							break;
					}
					break;

			}
			
		}

		return o;
	}
}
