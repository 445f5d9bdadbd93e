/*
 * Converts between epoch milliseconds, Date objects and text in several fixed patterns, and labels
 * times relative to the device clock. String input is parsed through stringToDate with the
 * "yyyy-MM-dd HH:mm:ss" pattern, which the string-taking checks and article labels rely on.
 * getTimeDesc instead picks one of the shared static formatters or a count-ago string by elapsed
 * seconds. Every calendar comparison uses Calendar.getInstance(), so its fields come from the
 * default time zone, and "now" is read from System.currentTimeMillis() on each call. The static
 * SimpleDateFormat fields are built once at class load and shared by all callers.
 */
package cn.ralvonex.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：时间相关的工具类.
 */
public class TimeUtil {

    /**
     * Full pattern: four-digit year, two-digit month and day, 0-23 hour and minute, each followed
     * by its Chinese unit; wblog_date_format is built from it for getStandarTime.
     */
    private static final String wblog_dateformat = "yyyy" + "年" + "MM"
            + "月" + "dd" + "日" + " " + "HH" + "时" + "mm" + "分";

    /**
     * Returned by getTimeDesc when 60 or fewer seconds have passed, which includes any time in the
     * future.
     */
    private static final String wb_now = "刚刚";

    /**
     * Filled by getTimeDesc with a whole number of minutes; %1$d takes the first argument as a
     * decimal integer.
     */
    private static final String wblog_minute_before = "%1$d" + "分钟" + "前";

    /**
     * Filled with whole hours, e.g. 7300 elapsed seconds gives 7300 / 3600 = 2.
     */
    private static final String wblog_hour_before = "%1$d" + "小时" + "前";

    /**
     * Year-less form of wblog_dateformat, chosen by getTimeDesc for times more than a day but not
     * more than 356 days back.
     */
    private static final String wblog_thisyear_dateformat = "MM"
            + "月" + "dd" + "日" + " " + "HH" + "时" + "mm"
            + "分";

    /**
     * Created with the default locale at class load and used by getThisYearStandarTime.
     */
    private static final SimpleDateFormat wblog_thisyear_format = new SimpleDateFormat(wblog_thisyear_dateformat);

    private static final SimpleDateFormat wblog_date_format = new SimpleDateFormat(wblog_dateformat);

