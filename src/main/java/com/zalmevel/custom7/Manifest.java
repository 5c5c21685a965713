/*
 * Holds custom permission names as compile-time string constants in a nested permission class.
 * Each is the package name, then permission, then a suffix, and nothing here runs code.
 */
package com.zalmevel.custom7;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.zalmevel.custom7.permission.JPUSH_MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.zalmevel.custom7.permission.MIPUSH_RECEIVE";
        public static final java.lang.String PROCESS_PUSH_MSG = "com.zalmevel.custom7.permission.PROCESS_PUSH_MSG";
        public static final java.lang.String PUSH_PROVIDER = "com.zalmevel.custom7.permission.PUSH_PROVIDER";
        public static final java.lang.String PUSH_WRITE_PROVIDER = "com.zalmevel.custom7.permission.PUSH_WRITE_PROVIDER";
        public static final java.lang.String broadcast = "com.zalmevel.custom7.permission.broadcast";
    }
}
