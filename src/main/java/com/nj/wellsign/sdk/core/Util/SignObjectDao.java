/*
 * Stores and looks up, in a SQLCipher database reached through SignDbHelper, three kinds of row:
 * per-signer file records in sign_file_info, signature objects in sign_obj and signature templates
 * in sign_template. Every method is static and takes the helper. Each one gets a database handle
 * from the helper, runs one statement or one loop of statements, and closes the handle. Rows in
 * sign_obj carry three flags that the methods move between states: local_temp marks local drafts,
 * server_saved marks rows known to the server, and deleted marks rows waiting to be purged.
 * Callers pick a state by calling the save, mark and delete methods in order. For example, drafts
 * are saved, then marked server-saved, then flagged deleted so that the expiry purge can drop
 * them.
 */
package com.nj.wellsign.sdk.core.Util;

import android.content.ContentValues;
import android.util.Log;

import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.pub.UserSignTemplate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds no state. Table names, column names and flag values are written inline in each statement,
 * so a renamed column or a changed flag value must be changed in every string here that names it.
 */
public class SignObjectDao {

    /**
     * Inserts one sign_file_info row for the file and signer. add_time is stamped with the current
     * time as formatted by AppConfig.DATE_FORMAT, and this stamp is what queryExpiredFileInfos
     * later compares against.
     */
    public static void insertSignFileInfo(final SignDbHelper dbHelper, final SignFileInfo fileInfo) {
        SQLiteDatabase sb = dbHelper.getWritableDatabase("");
        ContentValues cv = new ContentValues();
        cv.put("sequence_id", fileInfo.getSequenceId());
        cv.put("local_file_path", fileInfo.getLocalFilePath());
        cv.put("orign_file_name", fileInfo.getOriginFileName());
        cv.put("build_no", fileInfo.getBuildNo());
        cv.put("application_sign_id", fileInfo.getApplicationSignId());
        cv.put("signature", fileInfo.getSignature());
        cv.put("signer_id", fileInfo.getSignerId());
        cv.put("page_total", fileInfo.getPageTotal());
        // add_time is stored as formatted text, so later age checks compare strings, not numbers.
        cv.put("add_time", AppConfig.DATE_FORMAT.format(new Date()));
        sb.insert("sign_file_info", null, cv);
        sb.close();
    }


