/*
 * A year/month/day picker dialog that keeps the chosen date in three int fields and shows it in
 * editable boxes, each with a previous and a next value beside it. Clicking an arrow or a
 * neighbouring value first parses and range-checks the matching box with a checkX method, which
 * copies a valid value into its field. It then steps the field and redraws it with an initDateX
 * method. OK checks year, then month, then day, and only when all three pass does it hand the date
 * to the LightDateDialogSelected callback and dismiss. Invalid input shows a toast and leaves the
 * dialog open.
 */
package cn.ralvonex.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;

public class LightDateDialog extends Dialog implements View.OnClickListener {

    /**
     * Bounds checked by checkYear. Year stepping stops at these values, and initDateYear blanks
     * the neighbour beyond them.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    private ImageView yearBeforeBn;
    private TextView yearBeforeTx;
    private ImageView yearAfterBn;
    private TextView yearAfterTx;
    private EditText yearNowTx;
    private ImageView monthBeforeBn;
    private TextView monthBeforeTx;
    private ImageView monthAfterBn;
    private TextView monthAfterTx;
    private EditText monthNowTx;
    private ImageView dayBeforeBn;
    private TextView dayBeforeTx;
    private ImageView dayAfterBn;
    private TextView dayAfterTx;
    private EditText dayNowTx;
    private Button cancelBn, okBn;

    /**
     * Receives the confirmed date when OK succeeds.
     */
    private LightDateDialogSelected selectedIface;
    /**
     * Committed date values. The edit boxes can hold different text until a check copies it in.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Read only in onCreate, so setTitle must be called before the dialog is first shown for the
     * title to appear.
     */
    private String mTitle;

    public LightDateDialog(Context context, LightDateDialogSelected selected, int nowYear, int nowMonth, int nowDay) {
        super(context, R.style.MyLightDialog);
        selectedIface = selected;
        // Zero or negative arguments fall back to 1960-01-01. Values above the valid range are not
        // clamped here.
        year = nowYear <= 0 ? 1960 : nowYear;
        month = nowMonth <= 0 ? 1 : nowMonth;
        day = nowDay <= 0 ? 1 : nowDay;
    }

    /**
     * 检查日
     */
    private boolean checkDay() {
        // Largest valid day for the stored month and year; it is used as the upper bound in the
        // error message.
        int error;
        boolean out = true;
        String str = dayNowTx.getText().toString();
        int day = 0;
        try {
            day = Integer.parseInt(str);
        } catch (Exception e) {
            showToast(R.string.date_format_error);
            return false;
        }
        // Validation uses the stored month and year fields, not the text currently typed in those
        // boxes. That is why the OK handler commits year and month before calling this.
        if (this.month == 1 || this.month == 3 || this.month == 5 || this.month == 7
            || this.month == 8 || this.month == 10 || this.month == 12) {
            error = 31;
            if (day <= 0 || day > 31) {
                out = false;
            }
        } else if (this.month == 4 || this.month == 6 || this.month == 9 || this.month == 11) {
            error = 30;
            if (day <= 0 || day > 30) {
                out = false;
            }
        } else {
            // For February, days 1 to 28 always pass, and 29 passes only in a leap year. For
            // example, 29 with year 2000 is accepted, but with 1900 it fails and the message
            // reports 1 to 29 only if the year is leap, otherwise 1 to 28.
            error = 28;
            if (!(day <= 0 || day > 28)) {
                out = true;
            } else if (isLeapYear(this.year)) {
                error = 29;
                if (!(day <= 0 || day > 29)) {
                    out = true;
                } else {
                    out = false;
                }
            } else {
                out = false;
            }
        }
        if (!out) {
            str = getContext().getResources().getString(R.string.date_day_error, 1, error);
            showToast(str);
        } else {
            // A valid typed day is committed only here. Failures leave the field unchanged.
            this.day = day;
        }
        return out;
    }

    /**
     * 检查月
     */
    private boolean checkMonth() {
        String str = monthNowTx.getText().toString();
        int month = 0;
        try {
            month = Integer.parseInt(str);
        } catch (Exception e) {
            showToast(R.string.date_format_error);
            return false;
        }
        // Months are 1-based, 1 to 12. A valid value is stored so later day checks use it.
        if (month > 0 && month <= 12) {
            this.month = month;
            return true;
        }
        str = getContext().getResources().getString(R.string.date_month_error, 1, 12);
        showToast(str);
        return false;
    }

    /**
     * 检查年
     */
    private boolean checkYear() {
        String str = yearNowTx.getText().toString();
        int year = 0;
        try {
            year = Integer.parseInt(str);
        } catch (Exception e) {
            showToast(R.string.date_format_error);
            return false;
        }
        if (year >= MIN_YEAR && year <= MAX_YEAR) {
            this.year = year;
            return true;
        }
        str =
            getContext().getResources().getString(R.string.date_year_error, MIN_YEAR, MAX_YEAR);
        showToast(str);
        return false;
    }

