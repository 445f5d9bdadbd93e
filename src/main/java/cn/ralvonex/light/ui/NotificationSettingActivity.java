/*
 * A settings screen for push notifications with four options: a main switch, an "always" switch,
 * and start and end times for a quiet window. Each option is built as an Option, shown in a
 * SettingGroupView and kept in allOptions under its key, so later code can find its row again
 * through findViewWithTag. A toggle saves the new value to the user configuration and then calls
 * notifyChanged, which shows or hides rows that depend on the switches. Time rows open
 * TimePickerDialogs, and the picked time is saved as zero-padded "HH:mm" and written back into the
 * row's summary.
 */
package cn.ralvonex.light.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.SettingGroupView;
import cn.ralvonex.light.view.SettingItemView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.option.CheckOption;
import cn.ralvonex.option.Option;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 系统通知的设置
 *
 */
public class NotificationSettingActivity extends ActivityExBase implements OnOptionChangedListener, UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * Ids passed to showDialog and matched again in onCreateDialog.
     */
    private static final int START_TIME_DIALOG_ID = 0;
    private static final int END_TIME_DIALOG_ID = 1;
    /**
     * Cached switch states that notifyChanged reads; they are refreshed from the configuration
     * after each toggle.
     */
    private boolean isPushNotificationSetting;
    private boolean isPushNotificationAlways;
    private LinearLayout mainView;
    private UpbarView upbarView;
    private LinearLayout itemsView;
    private SettingGroupView groupView;

    /**
     * Default window is 8:00 to 24:00. These values are kept whenever a stored time has no colon
     * or does not split into exactly two parts.
     */
    private int mStartHour = 8;
    private int mStartMinute = 0;
    private int mEndHour = 24;
    private int mEndMinute = 0;

    /**
     * Insertion-ordered map from option key to Option, used to find an option's row by key.
     */
    private final HashMap<String, Option> allOptions = new LinkedHashMap<String, Option>();

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        updateStyle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        mainView = (LinearLayout) findViewById(R.id.mainview);
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        itemsView = (LinearLayout) findViewById(R.id.itemsview);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        // Cleared before initViews adds the options again, so the map only holds options of the
        // current group.
        allOptions.clear();
        initViews();
        onNightModeChanged();
    }

    /**
     * Keeps the list given to the group view and the key lookup map in step.
     */
    private void addOption(ArrayList<Option> options, Option option) {
        options.add(option);
        allOptions.put(option.getKey(), option);
    }

    private void initViews() {
        RalvonexUserConfiguration config = getConfig();
        final ArrayList<Option> lstOptions = new ArrayList<Option>();
        // The numbers passed to the Option constructors are the option kinds: 2 for the check
        // switches and 5 for the time rows.
        CheckOption optPushNotification = new CheckOption("set_push_notification", 2);
        optPushNotification.setTitle(getString(R.string.push_notification_switch));
        optPushNotification.setValue(config.isPushNotificationSetting());
        addOption(lstOptions, optPushNotification);

        CheckOption optPushNotificationAlways = new CheckOption("set_push_notification_always", 2);
        optPushNotificationAlways.setTitle(getString(R.string.push_notification_always));
        optPushNotificationAlways.setValue(config.isPushNotificationAlways());
        addOption(lstOptions, optPushNotificationAlways);

        Option optPushNotificationStartTime = new Option("set_push_notification_start_time", 5);
        optPushNotificationStartTime.setTitle(getString(R.string.push_notification_start_time));
        optPushNotificationStartTime.setSummary(config.getValue("set_push_notification_start_time"));
        addOption(lstOptions, optPushNotificationStartTime);

        Option optPushNotificationEndTime = new Option("set_push_notification_end_time", 5);
        optPushNotificationEndTime.setTitle(getString(R.string.push_notification_end_time));
        optPushNotificationEndTime.setSummary(config.getValue("set_push_notification_end_time"));
        addOption(lstOptions, optPushNotificationEndTime);

        // A single group holds all four rows, and notifyChanged relies on that when it looks up
        // child indexes in groupView.
        this.groupView = new SettingGroupView(this, lstOptions, this);
        itemsView.addView(groupView);
        isPushNotificationSetting = config.isPushNotificationSetting();
        isPushNotificationAlways = config.isPushNotificationAlways();
        // Visibility is applied once after all rows exist, because setOptionVisible finds rows by
        // their views.
        notifyChanged();
    }

    /**
     * 通知显示更改
     */
    private void notifyChanged() {
        // The "always" row shows only when push is on, and the time rows only when push is on and
        // "always" is off. For example, push on with always off shows all three rows, while push
        // off hides all three.
        this.setOptionVisible("set_push_notification_always", this.isPushNotificationSetting);
        this.setOptionVisible("set_push_notification_start_time", this.isPushNotificationSetting & !this.isPushNotificationAlways);
        this.setOptionVisible("set_push_notification_end_time", this.isPushNotificationSetting & !this.isPushNotificationAlways);
    }

    /**
     * Finds the row through its Option tag and hides or shows it together with the child just
     * before it in the group, which is treated as its divider. Rows at index 0 or 1 leave the
     * earlier child alone, and keys or rows that cannot be found are ignored.
     */
    private void setOptionVisible(String key, boolean visible) {
        Option option = this.allOptions.get(key);

        if (option != null) {
            View currentView = this.itemsView.findViewWithTag(option);
            if (currentView != null) {
                int index = childIndex(this.groupView, currentView);
                if (index > 1) {
                    View divider = this.groupView.getChildAt(index - 1);
                    if (divider != null) {
                        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
                if (visible) {
                    currentView.setVisibility(View.VISIBLE);
                } else {
                    currentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the position of child among viewGroup's direct children by identity, or -1 when it
     * is not one of them.
     */
    private int childIndex(ViewGroup viewGroup, View child) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            if (viewGroup.getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新主题
     */
    private void updateStyle() {
        // Only SettingGroupView children are restyled; other children of itemsView are skipped.
        for (int i = 0, count = itemsView.getChildCount(); i < count; i++) {
            final View view = itemsView.getChildAt(i);
            if (view instanceof SettingGroupView) {
                SettingGroupView group = (SettingGroupView) view;
                group.onNightModeChanged();
            }
        }
    }

    @Override
    public void onOptionChanged(View ownView, Option option) {
        String key = option.getKey();
        // Keys are compared ignoring case. Each switch flips its own CheckOption value here, then
        // saves it and refreshes row visibility.
        if (key.equalsIgnoreCase("set_push_notification")) {
            if (option instanceof CheckOption) {
                CheckOption checkOption = (CheckOption) option;
                boolean newValue = !checkOption.getValue();
                checkOption.setValue(newValue);
                RalvonexUserConfiguration config = getConfig();
                config.setPushNotification(newValue);
                // The cached flag is read back from the configuration, not taken from newValue, so
                // notifyChanged follows what the configuration reports.
                isPushNotificationSetting = config.isPushNotificationSetting();
                saveOption(checkOption.getKey(), String.valueOf(checkOption.getValue()));
                // The configuration reads the switch back from the per-user key, as SettingActivity saves it.
                saveOption(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(this)) + "_set_push_notification", String.valueOf(checkOption.getValue()));
                notifyChanged();
            }
        } else if (key.equalsIgnoreCase("set_push_notification_always")) {
            CheckOption checkOption = (CheckOption) option;
            boolean newValue = !checkOption.getValue();
            checkOption.setValue(newValue);
            RalvonexUserConfiguration config = getConfig();
            // Unlike the main switch, this one is written through the generic setValue under its
            // key before it is saved.
            config.setValue(this, "set_push_notification_always", String.valueOf(newValue));
            isPushNotificationAlways = config.isPushNotificationAlways();
            saveOption(checkOption.getKey(), String.valueOf(checkOption.getValue()));
            notifyChanged();
        } else if (key.equalsIgnoreCase("set_push_notification_start_time")) {
            // The time dialogs are built in onCreateDialog on first use.
            showDialog(START_TIME_DIALOG_ID);
        } else if (key.equalsIgnoreCase("set_push_notification_end_time")) {
            showDialog(END_TIME_DIALOG_ID);
        }
    }

    private RalvonexUserConfiguration getConfig() {
        return (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
    }

    private void saveOption(String key, String value) {
        UserConfigurationUtils.saveConfig(this, key, value);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        UserConfiguration configuration = getConfig();
        switch (id) {
            case START_TIME_DIALOG_ID:
                String startTime = configuration.getValue("set_push_notification_start_time");
                if (startTime.contains(":")) {
                    String[] hourMinute = startTime.split(":");
                    if (hourMinute.length == 2) {
                        this.mStartHour = Integer.parseInt(hourMinute[0]);
                        this.mStartMinute = Integer.parseInt(hourMinute[1]);
                    }
                }
                return new TimePickerDialog(this, mStartTimeListener, mStartHour, mStartMinute, false);
            case END_TIME_DIALOG_ID:
                String endTime = configuration.getValue("set_push_notification_end_time");
                if (endTime.contains(":")) {
                    String[] hourMinute = endTime.split(":");
                    if (hourMinute.length == 2) {
                        this.mEndHour = Integer.parseInt(hourMinute[0]);
                        this.mEndMinute = Integer.parseInt(hourMinute[1]);
                    }
                }
                // An end hour of 24, the default for midnight, is shown as hour 0 because the
                // picker only accepts 0 to 23.
                return new TimePickerDialog(this, mEndTimeListener, mEndHour % 24, mEndMinute, false);
        }
        return null;
    }

    /**
     * Saves the picked start time, for example 7 and 5 as "07:05", and updates the row's summary.
     * mStartHour and mStartMinute keep the picked values.
     */
    private final TimePickerDialog.OnTimeSetListener mStartTimeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mStartHour = hourOfDay;
            mStartMinute = minute;
            saveOption("set_push_notification_start_time", pad(mStartHour) + ":" + pad(mStartMinute));
            updateDisplay("set_push_notification_start_time", mStartHour, mStartMinute);
        }
    };
    /**
     * Same as the start listener for the end time; a picked midnight is stored as "00:00", not
     * "24:00".
     */
    private final TimePickerDialog.OnTimeSetListener mEndTimeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mEndHour = hourOfDay;
            mEndMinute = minute;
            saveOption("set_push_notification_end_time", pad(mEndHour) + ":" + pad(mEndMinute));
            updateDisplay("set_push_notification_end_time", mEndHour, mEndMinute);
        }
    };

    /**
     * Adds a leading zero to values below 10, so 5 becomes "05" and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        }
        return "0" + String.valueOf(c);
    }

    /**
     * Writes the padded time into the summary of the row tagged with this key's Option; nothing
     * happens if the row is not found.
     */
    private void updateDisplay(String key, int hour, int minute) {
        Option option = this.allOptions.get(key);
        if (option != null) {
            SettingItemView itemView = (SettingItemView) this.itemsView.findViewWithTag(option);
            if (itemView != null) {
                itemView.updateSummary(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String title) {
        // Index 0 is the back button and closes the screen; other indexes are ignored.
        if (index == 0) {
            finish();
        }
    }
}
