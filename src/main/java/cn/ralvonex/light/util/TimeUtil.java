/*
 * Converts between millisecond timestamps, "yyyy-MM-dd HH:mm:ss" strings and short display labels
 * for feeds, notes, drafts, articles and messages. Each call builds its own SimpleDateFormat or
 * Calendar, so no formatter is shared between threads, and every field is read in the device's
 * default time zone. String inputs usually go through stringToDate, which returns null instead of
 * throwing, and the callers turn that null into null, an empty string or false. The relative
 * labels compare year, then month, then day of month against the current time, and choose the
 * shortest form that still tells the two apart.
 */
package cn.ralvonex.light.util;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.ralvonex.light.R;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.util.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间转换帮助类
 */
public class TimeUtil {

    /**
     * 将String型时间转换为Date型
     * 
     * @param time 格式：2015-10-16 19:13:58
     */
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String time) {
        // Delegates with the full pattern that includes seconds, so a string without seconds such
        // as 2015-10-16 19:13 yields null rather than a date.
        return stringToDate(time, "yyyy-MM-dd HH:mm:ss");
    }


    /**
     * The context is ignored and the instant is formatted in the default time zone, e.g. 0 gives
     * 1970-01-01 08:00:00 on a UTC+8 device.
     */
    public static String getTimeDesc(Context context, long timeMillis) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 格式化时间
        return formatter.format(new Date(timeMillis));
    }

    /**
     * Parses the string to milliseconds and lets FeedViewUtil.getTimeDesc build the label; when
     * parsing throws ParseException the original string is returned unchanged.
     */
    public static String getTimeDesc(Context context, String time) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeDesc = time;

        try {
            long timeMillis = inputFormat.parse(time).getTime();

            timeDesc = FeedViewUtil.getTimeDesc(context, timeMillis);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeDesc;
    }

    /**
     * 时间转换
     * 
     * @param context
     * @param timeMillis
     */
    public static String getZhanDuanTime(Context context, long timeMillis) {
        // Picks a label by how far the time is from now: another year goes to
        // FeedViewUtil.getStandarTime, another month gives MM-dd, the previous day of this month
        // gives the yesterday string, an earlier day gives MM-dd, and today gives HH:mm.
        String result = "";

        // The current fields must be read before setTimeInMillis, because the same Calendar is
        // then moved to the given time.
        Calendar cal = Calendar.getInstance();
        final int nowYear = cal.get(Calendar.YEAR); // 获取年
        final int nowMonth = cal.get(Calendar.MONTH); // 获取月份，0表示1月份
        final int nowDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTimeInMillis(timeMillis);
        final int year = cal.get(Calendar.YEAR); // 获取年
        final int month = cal.get(Calendar.MONTH); // 获取月份，0表示1月份
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        if (nowYear != year) {
            result = FeedViewUtil.getStandarTime(context, timeMillis);
        } else if (nowMonth != month) {
            result = getThisYearMMDDTime(context, timeMillis);
        } else {
            // 同一年,同一月
            if (nowDay != day) {
                // Only day numbers are subtracted, e.g. today 16 and day 15 give 1 and the
                // yesterday string; the last day of the previous month never gets here because the
                // month check above already chose MM-dd.
                if (nowDay - day == 1) {
                    return context.getString(R.string.yesterday);// "昨天";
                } else {
                    return getThisYearMMDDTime(context, timeMillis);
                }
            } else {
                // Same calendar day, so only hour and minute are shown, on a 24-hour clock.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); // 格式化时间
                result = formatter.format(new Date(timeMillis));
            }
        }
        return result;

    }

    /**
     * 时间转换
     * 
     * @param context
     * @param time 格式：yyyy-MM-dd HH:mm:ss
     */
    public static String getSystemMsgTime(Context context, String time) {
        // Uses the same year, month and day ladder as getZhanDuanTime on a parsed string; any
        // exception, including from a null or malformed string, is printed and null is returned.
        String result = null;
        DateFormat systemFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = systemFormat.parse(time);

            long timeMillis = date.getTime();
            Calendar cal = Calendar.getInstance();
            final int nowYear = cal.get(Calendar.YEAR); // 获取年
            final int nowMonth = cal.get(Calendar.MONTH); // 获取月份，0表示1月份
            final int nowDay = cal.get(Calendar.DAY_OF_MONTH);

            cal.setTime(date);
            final int year = cal.get(Calendar.YEAR); // 获取年
            final int month = cal.get(Calendar.MONTH); // 获取月份，0表示1月份
            final int day = cal.get(Calendar.DAY_OF_MONTH);

            if (nowYear != year) {
                result = FeedViewUtil.getStandarTime(context, timeMillis);
            } else if (nowMonth != month) {
                result = getThisYearMMDDTime(context, timeMillis);
            } else {
                // 同一年,同一月
                if (nowDay != day) {
                    if (nowDay - day == 1) {
                        return context.getString(R.string.yesterday);// "昨天";
                    } else {
                        return getThisYearMMDDTime(context, timeMillis);
                    }
                } else {
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); // 格式化时间
                    return formatter.format(new Date(timeMillis));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 获得不带年份的日期，格式为MM-dd
     * 
     * @param createdTime 创建时间
     */
    public static String getThisYearMMDDTime(Context context, long createdTime) {

        // Formats month and day in the default time zone, e.g. a time on 16 October gives 10-16;
        // the context is not used.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd"); // 格式化时间

        Date newDate = new Date(createdTime);
        return formatter.format(newDate);
    }

    /**
     * 获得创建时间
     * 
     * @param createdTime 创建时间
     */
    public static String getLiveTimeDesc(long createdTime) {
        // DateFormat.format(Object) accepts a Number as milliseconds, so the long can be passed
        // directly, giving e.g. 10月16日19时13分.
        return new SimpleDateFormat("MM月dd日HH时mm分").format(createdTime);
    }

    /**
     * 获得好友请求、感谢等建立的创建时间
     * 
     * @param createdTime 创建时间
     */
    public static String getFriendRequestTime(Context context, long createdTime) {
        // Month, day and 24-hour time without the year; the context is not used.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        Date newDate = new Date(createdTime);
        return formatter.format(newDate);
    }

    /**
     * 草稿显示时间需要的格式
     */
    public static String getDraftTime(long time) {
        // Keeps the year but drops the seconds, e.g. 2015-10-16 19:13.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * 是否为一天
     */
    public static boolean checkDay(String oldtime, String nowtime) {
        // Both strings must use the full format with seconds; if either fails to parse the result
        // is false rather than an exception.
        Date oldDate = stringToDate(oldtime);
        Date nowDate = stringToDate(nowtime);
        Calendar cal = Calendar.getInstance();
        if (oldDate == null || nowDate == null) {
            return false;
        }

        cal.setTime(oldDate);
        int oldYear = cal.get(Calendar.YEAR);
        int oldMonth = cal.get(Calendar.MONTH);
        int oldDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(nowDate);
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH);
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar fields are compared, not elapsed time, so 23:59 and 00:01 of the next day count
        // as different days although two minutes apart.
        if (oldYear == nowYear && oldMonth == nowMonth && oldDay == nowDay) {
            return true;
        }
        return false;
    }

    public static String getNoteShowTime(String time) {
        try {
            // Within the current year the label is MM-dd HH:mm, otherwise yyyy-MM-dd; input that
            // does not parse gives an empty string.
            Date date = stringToDate(time);
            if (date == null) {
                return "";
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(new Date());

            SimpleDateFormat dateFormat;
            if (cal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
                dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            } else {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }

            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    @SuppressLint("SimpleDateFormat")
    public static String getMicroBBSCreatedTime(String time) {
        // Reduces a timestamp string to its yyyy-MM-dd date part by parsing and reformatting; on
        // any failure the exception is printed and null is returned.
        String string = null;

        DateFormat systemFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            string = systemFormat.format(inputFormat.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }


    public static String getStandarYYMMDDByTime(String time) {
        try {
            // Same parsing as getNoteShowTime, but the year is always shown; unparseable input
            // gives an empty string.
            Date date = stringToDate(time);
            if (date == null) {
                return "";
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断时间是否在当前年份内
     */
    public static boolean checkCurrentYear(long timeMillis) {
        // Zero is treated as no time and gives false instead of being compared as a 1970 date.
        if (timeMillis == 0)
            return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // The Calendar is reused, so the given year must be captured before it is moved to the
        // current instant.
        int lastYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        return (year == lastYear);
    }

    public static String getTwitterYear(long timeMillis) {
        // Zero gives null; otherwise year and two-digit month, e.g. March 2015 gives 2015.03, with
        // one added because Calendar months start at zero.
        if (timeMillis == 0)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        StringBuilder sb = new StringBuilder();
        if (month < 10) {
            sb.append(year).append(".").append("0").append(month);
        } else {
            sb.append(year).append(".").append(month);
        }
        return sb.toString();
    }

    public static String timeToYMD(long time) {
        Date date = new Date(time);
        // Dot-separated full date, e.g. 2015.10.16.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    /**
     * 判断两个时间是否为同一天
     */
    public static boolean checkTwitterTime(long lastTime, long nowTime) {
        // Either value being zero counts as unset and gives false; otherwise the two instants
        // match only if year, month and day of month all agree in the default time zone.
        if (lastTime == 0 || nowTime == 0)
            return false;
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastTime);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowTime);
        int lastYear = lastCal.get(Calendar.YEAR);
        int lastMonth = lastCal.get(Calendar.MONTH);
        int lastDay = lastCal.get(Calendar.DAY_OF_MONTH);
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH);
        int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
        if (lastYear == nowYear && lastMonth == nowMonth && lastDay == nowDay) {
            return true;
        }
        return false;

    }

    /**
     * Returns the zero-based Calendar month, so January gives 0, the same value that is returned
     * for a zero time.
     */
    public static int getTwitterMonth(long timeMillis) {
        if (timeMillis == 0)
            return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.MONTH);
    }

    public static String getTwitterDay(long timeMillis) {
        // In the current month the label is 今天 for today, 昨天 for the day before, otherwise the
        // two-digit day; in any other month it is always the two-digit day, e.g. day 5 gives 05.
        if (timeMillis == 0)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        if (lastYear == year && lastMonth == month) {
            int difference = day - lastDay;
            if (difference == 0) {
                sb.append("今天");
            } else if (difference == 1) {
                sb.append("昨天");
            } else {
                if (lastDay < 10) {
                    sb.append("0").append(lastDay);
                } else {
                    sb.append(lastDay);
                }
            }
        } else {
            if (lastDay < 10) {
                sb.append("0").append(lastDay);
            } else {
                sb.append(lastDay);
            }
        }
        return sb.toString();
    }

    public static boolean isLeapYear(int year) {
        // Gregorian rule: divisible by 400, or by 4 but not by 100, so 2000 is a leap year and
        // 1900 is not.
        return ((year % 400) == 0) || ((year % 100) != 0 && (year % 4) == 0);
    }

    /**
     * Takes a one-based month, unlike Calendar.MONTH; values outside 1 to 12 throw
     * IllegalArgumentException, and February asks isLeapYear, e.g. (2016, 2) gives 29.
     */
    public static int getDayOfMonth(int year, int month) {
        if (month < 1 || month > 12)
            throw new IllegalArgumentException(" 月份参数无效....");
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        } else {
            return isLeapYear(year) ? 29 : 28;
        }
    }

    public static String getArticleTime(String time) {
        // Null when the string does not parse; otherwise 今天 or 昨天 in the current month, else the
        // day, a newline, then year and one-based month without padding, e.g. 5 March 2015 gives
        // 5, newline, 2015. 3.
        Date date = stringToDate(time);
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(new Date(System.currentTimeMillis()));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        if (lastYear == year && lastMonth == month) {
            int difference = day - lastDay;
            if (difference == 0) {
                sb.append("今天");
            } else if (difference == 1) {
                sb.append("昨天");
            } else {
                sb.append(lastDay).append("\n").append(lastYear).append(". ").append(lastMonth + 1);
            }
        } else {
            sb.append(lastDay).append("\n").append(lastYear).append(". ").append(lastMonth + 1);
        }
        return sb.toString();
    }

    public static String getArticleDay(Date date) {
        // Gives the same labels as getTwitterDay, but from a Date; a null date gives null.
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        if (lastYear == year && lastMonth == month) {
            int difference = day - lastDay;
            if (difference == 0) {
                sb.append("今天");
            } else if (difference == 1) {
                sb.append("昨天");
            } else {
                if (lastDay < 10) {
                    sb.append("0").append(lastDay);
                } else {
                    sb.append(lastDay);
                }
            }
        } else {
            if (lastDay < 10) {
                sb.append("0").append(lastDay);
            } else {
                sb.append(lastDay);
            }
        }
        return sb.toString();
    }

    public static String getArticleYear(Date date) {
        // Gives the same year.month form as getTwitterYear, e.g. 2015.03, from a Date; a null date
        // gives null.
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        StringBuilder sb = new StringBuilder();
        if (month < 10) {
            sb.append(year).append(".").append("0").append(month);
        } else {
            sb.append(year).append(".").append(month);
        }
        return sb.toString();
    }

    /**
     * 判断当前时间与此时间差是否超过一天
     */
    public static boolean checkDateOverOneDay(long time) {
        // Compares calendar days rather than a 24-hour span: any time on today's date gives false,
        // yesterday at 23:59 checked at 00:01 gives true, and a future time on another day gives
        // false.
        long currentTime = new Date().getTime();
        if (TimeUtil.checkTwitterTime(currentTime, time)) {
            return false;
        }
        return time < currentTime;
    }

    /**
     * 判断当前时间与此时间差是否超过一小时
     */
    public static boolean checkDateOverOneHour(long time) {
        long currentTime = new Date().getTime();
        // Integer division truncates to whole seconds, so exactly 3600 elapsed seconds gives true
        // and 3599.9 gives false; a future time gives a negative difference and false.
        return ((currentTime - time) / 1000L) >= 60 * 60;

    }

    public static boolean checkSystemTime(long time) {
        // Calendar.compareTo compares instants to the millisecond, so the result is true only when
        // the time equals the current moment or that moment one calendar day earlier.
        Calendar receiveCal = Calendar.getInstance();
        receiveCal.setTimeInMillis(time);

        Calendar systemCal = Calendar.getInstance();
        systemCal.setTimeInMillis(System.currentTimeMillis());

        // 是否与当前时刻相同
        if (receiveCal.compareTo(systemCal) == 0) {
            return true;
        }
        // 是否与前一天同一时刻相同
        systemCal.add(Calendar.DATE, -1);
        // The add(DATE, -1) above moves back one calendar day in the default time zone, which is
        // not always 24 hours across a daylight-saving change.
        if (receiveCal.compareTo(systemCal) == 0) {
            return true;
        }
        return false;
    }


    /**
     * 将String型时间转换为Date型
     * 
     * @param time 字符串时间
     * @param format 格式化 例如yyyy-MM-dd 等等
     */
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String time, String format) {
        // Null input returns null; parse with a ParsePosition returns null on failure instead of
        // throwing and ignores text after the parsed part, so 2015-10-16 19:13:58abc still parses,
        // while an invalid pattern makes the constructor throw IllegalArgumentException.
        if (time == null) {
            return null;
        }
        DateFormat formatter = null;
        ParsePosition pos = null;

        formatter = new SimpleDateFormat(format);
        pos = new ParsePosition(0);

        return formatter.parse(time, pos);
    }

    /**
     * 自然时间转换
     * 
     * @param time
     */
    public static String parseNatureTime(String time) {
        // Parsing is left to DateUtils.parseFullDate; a null Date from it yields a null label.
        return parseNatureTime(DateUtils.parseFullDate(time));
    }

    /**
     * 
     * 自然时间转换
     */
    public static String parseNatureTime(Date date) {
        // A null date gives null. Within the current year, elapsed seconds choose the label: under
        // 60 gives 刚刚, under an hour whole minutes, under a day whole hours, under a week whole
        // days, and otherwise MM-dd, e.g. 7,500 seconds gives 2小时前. Other years go to
        // DateUtils.convertDateToString3.
        String relativeDate = null;
        Date d = new Date();
        if (date != null) {
            Calendar calendarSysyem = Calendar.getInstance(); // 当前时刻
            Calendar calendar = Calendar.getInstance();
            calendarSysyem.setTime(d);
            calendar.setTime(date);
            // 同一年
            if (calendarSysyem.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                // 现在与参数时间相差的秒数
                int millisecond = (int) ((d.getTime() - date.getTime()) / 1000);

                if (millisecond < 60) {
                    relativeDate = "刚刚";
                } else if (millisecond >= 60 && millisecond < 3600) {
                    relativeDate = (millisecond / 60) + "分钟前";
                } else if (millisecond >= 3600 && millisecond < 86400) {
                    relativeDate = (millisecond / 3600) + "小时前";
                } else if (millisecond >= 86400 && millisecond < 604800) {
                    relativeDate = (millisecond / 86400) + "天前";
                } else {
                    relativeDate = new SimpleDateFormat("MM-dd").format(date);
                }
            } else {
                relativeDate = DateUtils.convertDateToString3((date));
            }
        }
        return relativeDate;
    }


}
