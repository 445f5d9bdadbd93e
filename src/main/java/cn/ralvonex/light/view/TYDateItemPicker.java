/*
 * Lays out year, month and day columns, with years from 1900 to the current year and months 1 to
 * 12, and rebuilds the day list whenever the year or month changes. Selections are kept as
 * indices: the year index is the offset from 1900, and month and day indices are one less than
 * their numbers. getDate joins the three selected strings as yyyy-MM-dd.
 */
package cn.ralvonex.light.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date picker with year, month and day columns (a birthday). The day column follows the month.
 */
public class TYDateItemPicker extends TYItemPicker {

    private static final int START_YEAR = 1900;

    private final PickerView mPickerViewYear;
    private final PickerView mPickerViewMonth;
    private final PickerView mPickerViewDay;

    public TYDateItemPicker(Context context, int year, int month, int day) {
        super(context);
        mPickerViewYear = addPicker();
        mPickerViewMonth = addPicker();
        mPickerViewDay = addPicker();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        mPickerViewYear.setData(numbers(START_YEAR, thisYear));
        mPickerViewMonth.setData(numbers(1, 12));
        // Clamps the year into range: 1990 gives index 90, while 1850 gives 0 (1900) and a future
        // year gives the last index, the current year.
        mPickerViewYear.setCurrent(Math.max(0, Math.min(thisYear, year) - START_YEAR));
        mPickerViewMonth.setCurrent(Math.max(0, Math.min(12, month) - 1));
        // setCurrent only reports a change, so with 1900 and January both indices stay 0 and
        // nothing would fill the day column; this call fills it for the chosen month in every
        // case.
        updateDays();
        // Clamps the day to the month's length: day 31 in a 30-day month gives index 29, and day 0
        // gives index 0.
        mPickerViewDay.setCurrent(Math.max(0, Math.min(mPickerViewDay.getMaxValue() + 1, day) - 1));
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private void updateDays() {
        if (mPickerViewDay == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, START_YEAR + mPickerViewYear.getCurrent());
        calendar.set(Calendar.MONTH, mPickerViewMonth.getCurrent());
        // Month indices are zero-based in both the picker and Calendar, so index 1 is February: 29
        // days in 2000, 28 in 1900.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The old index is saved because setData resets the selection to 0; moving from 31 March
        // (index 30) to April keeps index 29, the 30th.
        int current = mPickerViewDay.getCurrent();
        mPickerViewDay.setData(numbers(1, days));
        mPickerViewDay.setCurrent(Math.min(current, days - 1));
    }

    @Override
    protected void onItemValueChanged(PickerView picker, int index) {
        if (picker == mPickerViewYear || picker == mPickerViewMonth) {
            updateDays();
        }
    }

    public String getYear() {
        return mPickerViewYear.getCurrentValue();
    }

    public String getMonth() {
        return mPickerViewMonth.getCurrentValue();
    }

    public String getDay() {
        return mPickerViewDay.getCurrentValue();
    }

    /** The date chosen, as yyyy-MM-dd. */
    public String getDate() {
        return String.format(Locale.US, "%s-%02d-%02d", getYear(), Integer.parseInt(getMonth()), Integer.parseInt(getDay()));
    }
}