    /**
     * HH is the 0-23 hour field in both format1 and format2.
     */
    private static final DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Parser for the full timestamp read by getSystemMsgTime and the String overload of
     * getTimeDesc; DateFormat is lenient by default, so out-of-range fields roll over instead of
     * failing.
     */
    private static final DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Month-day-time output for getFriendRequestTime; it carries no year, so the same day in
     * different years formats alike.
     */
    private static final DateFormat format3 = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * 功能描述 ：判断是否为当前年份
     * @param time long 时间
     * @return boolean
     */
    public static boolean checkCurrentYear(long time) {
        // Zero is read as "no time" and answers false rather than being checked as the epoch
        // instant.
        if (time == 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int microBBSYear = calendar.get(Calendar.YEAR);
        // The same Calendar is reused for the current moment, so the item's year has to be read
        // out before this reset.
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        return microBBSYear == currentYear;
    }

    /**
     * 比较是否同一天
     *
     * @param oldDate
     * @param newDate .
     * @return
     */
    public static boolean checkDay(String oldDate, String newDate) {
        // Both strings must match "yyyy-MM-dd HH:mm:ss"; null or unparseable input on either side
        // gives false.
        Date od = stringToDate(oldDate);
        Date nd = stringToDate(newDate);
        if (od != null && nd != null) {
            Calendar oc = Calendar.getInstance();
            oc.setTime(od);
            Calendar nc = Calendar.getInstance();
            nc.setTime(nd);
            // Only year, month and day are compared, so two timestamps on the same day at
            // different hours still count as the same day.
            return oc.get(Calendar.YEAR) == nc.get(Calendar.YEAR) && oc.get(Calendar.MONTH) == nc.get(Calendar.MONTH)
                    && oc.get(Calendar.DAY_OF_MONTH) == nc.get(Calendar.DAY_OF_MONTH);
        }
        return false;
    }

    /**
     * 功能描述 ：判断时间是否与当前时刻或前一天的同一时刻相同
     * @param time long 时间
     * @return boolean
     */
    public static boolean checkSystemTime(long time) {
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.compareTo compares millisecond instants, so this is true only when time equals
        // the current millisecond exactly.
        if (calendarTime.compareTo(calendar) == 0) {
            return true;
        } else {
            // Steps back one calendar day from now and tests again for an exact millisecond match.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return calendarTime.compareTo(calendar) == 0;
        }
    }

    /**
     * 功能描述 ：判断两个时间是否为同一天
     * @param currentTime long 上次更新时间
     * @param newTime long 新的更新时间
     * @return boolean
     */
    public static boolean checkTwitterTime(long currentTime, long newTime) {
        // A zero on either side gives false before any calendar is built.
        if (currentTime == 0 || newTime == 0) {
            return false;
        }
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentTime);
        Calendar newTimeC = Calendar.getInstance();
        newTimeC.setTimeInMillis(newTime);
        return current.get(Calendar.YEAR) == newTimeC.get(Calendar.YEAR) && current.get(Calendar.MONTH) == newTimeC.get(Calendar.MONTH)
                && current.get(Calendar.DAY_OF_MONTH) == newTimeC.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 功能描述 ：获取天
     * @param date Date 时间
     * @return String
     */
    public static String getArticleDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar microBBSTime = Calendar.getInstance();
        microBBSTime.setTime(date);
        int mYear = microBBSTime.get(Calendar.YEAR);
        int mMonth = microBBSTime.get(Calendar.MONTH);
        int mDay = microBBSTime.get(Calendar.DATE);
        Calendar localTime = Calendar.getInstance();
        localTime.setTimeInMillis(System.currentTimeMillis());
        int lYear = localTime.get(Calendar.YEAR);
        int lMonth = localTime.get(Calendar.MONTH);
        int lDay = localTime.get(Calendar.DATE);
        StringBuilder sb = new StringBuilder();
        // The today/yesterday labels need the same year and month, so a date on the last day of
        // the previous month shows as its padded day number rather than as yesterday.
        if (mYear == lYear && mMonth == lMonth) {
            // A date later in the current month gives a negative difference and falls through to
            // the day-number branch.
            int daysAgo = lDay - mDay;
            if (daysAgo == 0) {
                sb.append("今天");
            } else if (daysAgo == 1) {
                sb.append("昨天");
            } else {
                // Pads single-digit days to two characters, e.g. day 7 becomes "07"; days 10 to 31
                // are appended as they are.
                if (mDay < 10) {
                    sb.append("0").append(mDay);
                } else {
                    sb.append(mDay);
                }
            }
        } else {
            if (mDay < 10) {
                sb.append("0").append(mDay);
            } else {
                sb.append(mDay);
            }
        }
        return sb.toString();
    }

    /**
     * 获取文章日期
     *
     * @param time
     * @return .
     */
    public static String getArticleTime(String time) {
        // Null or text not in "yyyy-MM-dd HH:mm:ss" form yields null here, and the method returns
        // null.
        Date publishTime = stringToDate(time);
        if (publishTime == null) {
            return null;
        }
        Calendar microBBSTime = Calendar.getInstance();
        microBBSTime.setTime(publishTime);
        int mYear = microBBSTime.get(Calendar.YEAR);
        int mMonth = microBBSTime.get(Calendar.MONTH);
        int mDay = microBBSTime.get(Calendar.DAY_OF_MONTH);
        Calendar localTime = Calendar.getInstance();
        localTime.setTime(new Date(System.currentTimeMillis()));
        int lYear = localTime.get(Calendar.YEAR);
        int lMonth = localTime.get(Calendar.MONTH);
        int lDay = localTime.get(Calendar.DAY_OF_MONTH);
        StringBuilder sd = new StringBuilder();
        if (mYear == lYear && mMonth == lMonth) {
            int daysAgo = lDay - mDay;
            if (daysAgo == 0) {
                sd.append("今天");
            } else if (daysAgo == 1) {
                sd.append("昨天");
            } else {
                // Calendar.MONTH counts from 0, hence the +1: day 5 of the third month gives "5",
                // a line break, the year, then ". 3", with no zero padding.
                sd.append(mDay).append("\n").append(mYear).append(". ").append(mMonth + 1);
            }
        } else {
            sd.append(mDay).append("\n").append(mYear).append(". ").append(mMonth + 1);
        }
        return sd.toString();
    }

