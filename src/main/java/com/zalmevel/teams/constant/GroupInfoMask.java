/*
 * Names group info fields by index 0 to 6; fromValue returns the matching constant, or unknown for
 * any other value such as 9.
 */
package com.zalmevel.teams.constant;

public enum GroupInfoMask {
    name(0),
    announce(1),
    type(2),
    status(3),
    assign(4),
    display(5),
    msg_setting(6),
    unknown(-1);
    /**
     * Package-private, so outside this package the value is reachable only through fromValue.
     */
    int value;
    GroupInfoMask(int value){
        this.value=value;
    }

    public static GroupInfoMask fromValue(int value){
        GroupInfoMask[] masks = values();
        for(GroupInfoMask mask : masks){
            if(mask.value == value){
                return mask;
            }
        }

        return GroupInfoMask.unknown;
    }
}
