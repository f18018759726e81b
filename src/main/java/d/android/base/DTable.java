/*
 * Holds a table in memory as named, typed columns and an ordered list of row objects, and copies
 * it to and from an SQLite table through DSQLite. Values are stored column by column: each column
 * keeps a list whose entry k belongs to the row at position k of rows, while a row that is not in
 * the table keeps its own values until it is added. Reads and writes through a row convert each
 * value to its column's type with convertObject. Saving writes only rows flagged as changed,
 * inserting those without a database id and updating the rest, then deletes the ids collected from
 * removed rows.
 */
package d.android.base;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class DTable {

	// ENUM
	public enum DType {
		DOUBLE, INTEGER, LONG, STRING, BOOLEAN, DATE, UNDEFINED
	}

	// CONSTANS
	public static final String ID_COLUMN = "__id";

	// FIELDS (PUBLIC)
	public static final DType DOUBLE = DType.DOUBLE;
	public static final DType INTEGER = DType.INTEGER;
	public static final DType LONG = DType.LONG;
	public static final DType STRING = DType.STRING;
	public static final DType BOOLEAN = DType.BOOLEAN;
	public static final DType DATE = DType.DATE;

	public String tableName;

	// FIELDS (PRIVATE)
	private HashMap<String, DColumn> columns;
	/**
	 * Holds the same columns as the map, in the order used for positions and SQL. The value of
	 * column i for a row sits in columnsByIndex.get(i).values at that row's position in rows, so
	 * rows and every column's values must change together.
	 */
	private ArrayList<DColumn> columnsByIndex;
	private ArrayList<DRow> rows;
	/**
	 * Database ids of rows taken out with removeFromTable; saveToDb deletes them and then empties
	 * the list.
	 */
	private LinkedList<Integer> removedRows;

	// CONSTRUCTORS
	public DTable() {
		this("");
	}

	public DTable(String tablename) {
		this.tableName = tablename;
		columns = new HashMap<String, DColumn>();
		columnsByIndex = new ArrayList<DColumn>();
		rows = new ArrayList<DRow>();
		removedRows = new LinkedList<Integer>();
	}

	// PROPERTIES
	public ArrayList<DRow> getRows() {
		return rows;
	}

	// METHODS (PUBLIC)
	public void loadFromDb(String tableName, String condition, String[] params) {
		// set table name
		this.tableName = tableName;

		// check table in database
		if (!DSQLite.existsTable(tableName)) {
			// A missing table leaves the current rows and columns untouched.
			return;
		}

		// where clause only for a non-empty condition without its own WHERE
		String cond = "";
		// A condition that already contains WHERE, in any case, is appended as it is.
		if (condition != null && !condition.equals("")
				&& !condition.toUpperCase().contains("WHERE")) {
			// For example, "age > ?" with params {"30"} gives "select * from T where age > ?;".
			cond = " where " + condition;
		} else if (condition != null && !condition.equals("")) {
			cond = " " + condition;
		}

		// raw query
		Cursor cur = DSQLite.rawQuery("select * from " + tableName + cond + ";", params);

		// clear all current data
		this.removeAllRows();

		// append columns
		int colCount = cur.getColumnCount();
		// Column 0 of the result is read as the row id and is never made a table column. Each
		// other column not yet present is added as STRING, and existing columns keep their type.
		for (int i = 1; i < colCount; i++) {
			String colName = cur.getColumnName(i);
			if (!this.existsColumn(colName)) {
				this.addColumn(colName, DType.STRING);
			}
		}

		// fill rows
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			// Each record becomes a detached row whose values are set by position: cursor column i
			// goes to table column i - 1, whatever its name, and is converted to that column's
			// type.
			DTable.DRow row = this.newRow();
			row.rowId = cur.getInt(0);
			for (int i = 1; i < colCount; i++) {
				row.set(i - 1, cur.getString(i));
			}
			// addRow copies the values into the columns and leaves hasChanged true, so the next
			// save writes every loaded row back as an update.
			this.addRow(row);
			cur.moveToNext();
		}
		cur.close();
		DSQLite.close();
	}

	public void saveToDb() {
		this.saveToDb(this.tableName, true);
	}

	public void saveToDb(boolean transaction) {
		this.saveToDb(this.tableName, transaction);
	}

	public void saveToDb(String tableName) {
		this.saveToDb(tableName, true);
	}

	/**
	 * With transaction false, no transaction is begun or ended here.
	 */
	public void saveToDb(String tableName, boolean transaction) {
		DSQLite.open();

		this.tableName = tableName;

		// create table if not exists
		if (!DSQLite.existsTable(tableName)) {
			String columnsStr = "";
			for (DColumn col : this.columnsByIndex) {
				columnsStr += ", " + col.name + " " + getSQLiteDataType(col.dataType);
			}
			// For example, columns name STRING and age INTEGER give "CREATE TABLE T (__id INTEGER
			// PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER);". An existing table is not
			// altered, so columns added to this object later are not added to it.
			DSQLite.execute("CREATE TABLE " + tableName + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT" + columnsStr + ");");
		}
		// table created

		if (transaction) DSQLite.db.beginTransaction();
		// update or insert rows
		for (DRow row : this.rows) {
			// Rows unchanged since their last save are skipped; new, loaded and changed rows have
			// hasChanged set, so they are written.
			if (!row.hasChanged) continue;
			// A non-zero rowId means the row was loaded or already written, so every column is
			// overwritten by id.
			if (row.rowId != 0) { // update
				String updateStr = "";
				String separator = "";
				String[] args = new String[this.getColumnCount()];
				int idx = 0;
				for (DColumn col : this.columnsByIndex) {
					updateStr += separator + col.name + " = ?";
					separator = ", ";
					// Values are bound as strings: null stays null, a Boolean becomes "1" or "0",
					// and a Date becomes its milliseconds. The row's position is found again with
					// indexOf for every column.
					args[idx] = (String) DTable.convertObject(col.getValue(this.rows.indexOf(row)), DTable.DType.STRING);
					idx++;
				}
				
				// When execute fails, the row keeps hasChanged and is written again on the next
				// save.
				if (!DSQLite.execute("update " + tableName + " set "	+ updateStr + "where " + ID_COLUMN + " = " + Integer.toString(row.rowId) + ";", args)) continue;

			} // update
			else if (row.rowId == 0) { // insert
				String insertStr1 = "";
				String insertStr2 = "";
				String separator = "";
				String[] args = new String[this.getColumnCount()];
				int idx = 0;
				for (DColumn col : this.columnsByIndex) {
					insertStr1 += separator + col.name;
					insertStr2 += separator + "?";
					separator = ", ";
					// For example, columns name and age give "insert into T (name, age) values (?,
					// ?);".
					args[idx] = (String) DTable.convertObject(col.getValue(this.rows.indexOf(row)), DTable.DType.STRING);
					idx++;
				}
				
				if (!DSQLite.execute("insert into " + tableName + " (" + insertStr1 + ") values (" + insertStr2 + ");", args)) continue;
				// Storing the new id makes the next save update this row instead of inserting it
				// again.
				row.rowId = Integer.parseInt(DSQLite.executeOneValue("select last_insert_rowid();"));

			} // insert
			row.hasChanged = false;
		}

		// delete rows
		for (int delRowId : this.removedRows) {
			// Re-adding a removed row does not cancel its delete, because the row is inserted
			// again with a new id.
			DSQLite.execute("delete from " + tableName + " where " + ID_COLUMN + " = ?;", new String[] {Integer.toString(delRowId)});
		}

		if (transaction) DSQLite.endTransaction();
		DSQLite.close();
		// The list is emptied after the deletes, whatever their results.
		this.removedRows.clear();
	}

	public void dropFromDb() {
		this.dropFromDb(this.tableName);
	}

	public void dropFromDb(String tableName) {
		this.tableName = tableName;

		// check table name
		if (!DSQLite.existsTable(tableName))
			return;

		// drop table
		DSQLite.execute("drop table " + tableName + ";");
		// Resetting ids and flags makes the next saveToDb recreate the table and insert every row
		// as new.
		for (DRow row : this.rows) {
			row.rowId = 0;
			row.hasChanged = true;
		}
	}

	public void insertColumn(int index, String columnName, DType dataType) {
		insertColumn(index, columnName, dataType, null);
	}

	public void addColumn(String columnName, DType dataType, Object defaultObject) {
		this.insertColumn(this.columnsByIndex.size(), columnName, dataType, defaultObject);
	};

	public void addColumn(String columnName, DType dataType) {
		this.insertColumn(this.columnsByIndex.size(), columnName, dataType, null);
	};

	/**
	 * Every existing row gets defaultObject in the new column, stored unconverted, so it is
	 * converted only when read. A name already present replaces its map entry, while the list
	 * keeps both columns.
	 */
	public void insertColumn(int index, String columnName, DType dataType, Object defaultObject) {
		DColumn column = new DColumn(this, columnName, dataType, defaultObject);
		this.columns.put(columnName, column);
		this.columnsByIndex.add(index, column);
	}

	public int getColumnCount() {
		return this.columnsByIndex.size();
	}

	public DColumn getColumn(int index) {
		return this.columnsByIndex.get(index);
	}

	public DColumn getColumn(String columnName) {
		return this.columns.get(columnName);
	}

	public boolean existsColumn(String columnName) {
		return this.columns.containsKey(columnName);
	}

	public int getColumnIndex(String columnName) {
		// Looks the name up in the map and then searches the list. An unknown name throws
		// NullPointerException.
		return this.columns.get(columnName).getIndex();
	}

	public String getColumnName(int columnIndex) {
		return this.columnsByIndex.get(columnIndex).name;
	}

	public void delColumn(int index) {
		DColumn c = getColumn(index);
		this.columns.remove(c.name);
		this.columnsByIndex.remove(index);
	}

	/**
	 * Rows and pending deletes are dropped as well, so the table is empty and a later save deletes
	 * nothing.
	 */
	public void delAllColumns() {
		this.columns.clear();
		this.columnsByIndex.clear();
		this.rows.clear();
		this.removedRows.clear();
	}

	public void delColumn(String columnName) {
		// The index is read before the column leaves the list, because getIndex searches
		// columnsByIndex and would return -1 afterwards.
		this.columnsByIndex.remove(this.getColumn(columnName).getIndex());
		this.columns.remove(columnName);
	}

	public DRow newRow() {
		// The row starts detached and is not in rows until addRow or insertRow is called.
		return new DRow(this);
	}

	public void addRow(DRow row) {
		this.insertRow(this.rows.size(), row);
	}

	public void insertRow(int index, DRow row) {
		// A row that is already added is removed first, so index counts positions after that
		// removal.
		row.addToTable(index);
	}

	public void removeRow(DRow row) {
		row.removeFromTable();
	}

	public DRow removeRow(int rowIndex) {
		// The returned row is detached and keeps its values, so it can be added again.
		DRow result = this.getRow(rowIndex);
		result.removeFromTable();
		return result;
	}

	public int getRowCount() {
		return this.rows.size();
	}

	public DRow getRow(int index) {
		return this.rows.get(index);
	}

	public void removeAllRows() {
		// Rows are dropped without recording their ids in removedRows, so a save after this
		// deletes nothing. The row objects still count as added.
		this.rows.clear();
		for (DColumn col : this.columnsByIndex) {
			col.clearAllValues();
		}
	}

	// METHODS (STATIC)
	public static DType getValueType(Object o) {
		// null and any unlisted class give UNDEFINED; a subclass such as java.sql.Timestamp counts
		// as DATE.
		return (o instanceof String) ? DType.STRING
				: (o instanceof Integer) ? DType.INTEGER
						: (o instanceof Long) ? DType.LONG
								: (o instanceof Double) ? DType.DOUBLE
										: (o instanceof Date) ? DType.DATE
												: (o instanceof Boolean) ? DType.BOOLEAN
														: DType.UNDEFINED;
	}

	/**
	 * BOOLEAN, DATE and INTEGER map to INTEGER; DOUBLE, LONG, STRING and UNDEFINED map to TEXT.
	 */
	public static String getSQLiteDataType(DType type) {
		String result = "TEXT";
		switch (type) {
		case BOOLEAN:
			result = "INTEGER";
			break;
		case DATE:
			result = "INTEGER";
			break;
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
		case UNDEFINED:
			result = "TEXT";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns the input unchanged when the types match, and returns null and unlisted classes
	 * unchanged for any target. Dates convert to and from milliseconds since 1970. Narrowing
	 * truncates or keeps the low bits: Double 2.9 gives Integer 2, and Long 4294967297 gives
	 * Integer 1. A string that is not a number throws NumberFormatException, for example "2.5" to
	 * INTEGER.
	 */
	public static Object convertObject(Object o, DType resultType) {
		DType oType = getValueType(o);
		// if types equal
		if (oType == resultType)
			return o;

		// if types not equal
		switch (resultType) {
		case BOOLEAN:
			switch (oType) {
			case BOOLEAN:
				break;
			case DATE:
				// A Date and a Boolean do not convert into each other; the result is null.
				o = null;
				break;
			case DOUBLE:
				// A number counts as true only when it equals exactly 1, so 2 or 0.5 gives false.
				o = (((Double) o) == 1) ? new Boolean(true) : new Boolean(false);
				break;
			case INTEGER:
				o = (((Integer) o) == 1) ? new Boolean(true) : new Boolean(false);
				break;
			case LONG:
				o = (((Long) o) == 1) ? new Boolean(true) : new Boolean(false);
				break;
			case STRING:
				// Only "1" and "true" in any letter case give true; "yes" or "true " with a
				// trailing space give false.
				o = (((String) o).equals("1")) ? new Boolean(true)
						: (((String) o).toLowerCase().equals("true")) ? new Boolean(true) : new Boolean(false);
				break;
			default:
				break;
			}
			break;
		case DATE:
			switch (oType) {
			case BOOLEAN:
				o = null;
				break;
			case DATE:
				break;
			case DOUBLE:
				o = new Date(new Double((Double) o).longValue());
				break;
			case INTEGER:
				o = new Date(new Integer((Integer) o).longValue());
				break;
			case LONG:
				o = new Date(new Long((Long) o).longValue());
				break;
			case STRING:
				o = new Date(new Long(Long.parseLong((String) o)).longValue());
				break;
			default:
				break;
			}
			break;
		case DOUBLE:
			switch (oType) {
			case BOOLEAN:
				o = ((Boolean) o) ? new Double(1) : new Double(0);
				break;
			case DATE:
				o = new Double(((Date) o).getTime());
				break;
			case DOUBLE:
				break;
			case INTEGER:
				o = new Double((Integer) o);
				break;
			case LONG:
				o = new Double((Long) o);
				break;
			case STRING:
				o = new Double(Double.parseDouble((String) o));
				break;
			default:
				break;
			}
			break;
		case INTEGER:
			switch (oType) {
			case BOOLEAN:
				o = ((Boolean) o) ? new Integer(1) : new Integer(0);
				break;
			case DATE:
				// A millisecond time beyond the int range wraps, because the cast keeps the low 32
				// bits.
				o = new Integer((int) ((Date) o).getTime());
				break;
			case DOUBLE:
				o = new Integer(((Double) o).intValue());
				break;
			case INTEGER:
				break;
			case LONG:
				long tmpLong = ((Long) o).longValue();
				int tmpInt = (int) tmpLong; 
				o = new Integer(tmpInt);
				break;
			case STRING:
				o = new Integer(Integer.parseInt((String) o));
				break;
			default:
				break;
			}
			break;
		case LONG:
			switch (oType) {
			case BOOLEAN:
				o = ((Boolean) o) ? new Long(1) : new Long(0);
				break;
			case DATE:
				o = new Long(((Date) o).getTime());
				break;
			case DOUBLE:
				o = new Long(((Double) o).longValue());
				break;
			case INTEGER:
				o = new Long((Integer) o);
				break;
			case LONG:
				break;
			case STRING:
				o = new Long(Long.parseLong((String) o));
				break;
			default:
				break;
			}
			break;
		case STRING:
			switch (oType) {
			case BOOLEAN:
				o = ((Boolean) o) ? "1" : "0";
				break;
			case DATE:
				o = new Long(((Date) o).getTime()).toString();
				break;
			case DOUBLE:
				o = ((Double) o).toString();
				break;
			case INTEGER:
				o = ((Integer) o).toString();
				break;
			case LONG:
				o = ((Long) o).toString();
				break;
			case STRING:
				break;
			default:
				break;
			}
			break;
		case UNDEFINED:
			break;
		default:
			break;
		}
		return o;
	}

	// INNER CLASSES
	public class DColumn {
		public final DTable table;
		public final String name;
		public final DType dataType;
		/**
		 * Holds one entry per row, in the order of table.rows; a detached row's values are not
		 * stored here.
		 */
		public LinkedList<Object> values;

		private DColumn(DTable table, String name, DType dataType) {
			this(table, name, dataType, null);
		};

		private DColumn(DTable table, String name, DType dataType, Object defaultObject) {
			this.table = table;
			this.name = name;
			this.dataType = dataType;
			this.values = new LinkedList<Object>();
			// Each row already in the table gets the default value.
			for (int i = 0; i < this.table.getRowCount(); i++)
				this.values.add(defaultObject);
		}

		public int getIndex() {
			// Performs a linear search of the table's column list and returns -1 once the column
			// is deleted.
			return this.table.columnsByIndex.indexOf(this);
		}

		private Object getValue(int index) {
			return this.values.get(index);
		}

		private void addValue(Object object) {
			this.values.add(object);
		}

		private void insertValue(int index, Object object) {
			this.values.add(index, object);
		}

		private void setValue(int index, Object object) {
			this.values.set(index, object);
		}

		private void delValue(int index) {
			this.values.remove(index);
		}

		private void clearAllValues() {
			this.values.clear();
		}
	}

	public class DRow {
		// FIELDS
		private int rowId = 0;
		/**
		 * Set for new, loaded, added and edited rows; saveToDb clears it only after a successful
		 * write.
		 */
		private boolean hasChanged = false;
		public final DTable table;
		/**
		 * rowIndex is the row count when the row was made; the row's position is looked up in
		 * table.rows on each use.
		 */
		public final int rowIndex;
		/**
		 * True while the row is in table.rows and its values live in the columns; false while they
		 * live in tempValues.
		 */
		private boolean isAdded;
		/**
		 * Values of a detached row, by column position. They stay after the row is added but are
		 * not read again until removeFromTable overwrites them.
		 */
		private ArrayList<Object> tempValues;

		// CONSTRUCTORS
		private DRow(DTable table, int rowIndex) {
			this.table = table;
			this.rowIndex = rowIndex;

			// A rowIndex below the row count marks an existing row. The public constructor passes
			// the count, so a row made through it always starts detached.
			if (rowIndex < this.table.rows.size()) {
				// row already added
				this.isAdded = true;
			} else {
				// new row
				this.isAdded = false;
				this.hasChanged = true;

				// define temporary values
				int columnCount = this.table.getColumnCount();
				// Sized to the columns present now; a column added later gets null when the row is
				// added.
				this.tempValues = new ArrayList<Object>(columnCount);
				for (int i = 0; i < columnCount; i++) {
					this.tempValues.add(null);
				}
			}
		}

		public DRow(DTable table) {
			this(table, table.rows.size());
		}

		// METHODS
		public void removeFromTable() {
			if (!this.isAdded)
				return;
			// remember values
			int columnCount = this.table.getColumnCount();
			// Values are copied through get, so they are already converted to their columns'
			// types.
			ArrayList<Object> vals = new ArrayList<Object>(columnCount);
			for (int i = 0; i < columnCount; i++) {
				// Each value is removed at the row's position after it is copied; the row itself
				// leaves rows after the loop.
				vals.add(i, this.get(i));
				// and remove
				this.table.getColumn(i).delValue(this.table.rows.indexOf(this));
			}
			this.table.rows.remove(this);
			this.tempValues = vals;
			this.isAdded = false;

			// The database id is queued for deletion and reset to 0, so adding the row back
			// inserts a new record.
			if (this.rowId != 0) {
				this.table.removedRows.add(this.rowId);
			}
			this.rowId = 0;
		}

		public void addToTable(int rowIndex) {
			// remove from table if row already added to table
			if (this.isAdded) {
				// Moving an added row this way also queues its id for deletion.
				removeFromTable();
			}

			if (!this.isAdded) {
				// add rowIndex to table
				this.table.rows.add(rowIndex, this);

				// append columns with temporary values
				int columnCount = this.table.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					// get value or null if null
					Object o = null;
					// tempValues can be shorter than the column list, for example when a row made
					// with 2 columns is added to a table that now has 3. The exception is ignored,
					// and the third column gets null.
					try {
						o = this.tempValues.get(i);
					} catch (Exception e) {
					}

					// inserting...
					this.table.getColumn(i).insertValue(rowIndex, o);
				}

				// row added to table
				this.isAdded = true;
				// The row is always marked changed here, so the next save inserts it when rowId is
				// 0.
				this.hasChanged = true;
			}
		}

		public Object get(String columnName) {
			DColumn c = this.table.getColumn(columnName);
			return get(c.getIndex());
		}

		/**
		 * Each read finds the row's position with indexOf, which is linear in the row count.
		 * Stored values such as unconverted column defaults are converted to the column type here.
		 */
		public Object get(int index) {
			Object o;
			DColumn c = this.table.getColumn(index);
			if (this.isAdded) {
				o = c.getValue(this.table.rows.indexOf(this));
			} else {
				o = this.tempValues.get(c.getIndex());
			}
			return DTable.convertObject(o, c.dataType);
		}

		public void set(String columnName, Object value) {
			DColumn c = this.table.getColumn(columnName);
			set(c.getIndex(), value);
		}

		public void set(int index, Object value) {
			DColumn c = this.table.getColumn(index);
			// The value is converted before anything is stored. A STRING column set with 5 holds
			// "5", and a non-numeric string set into a numeric column throws NumberFormatException
			// and changes nothing.
			Object o = DTable.convertObject(value, c.dataType);
			if (this.isAdded) {
				this.table.getColumn(index).setValue(this.table.rows.indexOf(this), o);
			} else {
				this.tempValues.set(index, o);
			}
			this.hasChanged = true;
		}

		/**
		 * A null value throws NullPointerException when unboxed to double, and a column of another
		 * type throws ClassCastException.
		 */
		public double getDouble(String columnName) {
			return (Double) this.get(columnName);
		}

		public double getDouble(int index) {
			return (Double) this.get(index);
		}

		public void setDouble(String columnName, double value) {
			this.set(columnName, new Double(value));
		}

		public void setDouble(int index, double value) {
			this.set(index, new Double(value));
		}

		public Integer getInteger(String columnName) {
			return (Integer) this.get(columnName);
		}

		public Integer getInteger(int index) {
			return (Integer) this.get(index);
		}

		public void setInteger(String columnName, Integer value) {
			// new Integer(value) unboxes its argument, so a null value throws
			// NullPointerException; setString and setDate pass null through.
			this.set(columnName, new Integer(value));
		}

		public void setInteger(int index, Integer value) {
			this.set(index, new Integer(value));
		}

		public Long getLong(String columnName) {
			return (Long) this.get(columnName);
		}

		public Long getLong(int index) {
			return (Long) this.get(index);
		}

		public void setLong(String columnName, Long value) {
			this.set(columnName, new Long(value));
		}

		public void setLong(int index, Long value) {
			this.set(index, new Long(value));
		}

		public Boolean getBoolean(String columnName) {
			return (Boolean) this.get(columnName);
		}

		public Boolean getBoolean(int index) {
			return (Boolean) this.get(index);
		}

		public void setBoolean(String columnName, Boolean value) {
			this.set(columnName, new Boolean(value));
		}

		public void setBoolean(int index, Boolean value) {
			this.set(index, new Boolean(value));
		}

		public String getString(String columnName) {
			return (String) this.get(columnName);
		}

		public String getString(int index) {
			return (String) this.get(index);
		}

		public void setString(String columnName, String value) {
			this.set(columnName, value);
		}

		public void setString(int index, String value) {
			this.set(index, value);
		}

		public Date getDate(String columnName) {
			return (Date) this.get(columnName);
		}

		public Date getDate(int index) {
			return (Date) this.get(index);
		}

		public void setDate(String columnName, Date value) {
			this.set(columnName, value);
		}

		public void setDate(int index, Date value) {
			this.set(index, value);
		}
	}
}
