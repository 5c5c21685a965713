package com.zalmevel.platform.util;

import java.util.Date;

import okhttp3.Response;

/**
 * The server's clock: each reply's Date header gives the difference between the server's time
 * and the phone's, so that time limits (withdrawing a message) follow the server.
 */
public class ResponseTimeUtil {

    private static volatile long offset;

    /** Takes the server's time from response's Date header. */
    public static void getResponseServerTime(Response response) {
        if (response == null) {
            return;
        }
        try {
            Date date = response.headers().getDate("Date");
            if (date != null) {
                offset = date.getTime() - System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The server's time now, in milliseconds. */
    public static long getServerTimeStamp() {
        return System.currentTimeMillis() + offset;
    }
}
