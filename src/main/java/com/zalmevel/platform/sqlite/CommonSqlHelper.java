/*
 * Keeps a login history table, AcountHistory, in a database file named "commonwf" and encrypts its
 * ojgated column through ConcealManager. openOrCreateDB opens the file into a static handle shared
 * by every instance and creates the table from the six names in TEXT_FILEDS plus an autoincrement
 * recoderId key; the other methods run SQL on that handle. insertAccountHistory replaces any
 * earlier row for the same dpue and kogh pair and closes the handle when done, while
 * encryOldPassword, execSql and queryBySql reopen it on demand. An extra2 value of "1" marks a row
 * whose ojgated value is already encrypted.
 */
package com.zalmevel.platform.sqlite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zalmevel.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import weaver.fw.com.util.ConcealManager;

public class CommonSqlHelper {
    /**
     * Created on the first getHelper call and returned by every later one.
     */
    private static CommonSqlHelper helper = null;
    /**
     * Static, so the handle opened through any instance is the one all methods use; closeDB sets
     * it back to null.
     */
    private static SQLiteDatabase sqlDatabase;
 /**
  * Column names for AcountHistory; their order fixes the column order insert writes, and entries 2
  * and 5 are the columns encryOldPassword rewrites.
  */
 private   String TEXT_FILEDS[] = new String[6];

  {
      TEXT_FILEDS[0]="dpue";
      TEXT_FILEDS[1]="kogh";
      TEXT_FILEDS[2]="ojgated";
      TEXT_FILEDS[3]="time";
      TEXT_FILEDS[4]="extra1";
      //是否加密
      TEXT_FILEDS[5]="extra2";
  }

    public static CommonSqlHelper getHelper(){
        if(helper==null){
            helper= new CommonSqlHelper();
        }
        return  helper;
    }
    /**
     * Returns at once when the context is null or the handle is already open; otherwise opens
     * "commonwf" in mode 0, turns on write-ahead logging on API 11 and above, stamps version 1 and
     * makes sure the table exists.
     */
    public void openOrCreateDB(Context mContext){
        if(mContext==null)return;
        if (sqlDatabase != null && sqlDatabase.isOpen()) return;
        sqlDatabase = mContext.openOrCreateDatabase("commonwf", 0, null);
        if (Build.VERSION.SDK_INT >= 11) {
            sqlDatabase.enableWriteAheadLogging();
        }
         sqlDatabase.setVersion(1 );
        Map<String,String> paras = new HashMap<String, String>();
        for (int i=0;i< TEXT_FILEDS.length;i++){
            paras.put(TEXT_FILEDS[i], "text");
        }
        // The create statement uses "if not exists", so running it on every reopen leaves existing
        // rows in place.
        creadTableAutoincrementKey("AcountHistory",paras );
    }

    /**
     * Selects rows whose extra2 is anything but '1' (SQLite's IS NOT also matches NULL, so
     * unflagged rows are included) and whose ojgated is present, encrypts each ojgated value and
     * sets extra2 to '1' in one bound update keyed by recoderId. A row whose encryption or update
     * throws is printed and skipped, and the method still returns true; false comes only from an
     * exception outside that inner try.
     */
    public boolean encryOldPassword(Context ctx) {
      try{
          ArrayList<Map<String, String>> recoders = CommonSqlHelper.getHelper().queryBySql(ctx, "select * from AcountHistory" + " where "+TEXT_FILEDS[5]+" is not '1' and  " + TEXT_FILEDS[2] +" is not null");
          if (recoders == null || recoders.isEmpty())
              return true;
          for (Map<String, String> recoder : recoders) {
              // recoderId is the autoincrement key added by creadTableAutoincrementKey; queryBySql
              // returns every column as a string, so it arrives as text.
              String  recoderIndex= recoder.get("recoderId");
              String oldGated= recoder.get(TEXT_FILEDS[2]);
              if (StringUtil.isNotEmpty(recoderIndex) && StringUtil.isNotEmpty(oldGated)) {
                  StringBuilder sb = new StringBuilder();
                  sb.append("update ");
                  sb.append("AcountHistory"+" set  ");
                  sb.append(TEXT_FILEDS[2] +" = ?");
                  sb.append(", "+TEXT_FILEDS[5]+"='1'  where recoderId"+" = ? ");
                  try {
                      String encrypted = ConcealManager.getInstance(ctx).encrypt(oldGated, ConcealManager.getsdacssd());
                      // openOrCreateDB does nothing while the handle is open and reopens it if
                      // closeDB ran in between.
                      openOrCreateDB(ctx);
                      sqlDatabase.execSQL(sb.toString(), new Object[]{encrypted, recoderIndex});
                  } catch (Exception ex) {
                      ex.printStackTrace();
                  }
              }
          }
          return true;
      }catch (Exception ex){
          ex.printStackTrace();
      }
        return false;
    }

