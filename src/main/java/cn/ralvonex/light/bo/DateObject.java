/*
 * Value object for picker entries. Each constructor fills only its own fields and leaves the rest
 * at 0, so callers must know which kind they built.
 */
package cn.ralvonex.light.bo;

/**
 * 日期时间选择器的一项：日期（月、日），或小时，或分钟。
 */
public class DateObject {

    private int month;
    private int day;
    private int hour;
    private int minute;

    public DateObject(int month, int day) {
        this.month = month;
        this.day = day;
    }

    /**
     * @param isHour 为 true 时 value 是小时，否则是分钟
     */
    public DateObject(int value, boolean isHour) {
        // Example: new DateObject(30, false) gives minute 30, while month, day and hour all stay
        // 0.
        if (isHour) {
            hour = value;
        } else {
            minute = value;
        }
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