    /**
     * Returns the sign_file_info rows whose add_time sorts before the cutoff of now moved back by
     * AppConfig.EXPIRE_OFFSET. The list is empty when no row matches or when the query throws.
     */
    public static List<SignFileInfo> queryExpiredFileInfos(final SignDbHelper dbHelper) {
        List<SignFileInfo> signFileInfoList = new ArrayList<SignFileInfo>(16);

        // Example with an offset of 7 days: the cutoff is the instant seven days before now. A row
        // stamped eight days ago sorts before it and is returned; a row stamped six days ago is
        // not. Because the comparison is textual, it follows time order only if DATE_FORMAT writes
        // the largest time unit first.
        Date expireDate = DisplayUtils.minusDays(new Date(), AppConfig.EXPIRE_OFFSET);
        final String sDate = AppConfig.DATE_FORMAT.format(expireDate);

        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        // Holds only the column list. Its order fixes the cursor indexes read below, so inserting
        // or reordering a column shifts every getString and getInt index that follows it.
        StringBuilder sql = new StringBuilder();

        sql.append("sequence_id,");
        sql.append("local_file_path,");
        sql.append("orign_file_name,");
        sql.append("build_no,");
        sql.append("application_sign_id,");
        sql.append("password,");
        sql.append("signature,");
        sql.append("signer_id,");
        sql.append("page_total");

        try {
            // The cutoff is bound to the single placeholder rather than concatenated into the SQL.
            net.sqlcipher.Cursor cr = sb.rawQuery("SELECT " + sql.toString() + " FROM " + "sign_file_info" + " where add_time<?", new String[]{sDate});
            // moveToFirst is false on an empty result, which leaves the list empty.
            if (cr.moveToFirst()) {
                Log.e("sdko", "有数据" + cr.getString(0));
                do {
                    SignFileInfo signFileInfo = new SignFileInfo();
                    signFileInfo.setSequenceId(cr.getString(0));
                    signFileInfo.setLocalFilePath(cr.getString(1));
                    signFileInfo.setOriginFileName(cr.getString(2));
                    signFileInfo.setBuildNo(cr.getInt(3));
                    signFileInfo.setApplicationSignId(cr.getString(4));
                    // The indexes follow the select list: 6 is signature, 7 is signer_id and 8 is
                    // page_total.
                    signFileInfo.setSignature(cr.getString(6));
                    signFileInfo.setSignerId(cr.getString(7));
                    signFileInfo.setPageTotal(cr.getInt(8));
                    signFileInfoList.add(signFileInfo);
                } while (cr.moveToNext());
            }
            // Reached only when the whole query succeeds. On an exception the catch prints the
            // stack trace, and the method returns whatever records were added before the failure.
            cr.close();
            sb.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return signFileInfoList;
    }


    /**
     * Rewrites the changeable columns of the row keyed by sequenceId and the signer id taken from
     * fileInfo. sequence_id, signer_id and application_sign_id keep their stored values.
     */
    public static void updateSignFileInfo(final SignDbHelper dbHelper, final String sequenceId, final SignFileInfo fileInfo) {
        SQLiteDatabase sb = dbHelper.getWritableDatabase("");
        ContentValues cv = new ContentValues();
        cv.put("orign_file_name", fileInfo.getOriginFileName());
        cv.put("local_file_path", fileInfo.getLocalFilePath());
        cv.put("signature", fileInfo.getSignature());
        cv.put("build_no", fileInfo.getBuildNo());
        cv.put("page_total", fileInfo.getPageTotal());
        // Refreshing add_time restarts the expiry clock: an updated file drops out of
        // queryExpiredFileInfos until another EXPIRE_OFFSET period has passed.
        cv.put("add_time", AppConfig.DATE_FORMAT.format(new Date()));
        // If no row matches the pair, the update changes nothing and no row is created.
        sb.update("sign_file_info", cv, "sequence_id=? and signer_id=?", new String[]{sequenceId, fileInfo.getSignerId()});
        sb.close();
    }


    /**
     * 删除文件信息
     */
    public static void deleteSignFileInfo(final SignDbHelper dbHelper, final String sequenceId, final String signerId) {
        // Removes every row for the file and signer pair. When none exists, the delete affects
        // zero rows.
        SQLiteDatabase sb = dbHelper.getWritableDatabase("");
        sb.delete("sign_file_info", "sequence_id=? and signer_id=?", new String[]{sequenceId, signerId});
        sb.close();
    }

    /**
     * Looks up one file record by sequence id and signer id, and returns null when no row matches
     * or the query throws. If several rows share the pair, only the first row returned by the
     * cursor is used.
     */
    public static SignFileInfo queryFileInfoBySequenceId(final SignDbHelper dbHelper, final String sequenceId, final String signerId) {
        Log.e("sdko", "fileid" + sequenceId);

        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        StringBuilder sql = new StringBuilder();

        sql.append("sequence_id,");
        sql.append("local_file_path,");
        sql.append("orign_file_name,");
        sql.append("build_no,");
        sql.append("application_sign_id,");
        sql.append("password,");
        sql.append("signature,");
        sql.append("signer_id,");
        sql.append("page_total");

        try {
            // The two placeholders take sequenceId and then signerId, in that order.
            net.sqlcipher.Cursor cr = sb.rawQuery("SELECT " + sql.toString() + " FROM " + "sign_file_info" + " where sequence_id=?" + " and signer_id=?", new String[]{sequenceId, signerId});
            if (cr.moveToFirst()) {
                Log.e("sdko", "有数据" + cr.getString(0));
                SignFileInfo signFileInfo = new SignFileInfo();

                signFileInfo.setSequenceId(cr.getString(0));
                signFileInfo.setLocalFilePath(cr.getString(1));
                signFileInfo.setOriginFileName(cr.getString(2));
                signFileInfo.setBuildNo(cr.getInt(3));
                signFileInfo.setApplicationSignId(cr.getString(4));
                signFileInfo.setSignature(cr.getString(6));
                signFileInfo.setSignerId(cr.getString(7));
                signFileInfo.setPageTotal(cr.getInt(8));

                // This early return closes the cursor and the handle itself, because the shared
                // close calls below are skipped on this path.
                cr.close();
                sb.close();
                return signFileInfo;
            }
            cr.close();
            sb.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // null is returned both for no match and for a failed query, so a caller cannot tell the
        // two cases apart.
        return null;
    }


    /**
     * Same lookup as queryFileInfoBySequenceId, but keyed by local_file_path and signer id.
     * Returns null when no row matches or when an exception occurs.
     */
    public static SignFileInfo queryFileInfoByLocalPath(final SignDbHelper dbHelper, final String localPath, final String signerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        StringBuilder sql = new StringBuilder();

        sql.append("sequence_id,");
        sql.append("local_file_path,");
        sql.append("orign_file_name,");
        sql.append("build_no,");
        sql.append("application_sign_id,");
        sql.append("password,");
        sql.append("signature,");
        sql.append("signer_id,");
        sql.append("page_total");

        try {
            // The path must equal the stored text exactly, so a differently written path to the
            // same file does not match.
            net.sqlcipher.Cursor cr = sb.rawQuery("SELECT " + sql.toString() + " FROM " + "sign_file_info" + " where local_file_path=?" + " and signer_id=?", new String[]{localPath, signerId});
            if (cr.moveToFirst()) {
                Log.e("sdko", "有数据" + cr.getString(0));
                SignFileInfo signFileInfo = new SignFileInfo();

                signFileInfo.setSequenceId(cr.getString(0));
                signFileInfo.setLocalFilePath(cr.getString(1));
                signFileInfo.setOriginFileName(cr.getString(2));
                signFileInfo.setBuildNo(cr.getInt(3));
                signFileInfo.setApplicationSignId(cr.getString(4));
                signFileInfo.setSignature(cr.getString(6));
                signFileInfo.setSignerId(cr.getString(7));
                signFileInfo.setPageTotal(cr.getInt(8));

                cr.close();
                sb.close();
                return signFileInfo;
            }
            cr.close();
            sb.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the operating signer's draft objects of one type on one page: rows with
     * local_temp=1, server_saved=0 and deleted not equal to 1. The list is empty when nothing
     * matches or when the query throws.
     */
    public static List<SignObjectRecord> queryTempObjectsOnPage(final SignDbHelper dbHelper, final String fileId, final String operSignerId, final int page, final int type) {
        List<SignObjectRecord> signObjectsList = new ArrayList<SignObjectRecord>(16);
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("sequence_id,");
            sql.append("page_num,");
            sql.append("obj_type,");
            sql.append("add_time,");
            sql.append("local_content,");
            sql.append("signer_id,");
            sql.append("local_temp");
            sql.append(" FROM ");
            sql.append("sign_obj");
            sql.append(" where ");
            // page and type are ints appended as literals, while the file id and the signer id are
            // bound to the two placeholders.
            sql.append("sequence_id=?" + " and oper_signer_id=?" + " and page_num=" + page + " and obj_type=" + type + " and deleted!=1 " + " and local_temp=1 and server_saved=0");

            String sIns = sql.toString();
            Log.e("SDKO", "sql:" + sIns);
            // The selectionArgs order must match the placeholders: fileId for sequence_id, then
            // operSignerId for oper_signer_id.
            net.sqlcipher.Cursor cr = sb.rawQuery(sIns, new String[]{fileId, operSignerId});
            if (cr.moveToFirst()) {
                Log.e("sdko", "签字对象数据存在数据");
                do {
                    SignObjectRecord signObjectRecord = new SignObjectRecord();
                    signObjectRecord.setSequenceId(cr.getString(0));
                    signObjectRecord.setPageNum(cr.getInt(1));
                    signObjectRecord.setObjType(cr.getInt(2));
                    signObjectRecord.setAddTime(cr.getString(3));
                    signObjectRecord.setLocalContent(cr.getString(4));
                    signObjectRecord.setSignerId(cr.getString(5));
                    // server_saved and obj_id are not selected, so this method leaves those fields
                    // of each record unset.
                    signObjectRecord.setLocalTemp(cr.getInt(6));
                    signObjectsList.add(signObjectRecord);
                } while (cr.moveToNext());
            }
            cr.close();
            sb.close();
            return signObjectsList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return signObjectsList;
    }

    /**
     * Removes every sign_obj row with this obj_id, whatever its flags.
     */
    public static void deleteObjectByObjId(final SignDbHelper dbHelper, final String objId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        sb.delete("sign_obj", "obj_id=?", new String[]{objId});
        sb.close();
    }

    /**
     * Issues one delete per id. An empty list opens and closes the handle without deleting
     * anything, and a repeated id simply deletes nothing the second time.
     */
    public static void deleteObjectsByObjIds(final SignDbHelper dbHelper, final List<String> objIds) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        for (String id : objIds) {
            sb.delete("sign_obj", "obj_id=?", new String[]{id});
        }
        sb.close();
    }

    /**
     * Matches on signer_id, not oper_signer_id, and does not test server_saved. So drafts already
     * marked sent by markServerSaved are removed too, as long as they are not flagged deleted.
     */
    public static void deleteObjectsOnPage(final SignDbHelper dbHelper, final int page, int type, final String fileId, final String signerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "删除对应页的数据");
        sb.delete("sign_obj", "sequence_id=? and signer_id=?" + " and page_num=" + page + " and obj_type=" + type + " and local_temp=1 and deleted!=1 ", new String[]{fileId, signerId});
        sb.close();
    }


    /**
     * Deletes the operating signer's unsent riding seal rows (type 5) of the file whose stored
     * seal names sealId.
     */
    public static void deleteRidingSeal(final SignDbHelper dbHelper, final String fileId, final String operSignerId, final String sealId) {
        // The LIKE pattern wraps sealId in %, so a row matches whenever sealId appears anywhere
        // inside its content column. local_content is not the column tested.
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        sb.delete("sign_obj", "sequence_id=? and oper_signer_id=? and obj_type=5 and local_temp=1 and server_saved=0 and content like ?", new String[]{fileId, operSignerId, "%" + sealId + "%"});
        sb.close();
    }


    public static void deleteTempObjectsOnPage(final SignDbHelper dbHelper, final String fileId, final String operSignerId, final int page, int type) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "删除对应页的数据");
        // page and type are bound as strings because selectionArgs only takes String values. The
        // filter drops drafts that are unsent and not flagged deleted.
        sb.delete("sign_obj", "sequence_id=? and oper_signer_id=? and page_num=? and obj_type=? and local_temp=1 and deleted!=1 and server_saved=0", new String[]{fileId, operSignerId, "" + page, "" + type});
        sb.close();
    }


