/*
 * Room DAO for sys_group: bulk insert, plus lookup of one id or all rows into
 * SysGroupEntityWithI18N, with each read wrapped in a transaction.
 */
package com.zalmevel.teams.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public interface SysGroupDao {
    @Insert
    void insertSysGroups(List<SysGroupEntity> sysGroups);

    @Transaction
    @Query("SELECT * FROM sys_group WHERE id = :groupId")
    SysGroupEntityWithI18N loadSysGroupById(long groupId);


    @Transaction
    @Query("SELECT * FROM sys_group")
    List<SysGroupEntityWithI18N> loadAllSysGroup();
}
