/*
 * Offers a three-column picker of date, hour and minute, built on TYItemPicker's addPicker. The
 * constructor builds the 30-day, 24-hour and six-minute DateObject lists, fills each PickerView
 * with labels from getTimeStringList, then presets the current hour and the next ten-minute mark.
 * The lists stay in fields so the getters can map each picker's current index back to its
 * DateObject, and the setters search them to move a picker. The getters turn the selection into a
 * time string or compare it with the current time.
 */
package cn.ralvonex.light.view;

import android.content.Context;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.DateObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LiveFroeShowDateItemPicker extends TYItemPicker {

    /**
     * Milliseconds in one day, 86,400,000; this fits in int arithmetic before it is widened to
     * long.
     */
    private static final long DAT_MILLS = 3600 * 24 * 1000;
    private final PickerView mPickerViewDate;
    private final PickerView mPickerViewHour;
    private final PickerView mPickerViewMinute;

    /**
     * Each list runs parallel to its picker's rows, so row i's value is list index i and lookups
     * use getCurrent() directly.
     */
    private ArrayList<DateObject> dateList;
    private ArrayList<DateObject> hourList;
    private ArrayList<DateObject> minuteList;
    /**
     * Weekday names from resources, indexed by Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday
     * and seven entries are read.
     */
    private final String[] dayOfWeekStr;

    private enum TimeType {
        DATE, HOUR, MINUTE
    }

    public LiveFroeShowDateItemPicker(final Context context) {
        super(context);

        dayOfWeekStr = context.getResources().getStringArray(R.array.day_of_week);

        // Columns are added in date, hour, minute order.
        mPickerViewDate = addPicker();
        mPickerViewHour = addPicker();
        mPickerViewMinute = addPicker();

        // Each get*List call also assigns its list field, which setHour, setMinute and the getters
        // read, so these calls must come first.
        mPickerViewDate.setData(getDateList());
        mPickerViewHour.setData(getHourList());
        mPickerViewMinute.setData(getMinuteList());

        // The hour is set first because when setMinute rounds up to 60 it advances from the hour
        // picker's current row.
        setHour();
        setMinute();
    }

    private ArrayList<String> getDateList() {
        dateList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar is lenient, so a day past the month's end rolls over; on the 30th of a 31-day
        // month, i = 5 gives the 4th of the next month. Only month and day are kept.
        for (int i = 0; i < 30; i++) {
            Calendar dayCal = Calendar.getInstance();
            dayCal.set(Calendar.DAY_OF_MONTH, curDay + i);
            int day = dayCal.get(Calendar.DAY_OF_MONTH);
            int month = dayCal.get(Calendar.MONTH) + 1;
            dateList.add(new DateObject(month, day));
        }
        return getTimeStringList(dateList, TimeType.DATE);
    }

    private ArrayList<String> getHourList() {
        hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(new DateObject(i, true));
        }
        return getTimeStringList(hourList, TimeType.HOUR);
    }

    private ArrayList<String> getMinuteList() {
        minuteList = new ArrayList<>();
        // Six steps of ten: 0, 10, ..., 50.
        for (int i = 0; i < 6; i++) {
            minuteList.add(new DateObject(i * 10, false));

        }
        return getTimeStringList(minuteList, TimeType.MINUTE);
    }

    /**
     * Only HOUR and MINUTE are handled; DATE returns 0, since dates are read through
     * getSelectedDate.
     */
    private int getSelectedValue(TimeType timeType) {
        int result = 0;
        switch (timeType) {
            case HOUR:
                DateObject dateObject = hourList.get(mPickerViewHour.getCurrent());
                result = dateObject.getHour();
                break;
            case MINUTE:
                dateObject = minuteList.get(mPickerViewMinute.getCurrent());
                result = dateObject.getMinute();
                break;
        }
        return result;
    }

    private ArrayList<String> getTimeStringList(ArrayList<DateObject> dateObjectList, TimeType timeType) {
        ArrayList<String> result = new ArrayList<>();
        for (DateObject dateObject : dateObjectList) {
            String strItem = null;
            switch (timeType) {
                case DATE:
                    Calendar curCal = Calendar.getInstance();
                    Calendar itemCal = Calendar.getInstance();
                    itemCal.set(Calendar.MONTH, dateObject.getMonth() - 1);
                    itemCal.set(Calendar.DAY_OF_MONTH, dateObject.getDay());
                    // The year is not stored, so it is rebuilt: a month earlier than the current
                    // one lies in the next year, as with January rows shown in December.
                    if (dateObject.getMonth() - 1 < curCal.get(Calendar.MONTH)) {
                        itemCal.set(Calendar.YEAR, curCal.get(Calendar.YEAR) + 1);
                    }
                    strItem = String.format("%02d", dateObject.getMonth()) + "月" + String.format("%02d", dateObject.getDay()) + "日";
                    long timeDis = itemCal.getTimeInMillis() - curCal.getTimeInMillis();
                    // itemCal keeps the time of day, and its year moves forward for a month earlier
                    // than the current one, so the distance is a whole number of days.
                    if (timeDis < DAT_MILLS && itemCal.get(Calendar.MONTH) == curCal.get(Calendar.MONTH)) {
                        // A distance under one day in the same month is labelled today; one and
                        // two days give tomorrow and the day after; later rows get the weekday
                        // name.
                        strItem = strItem + " 今天";
                    } else if (timeDis >= DAT_MILLS && timeDis < 2 * DAT_MILLS) {
                        strItem = strItem + " 明天";
                    } else if (timeDis >= 2 * DAT_MILLS && timeDis < 3 * DAT_MILLS) {
                        strItem = strItem + " 后天";
                    } else {
                        // DAY_OF_WEEK runs 1 to 7, so subtracting 1 gives an index from 0 to 6.
                        strItem = strItem + " 星期" + dayOfWeekStr[itemCal.get(Calendar.DAY_OF_WEEK) - 1];
                    }
                    break;
                case HOUR:
                    strItem = String.format("%02d", dateObject.getHour());
                    break;
                case MINUTE:
                    strItem = String.format("%02d", dateObject.getMinute());
                    break;
            }
            result.add(strItem);
        }
        return result;
    }

    private void setHour() {
        Calendar now = Calendar.getInstance();
        setHour(now.get(Calendar.HOUR_OF_DAY));
    }

    private void setMinute() {
        Calendar now = Calendar.getInstance();
        // Passing true rounds up to the next ten-minute mark.
        setMinute(now.get(Calendar.MINUTE),true);
    }

    /**
     * Builds an unpadded "year-month-day hour:minute:00" string; month 3, day 5 at 9:00 gives
     * "-3-5 9:0:00" after the year. The year goes up by one when the selected month number is
     * below the current Calendar.MONTH.
     */
    public String getLiveTime() {
        StringBuilder stringBuilder = new StringBuilder();
        //年月日固定
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int[] dates = getSelectedDate();
        return stringBuilder.append((dates[0] < month ? year + 1 : year) + "-" + dates[0] + "-" + dates[1])
                .append(" " + getSelectedHour() + ":" + getSelectedMinute() + ":" + "00").toString();
    }

    /**
     * Works like getLiveTime but pads month and day to two digits; hour and minute stay unpadded.
     */
    public String getLiveTimeAddZero() {
        StringBuilder stringBuilder = new StringBuilder();
        //年月日固定
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int[] dates = getSelectedDate();

        String mon = dates[0] + "";
        mon = mon.length() == 1 ? "0" + dates[0] : mon;
        String da = dates[1] + "";
        da = da.length() == 1 ? "0" + dates[1] : da;
        return stringBuilder.append((dates[0] < month ? year + 1 : year) + "-" + mon + "-" + da)
                .append(" " + getSelectedHour() + ":" + getSelectedMinute() + ":" + "00").toString();
    }

    /**
     * Returns {month, day} with a 1-based month, as stored in dateList.
     */
    public int[] getSelectedDate() {

        int[] result = new int[2];
        DateObject dateObject = dateList.get(mPickerViewDate.getCurrent());
        result[0] = dateObject.getMonth();
        result[1] = dateObject.getDay();
        return result;
    }


    public int getSelectedHour() {
        return getSelectedValue(TimeType.HOUR);
    }

    public int getSelectedMinute() {
        return getSelectedValue(TimeType.MINUTE);
    }

    /**
     * 是否在3日内
     *
     * @return true：在3日内 false：超过3日
     */
    public boolean isIn3Days() {
        // Seconds and milliseconds of selTime come from its own getInstance, so they nearly cancel
        // against now. A time already passed gives a negative distance and so counts as within 3
        // days.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Here month is 1-based like the selection, so a selected month earlier than the current
        // one is placed in the next year.
        int month = now.get(Calendar.MONTH) + 1;
        int selMon = getSelectedDate()[0];

        Calendar selTime = Calendar.getInstance();
        selTime.set(selMon < month ? year + 1 : year, selMon - 1, getSelectedDate()[1], getSelectedHour(), getSelectedMinute());
        return selTime.getTimeInMillis() - now.getTimeInMillis() <= 3 * DAT_MILLS;

    }

    /**
     * 是否是1小时后
     */
    public boolean isOneHourBefore(){
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH)+1;
        int selMon = getSelectedDate()[0];

        Calendar selTime = Calendar.getInstance();
        selTime.set(selMon < month ? year + 1 : year, selMon - 1, getSelectedDate()[1], getSelectedHour(), getSelectedMinute());
        // A 5-second margin means the selection must be at least 1 h 5 s ahead; at 10:00:00 with
        // 11:00 selected the value is about 3,595,000, so the result is false.
        long intMils = selTime.getTimeInMillis()- now.getTimeInMillis()-5*1000;

        return intMils>=60*60*1000;
    }

    /**
     * Selects the first row with the same month and day; if the date is outside the 30-day window,
     * the picker stays where it is.
     */
    public void setDate(int month, int day) {
        if (dateList != null) {
            for (int i = 0; i < dateList.size(); i++) {
                DateObject dateObject = dateList.get(i);
                if (dateObject.getMonth() == month && dateObject.getDay() == day) {
                    mPickerViewDate.setCurrent(i);
                    break;
                }
            }
        }
    }

    /**
     * An hour outside 0 to 23 matches no row and leaves the picker unchanged.
     */
    public void setHour(int hour) {
        if (hourList != null) {
            for (int i = 0; i < hourList.size(); i++) {
                if(hourList.get(i).getHour()==hour) {
                    mPickerViewHour.setCurrent(i);
                    break;
                }
            }
        }
    }

    public void setMinute(int minute,boolean isNxtMinute) {
        if(isNxtMinute){
            // Integer division rounds up to the next ten even from an exact mark: 37 gives 40, 50
            // gives 60, 0 gives 10.
            minute  = (minute/10+1)*10;
        }
        if(minuteList!=null){
            for (int i = 0; i < minuteList.size(); i++) {
                if(minuteList.get(i).getMinute()==minute) {
                    mPickerViewMinute.setCurrent(i);
                    break;
                }
            }
        }
        // A rounded 60 moves the hour picker one step forward; past the last hour it wraps to
        // the first hour of the next date.
        if(minute==60){
            int nextHour = mPickerViewHour.getCurrent()+1;
            if(nextHour < hourList.size()){
                mPickerViewHour.setCurrent(nextHour);
            } else {
                mPickerViewHour.setCurrent(0);
                // On the last date row the date stays, so the hour wraps to 00 of that same date.
                if(mPickerViewDate.getCurrent()+1 < dateList.size()){
                    mPickerViewDate.setCurrent(mPickerViewDate.getCurrent()+1);
                }
            }
        }
    }

    public void setDate(String date) {
        Date liveDate = null;
        // Expects "yyyy-MM-dd HH:mm:ss"; on a parse failure the trace is printed and no picker
        // changes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            liveDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(liveDate != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(liveDate);
            setDate(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            setHour(cal.get(Calendar.HOUR_OF_DAY));
            // Passing false keeps the minute as it is, so only a value that is an exact multiple
            // of ten selects a row.
            setMinute(cal.get(Calendar.MINUTE),false);
        }

    }
}