    /**
     * Lists every object of the operating signer on one page whose deleted flag is 0, drafts and
     * server rows alike, oldest add_time first. local_temp, server_saved and obj_id are read so
     * callers can tell drafts from server rows.
     */
    public static List<SignObjectRecord> querySignObjects(final SignDbHelper dbHelper, final String fileId, final String operSignerId, final int page) {
        List<SignObjectRecord> signObjectsList = new ArrayList<SignObjectRecord>(16);
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("sequence_id,");
            sql.append("page_num,");
            sql.append("obj_type,");
            sql.append("add_time,");
            sql.append("local_content,");
            sql.append("signer_id,");
            sql.append("local_temp,");
            sql.append("server_saved,");
            sql.append("obj_id");
            sql.append(" FROM ");
            sql.append("sign_obj");
            sql.append(" where ");
            // add_time is text, so the ascending order is textual. It follows creation order only
            // while all stamps share one format.
            sql.append("sequence_id=?" + " and oper_signer_id=?" + " and page_num=" + page + " and deleted=0 " + " ORDER BY add_time asc");
            net.sqlcipher.Cursor cr = sb.rawQuery(sql.toString(), new String[]{fileId, operSignerId});
            if (cr.moveToFirst()) {
                Log.e("sdko", "签字对象数据存在数据");
                do {
                    SignObjectRecord signObjectRecord = new SignObjectRecord();
                    signObjectRecord.setSequenceId(cr.getString(0));
                    signObjectRecord.setPageNum(cr.getInt(1));
                    signObjectRecord.setObjType(cr.getInt(2));
                    signObjectRecord.setAddTime(cr.getString(3));
                    signObjectRecord.setLocalContent(cr.getString(4));
                    signObjectRecord.setSignerId(cr.getString(5));
                    signObjectRecord.setLocalTemp(cr.getInt(6));
                    signObjectRecord.setServerSaved(cr.getInt(7));
                    signObjectRecord.setObjId(cr.getString(8));
                    signObjectsList.add(signObjectRecord);
                } while (cr.moveToNext());
            }
            cr.close();
            sb.close();
            return signObjectsList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return signObjectsList;
    }