    /**
     * 插入账号登录记录
     *
     * @param dpue
     * @param kogh
     * @param ojgated
     */
    public void insertAccountHistory(Activity mContext,String dpue, String kogh, String ojgated) {

        try {

            // Both identifiers are required; if either is empty the table is left untouched and
            // the finally block still closes the handle.
            if (StringUtil.isEmpty(dpue) || StringUtil.isEmpty(kogh)) {
                return;
            }
            if (sqlDatabase == null) {
                openOrCreateDB(mContext);
            }

            // 单引号转义，避免拼接SQL出错
            String safeDpue = dpue.replace("'", "''");
            // Doubles single quotes for the raw delete clause, e.g. O'Neil becomes O''Neil; the
            // insert below binds its values, so it takes the unescaped strings.
            String safeKogh = kogh.replace("'", "''");
            // Removes any earlier row for the same pair, so each pair keeps only its latest row.
            delete("AcountHistory","dpue='" + safeDpue + "' and kogh='"+ safeKogh + "' ");

            Map<String, String> ebiT = new HashMap<String, String>();
            ebiT.put("dpue", dpue);
            ebiT.put("kogh", kogh);
            // Stored encrypted and flagged with extra2 "1", so encryOldPassword leaves this row
            // alone.
            ebiT.put(TEXT_FILEDS[2], ConcealManager.getInstance(mContext).encrypt(ojgated,ConcealManager.getsdacssd()));
            ebiT.put(TEXT_FILEDS[5], "1");
            // Milliseconds since the epoch, written as text because every column is declared text.
            ebiT.put("time", System.currentTimeMillis()+"");
            insert(mContext,"AcountHistory", ebiT);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the shared handle after success too, so the next caller has to reopen it.
            closeDB();
        }
    }

    /**
     * @param tableName  表名
     * @param paramter  要插入的字段值集合
     * @return
     */
    public boolean insert(Activity context,String tableName, Map<String, String> paramter) {

        StringBuffer sbSqls = new StringBuffer();//sql语句
        StringBuffer sb1 = new StringBuffer();//字段
        StringBuffer sb2 = new StringBuffer();//字段值
        ArrayList<String> argsList = new ArrayList<String>();

        for(int i=0;i< TEXT_FILEDS.length;i++) {
            if(paramter.get(TEXT_FILEDS[i])==null){
                continue;
            }
            sb1.append(TEXT_FILEDS[i] + ", ");
            sb2.append("?, ");
            argsList.add(paramter.get(TEXT_FILEDS[i]));
        }

        String  sb11=sb1.toString();
        // Strips the trailing ", " left by the loop.
        sb11 =sb11.substring(0, sb11.length() - 2);
        String sb22= sb2.toString();
        sb22 =sb22.substring(0, sb22.length() - 2);



        sbSqls.append("insert into ").append(tableName).append("(").append(sb11)
                .append(")").append(" values ").append(" (").append(sb22)
                .append(")");
        try {

            // Runs on the handle as it stands, so the caller must have opened it first, as
            // insertAccountHistory does.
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
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("delete ");
        sbSql.append(" from ");// 表名
        sbSql.append(tableName);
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
     * Starts with recoderId INTEGER primary key autoincrement, then adds one "name type" pair per
     * map entry in the map's iteration order, e.g. {dpue:text} gives "create table if not exists
     * AcountHistory( recoderId  INTEGER primary key autoincrement,dpue text)"; execution errors
     * come back as false.
     */
    public boolean creadTableAutoincrementKey(String tableName, Map<String, String> paramter) {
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
        try {


            String  sb11=sb1.toString();
            sb11 =sb11.substring(0, sb11.length() - 2);
            sbSqls.append("create table if not  exists ").append(tableName)
                    .append("(").append(sb11).append(")");
            sqlDatabase.execSQL(sbSqls.toString());
            return true;
        } catch (Exception e2) {
            return false;
        }

    }

    /**
     * Opens the handle if needed and runs one statement that returns no rows; failures are only
     * printed.
     */
    public void execSql(Context context, String sql){
        openOrCreateDB(context);
        try {
            sqlDatabase.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();;
        }
    }
    /**
     * Returns one map per row, from column name to getString value, with SQL NULL kept as null; a
     * failing query yields the rows read so far instead of throwing, and the cursor is closed in
     * every case.
     */
    public ArrayList<Map<String, String>> queryBySql(Context context, String sql){
        openOrCreateDB( context);
        ArrayList<Map<String, String>> rlsList = new ArrayList<Map<String, String>>();
        // 查询
        Cursor cursor = null;
        try {
            cursor = sqlDatabase.rawQuery(sql.toString(), null);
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
            e.printStackTrace();
        } finally {
            // 关闭查询
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rlsList;
    }
    /**
     * info:关闭sqlite
     */
    public void closeDB() {
        try {
            // Nulling the handle after closing is what makes openOrCreateDB reopen the file next
            // time.
            if (sqlDatabase != null && sqlDatabase.isOpen()) {
                sqlDatabase.close();
                sqlDatabase = null;
            }
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

}