    /**
     * 初始化日控件
     */
    private void initDateDay() {
        // Wraps the day field into the current month's length, then derives the circular
        // neighbours. For example, in April a day of 31 becomes 1, and 0 becomes 30. For day 1 the
        // neighbours are 30 and 2. Values outside the month are reset to 1 rather than clamped, so
        // Jan 31 stepped to February shows 01.
        int nowDay;
        int beforeDay;
        int afterDay;
        if (month == 1 || month == 3 || month == 5 || month == 7
                || month == 8 || month == 10 || month == 12) {
            nowDay = day;
            if (nowDay > 31) {
                day = 1;
            } else if (nowDay <= 0) {
                day = 31;
            }
            nowDay = day;
            beforeDay = nowDay - 1;
            afterDay = nowDay + 1;
            if (beforeDay <= 0) {
                beforeDay = 31;
            }
            if (afterDay > 31) {
                afterDay = 1;
            }
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            nowDay = day;
            if (nowDay > 30) {
                day = 1;
            } else if (nowDay <= 0) {
                day = 30;
            }
            nowDay = day;
            beforeDay = nowDay - 1;
            afterDay = nowDay + 1;
            if (beforeDay <= 0) {
                beforeDay = 30;
            }
            if (afterDay > 30) {
                afterDay = 1;
            }
        } else {
            // February's length depends on the year field, so a year change should be followed by
            // a redraw here for a consistent display.
            if (isLeapYear(year)) {
                nowDay = day;
                if (nowDay > 29) {
                    day = 1;
                } else if (nowDay <= 0) {
                    day = 29;
                }
                nowDay = day;
                beforeDay = nowDay - 1;
                afterDay = nowDay + 1;
                if (beforeDay <= 0) {
                    beforeDay = 29;
                }
                if (afterDay > 29) {
                    afterDay = 1;
                }
            } else {
                nowDay = day;
                if (nowDay > 28) {
                    day = 1;
                } else if (nowDay <= 0) {
                    day = 28;
                }
                nowDay = day;
                beforeDay = nowDay - 1;
                afterDay = nowDay + 1;
                if (beforeDay <= 0) {
                    beforeDay = 28;
                }
                if (afterDay > 28) {
                    afterDay = 1;
                }
            }
        }
        // Pads to two digits, so 5 is shown as 05.
        dayNowTx.setText(day >= 10 ? day + "" : "0" + day);
        dayBeforeTx.setText(beforeDay >= 10 ? beforeDay + "" : "0" + beforeDay);
        dayAfterTx.setText(afterDay >= 10 ? afterDay + "" : "0" + afterDay);
    }

    /**
     * 初始化月控件
     */
    private void initDateMonth() {
        // Wraps after a step, so decrementing January (0) gives 12 and incrementing December (13)
        // gives 1.
        if (month > 12) {
            month = 1;
        } else if (month <= 0) {
            month = 12;
        }
        int nowMonth = month;
        int beforeMonth = nowMonth - 1;
        int afterMonth = nowMonth + 1;
        if (beforeMonth <= 0) {
            beforeMonth = 12;
        }
        if (afterMonth > 12) {
            afterMonth = 1;
        }
        monthNowTx.setText(nowMonth >= 10 ? month + "" : "0" + month);
        monthBeforeTx.setText(beforeMonth >= 10 ? beforeMonth + "" : "0" + beforeMonth);
        monthAfterTx.setText(afterMonth >= 10 ? afterMonth + "" : "0" + afterMonth);
    }

    /**
     * 初始化年控件
     */
    private void initDateYear() {
        // The year is shown unpadded and not wrapped. At the limits the outer neighbour text is
        // empty, but it stays clickable and onClick ignores the step.
        yearNowTx.setText(year + "");
        if (year == MIN_YEAR) {
            yearBeforeTx.setText("");
        } else {
            yearBeforeTx.setText((year - 1) + "");
        }
        if (year == MAX_YEAR) {
            yearAfterTx.setText("");
        } else {
            yearAfterTx.setText((year + 1) + "");
        }
    }

    /**
     * 是否闰年
     */
    private boolean isLeapYear(int year) {
        // Gregorian rule: century years are leap only when divisible by 400, and other years when
        // divisible by 4. So 2000 and 2024 are leap, and 1900 is not.
        return ((year % 100 == 0) && (year % 400 == 0)) || ((year % 100 != 0) && (year % 4 == 0));
    }

