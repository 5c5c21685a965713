/*
 * Supplies shared date formatters for timestamps and date seals, the current time as text, and a
 * check whether a yyyy-MM-dd end date has passed.
 */
package com.nj.wellsign.sdk.core.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式与日期判断
 */
public class DateUtil {

    /** 用于生成id的时间戳，精确到毫秒 */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /** 日期签章的格式1到3，以及默认格式 */
    public static final SimpleDateFormat firstDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public static final SimpleDateFormat secondDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat thirdDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String now() {
        // Builds a new formatter on each call, using the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 截止日期(yyyy-MM-dd)当天仍有效，之后为过期；无法解析的日期视为过期
     */
    public static boolean isExpired(String endDate) {
        try {
            // parse reads from the start of the text and can ignore trailing text, so a value with
            // a time after the date still parses. Null throws NullPointerException and unparseable
            // text throws ParseException, and both are treated as expired.
            Date end = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
            // The parsed date is midnight at the start of the end day. Adding 86,400,000 ms gives
            // the next midnight, so the date stays valid through the whole end day and counts as
            // expired from that instant on.
            return new Date().getTime() >= end.getTime() + 24L * 60 * 60 * 1000;
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }
}
