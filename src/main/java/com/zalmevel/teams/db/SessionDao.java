/*
 * Room DAO for the session table: bulk insert and update, lookups by cid with uid, by group_id or
 * by sys_group_id, pinned and unpinned lists ordered by update_time, and single-column updates for
 * unread count, disturb flag and draft.
 */
package com.zalmevel.teams.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface SessionDao {
    /**
     * The default conflict strategy is ABORT, so a session whose id already exists makes the
     * insert throw.
     */
    @Insert
    void insertSessions(List<SessionEntity> sessions);

    /**
     * Rows are matched by the id primary key; an entity with no matching row changes nothing.
     */
    @Update
    void updateSession(List<SessionEntity> sessions);

    /**
     * Only rows with session_type 8 qualify; a matching sys_group_id on any other type gives null.
     */
    @Query("SELECT * FROM session WHERE sys_group_id=:groupId AND session_type = 8")
    SessionEntity loadSessionBySysGroupId(long groupId);

    @Query("SELECT * FROM session WHERE cid=:cid and uid = :uid")
    SessionEntity loadSessionByCidUid(String cid, String uid);

    @Query("SELECT * FROM session WHERE group_id = :groupId")
    SessionEntity loadSessionByGroupId(String groupId);

    @Query("SELECT * FROM session WHERE is_top = 1 ORDER BY update_time DESC")
    List<SessionEntity> loadTopSessions();

    /**
     * Only unpinned rows whose session_type is 6 or at most 4 are returned, so an unpinned session
     * of type 5, 7 or 8 appears in neither this list nor loadTopSessions.
     */
    @Query("SELECT * FROM session WHERE (session_type <= 4 or session_type = 6 or session_type = 0) AND is_top = 0 ORDER BY update_time DESC")
    List<SessionEntity> loadSubSessions();

    @Query("DELETE FROM session WHERE id = :id ")
    void deleteSessionById(String id);

    @Query("DELETE FROM session WHERE id in (:ids) ")
    void deleteSessionByIds(List<String> ids);

    @Query("UPDATE session SET unreadCount = :unreadCount WHERE cid = :cid and uid = :uid")
    void updateUnreadCountByCidUid(int unreadCount, String cid, String uid);

    @Query("UPDATE session SET unreadCount = :unreadCount WHERE group_id = :groupId")
    void updateUnreadCountByGroupId(int unreadCount, String groupId);

    @Query("UPDATE session SET unreadCount = :unreadCount WHERE sys_group_id = :groupId")
    void updateUnreadCountBySysGroupId(int unreadCount, long groupId);

    @Query("UPDATE session SET disturb = :disturb WHERE cid = :cid and uid = :uid")
    void updateDisturbInfoByCidUid(boolean disturb,String cid, String uid);

    @Query("UPDATE session SET disturb = :disturb WHERE group_id = :groupId")
    void updateDisturbInfoByGroupId(boolean disturb,String groupId);

    @Query("UPDATE session SET disturb = :disturb WHERE sys_group_id = :groupId")
    void updateDisturbInfoBySysGroupId(boolean disturb,long groupId);


    /**
     * The argument order differs from updateDraftByGroupId; Room binds by name, but callers pass
     * values by position, so check the order at each call.
     */
    @Query("UPDATE session SET 'draft' = :draft , draft_reply_type = :draftReplyType, update_time = :updateTime, draft_reply_target = :draftReplyTarget WHERE cid = :cid and uid = :uid")
    void updateDraftByCidUid(String cid, String uid,int draftReplyType,long updateTime,String draft,String draftReplyTarget);

    @Query("UPDATE session SET 'draft' = :draft , draft_reply_type = :draftReplyType, update_time = :updateTime, draft_reply_target = :draftReplyTarget WHERE group_id = :groupId")
    void updateDraftByGroupId(String groupId,String draft,int draftReplyType,long updateTime,String draftReplyTarget);

    @Query("UPDATE session SET unreadCount=0 WHERE id IN (:sessionIds)")
    void markSessionsRead(List<String> sessionIds);
    
}
