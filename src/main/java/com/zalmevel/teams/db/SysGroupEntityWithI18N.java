/*
 * Result of the group join: one group plus the template's three text columns.
 */
package com.zalmevel.teams.db;

public class SysGroupEntityWithI18N {
  /**
   * Null when all four group columns of the joined row are null.
   */
  public SysGroupEntity groupEntity;

  public String zhCn;

  public String zhTw;

  public String enUs;
}
