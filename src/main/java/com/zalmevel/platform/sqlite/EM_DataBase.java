package com.zalmevel.platform.sqlite;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local database of the logged-in account (contacts, recent contacts, Dings, read states,
 * search history): checkSHUDB opens the account's file through EM_DBHelper and makes the tables
 * it lacks, each with the columns that TableFiledName lists for it (all text, after an
 * autoincrement key). The two _temp tables take a full contacts sync before they replace the
 * real ones.
 */
public class EM_DataBase {

    /** Version of the tables; a file of another version is made again. */
    public static final int DB_VERSION = 1;

    /** The columns of one TableFiledName group, as text columns. */
    static Map<String, String> columns(Class<?> group) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (Field field : group.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    field.setAccessible(true);
                    columns.put((String) field.get(null), TableConstant.FILED_TYPE_TEXT);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return columns;
    }

    /** Opens the database of the account dbName and makes its tables. */
    public static void checkSHUDB(Context context, String dbName) {
        EM_DBHelper helper = EM_DBHelper.getEMDBHelper();
        helper.openDatabase(context, dbName, DB_VERSION);
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.HR_RESOUCE, columns(TableFiledName.HR_RESOUCE_COLNAME.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.HrmAllUser, columns(TableFiledName.HrmAllUser.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.HrmRecent, columns(TableFiledName.HrmRecent.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.MessageReadStatus, columns(TableFiledName.MsgReadStatus.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.AtMsgData, columns(TableFiledName.AtMsgData.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.ReciverMsgStatus, columns(TableFiledName.ReciverMsgStatus.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.E_SEARCH_HISTOTY, columns(TableFiledName.ESearchHistory.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.DingWork, columns(TableFiledName.DingWork.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.DingWorkReply, columns(TableFiledName.DingWorkReply.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.WEAVER_USER_DEPT_TABLE, columns(TableFiledName.WEAVER_USER_DEPT_TABLE.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.WEAVER_DEPT_TABLE, columns(TableFiledName.WEAVER_DEPT_TABLE.class));
        helper.creadTableAutoincrementKeyIfNotExist(TableConstant.WEAVER_USER_TABLE, columns(TableFiledName.WEAVER_USER_TABLE.class));
    }

    /** The table a contacts sync fills before it replaces HR_RESOURCE. */
    public static void createHrResouceTemp() {
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKeyIfNotExist(TableConstant.HR_RESOUCE + "_temp", columns(TableFiledName.HR_RESOUCE_COLNAME.class));
    }

    /** The table a full user sync fills before it replaces HrmAllUser. */
    public static void createHrmAllUserTemp() {
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKeyIfNotExist(TableConstant.HrmAllUser + "_temp", columns(TableFiledName.HrmAllUser.class));
    }
}
