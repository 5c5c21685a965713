package com.garsadex.bugreport.logger;

import com.garsadex.sdk.utils.SFLogN;

/**
 * The VPN client's log, with String.format arguments.
 */
public class Log {
    public static void info(String tag, String msg, Object... args) {
        SFLogN.info(tag, msg, args);
    }
}