    private void showToast(String msg) {
        ContextUtils.showToast(getContext(), msg);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each arrow branch validates its own box first. This commits any typed value before
        // stepping, and a parse or range failure aborts the click with a toast.
        if (v == yearBeforeBn || v == yearBeforeTx) {
            if (!checkYear()) {
                return;
            }
            // Years do not wrap. At 1900 a further decrement is ignored.
            if (year == MIN_YEAR) {
                return;
            }
            --year;
            initDateYear();
        }
        if (v == yearAfterBn || v == yearAfterTx) {
            if (!checkYear()) {
                return;
            }
            if (year == MAX_YEAR) {
                return;
            }
            ++year;
            initDateYear();
        }
        // A month change also redraws the day, because the valid day range depends on the month.
        // The day box is rebuilt from the stored day field, so an unchecked edit in it is
        // replaced.
        if (v == monthBeforeBn || v == monthBeforeTx) {
            if (!checkMonth()) {
                return;
            }
            --month;
            initDateMonth();
            initDateDay();
        }
        if (v == monthAfterBn || v == monthAfterTx) {
            if (!checkMonth()) {
                return;
            }
            ++month;
            initDateMonth();
            initDateDay();
        }
        // The typed day is validated before stepping, so stepping from 31 in a 31-day month gives
        // 32, which initDateDay wraps to 1.
        if (v == dayBeforeBn || v == dayBeforeTx) {
            if (!checkDay()) {
                return;
            }
            --day;
            initDateDay();
        }
        if (v == dayAfterBn || v == dayAfterTx) {
            if (!checkDay()) {
                return;
            }
            ++day;
            initDateDay();
        }
        if (v == cancelBn) {
            dismiss();
        }
        // Order matters: year and month are committed before checkDay, so February 29 is judged
        // against the newly typed year.
        if (v == okBn) {
            if (!checkYear()) {
                return;
            }
            if (!checkMonth()) {
                return;
            }
            if (!checkDay()) {
                return;
            }
            // Values passed are a year in 1900..2100, a 1-based month and a day valid for that
            // month.
            selectedIface.doSelected(year, month, day);
            dismiss();
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable method. The ids looked up below must exist with
        // compatible view types, or the casts and listener calls fail.
        setContentView(getLayoutResourceId());
        if (this.mTitle != null) {
            ((TextView) findViewById(R.id.dlg_title)).setText(mTitle);
        }
        // Both the arrow images and the neighbour texts route to onClick, which treats them alike.
        // The current-value boxes are editable and have no listener.
        yearBeforeBn = (ImageView) findViewById(R.id.yearbefore);
        yearBeforeBn.setOnClickListener(this);
        yearAfterBn = (ImageView) findViewById(R.id.yearafter);
        yearAfterBn.setOnClickListener(this);
        monthBeforeBn = (ImageView) findViewById(R.id.monthbefore);
        monthBeforeBn.setOnClickListener(this);
        monthAfterBn = (ImageView) findViewById(R.id.monthafter);
        monthAfterBn.setOnClickListener(this);
        dayBeforeBn = (ImageView) findViewById(R.id.daybefore);
        dayBeforeBn.setOnClickListener(this);
        dayAfterBn = (ImageView) findViewById(R.id.dayafter);
        dayAfterBn.setOnClickListener(this);
        yearNowTx = (EditText) findViewById(R.id.yearnowtx);
        yearBeforeTx = (TextView) findViewById(R.id.yearbeforetx);
        yearBeforeTx.setOnClickListener(this);
        yearAfterTx = (TextView) findViewById(R.id.yearaftertx);
        yearAfterTx.setOnClickListener(this);
        monthNowTx = (EditText) findViewById(R.id.monthnowtx);
        monthBeforeTx = (TextView) findViewById(R.id.monthbeforetx);
        monthBeforeTx.setOnClickListener(this);
        monthAfterTx = (TextView) findViewById(R.id.monthaftertx);
        monthAfterTx.setOnClickListener(this);
        dayNowTx = (EditText) findViewById(R.id.daynowtx);
        dayBeforeTx = (TextView) findViewById(R.id.daybeforetx);
        dayBeforeTx.setOnClickListener(this);
        dayAfterTx = (TextView) findViewById(R.id.dayaftertx);
        dayAfterTx.setOnClickListener(this);
        cancelBn = (Button) findViewById(R.id.cancel);
        cancelBn.setOnClickListener(this);
        okBn = (Button) findViewById(R.id.ok);
        okBn.setOnClickListener(this);
        // The day is drawn first using the constructor's month and year fields; the month and year
        // boxes are then filled from the same fields.
        initDateDay();
        initDateMonth();
        initDateYear();

    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Overload taking a string resource id for fixed messages; the String overload is used for
     * formatted range messages.
     */
    private void showToast(int msgId) {
        ContextUtils.showToast(getContext(), msgId);
    }

    /**
     * 自定义接口
     */
    public interface LightDateDialogSelected {
        /**
         * Called once, from the OK handler, after all three values pass validation, and just
         * before the dialog dismisses itself.
         */
        void doSelected(int year, int month, int day);
    }

    /**
     * Subclasses can override this to supply another layout with the same view ids.
     */
    protected int getLayoutResourceId() {
        return R.layout.lightdatedialog;
    }
}
