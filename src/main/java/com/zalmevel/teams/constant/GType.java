/*
 * Five int constants, TYPE_1 to TYPE_5, valued one to five.
 */
package com.zalmevel.teams.constant;

public interface GType {
    int TYPE_1 = 1, TYPE_2 = 2, TYPE_3 = 3, TYPE_4 = 4, TYPE_5 = 5;
}
