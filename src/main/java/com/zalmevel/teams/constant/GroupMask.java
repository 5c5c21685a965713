/*
 * Group kind codes 1 to 3 plus 0 as the default; as a source-retained IntDef it only lets lint
 * flag other ints passed where @GroupMask is expected.
 */
package com.zalmevel.teams.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({GroupMask.TYPE_ENTITY_GROUP, GroupMask.TYPE_ALL_GROUP, GroupMask.TYPE_DEPARTMENT_GROUP, GroupMask.TYPE_DEFAULT})
@Retention(RetentionPolicy.SOURCE)
public @interface GroupMask {
    /**实体组*/
    int TYPE_ENTITY_GROUP = 1;
    /**全员组*/
    int TYPE_ALL_GROUP = 2;
    /**部门组*/
    int TYPE_DEPARTMENT_GROUP = 3;
    /**默认*/
    int TYPE_DEFAULT = 0;
}