    /**
     * Same selection as querySignObjects without the page filter: all objects of the file for the
     * operating signer with deleted=0, oldest first.
     */
    public static List<SignObjectRecord> queryActiveObjects(final SignDbHelper dbHelper, final String fileId, final String operSignerId) {
        List<SignObjectRecord> signObjectsList = new ArrayList<SignObjectRecord>(16);
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("sequence_id,");
            sql.append("page_num,");
            sql.append("obj_type,");
            sql.append("add_time,");
            sql.append("local_content,");
            sql.append("signer_id,");
            sql.append("local_temp,");
            sql.append("server_saved,");
            sql.append("obj_id");
            sql.append(" FROM ");
            sql.append("sign_obj");
            sql.append(" where ");
            sql.append("sequence_id=?" + " and oper_signer_id=?" + " and deleted=0 " + " ORDER BY add_time asc");
            net.sqlcipher.Cursor cr = sb.rawQuery(sql.toString(), new String[]{fileId, operSignerId});
            if (cr.moveToFirst()) {
                Log.e("sdko", "签字对象数据存在数据");
                do {
                    SignObjectRecord signObjectRecord = new SignObjectRecord();
                    signObjectRecord.setSequenceId(cr.getString(0));
                    signObjectRecord.setPageNum(cr.getInt(1));
                    signObjectRecord.setObjType(cr.getInt(2));
                    signObjectRecord.setAddTime(cr.getString(3));
                    signObjectRecord.setLocalContent(cr.getString(4));
                    signObjectRecord.setSignerId(cr.getString(5));
                    signObjectRecord.setLocalTemp(cr.getInt(6));
                    signObjectRecord.setServerSaved(cr.getInt(7));
                    signObjectRecord.setObjId(cr.getString(8));
                    signObjectsList.add(signObjectRecord);
                } while (cr.moveToNext());
            }
            cr.close();
            sb.close();
            return signObjectsList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return signObjectsList;
    }

    /**
     * Inserts one sign_template row per template. A null or empty list returns before any database
     * handle is opened.
     */
    public static void insertSignTemplates(SignDbHelper dbHelper, List<UserSignTemplate> signTemplatesList) {
        if (signTemplatesList == null || signTemplatesList.size() == 0) {
            return;
        }

        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        for (UserSignTemplate userSignTemplate : signTemplatesList) {
            ContentValues cv = new ContentValues();
            cv.put("template_id", userSignTemplate.getTemplateId());
            cv.put("signer_id", userSignTemplate.getSignerId());
            cv.put("local_img_path", userSignTemplate.getImageFilePath());
            cv.put("local_bezier_path", userSignTemplate.getBezierFilePath());
            // There is no duplicate check here. Calling twice with the same templates stores each
            // one twice, unless the table's constraints reject the second insert.
            sb.insert("sign_template", null, cv);
        }
        sb.close();
    }


