/*
 * Plain holder for one sys_group row, built by SysGroupDao_Impl's row mapping.
 */
package com.zalmevel.teams.db;

public class SysGroupEntity {
  public long id;
  public String avatar;
  public String i18nName;
  public int type;
}
