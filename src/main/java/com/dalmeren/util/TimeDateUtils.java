/*
 * Converts between epoch milliseconds, Date objects and formatted strings. Each call creates a new
 * SimpleDateFormat in the default locale and time zone. Server times are expected in the
 * "yyyy-MM-dd'T'HH:mm:ss" pattern. Parse failures are printed and give an empty string, 0 or null
 * instead of an exception. The long-based helpers format and then re-parse through string2Date,
 * which drops any precision the pattern does not print.
 */
package com.dalmeren.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

import util.ColorParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间帮助类
 */
@Keep
public class TimeDateUtils {

    /**
     * 年月日
     */
    public static final String FORMAT_TYPE_0 = "yyyy年MM月dd日";
    public static final String FORMAT_TYPE_1 = "yyyyMMdd";
    /**
     * hh is the 12-hour clock hour (01–12), and this pattern has no AM/PM marker.
     */
    public static final String FORMAT_TYPE_2 = "MM月dd日 hh:mm";
    public static final String FORMAT_TYPE_3 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_TYPE_4 = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_TYPE_5 = "yyyy年MM月dd日 HH时mm分";
    public static final String FORMAT_TYPE_6 = "yyyy年MM月dd日 HH时mm分ss秒";

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long date2Long(Date date) {
        return date.getTime();
    }

    public static String date2String(Date date, String format) {
        DateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String formatServerTime(String serverTime, String format) {
        if (TextUtils.isEmpty(serverTime)) {
            return "";
        }
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(serverTime);
            // applyPattern turns the parser into the formatter, so the parsed Date is printed in
            // the caller's format. A bad pattern is caught like a parse failure and returns "".
            sdf.applyPattern(format);
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentDateStr(String format) {
        Date date = new Date();// 取时间
        DateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static long getLongTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return 0;
        }

        long time = 0;
        try {
            // Strings that ColorParser.isNumeric accepts are read with Long.valueOf as epoch
            // milliseconds; anything else is parsed as a server time. A failure in either branch
            // leaves 0.
            if (ColorParser.isNumeric(serverTime)) {
                time = Long.valueOf(serverTime);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = sdf.parse(serverTime);
                time = date.getTime();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 获取时间段
     *
     * @return 天
     */
    public static int getPeriod(String serverTime1, String serverTime2) {
        if (TextUtils.isEmpty(serverTime2)) {
            return 0;
        }
        if (TextUtils.isEmpty(serverTime1)) {
            return 0;
        }

        int result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date2 = sdf.parse(serverTime2);
            Date date1 = sdf.parse(serverTime1);

            // Computes date1 minus date2 in whole days, truncated toward zero: 36 hours apart
            // gives 1 and -36 hours gives -1. An empty or unparsable string gives 0.
            result = (int)((date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getPeriod(long serverTime1, long serverTime2) {
        try {
            // Each time is formatted and re-parsed with FORMAT_TYPE_3, which drops milliseconds,
            // before the day difference is taken. A re-parse that returns null ends in the catch
            // and gives 0.
            Date date2 = long2Date(serverTime2, FORMAT_TYPE_3);
            Date date1 = long2Date(serverTime1, FORMAT_TYPE_3);
            return (int)((date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Date long2Date(long time, String format) {

        // Formatting and then parsing truncates the time to what the pattern prints: with
        // FORMAT_TYPE_1 the result is local midnight of that day. Returns null if the re-parse
        // fails.
        String dateStr = date2String(new Date(time), format);
        return string2Date(dateStr, format);
    }

    public static String long2String(long time, String format) {
        // Formats the already-truncated Date, which prints the same text as formatting the
        // original time directly.
        return date2String(long2Date(time, format), format);
    }

    public static Date string2Date(String dateString, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long string2Long(String dateStr, String format) {
        Date date = string2Date(dateStr, format);
        // A parse failure gives 0, which is the same value as the epoch itself.
        if (date == null) {
            return 0;
        } else {
            return date2Long(date);
        }

    }

    /**
     * 将秒转换成分:秒格式
     */
    public static String timeToMMSS(long second) {
        // Minutes are neither capped nor rolled into hours: 3725 gives "62:05" and 5 gives
        // "00:05".
        if (second == 0) {
            return "00:00";
        }
        String minute = "" + second / 60;
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        String senconds = "" + second % 60;
        if (senconds.length() == 1) {
            senconds = "0" + senconds;
        }
        return minute + ":" + senconds;
    }

    public static String formatServerTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return "";
        }
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(serverTime);
            // Parses the same way as formatServerTime(String, String) but always outputs
            // year-month-day only.
            sdf.applyPattern("yyyy-MM-dd");
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
