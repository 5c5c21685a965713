/*
 * Looks up and updates user details in the local SQLite tables by building SQL where clauses as
 * strings and handing them to EM_DBHelper. Callers reach the lookups through the shared instance
 * from getInstance, while hasRecordInTable and escapeSql are static. Each user-id lookup quotes
 * the id through escapeSql and queries the HrmAllUser table or the table named by HR_RESOUCE for a
 * few named columns. It returns data from the first row only, or null when no row comes back.
 * Table and column names come from TableConstant and TableFiledName, so a changed column string
 * there changes the SQL built here.
 */
package com.zalmevel.platform.sqlite;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SQLTransaction {
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static SQLTransaction sqlTransaction;
    ArrayList<Map<String, String>> resultdeptids = new ArrayList<>();

    public static SQLTransaction getInstance() {
        if (sqlTransaction == null) {
            sqlTransaction = new SQLTransaction();
        }
        return sqlTransaction;
    }

    //转义单引号，防止拼接的SQL被注入
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. a'b
        // becomes a''b and the clause reads ='a''b'. A null value is returned as null, which
        // string concatenation in the callers turns into the text null, giving ='null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reports whether any row of tableName has keyclumn equal to conditionstatement.
     * conditionstatement goes into the clause as written, without escapeSql, so a text value must
     * arrive already quoted: 'abc' gives where col = 'abc'.
     */
    public static boolean hasRecordInTable(String tableName, String keyclumn, String conditionstatement) {
        try {
            String whereclause = " where " + keyclumn + " = " + conditionstatement;
            ArrayList<Map<String, String>> temp = EM_DBHelper.getEMDBHelper().query(tableName, null,
                    whereclause, null, null);
            // A null result and an empty result both count as no match.
            if (temp != null && !temp.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            //这行代码表示，如果在操作数据库过程中出现问题，我们就假设本地数据库表中已经存在对应条件的记录。
            e.printStackTrace();
            return true;
        }

    }

    /**
     * 根据用户id查询用户头像
     */
    public String queryFaceUrlByID(String userID) {
        ArrayList<String> needColumn = new ArrayList<String>();
        needColumn.add(TableFiledName.HR_RESOUCE_COLNAME.media_id);
        // Quotes the id as a text literal after escaping, e.g. id 42 gives where baseUserId ='42'.
        String whereclause = " where " + TableFiledName.HR_RESOUCE_COLNAME.baseUserId +
                " ='" + escapeSql(userID) + "' ";
        ArrayList<Map<String, String>> result = EM_DBHelper.getEMDBHelper().query(TableConstant.HR_RESOUCE, needColumn, whereclause, null, null);
        // Only the first row's image url is used. No order clause is passed, so when one id has
        // several rows, the pick depends on the row order the helper returns.
        if (result.size() > 0) {
            Map<String, String> temp = result.get(0);
            return temp.get(TableFiledName.HR_RESOUCE_COLNAME.media_id);
        }
        return null;
    }

    /**
     * 根据用户id 查询用户名和头像
     */
    public Map<String, String> queryUserInfoByID(String userID) {
        ArrayList<String> needColumn = new ArrayList<String>();
        needColumn.add(TableFiledName.HrmAllUser.user_name);
        needColumn.add(TableFiledName.HrmAllUser.user_avatar);
        needColumn.add(TableFiledName.HrmAllUser.work_cond_txt);
        needColumn.add(TableFiledName.HrmAllUser.work_cond_icon);
        needColumn.add(TableFiledName.HrmAllUser.extra1);
        needColumn.add(TableFiledName.HrmAllUser.simple_pinyin_name);
        // The fifth query argument orders rows by recoderId descending, so when one userId has
        // several rows the one with the largest recoderId comes first and is the one returned.
        String whereclause = " where " + TableFiledName.HrmAllUser.userId +
                " ='" + escapeSql(userID) + "' ";
        ArrayList<Map<String, String>> result = EM_DBHelper.getEMDBHelper().query(
                TableConstant.HrmAllUser, needColumn, whereclause, null,
                " order by recoderId desc ");
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    //离线名片需要的用户数据查询
    public Map<String, String> getUserDataOfflineCard(String userID) {
        // Same newest-recoderId-first lookup as queryUserInfoByID, but limited to the name and
        // gender columns.
        ArrayList<String> needColumn = new ArrayList<String>();
        needColumn.add(TableFiledName.HrmAllUser.user_name);
        needColumn.add(TableFiledName.HrmAllUser.user_gender);
        String whereclause = " where " + TableFiledName.HrmAllUser.userId +
                " ='" + escapeSql(userID) + "' ";
        ArrayList<Map<String, String>> result = EM_DBHelper.getEMDBHelper().query(TableConstant.HrmAllUser, needColumn, whereclause, null,
                " order by recoderId desc ");
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Returns only the extra2 column of the newest matching HrmAllUser row, or null when the id
     * has no row.
     */
    public Map<String, String> queryAllUserInfoByID(String userID) {
        ArrayList<String> needColumn = new ArrayList<String>();
        needColumn.add(TableFiledName.HrmAllUser.extra2);
        String whereclause = " where " + TableFiledName.HrmAllUser.userId +
                " ='" + escapeSql(userID) + "' ";
        ArrayList<Map<String, String>> result = EM_DBHelper.getEMDBHelper().query(
                TableConstant.HrmAllUser, needColumn, whereclause, null,
                " order by recoderId desc ");
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Returns the extra1 and user_type columns of the newest matching row, keyed by their column
     * strings.
     */
    public Map<String, String> queryUserTypeAndUrl(String userID) {
        ArrayList<String> needColumn = new ArrayList<String>();
        needColumn.add(TableFiledName.HrmAllUser.extra1);
        needColumn.add(TableFiledName.HrmAllUser.user_type);
        String whereclause = " where " + TableFiledName.HrmAllUser.userId +
                " ='" + escapeSql(userID) + "' ";
        ArrayList<Map<String, String>> result = EM_DBHelper.getEMDBHelper().query(
                TableConstant.HrmAllUser, needColumn, whereclause, null,
                " order by recoderId desc ");
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * 更新用户信息
     */
    public synchronized void updateUserInfo(UserInfo user, String imgurl) {
        // A missing user or user id ends the call with no update.
        if (user == null || user.getUserId() == null) return;
        // Reads the ryudid value saved in preferences, or an empty string when none is saved; it
        // is stripped from the id below.
        String rid = RongContext.getInstance().sharedPreferences.
                getString("ryudid", "");
        // Removes the suffix |rid so the local row is matched by its bare id: 123|abc with rid abc
        // becomes 123. When rid is empty, every | is removed, so 12|34 becomes 1234.
        String id = user.getUserId().replace("|"+rid, "");
        String whereclause = " where " + TableFiledName.HrmAllUser.userId +
                "='" + escapeSql(id) + "'";
        Map<String, String> map = new HashMap<String, String>();
        map.put(TableFiledName.HrmAllUser.user_name, user.getName());
        // The avatar column joins the map only for a non-empty url, so an empty or null imgurl
        // leaves that column out of the update.
        if (StringUtil.isNotEmpty(imgurl))
            map.put(TableFiledName.HrmAllUser.user_avatar, imgurl);
        // The two work status fields are always put, even when the UserInfo holds null for them.
        map.put(TableFiledName.HrmAllUser.work_cond_icon, user.work_cond_icon);
        map.put(TableFiledName.HrmAllUser.work_cond_txt, user.work_cond_txt);
        // Hands the column map and where clause to the helper's update. The method is
        // synchronized, so two calls on the shared instance run one after the other.
        EM_DBHelper.getEMDBHelper().updateColumnNumber2(TableConstant.HrmAllUser, map, whereclause);
    }

    /**
     * Reads name and telephone from the table named by HR_RESOUCE, matched on baseUserId like
     * queryFaceUrlByID.
     */
    public Map<String, String> queryTelephoneById(String userID) {
        ArrayList<String> needColumn = new ArrayList<String>();
        needColumn.add(TableFiledName.HR_RESOUCE_COLNAME.name);
        needColumn.add(TableFiledName.HR_RESOUCE_COLNAME.telephone);
        String whereclause = " where " + TableFiledName.HR_RESOUCE_COLNAME.baseUserId +
                " ='" + escapeSql(userID) + "' ";
        ArrayList<Map<String, String>> result = EM_DBHelper.getEMDBHelper().query(TableConstant.HR_RESOUCE, needColumn, whereclause, null, null);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    public String queryNameByID(String userID) {
        ArrayList<String> clumn = new ArrayList<String>();
        clumn.add(TableFiledName.HrmAllUser.user_name);
        String whereclause = " where " + TableFiledName.HrmAllUser.userId +
                " ='" + escapeSql(userID) + "' ";
        // Unlike the other HrmAllUser lookups, no order clause is passed. When several rows share
        // one id, which row supplies the name depends on the helper's row order.
        ArrayList<Map<String, String>> result = EM_DBHelper.getEMDBHelper().query(TableConstant.HrmAllUser, clumn, whereclause, null, null);
        if (result.size() > 0) {
            return result.get(0).get(TableFiledName.HrmAllUser.user_name);
        }
        return null;
    }


}