    /**
     * Stores objects fetched from the server as rows with local_temp=0, server_saved=1 and
     * deleted=0, skipping any that already exist. A row counts as existing when a server row with
     * the same file, operating signer, page, type and obj_id is present. An existing row is not
     * updated with the new content.
     */
    public static void saveServerObjects(final SignDbHelper dbHelper, final List<SignObjectRecord> signObjectRecordList) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        for (SignObjectRecord signObjectRecord : signObjectRecordList) {
            int count = 0;
            try {
                // Counting runs on the same handle as the inserts. An object repeated later in the
                // list therefore sees the row inserted for its first copy and is skipped.
                net.sqlcipher.Cursor cr = sb.rawQuery("SELECT count(*) FROM " + "sign_obj" + " where sequence_id=?" + " and oper_signer_id=?" + " and page_num=" + signObjectRecord.getPageNum() + " and obj_type=" + signObjectRecord.getObjType() + " and local_temp=0 and deleted=0 and server_saved=1 and obj_id=?", new String[]{signObjectRecord.getSequenceId(), signObjectRecord.getOperSignerId(), signObjectRecord.getObjId()});
                if (cr.moveToFirst()) {
                    count = cr.getInt(0);
                }
                cr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (count == 0) {
                Log.e("SDKO", "新增服务端数据");
                ContentValues cv = new ContentValues();
                cv.put("sequence_id", signObjectRecord.getSequenceId());
                cv.put("page_num", signObjectRecord.getPageNum());
                cv.put("obj_type", signObjectRecord.getObjType());
                cv.put("add_time", signObjectRecord.getAddTime());
                cv.put("local_content", signObjectRecord.getLocalContent());
                cv.put("content", signObjectRecord.getContent());
                cv.put("signer_id", signObjectRecord.getSignerId());
                cv.put("ele_id", signObjectRecord.getEleId());
                cv.put("signer_name", signObjectRecord.getSignerName());
                cv.put("sign_desc", signObjectRecord.getSignDesc());
                cv.put("obj_id", signObjectRecord.getObjId());
                // These three flags mark the row as a server copy, which is what
                // deleteServerObjects, deleteSavedObjects and markCacheRestored select on.
                cv.put("server_saved", 1);
                cv.put("deleted", 0);
                cv.put("oper_signer_id", signObjectRecord.getOperSignerId());
                cv.put("local_temp", 0);

                sb.insert("sign_obj", null, cv);
            }
        }
        sb.close();
    }


