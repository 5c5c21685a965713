/*
 * Wraps one static SQLiteDatabase shared by every instance and builds SQL text from maps to create
 * tables and to insert, update, delete and query rows. openDatabase or createDatabase must run
 * first: they set the static handle, switching files when the name changes and deleting and
 * recreating the file when its stored version differs from the requested one. The insert methods
 * look up a table's columns once and keep them in the per-instance tabToFiles cache;
 * createDatabase replaces the singleton, so the next getEMDBHelper call starts with an empty
 * cache. closeDB clears the handle and then calls DBCipherManager.resetDBCipher. The boolean
 * methods report statement failures as false rather than throwing.
 */
package com.zalmevel.platform.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import weaver.fw.com.sqlcipher.DBCipherManager;

public class EM_DBHelper {
	/**
	 * Static, so switching files in openDatabase changes the database seen by every caller.
	 */
	private static SQLiteDatabase sqlDatabase;
	private static EM_DBHelper eM_DBHelper = null;
	private Context context;

	public static EM_DBHelper getEMDBHelper() {
		if (eM_DBHelper == null) {
			eM_DBHelper = new EM_DBHelper();
		}
		return eM_DBHelper;
	}

	public SQLiteDatabase getSQLDatabase() {
		if (sqlDatabase == null) {
			openOrCreateDB();
		}
		return sqlDatabase;
	}