    /**
     * 获取年.
     *
     * @param date
     * @return .
     */
    public static String getArticleYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar mDate = Calendar.getInstance();
        mDate.setTime(date);
        int mYear = mDate.get(Calendar.YEAR);
        // Converted to 1-12, then padded: month 3 gives the year followed by ".03", month 11 by
        // ".11".
        int mMonth = mDate.get(Calendar.MONTH) + 1;
        StringBuilder sb = new StringBuilder();
        if (mMonth < 10) {
            sb.append(mYear).append(".").append("0").append(mMonth);
        } else {
            sb.append(mYear).append(".").append(mMonth);
        }
        return sb.toString();
    }

    /**
     * <p>
     * 功能描述 ：获取几月有多少天 2月要考虑闰年
     *
     * @param year int 年
     * @param month int 月
     * @return
     */
    public static int getDayOfMonth(int year, int month) {
        // The month here is 1-based, unlike Calendar.MONTH; anything outside 1-12 throws
        // IllegalArgumentException.
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException(" 月份参数无效....");
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            // Only February reaches here, and its length comes from the leap-year test: 29 or 28.
            default:
        }

        return isLeapYear(year) ? 29 : 28;

    }

    public static String getFriendRequestTime(Context context, long time) {
        Date date = new Date(time);
        // Formats epoch milliseconds with the shared format3 in the default time zone.
        return format3.format(date);
    }

    /**
     * 标准化提取时间.
     *
     * @param createdTime
     * @return .
     */
    @SuppressLint("SimpleDateFormat")
    public static String getMicroBBSCreatedTime(String createdTime) {
        String formatted = null;
        // These locals shadow the static format2 field; only the date part of the parsed time
        // reaches the output.
        DateFormat microBBSDataFormat = new SimpleDateFormat("yyyy年MM月dd日");
        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        //参数：2009-07-30 12:33:20
        try {
            // A null or unparseable createdTime throws inside the try; the trace is printed and
            // null is returned.
            Date date = format2.parse(createdTime);
            formatted = microBBSDataFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * 将后台返回网络时间进行格式化.
     *
     * @param dateText
     * @return .
     */
    public static String getNoteShowTime(String dateText) {
        try {
            // Null or unparseable text returns an empty string rather than null.
            Date date = stringToDate(dateText);
            if (date == null) {
                return "";
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Calendar dateC = Calendar.getInstance();
            dateC.setTime(new Date());
            String format = "yyyy-MM-dd";
            if (calendar.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)) {
                // Within the current year the year is dropped and a 0-23 hour is shown; older
                // times show only the date.
                format = "MM-dd HH:mm";
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getStandarTime(Context context, long time) {
        Date date = new Date(time);
        // The long is epoch milliseconds, formatted with the full year pattern.
        return wblog_date_format.format(date);
    }

    /**
     * Drops the seconds: "yyyy-MM-dd HH:mm:ss" in, "yyyy-MM-dd HH:mm" out; null on any failure.
     */
    public static String getSystemMsgTime(String createTime) {
        String formatted = null;
        try {
            Date date = format2.parse(createTime);
            formatted = format1.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    public static String getThisYearStandarTime(Context context, long time) {
        Date date = new Date(time);
        return wblog_thisyear_format.format(date);
    }

    public static String getTimeDesc(Context context, String timeStr) {
        try {
            // Parses with format2 and delegates to the long overload; on a ParseException the
            // trace is printed and the input string is returned unchanged.
            timeStr = getTimeDesc(context, format2.parse(timeStr).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * <p>
     * 功能描述 ：根据截止时间来获取描述
     * @param time long 时间
     * @return
     */
    public static String getTimeDesc(Context context, long time) {
        // Both values are truncated to whole seconds before subtracting, so the difference is in
        // seconds and is negative for a future time.
        long now = System.currentTimeMillis() / 1000;
        long timeSeconds = time / 1000;
        long elapsedSeconds = now - timeSeconds;
        // Tests run from largest to smallest, each strictly greater-than: more than 356 days of
        // seconds gives the dated form, more than a day the year-less form, then whole hours, then
        // whole minutes. For example 90 seconds gives 90 / 60 = 1 minute, and exactly 3600 seconds
        // gives 60 minutes, not 1 hour.
        if (elapsedSeconds > 60 * 60 * 24 * 356) {
            return getStandarTime(context, time);
        } else if (elapsedSeconds > 60 * 60 * 24) {
            return getThisYearStandarTime(context, time);
        } else if (elapsedSeconds > 60 * 60) {
            return String.format(wblog_hour_before, elapsedSeconds / (60 * 60));
        } else if (elapsedSeconds > 60) {
            return String.format(wblog_minute_before, elapsedSeconds / 60);
        } else {
            return wb_now;
        }
    }

    /**
     * 功能描述 ：获取天
     * @param time long 时间
     * @return String
     */
    public static String getTwitterDay(long time) {
        // Zero returns null; otherwise the labels follow the same rules as getArticleDay, starting
        // from epoch milliseconds.
        if (time == 0) {
            return null;
        }
        Calendar twitterTime = Calendar.getInstance();
        twitterTime.setTimeInMillis(time);
        int mYear = twitterTime.get(Calendar.YEAR);
        int mMonth = twitterTime.get(Calendar.MONTH);
        int mDay = twitterTime.get(Calendar.DATE);
        Calendar localTime = Calendar.getInstance();
        localTime.setTimeInMillis(System.currentTimeMillis());
        int lYear = localTime.get(Calendar.YEAR);
        int lMonth = localTime.get(Calendar.MONTH);
        int lDay = localTime.get(Calendar.DATE);
        StringBuilder sd = new StringBuilder();
        if (mYear == lYear && mMonth == lMonth) {
            int daysAgo = lDay - mDay;
            if (daysAgo == 0) {
                sd.append("今天");
            } else if (daysAgo == 1) {
                sd.append("昨天");
            } else {
                if (mDay < 10) {
                    sd.append("0").append(mDay);
                } else {
                    sd.append(mDay);
                }
            }
        } else {
            if (mDay < 10) {
                sd.append("0").append(mDay);
            } else {
                sd.append(mDay);
            }
        }
        return sd.toString();
    }

    /**
     * 功能描述 ：获取月份
     * @param time long 时间
     * @return int
     */
    public static int getTwitterMonth(long time) {
        if (time == 0) {
            return 0;
        }
        Calendar twitterTime = Calendar.getInstance();
        twitterTime.setTimeInMillis(time);
        // Zero-based Calendar month, so January is 0, which is also the value returned for a zero
        // time.
        return twitterTime.get(Calendar.MONTH);
    }

    /**
     * 功能描述 ：获取年.
     */
    public static String getTwitterYear(long time) {
        if (time == 0) {
            return null;
        }
        Calendar twitterTime = Calendar.getInstance();
        twitterTime.setTimeInMillis(time);
        int mYear = twitterTime.get(Calendar.YEAR);
        // Made 1-based and zero-padded below 10, as in getArticleYear.
        int mMonth = twitterTime.get(Calendar.MONTH) + 1;
        StringBuilder sb = new StringBuilder();
        if (mMonth < 10) {
            sb.append(mYear).append(".").append("0").append(mMonth);
        } else {
            sb.append(mYear).append(".").append(mMonth);
        }
        return sb.toString();
    }

    /**
     * <p>
     * 功能描述 ：判断时间是否为闰年
     *
     * @param year int 年
     * @return
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: a year divisible by 400 is leap; otherwise it must be divisible by 4 and
        // not by 100.
        if (year % 400 == 0) {
            return true;
        } else if (year % 100 != 0 && year % 4 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss->Object.
     *
     * @param strDate .
     * @return .
     */
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String strDate) {
        // 设置日期格式
        return stringToDate(strDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按指定格式将字符串转换成日期.
     *
     * @param strDate .
     * @param formatStr .
     * @return .
     */
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String strDate, String formatStr) {
        if (strDate == null) {
            return null;
        }
        // A new formatter on each call, using the default locale; an invalid formatStr makes the
        // constructor throw IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
        // With a ParsePosition, parse returns null instead of throwing on failure and stops where
        // the pattern ends, so trailing text after a valid timestamp is ignored.
        ParsePosition pos = new ParsePosition(0);
        // 将字符串转换成日期
        return simpleDateFormat.parse(strDate, pos);
    }

}
