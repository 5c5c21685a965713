/*
 * Declares a batch insert, a lookup by type, and a full listing of sys_type rows.
 */
package com.zalmevel.teams.db;

import java.util.List;

public interface SysTypeDao {
    void insertSysTypes(List<SysTypeEntity> sysTypes);

    SysTypeEntity loadSysType(long type);

    List<SysTypeEntity> loadAllSysTypes();
}