    /**
     * Flags the operating signer's unsent drafts of a file as sent by setting server_saved=1.
     * local_temp stays 1, so these rows now match markCacheDeleted but no longer match the draft
     * queries, which require server_saved=0.
     */
    public static void markServerSaved(final SignDbHelper dbHelper, final String sequenceId, final String operSignerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "更新暂存数据保存标志位");
        ContentValues cv = new ContentValues();
        cv.put("server_saved", 1);
        sb.update("sign_obj", cv, "sequence_id=? and oper_signer_id=? and local_temp=1 and server_saved=0", new String[]{sequenceId, operSignerId});
        sb.close();
    }

    /**
     * 将已保存到服务端的对象标记为本地暂存
     */
    public static void markCacheRestored(final SignDbHelper dbHelper, final String sequenceId, final String operSignerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "更新暂存数据保存标志位");
        ContentValues cv = new ContentValues();
        // Afterwards a former server copy has local_temp=1 and server_saved=1, the same state that
        // markServerSaved leaves sent drafts in. markCacheDeleted then reaches it as well.
        cv.put("local_temp", 1);
        sb.update("sign_obj", cv, "sequence_id=? and oper_signer_id=? and local_temp=0 and server_saved=1", new String[]{sequenceId, operSignerId});
        sb.close();
    }

    /**
     * 将已保存到服务端的暂存对象标记为已删除
     */
    public static void markCacheDeleted(final SignDbHelper dbHelper, final String sequenceId, final String operSignerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "更新暂存数据删除标志位");
        ContentValues cv = new ContentValues();
        // Rows are only flagged, not removed. Queries that filter on deleted stop returning them
        // at once, and deleteExpiredCacheObjects drops them once their add_time is older than the
        // expiry cutoff.
        cv.put("deleted", 1);
        sb.update("sign_obj", cv, "sequence_id=? and oper_signer_id=? and local_temp=1 and server_saved=1", new String[]{sequenceId, operSignerId});
        sb.close();
    }


    /**
     * Upserts one draft per file, signer, page and type. The key has no content or obj_id, so a
     * second object of the same type on the same page overwrites the first one's local_content.
     * Example: two records in one list, both on page 2 with type 1, produce one inserted row,
     * which is then updated with the second record's local_content.
     */
    public static void saveCacheObjects(final SignDbHelper dbHelper, final List<SignObjectRecord> signObjectRecordList) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        for (SignObjectRecord signObjectRecord : signObjectRecordList) {
            int count = 0;
            try {
                // This key uses signer_id, while the draft queries filter on oper_signer_id. The
                // two ids can therefore decide differently which rows count as the same draft.
                net.sqlcipher.Cursor cr = sb.rawQuery("SELECT count(*) FROM " + "sign_obj" + " where sequence_id=?" + " and signer_id=?" + " and page_num=" + signObjectRecord.getPageNum() + " and obj_type=" + signObjectRecord.getObjType() + " and local_temp=1 and deleted!=1 and server_saved=0", new String[]{signObjectRecord.getSequenceId(), signObjectRecord.getSignerId()});
                if (cr.moveToFirst()) {
                    count = cr.getInt(0);
                }
                cr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (count == 0) {
                Log.e("SDKO", "新增缓存数据");
                ContentValues cv = new ContentValues();
                cv.put("sequence_id", signObjectRecord.getSequenceId());
                cv.put("page_num", signObjectRecord.getPageNum());
                cv.put("obj_type", signObjectRecord.getObjType());
                cv.put("add_time", signObjectRecord.getAddTime());
                cv.put("local_content", signObjectRecord.getLocalContent());
                cv.put("signer_id", signObjectRecord.getSignerId());
                cv.put("deleted", 0);
                cv.put("oper_signer_id", signObjectRecord.getOperSignerId());
                // server_saved is not set here, so the new row takes the column default. The draft
                // queries find the row only if that default is 0.
                cv.put("local_temp", 1);
                sb.insert("sign_obj", null, cv);
            } else {
                Log.e("SDKO", "更新缓存数据");
                ContentValues cv = new ContentValues();
                cv.put("local_content", signObjectRecord.getLocalContent());
                // Only local_content is updated; add_time and oper_signer_id keep the values from
                // the first insert. upCount is logged and can exceed 1 if several rows share the
                // key.
                int upCount = sb.update("sign_obj", cv, "sequence_id=? and signer_id=? and page_num=? and obj_type=? and local_temp=1 and deleted!=1 and server_saved=0", new String[]{signObjectRecord.getSequenceId(), signObjectRecord.getSignerId(), "" + signObjectRecord.getPageNum(), "" + signObjectRecord.getObjType()});
                Log.e("SDKO", "更新数据条数：" + upCount);
            }
        }
        sb.close();
    }

    /**
     * 更新缓存对象的本地内容
     */
    public static void updateCacheContent(final SignDbHelper dbHelper, final SignObjectRecord signObjectRecord) {
        // Same key and filter as the update branch of saveCacheObjects, but it never inserts: with
        // no matching draft, nothing changes.
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "更新缓存数据");
        ContentValues cv = new ContentValues();
        cv.put("local_content", signObjectRecord.getLocalContent());
        sb.update("sign_obj", cv, "sequence_id=? and signer_id=? and page_num=? and obj_type=? and local_temp=1 and deleted!=1 and server_saved=0", new String[]{signObjectRecord.getSequenceId(), signObjectRecord.getSignerId(), "" + signObjectRecord.getPageNum(), "" + signObjectRecord.getObjType()});
        sb.close();
    }


    /**
     * Purges rows flagged deleted whose add_time sorts before the cutoff of now moved back by
     * AppConfig.EXPIRE_OFFSET. Drafts and server rows that were never flagged stay, however old
     * they are.
     */
    public static void deleteExpiredCacheObjects(final SignDbHelper dbHelper) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        Date expireDate = DisplayUtils.minusDays(new Date(), AppConfig.EXPIRE_OFFSET);
        final String sDate = AppConfig.DATE_FORMAT.format(expireDate);

        Log.e("SDKO", "删除已有删除标志位的数据");
        // add_time is when the row was stored, not when it was flagged. A row flagged just now is
        // purged at once if it was stored before the cutoff.
        sb.delete("sign_obj", "deleted=1 and add_time<?", new String[]{sDate});
        sb.close();
    }


    public static void deleteTempByContent(final SignDbHelper dbHelper, final String fileId, final String signerId, final String content) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        // Removes drafts whose content equals the given text exactly, whether or not they were
        // marked sent or flagged deleted.
        sb.delete("sign_obj", "sequence_id=? and signer_id=? and content=? and local_temp=1", new String[]{fileId, signerId, content});
        sb.close();
    }


    public static void deleteServerObjects(final SignDbHelper dbHelper, final String fileId, final String operSignerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        // Removes server copies stored by saveServerObjects. Copies that markCacheRestored turned
        // into local_temp=1 no longer match and stay.
        sb.delete("sign_obj", "sequence_id=? and oper_signer_id=? and local_temp=0 and server_saved=1", new String[]{fileId, operSignerId});
        sb.close();
    }


    public static void deleteCacheByFileId(final SignDbHelper dbHelper, final String fileId, final String operSignerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "删除对应fileId的数据");
        // Removes all of the file's unsent drafts for the operating signer that are not flagged
        // deleted, across every page and type.
        sb.delete("sign_obj", "sequence_id=? and oper_signer_id=? and local_temp=1 and deleted!=1 and server_saved=0", new String[]{fileId, operSignerId});
        sb.close();
    }

    /**
     * 删除指定签章人的电子文件相关签章对象
     */
    public static void deleteObjectsBySignerFile(final SignDbHelper dbHelper, final String fileId, final String signerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "删除对应fileId的数据");
        // There is no flag filter: drafts, server copies and rows already flagged deleted for this
        // signer_id are all removed.
        sb.delete("sign_obj", "sequence_id=? and signer_id=?", new String[]{fileId, signerId});
        sb.close();
    }


    /**
     * 删除保存过的对象数据
     */
    public static void deleteSavedObjects(final SignDbHelper dbHelper, final String fileId, final String operSignerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "删除对应fileId的数据");
        // The OR catches two kinds of row: rows that came from the server, which carry an obj_id,
        // and drafts marked sent, which have server_saved=1. Drafts with server_saved=0 and no
        // obj_id are kept.
        sb.delete("sign_obj", "sequence_id=? and oper_signer_id=?" + " and (obj_id is not null or server_saved=1)", new String[]{fileId, operSignerId});
        sb.close();
    }


    /**
     * 删除缓存
     */
    public static void deleteCacheObject(final SignDbHelper dbHelper, final SignObjectRecord signObjectRecord) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "删除缓存数据");
        // Uses the same key as saveCacheObjects, so it removes every unsent draft on the record's
        // page and type for that signer, whatever its content.
        sb.delete("sign_obj", "sequence_id=? and signer_id=? and page_num=? and obj_type=? and local_temp=1 and deleted!=1 and server_saved=0", new String[]{signObjectRecord.getSequenceId(), signObjectRecord.getSignerId(), "" + signObjectRecord.getPageNum(), "" + signObjectRecord.getObjType()});
        sb.close();
    }


    public static void deleteAllTempObjects(final SignDbHelper dbHelper, final String fileId, final String signerId) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");
        Log.e("SDKO", "删除所有暂存数据");
        // Removes this signer_id's drafts whether or not they are marked sent, but leaves rows
        // already flagged deleted.
        sb.delete("sign_obj", "sequence_id=? and signer_id=? and local_temp=1 and deleted!=1", new String[]{fileId, signerId});
        sb.close();
    }

    /**
     * Like saveCacheObjects, but the key includes content, so several drafts of one type can share
     * a page when their contents differ. Example: records with contents A and B on page 3, type 2,
     * give two rows. A later record with content A on the same page and type only replaces the
     * local_content of the first row.
     */
    public static void saveTempObjects(final SignDbHelper dbHelper, final List<SignObjectRecord> signObjectRecordList) {
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        for (SignObjectRecord signObjectRecord : signObjectRecordList) {
            int count = 0;
            try {
                // The count query runs on the same handle as the inserts, so a duplicate later in
                // the list finds the row inserted for its first copy and updates it.
                net.sqlcipher.Cursor cr = sb.rawQuery("SELECT count(*) FROM " + "sign_obj" + " where sequence_id=?" + " and signer_id=?" + " and content=? " + " and page_num=" + signObjectRecord.getPageNum() + " and obj_type=" + signObjectRecord.getObjType() + " and local_temp=1 and deleted!=1 and server_saved=0", new String[]{signObjectRecord.getSequenceId(), signObjectRecord.getSignerId(), signObjectRecord.getContent()});
                if (cr.moveToFirst()) {
                    count = cr.getInt(0);
                }
                cr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (count == 0) {
                Log.e("SDKO", "新增缓存数据");
                ContentValues cv = new ContentValues();
                cv.put("sequence_id", signObjectRecord.getSequenceId());
                cv.put("page_num", signObjectRecord.getPageNum());
                cv.put("obj_type", signObjectRecord.getObjType());
                cv.put("add_time", signObjectRecord.getAddTime());
                cv.put("local_content", signObjectRecord.getLocalContent());
                // content is stored next to local_content so that deleteTempByContent and
                // queryTempByContent can find this draft later.
                cv.put("content", signObjectRecord.getContent());
                cv.put("signer_id", signObjectRecord.getSignerId());
                cv.put("deleted", 0);
                cv.put("oper_signer_id", signObjectRecord.getOperSignerId());
                cv.put("local_temp", 1);
                sb.insert("sign_obj", null, cv);
            } else {
                Log.e("SDKO", "更新缓存数据");
                ContentValues cv = new ContentValues();
                cv.put("local_content", signObjectRecord.getLocalContent());
                int upCount = sb.update("sign_obj", cv, "sequence_id=? and signer_id=? and page_num=? and obj_type=? and local_temp=1 and deleted!=1 and server_saved=0 and content=?", new String[]{signObjectRecord.getSequenceId(), signObjectRecord.getSignerId(), "" + signObjectRecord.getPageNum(), "" + signObjectRecord.getObjType(), signObjectRecord.getContent()});
                Log.e("SDKO", "更新数据条数：" + upCount);
            }
        }
        sb.close();
    }


    /**
     * Lists the operating signer's unsent drafts, not flagged deleted, whose content equals the
     * given text exactly. local_temp, server_saved and obj_id are not read into the records.
     */
    public static List<SignObjectRecord> queryTempByContent(final SignDbHelper dbHelper, final String fileId, final String operSignerId, final String content) {
        List<SignObjectRecord> signObjectsList = new ArrayList<SignObjectRecord>(16);
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("sequence_id,");
            sql.append("page_num,");
            sql.append("obj_type,");
            sql.append("add_time,");
            sql.append("local_content,");
            sql.append("signer_id,");
            sql.append("content");
            sql.append(" FROM ");
            sql.append("sign_obj");
            sql.append(" where ");
            // The three placeholders take fileId, operSignerId and content, in that order.
            sql.append("sequence_id=?" + " and oper_signer_id=?" + " and  local_temp=1 " + " and content=? " + " and deleted!=1 " + " and server_saved=0");

            net.sqlcipher.Cursor cr = sb.rawQuery(sql.toString(), new String[]{fileId, operSignerId, content});
            if (cr.moveToFirst()) {
                Log.e("sdko", "临时数据存在数据");
                do {
                    SignObjectRecord signObjectRecord = new SignObjectRecord();
                    signObjectRecord.setSequenceId(cr.getString(0));
                    signObjectRecord.setPageNum(cr.getInt(1));
                    signObjectRecord.setObjType(cr.getInt(2));
                    signObjectRecord.setAddTime(cr.getString(3));
                    signObjectRecord.setLocalContent(cr.getString(4));
                    signObjectRecord.setSignerId(cr.getString(5));
                    signObjectRecord.setContent(cr.getString(6));
                    signObjectsList.add(signObjectRecord);
                } while (cr.moveToNext());
            }
            cr.close();
            sb.close();
            return signObjectsList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return signObjectsList;
    }

    /**
     * Returns all of the file's unsent drafts for the operating signer that are not flagged
     * deleted, across all pages. The query has no ORDER BY, so no order is set.
     */
    public static List<SignObjectRecord> queryTempObjects(final SignDbHelper dbHelper, final String fileId, final String operSignerId) {
        List<SignObjectRecord> signObjectsList = new ArrayList<SignObjectRecord>(16);
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("sequence_id,");
            sql.append("page_num,");
            sql.append("obj_type,");
            sql.append("add_time,");
            sql.append("local_content,");
            // Only six columns are read. content, local_temp, server_saved and obj_id are not
            // filled in by this method.
            sql.append("signer_id");
            sql.append(" FROM ");
            sql.append("sign_obj");
            sql.append(" where ");
            sql.append("sequence_id=?" + " and oper_signer_id=?" + " and  local_temp=1 " + " and deleted!=1 " + " and server_saved=0");

            net.sqlcipher.Cursor cr = sb.rawQuery(sql.toString(), new String[]{fileId, operSignerId});
            if (cr.moveToFirst()) {
                Log.e("sdko", "临时数据存在数据");
                do {
                    SignObjectRecord signObjectRecord = new SignObjectRecord();
                    signObjectRecord.setSequenceId(cr.getString(0));
                    signObjectRecord.setPageNum(cr.getInt(1));
                    signObjectRecord.setObjType(cr.getInt(2));
                    signObjectRecord.setAddTime(cr.getString(3));
                    signObjectRecord.setLocalContent(cr.getString(4));
                    signObjectRecord.setSignerId(cr.getString(5));
                    signObjectsList.add(signObjectRecord);
                } while (cr.moveToNext());
            }
            cr.close();
            sb.close();
            return signObjectsList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return signObjectsList;
    }


    /**
     * Builds the object set for one page: rows on that page plus every obj_type 5 row of the file,
     * all with deleted=0, oldest add_time first.
     */
    public static List<SignObjectRecord> queryObjectsByPage(final SignDbHelper dbHelper, final String fileId, final String operSignerId, final int page) {
        List<SignObjectRecord> signObjectsList = new ArrayList<SignObjectRecord>(16);
        SQLiteDatabase sb = dbHelper.getReadableDatabase("");

        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("sequence_id,");
            sql.append("page_num,");
            sql.append("obj_type,");
            sql.append("add_time,");
            sql.append("local_content,");
            sql.append("signer_id,");
            sql.append("local_temp,");
            sql.append("server_saved,");
            sql.append("obj_id");
            sql.append(" FROM ");
            sql.append("sign_obj");
            sql.append(" where ");
            // obj_type=5 的对象不受页码限制
            sql.append("sequence_id=?" + " and oper_signer_id=?" + " and (page_num=" + page + " or obj_type=5)" + " and deleted=0 " + " ORDER BY add_time asc");
            Log.e("SDKO", "查询sql：" + sql.toString());
            net.sqlcipher.Cursor cr = sb.rawQuery(sql.toString(), new String[]{fileId, operSignerId});
            if (cr.moveToFirst()) {
                Log.e("sdko", "签字对象数据存在数据");
                do {
                    SignObjectRecord signObjectRecord = new SignObjectRecord();
                    signObjectRecord.setSequenceId(cr.getString(0));
                    signObjectRecord.setPageNum(cr.getInt(1));
                    signObjectRecord.setObjType(cr.getInt(2));
                    signObjectRecord.setAddTime(cr.getString(3));
                    signObjectRecord.setLocalContent(cr.getString(4));
                    signObjectRecord.setSignerId(cr.getString(5));
                    signObjectRecord.setLocalTemp(cr.getInt(6));
                    signObjectRecord.setServerSaved(cr.getInt(7));
                    signObjectRecord.setObjId(cr.getString(8));
                    signObjectsList.add(signObjectRecord);
                } while (cr.moveToNext());
            }
            // On an exception the catch prints the stack trace, and the rows read before the
            // failure are still returned.
            cr.close();
            sb.close();
            return signObjectsList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return signObjectsList;
    }
}