	/**
	 * Exact, case-sensitive match against the names from Context.databaseList; a null or empty
	 * list gives false.
	 */
	public boolean exist(Context mContext, String databasename) {
		String[] databaseList = mContext.databaseList();
		boolean isExist = false;
		if (databaseList != null && databaseList.length > 0) {
			for (int i = 0; i < databaseList.length; i++) {
				if (databasename.equals(databaseList[i])) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * info:打开数据库，版本不一致时删除并重建
	 * @param mContext
	 * @param dbname
	 * @param dbversion
	 */
	public void openDatabase(Context mContext, String dbname, int dbversion) {

		// An open handle is kept only if its path ends with dbname; otherwise it is closed, which
		// also resets DBCipher, and dbname is opened in its place.
		if (sqlDatabase == null) {
			sqlDatabase = mContext.openOrCreateDatabase(dbname, 0, null);
		} else if (!sqlDatabase.getPath().endsWith(dbname)) {
			try {
				// yieldIfContendedSafely hands the lock to waiting threads during a transaction
				// and returns true when it did, so the loop repeats until no thread is waiting
				// before the handle is closed.
				while (sqlDatabase.yieldIfContendedSafely())
					sqlDatabase.yieldIfContendedSafely();
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDB();
			sqlDatabase = mContext.openOrCreateDatabase(dbname, 0, null);
		}
		// Any version difference, up or down, discards the file: stored 2 and requested 3 means
		// the file is deleted and recreated empty with version 3. A newly created file reports
		// version 0, so the first open with a non-zero version also takes this path, and no tables
		// are recreated here.
		if (sqlDatabase.getVersion() != dbversion) {

			try {
				while (sqlDatabase.yieldIfContendedSafely())
					sqlDatabase.yieldIfContendedSafely();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqlDatabase.close();
			sqlDatabase = null;
			mContext.deleteDatabase(dbname);
			createDatabase(mContext, dbname, dbversion);
		}
		// Write-ahead logging is set here as well because the path that reuses or reopens the file
		// does not go through createDatabase.
		if (Build.VERSION.SDK_INT >= 11) {
			sqlDatabase.enableWriteAheadLogging();
		}
		if (eM_DBHelper == null) {
			eM_DBHelper = new EM_DBHelper();
		}

	}

	/**
	 * info:创建数据库 context:上下文 name ，数据库名 version ,数据库版本
	 */

	public void createDatabase(Context context, String name, int version) {
		// A null context returns before the handle or the singleton is touched.
		if(context==null)return;
		sqlDatabase = context.openOrCreateDatabase(name, 0, null);
		if (Build.VERSION.SDK_INT >= 11) {
			sqlDatabase.enableWriteAheadLogging();
		}
		sqlDatabase.setVersion(version);
		// Replaces the singleton, which discards the column cache held by the previous instance.
		eM_DBHelper = new EM_DBHelper();
	}

	/**
	 * info:关闭sqlite
	 */
	public void closeDB() {
		try {
			if (sqlDatabase != null && sqlDatabase.isOpen()) {
				sqlDatabase.close();
				sqlDatabase = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clears the handle even when close threw, so the next open starts from scratch.
			sqlDatabase = null;
		}
		// Runs whether or not a handle was open.
		DBCipherManager.resetDBCipher();
	}

	/**
	 * @param tableName  表名
	 * @param primaryKey 主键
	 * @param paramter  用来创建表的字段集合
	 * @return
	 */
	public boolean creadTable(String tableName, String primaryKey,
			Map<String, String> paramter) {
		// Each entry becomes "name type", and the entry whose key equals primaryKey ignoring case
		// gets " primary key": {id: integer, name: text} with "ID" gives "create table t(id
		// integer primary key, name text)", in the map's iteration order. There is no "if not
		// exists", so an existing table makes execSQL throw and the method return false.
		StringBuffer sbSqls = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		Set<Entry<String, String>> es = paramter.entrySet();
		Iterator<Entry<String, String>> it = es.iterator();
		Entry<String, String> e = null;

		while (it.hasNext()) {
			e = it.next();
			sb1.append(e.getKey()).append(" ").append(e.getValue());
			if (primaryKey.equalsIgnoreCase(e.getKey())) {
				sb1.append(" primary key");
			}
			sb1.append(", ");
		}

		String  sb12=sb1.toString();
		sb12 =sb12.substring(0, sb12.length() - 2);

		sbSqls.append("create table ").append(tableName).append("(").append(sb12)
				.append(")");

		try {
			sqlDatabase.execSQL(sbSqls.toString());
			return true;
		} catch (Exception e2) {
			return false;
		}
	}

	/**
	 * Same shape as creadTable but puts an autoincrement integer key named recoderId first and
	 * uses "if not exists", so an existing table is left as it is.
	 */
	public boolean creadTableAutoincrementKey(String tableName,Map<String, String> paramter) {
		StringBuffer sbSqls = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		sb1.append(" recoderId ");// 主键名称
		sb1.append(" INTEGER primary key autoincrement,");// 主键自增
		Set<Entry<String, String>> es = paramter.entrySet();
		Iterator<Entry<String, String>> it = es.iterator();
		Entry<String, String> e = null;

		while (it.hasNext()) {
			e = it.next();
			sb1.append(e.getKey()).append(" ").append(e.getValue()).append(", ");
		}


		String  sb11=sb1.toString();
		sb11 =sb11.substring(0, sb11.length() - 2);
		sbSqls.append("create table if not  exists ").append(tableName).append("(").append(sb11)
				.append(")");

		try {
			sqlDatabase.execSQL(sbSqls.toString());
			return true;
		} catch (Exception e2) {
			return false;
		}
	}

	/**
	 * @param tableName  表名
	 * @param paramter  用来创建表的字段集合
	 * @return
	 */
	public boolean creadTableAutoincrementKeyIfNotExist(String tableName,Map<String, String> paramter) {
		StringBuffer sbSqls = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		// The key column here is recodeId, not recoderId as in creadTableAutoincrementKey, so code
		// that reads the key must match the method that created the table.
		sb1.append(" recodeId ");// 主键名称
		sb1.append(" INTEGER primary key autoincrement,");// 主键自增
		Set<Entry<String, String>> es = paramter.entrySet();
		Iterator<Entry<String, String>> it = es.iterator();
		Entry<String, String> e = null;

		while (it.hasNext()) {
			e = it.next();
			sb1.append(e.getKey()).append(" ").append(e.getValue()).append(", ");
		}
		String  sb11=sb1.toString();
		sb11 =sb11.substring(0, sb11.length() - 2);
		sbSqls.append("create table if not exists ").append(tableName).append("(").append(sb11)
				.append(")");

		try {
			sqlDatabase.execSQL(sbSqls.toString());
			return true;
		} catch (Exception e2) {
			return false;
		}
	}

	/**
	 * @param tableName  表名
	 * @param columns  索引字段
	 * @return
	 */
	public boolean createIndex(String tableName, String... columns) {

		// The index name is the table name plus "indexs", e.g. table msg with columns a and b
		// gives "create index msgindexs on msg(a,b)"; every call for a table uses that one name.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("create index ");
		// 索引名称
		sbSql.append(tableName + "indexs");
		sbSql.append(" on ");
		sbSql.append(tableName);
		// 索引字段
		sbSql.append("(");
		for (int i = 0; i < columns.length; i++) {
			sbSql.append(columns[i]);
			if (i < columns.length - 1) {
				sbSql.append(",");
			}
		}
		sbSql.append(")");

		// 如果存在索引则删除
		for (int i = 0; i < columns.length; i++) {
			// Dropping the index by name before creating it avoids an "already exists" error on a
			// repeat call; with no columns the loop body never runs, nothing is executed and true
			// is returned.
			try {
				String dropsql = "DROP INDEX IF EXISTS " + tableName + "indexs";
				sqlDatabase.execSQL(dropsql);
				sqlDatabase.execSQL(sbSql.toString());
			} catch (Exception e) {
				return false;
			}
		}

		return true;

	}

	/**
	 * @param tableName  表名
	 * @param paramter  要插入的字段值集合
	 * @return
	 */
	public boolean insert(String tableName, Map<String, String> paramter) {

		openOrCreateDB();

		// The first insert for a table reads its column names from a query cursor and caches them,
		// so columns added later are not seen until a new instance starts with an empty cache.
		String fieldes[] = tabToFiles.get(tableName);//字段集合
		if (fieldes == null) {
			Cursor cursor = sqlDatabase.query(tableName, null, null, null,
					null, null, null);
			fieldes = cursor.getColumnNames();
			cursor.close();

			tabToFiles.put(tableName, fieldes);
		}
		StringBuffer sbSqls = new StringBuffer();//sql语句
		StringBuffer sb1 = new StringBuffer();//字段
		StringBuffer sb2 = new StringBuffer();//字段值

		List<String> argsList = new ArrayList<String>();

		// Only map keys that are table columns and have non-null values are written, in column
		// order; other keys are dropped, and skipped columns take their defaults.
		for (int i = 00; i < fieldes.length; i++) {
			if(paramter.get(fieldes[i])==null){
				continue;
			}
			sb1.append(fieldes[i] + ", ");
			sb2.append("?, ");
			argsList.add(paramter.get(fieldes[i]));
		}

		String sb11 =sb1.toString();
		// When no key matched a column, returns false instead of running an empty column list.
		if (sb11.length() == 0) {
			return false;
		}
		sb11 =sb11.substring(0, sb11.length() - 2);
		String sb22= sb2.toString();
		sb22 =sb22.substring(0, sb22.length() - 2);

		sbSqls.append("insert into ").append(tableName).append("(").append(sb11)
				.append(")").append(" values ").append(" (").append(sb22)
				.append(")");
		try {
			// Values are bound as parameters, so quotes inside them need no escaping.
			sqlDatabase.execSQL(sbSqls.toString(), argsList.toArray());
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Per-instance map from table name to column names, filled and read by insert and
	 * insertObject.
	 */
	private Map<String, String[]> tabToFiles = new HashMap<String, String[]>();

	/**
	 * @param tableName  表名
	 * @param paramter  要插入的字段值集合
	 * @return
	 */
	public boolean insertObject(String tableName, Map<String, Object> paramter) {

		openOrCreateDB();

		String fieldes[] = tabToFiles.get(tableName);//字段集合
		if (fieldes == null) {
			Cursor cursor = sqlDatabase.query(tableName, null, null, null,
					null, null, null);
			fieldes = cursor.getColumnNames();
			cursor.close();

			tabToFiles.put(tableName, fieldes);
		}
		StringBuffer sbSqls = new StringBuffer();//sql语句
		StringBuffer sb1 = new StringBuffer();//字段
		StringBuffer sb2 = new StringBuffer();//字段值

		List<String> argsList = new ArrayList<String>();

		for (int i = 0; i < fieldes.length; i++) {
			if(paramter.get(fieldes[i])==null){
				continue;
			}
			sb1.append(fieldes[i] + ", ");
			sb2.append("?, ");
			// Values are turned into text with String.valueOf, e.g. Integer 5 becomes "5"; columns
			// are filtered as in insert.
			argsList.add(String.valueOf(paramter.get(fieldes[i])));
		}

		String  sb11=sb1.toString();
		sb11 =sb11.substring(0, sb11.length() - 2);
	    String sb22 =sb2.toString();
		sb22 =sb22.substring(0, sb22.length() - 2);


		sbSqls.append("insert into ").append(tableName).append("(").append(sb11)
				.append(")").append(" values ").append(" (").append(sb22)
				.append(")");
		try {

			sqlDatabase.execSQL(sbSqls.toString(), argsList.toArray());
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * @param tableName
	 * @param where_value
	 * @return
	 */
	public boolean delete(String tableName, String where_value) {
		openOrCreateDB();
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("delete ");

		sbSql.append(" from ");
		// 表名
		sbSql.append(tableName);
		// where_value follows " where " verbatim, so it must be a full condition with literals
		// quoted; null removes every row.
		if (where_value != null) {
			sbSql.append(" where ");
			sbSql.append(where_value);
		}
		try {
			sqlDatabase.execSQL(sbSql.toString());
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Builds "update t set a = ?, b = ?" binding the map values, then appends where_value with no
	 * space or keyword added, so the caller passes e.g. " where id = 3"; null updates every row.
	 */
	public boolean update(String tableName, Map<String, String> paramter, String where_value) {
		openOrCreateDB();
		StringBuffer sbSql = new StringBuffer();
		// 修改动作
		sbSql.append("update ");
		// 表名
		sbSql.append(tableName);
		// 字段
		sbSql.append(" set ");
		StringBuffer sb1 = new StringBuffer();
		Set<Entry<String, String>> es = paramter.entrySet();
		Iterator<Entry<String, String>> it = es.iterator();
		Entry<String, String> e = null;
		Object args[];
		List<String> argsList = new ArrayList<String>();
		while (it.hasNext()) {
			e = it.next();
			sb1.append(e.getKey()).append(" = ").append("?").append(", ");
			argsList.add(e.getValue());
		}
		args = new Object[argsList.size()];
		argsList.toArray(args);

		String  sb11=sb1.toString();
		sb11 =sb11.substring(0, sb11.length() - 2);
		sbSql.append(sb11);
		if (where_value != null) {
			sbSql.append(where_value);
		}

		try {

			sqlDatabase.execSQL(sbSql.toString(), args);
			return true;

		} catch (Exception e2) {
			return false;
		}

	}

	/**
	 * Like update, but the map values go straight into the SQL text, so each must be an SQL
	 * expression or quoted literal: {name: "'x'"} gives "name = 'x'".
	 */
	public boolean updateFun(String tableName, Map<String, String> paramter, String where_value) {
		openOrCreateDB();
		StringBuffer sbSql = new StringBuffer();
		// 修改动作
		sbSql.append("update ");
		// 表名
		sbSql.append(tableName);
		// 字段
		sbSql.append(" set ");
		StringBuffer sb1 = new StringBuffer();
		Set<Entry<String, String>> es = paramter.entrySet();
		Iterator<Entry<String, String>> it = es.iterator();
		Entry<String, String> e = null;
		while (it.hasNext()) {
			e = it.next();
			sb1.append(e.getKey()).append(" = ").append(e.getValue()).append(", ");
		}
		String  sb11=sb1.toString();
		sb11 =sb11.substring(0, sb11.length() - 2);
		sbSql.append(sb11);
		if (where_value != null) {
			sbSql.append(where_value);
		}

		try {

			sqlDatabase.execSQL(sbSql.toString());
			return true;

		} catch (Exception e2) {
			return false;
		}

	}

	/**
	 * Sets each column to its own name followed by the value text, so {count: "+1"} gives "count =
	 * count+1"; where_value is appended as in update.
	 */
	public boolean updateColumnNumber(String tableName, Map<String, String> paramter, String where_value) {
		openOrCreateDB();
		StringBuffer sbSql = new StringBuffer();
		// 修改动作
		sbSql.append("update ");
		// 表名
		sbSql.append(tableName);
		// 字段
		sbSql.append(" set ");
		StringBuffer sb1 = new StringBuffer();
		Set<Entry<String, String>> es = paramter.entrySet();
		Iterator<Entry<String, String>> it = es.iterator();
		Entry<String, String> e = null;
		while (it.hasNext()) {
			e = it.next();
			sb1.append(e.getKey()).append(" = ").append(e.getKey() + e.getValue()).append(", ");
		}
		String  sb11=sb1.toString();
		sb11 =sb11.substring(0, sb11.length() - 2);
		sbSql.append(sb11);
		if (where_value != null) {
			sbSql.append(where_value);
		}

		try {

			sqlDatabase.execSQL(sbSql.toString());
			return true;

		} catch (Exception e2) {
			return false;
		}

	}

	/**
	 * Returns "" for SQL NULL, for the text "null" and for any lookup error such as a missing
	 * column.
	 */
	private String getValue(Cursor cursor, String fieldName) {
		try {
			String value = cursor
					.getString(cursor.getColumnIndex(fieldName));
			return (value == null || "null".equals(value)) ? "" : value;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * With isFormJs set, reverses the escapes: "//" becomes "/", "''" becomes "'", and a slash
	 * before [ ] % & _ ( or ) is dropped, e.g. "50/%" becomes "50%".
	 */
	private String getValue(Cursor cursor, String fieldName,
			boolean isFormJs) {
		try {
			String fieldValue = cursor.getString(cursor
					.getColumnIndex(fieldName));
			if (fieldValue == null || "null".equals(fieldValue)) {
				return "";
			} else if (isFormJs) {
				// 进行解码
				fieldValue = fieldValue.replace("//", "/").replace("''", "'")
						.replace("/[", "[").replace("/]", "]")
						.replace("/%", "%").replace("/&", "&")
						.replace("/_", "_").replace("/(", "(")
						.replace("/)", ")");
			}
			return fieldValue;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds "select cols from t" (or "*" when no columns are given), then appends where, order
	 * and limit after one space each, so each must carry its own keyword, e.g. "where a = 1",
	 * "order by time desc", "limit 10". Returns one map per row with getString values; errors are
	 * swallowed and yield the rows read so far.
	 */
	public ArrayList<Map<String, String>> query(String tableName, ArrayList<String> columnList,
			String where_value, String order_value, String limit) {

		openOrCreateDB();
		ArrayList<Map<String, String>> rlsList = new ArrayList<Map<String, String>>();
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select ");
		StringBuffer sbColumn = new StringBuffer();
		if (columnList != null && columnList.size() > 0) {
			for (int i = 0; i < columnList.size(); i++) {
				sbColumn.append(columnList.get(i));
				if (i < columnList.size() - 1) {
					sbColumn.append(", ");
				}
			}
			sbSql.append(sbColumn.toString());
		} else {
			sbSql.append(" * ");
		}

		sbSql.append(" from ");
		// 表名
		sbSql.append(tableName);
		if (where_value != null) {
			sbSql.append(" ");
			sbSql.append(where_value);
		}
		if (order_value != null) {
			sbSql.append(" ");
			sbSql.append(order_value);
		}
		if (limit != null) {
			sbSql.append(" ");
			sbSql.append(limit);
		}
		// 查询
		Cursor cursor = null;
		try {
			cursor = sqlDatabase.rawQuery(sbSql.toString(), null);
			String fieldName = null;
			String fieldValue = null;
			Map<String, String> map = null;
			int filedCount = cursor.getColumnCount();// 查询的字段总数

			while (cursor.moveToNext()) {

				map = new HashMap<String, String>();

				for (int i = 0; i < filedCount; i++) {
					fieldName = cursor.getColumnName(i);

					fieldValue = cursor.getString(i);
					map.put(fieldName, fieldValue);
				}
				rlsList.add(map);
			}
		} catch (Exception e) {
		} finally {
			// 关闭查询
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rlsList;
	}
	/**
	 * info:清空表数据
	 * @param tableName
	 * @return
	 */
	public boolean delteTable(String tableName) {
		// Removes every row but keeps the table and its schema.
		openOrCreateDB();
		String delSql = "delete from " + tableName;
		try {
			sqlDatabase.execSQL(delSql);
			return true;
		} catch (Exception e2) {
			return false;
		}
	}

	/**
	 * Drops tableName and then renames tableName_temp to it, e.g. msg_temp becomes msg; the two
	 * steps run outside a transaction, so if the rename fails the drop has already taken effect
	 * and false is returned.
	 */
	public boolean dropTableAndRename(String tableName) {
		openOrCreateDB();

		try {

			String[] args = new String[0];
			sqlDatabase.execSQL("DROP TABLE IF EXISTS " + tableName, args);
			sqlDatabase.execSQL("ALTER TABLE " + tableName
					+ "_temp " + " RENAME TO " + tableName, args);
			return true;
		} catch (Exception e2) {
			return false;
		}
	}

	public boolean reName(String old,String tag) {
		openOrCreateDB();

		try {

			// The rename is committed by endTransaction in finally only if
			// setTransactionSuccessful was reached; otherwise it is rolled back and false is
			// returned.
			sqlDatabase.beginTransactionNonExclusive();
			sqlDatabase.execSQL("ALTER TABLE " + old + " " + " RENAME TO " + tag);
			sqlDatabase.setTransactionSuccessful();
		} catch (Exception es) {
          es.printStackTrace();
          return false;
		}finally {
			sqlDatabase.endTransaction();

		}
		return true;
	}



	/**
	 * Builds the same bound-parameter statement as update, with where_value appended the same way.
	 */
	public boolean updateColumnNumber2(String tableName, Map<String, String> paramter, String where_value) {
		openOrCreateDB();
		StringBuffer sbSql = new StringBuffer();
		// 修改动作
		sbSql.append("update ");
		// 表名
		sbSql.append(tableName);
		// 字段
		sbSql.append(" set ");
		StringBuffer sb1 = new StringBuffer();
		Set<Entry<String, String>> es = paramter.entrySet();
		Iterator<Entry<String, String>> it = es.iterator();
		Entry<String, String> e = null;
		Object args[];
		List<String> argsList = new ArrayList<String>();
		while (it.hasNext()) {
			e = it.next();
			sb1.append(e.getKey()).append(" = ").append("?").append(", ");
			argsList.add(e.getValue());
		}
		args = new Object[argsList.size()];
		argsList.toArray(args);
		String  sb11=sb1.toString();
		sb11 =sb11.substring(0, sb11.length() - 2);
		sbSql.append(sb11);
		if (where_value != null) {
			sbSql.append(where_value);
		}

		try {

			sqlDatabase.execSQL(sbSql.toString(), args);
			return true;

		} catch (Exception e2) {
			return false;
		}

	}
	private void openOrCreateDB() {

	}
}
