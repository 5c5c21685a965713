/*
 * Declares the reads, inserts and deletes on revoke_message that RevokedMsgDao_Impl carries out.
 */
package com.zalmevel.teams.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RevokedMsgDao {

    /**
     * ABORT: inserting an entity whose id already exists throws instead of overwriting.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertRevokedMsg(RevokedMessageEntity revokedMessage);

    /**
     * Removes rows strictly older than timeThreshold, while the two filtered loaders keep rows
     * strictly newer, so a row whose time equals the threshold is neither deleted nor loaded.
     */
    @Query("DELETE FROM revoke_message WHERE time < :timeThreshold")
    void deleteOutdatedRevokedMsgs(long timeThreshold);

    @Query("SELECT * FROM revoke_message WHERE cid = :cid and uid = :uid AND time > :timeThreshold")
    List<RevokedMessageEntity> loadRevokedMsgByCidUid(String cid, String uid, long timeThreshold);

    @Query("SELECT * FROM revoke_message WHERE group_id = :groupId AND time > :timeThreshold")
    List<RevokedMessageEntity> loadRevokedMsgByGroupId(String groupId, long timeThreshold);

    @Query("select * from revoke_message")
    List<RevokedMessageEntity> loadAllRevokedMsg();

    @Query("DELETE FROM revoke_message WHERE message_id in (:msgIds)")
    void deleteRevokedMsgByMsgIds(List<String> msgIds);
}
