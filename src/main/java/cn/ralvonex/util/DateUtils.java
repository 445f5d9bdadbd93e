/*
 * Parses the server's date strings into Date values and formats Dates back into fixed patterns,
 * relative labels and expiry checks. Each parse or format builds its own SimpleDateFormat, so no
 * formatter is shared between calls. The parsers fall back from finer to coarser patterns (full,
 * then minute, then day), and the relative label methods all end in getCustomizedDateString(Date).
 * A failed parse never throws; it yields null, which the label methods pass back as the original
 * text.
 */
package cn.ralvonex.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. The server sends times as "yyyy-MM-dd HH:mm:ss" (full), days as "yyyy-MM-dd".
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * Public pattern with the same text as FORMAT_FULL, for callers outside this class.
     */
    public static final String FORMAT_01 = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DAY = "yyyy-MM-dd";

    public static Date parseDate(String str, String format) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(format)) {
            return null;
        }
        try {
            // parse(String) reads only a leading match and ignores what follows. So the minute
            // pattern accepts a full time and drops its seconds, and the day pattern drops the
            // time altogether.
            return new SimpleDateFormat(format).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses a time to the minute ("yyyy-MM-dd HH:mm", seconds ignored), or a bare day.
     */
    public static Date parseDate(String str) {
        Date date = parseDate(str, FORMAT_MINUTE);
        if (date == null) {
            date = parseDate(str, FORMAT_DAY);
        }
        return date;
    }

    public static Date parseFullDate(String str) {
        // Tries the full pattern first so that seconds are kept; only text that fails it falls
        // through to the minute and day patterns.
        Date date = parseDate(str, FORMAT_FULL);
        if (date == null) {
            date = parseDate(str);
        }
        return date;
    }

    public static Date parseSimpleDate(String str) {
        return parseDate(str, FORMAT_DAY);
    }

    public static String date2String(DateFormat format, Date date) {
        if (format == null || date == null) {
            return "";
        }
        return format.format(date);
    }

    public static String getDateString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format).format(date);
    }

    public static String convertDateToFullString(Date date) {
        return getDateString(date, FORMAT_FULL);
    }

    public static String convertDateToString3(Date date) {
        return getDateString(date, FORMAT_DAY);
    }

    public static String convertDateToString6(Date date) {
        return getDateString(date, FORMAT_MINUTE);
    }

    public static String formatDate(Date date) {
        return convertDateToFullString(date);
    }

    public static String getNow() {
        return convertDateToFullString(new Date());
    }

    /**
     * Today as "yyyyMMdd" (the day a once-a-day action was last done is kept in this form).
     */
    public static String getDayValue() {
        return getDateString(new Date(), "yyyyMMdd");
    }

    public static String getTimeFileName() {
        return getDateString(new Date(), "yyyyMMddHHmmss");
    }

    /**
     * Whether more than the given seconds have passed since date (a missing date has expired).
     */
    public static boolean checkExpire(Date date, long seconds) {
        if (date == null) {
            return true;
        }
        // Strictly greater: a date exactly seconds old has not yet expired.
        return System.currentTimeMillis() - date.getTime() > seconds * 1000L;
    }

    public static boolean checkExpireByHour(Date date, int hours) {
        // The 3600L and 86400L factors make the product long, so a large count does not overflow
        // int before the conversion.
        return checkExpire(date, hours * 3600L);
    }

    public static boolean checkExpireByDay(Date date, int days) {
        return checkExpire(date, days * 86400L);
    }

    /**
     * A time as people read it: just now, minutes/hours/days ago, else the day.
     */
    public static String getCustomizedDateString(Date date) {
        if (date == null) {
            return "";
        }
        Date now = new Date();
        // Whole seconds; a date in the future gives a negative count and so reads as 刚刚.
        long seconds = (now.getTime() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            // Integer division floors each unit: 5400 seconds is 90 minutes, so it lands in the
            // hour branch as 1小时前. Seven days or more falls to the calendar formats below.
            return (seconds / 60) + "分钟前";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "小时前";
        } else if (seconds < 604800) {
            return (seconds / 86400) + "天前";
        }
        Calendar nowCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Past a week, the year is shown only when it differs from the current year (MM-dd versus
        // yyyy-MM-dd).
        if (nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return getDateString(date, "MM-dd");
        }
        return convertDateToString3(date);
    }

    /**
     * The same, for a time as the server sends it as text.
     */
    public static String getCustomizedDateString(String time) {
        return getEventMsgTime(time);
    }

    /**
     * The same, for a full time as the server sends it; text that is no time comes back unchanged.
     */
    public static String getEventMsgTime(String time) {
        Date date = parseFullDate(time);
        // A null or unparsable time is returned as it is, so a null input gives null rather than
        // an empty string.
        if (date == null) {
            return time;
        }
        return getCustomizedDateString(date);
    }

    /**
     * The same, for a time in milliseconds.
     */
    public static String getEventMsgTime(long timeMillis) {
        return getCustomizedDateString(new Date(timeMillis));
    }

    /**
     * Seconds from the first date to the second.
     */
    public static long diff(Date from, Date to) {
        // Truncates toward zero and is negative when to is before from; both dates must be
        // non-null.
        return (to.getTime() - from.getTime()) / 1000;
    }
}
