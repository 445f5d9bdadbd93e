/*
 * Builds, entirely in code, an on-screen keyboard of digit and symbol keys with a title bar above
 * four rows, and reports each key press as an integer code. The constructor creates the view tree,
 * tags every key with its code, and then calls styleKeys. styleKeys walks the tree, applies colors
 * and labels, and attaches touch listeners. Each listener tracks the pressed look through
 * setKeyPressed and, on finger-up, calls onClick, which reads the view's tag and passes it to the
 * KeyboardEventListener set by setOnKeyboardActionListener. The view tags are the shared state:
 * styling, pressed colors and dispatch all branch on them, so every key must be tagged before
 * styleKeys runs.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerImageView;
import com.android.thinkive.framework.view.RoundedCornerTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only so the touch listeners can call onClick directly; no key in this
 * class is registered through setOnClickListener.
 */
public class IOSSignDigitalKeyboard extends IOSBaseKeyboard implements View.OnClickListener {

    /**
     * Holds twenty-five character codes: the first ten feed row 1, the next ten row 2 and the last
     * five row 3, by index into keyCodeList. Each code becomes both a key's tag and, cast to char,
     * its label.
     */
    private int[]     symbolCodes  = { 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 47, 58, 59, 40, 41, 36, 38, 64, 34, 46, 44, 63, 33, 92 };

    /**
     * Boxed copy of symbolCodes, filled in the constructor before any key is tagged; its indices 0
     * to 24 map to the character keys in row order.
     */
    private List<Integer> keyCodeList = new ArrayList<>();

    /**
     * Package-private and read by toPixels and by every drawable lookup, so it must be assigned
     * before the first toPixels call.
     */
    Context context;

    /**
     * Width of one key when a row holds ten keys with 2 dp on each side. It is used only for the
     * fixed-width keys in rows 3 and 4; rows 1 and 2 split their width by weight instead.
     */
    private int keyWidth;

    private int keyMargin;

    private int rowPadding;

    private RelativeLayout titleBar;

    private LinearLayout row1;
    private RoundedCornerTextView row1Key0;
    private RoundedCornerTextView row1Key1;
    private RoundedCornerTextView row1Key2;
    private RoundedCornerTextView row1Key3;
    private RoundedCornerTextView row1Key4;
    private RoundedCornerTextView row1Key5;
    private RoundedCornerTextView row1Key6;
    private RoundedCornerTextView row1Key7;
    private RoundedCornerTextView row1Key8;
    private RoundedCornerTextView row1Key9;


    private LinearLayout row2;
    private RoundedCornerTextView row2Key0;
    private RoundedCornerTextView row2Key1;
    private RoundedCornerTextView row2Key2;
    private RoundedCornerTextView row2Key3;
    private RoundedCornerTextView row2Key4;
    private RoundedCornerTextView row2Key5;
    private RoundedCornerTextView row2Key6;
    private RoundedCornerTextView row2Key7;
    private RoundedCornerTextView row2Key8;
    private RoundedCornerTextView row2Key9;

    private LinearLayout row3;
    private RoundedCornerTextView symbolKey;
    private RoundedCornerImageView deleteKey;
    private RoundedCornerTextView row3Key0;
    private RoundedCornerTextView row3Key1;
    private RoundedCornerTextView row3Key2;
    private RoundedCornerTextView row3Key3;
    private RoundedCornerTextView row3Key4;

    private LinearLayout row4;
    private RoundedCornerTextView abcKey;
    private RoundedCornerImageView shiftKey;
    private RoundedCornerTextView confirmKey;
    private RoundedCornerTextView spaceKey;

    private LinearLayout rootLayout;

    public IOSSignDigitalKeyboard(Context context) {
        // Assigned first because toPixels, called on the next line, reads this field.
        this.context = context;
        // Example on a 1080 px wide screen at density 3: keyMargin is 6, rowPadding is 24 and
        // keyWidth is (1080 - 6 * 20) / 10 = 96. Later examples reuse these figures.
        keyMargin = toPixels(2);
        rowPadding = toPixels(8);
        // 每行10个按键,每个按键左右各留2dp间距
        keyWidth = (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(this.context, 2) * 20) / 10);

        // The title bar has a fixed height of 30 dp and holds a wrap-content horizontal group with
        // the icon and the caption; that group is centered inside the bar.
        titleBar = new RelativeLayout(this.context);
        titleBar.setBackgroundColor(sIOSColorCMBBg);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , toPixels(30));
        titleBar.setLayoutParams(titleParams);

        LinearLayout titleBarLayout = new LinearLayout(this.context);
        titleBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        titleBarLayout.setLayoutParams(titleBarLayoutParams);

        ImageView titleBarIcon = new ImageView(this.context);
        // The drawable is looked up by name at runtime, so renaming the resource changes the id
        // this returns without any compile error.
        int id = ResourceUtil.getResourceID(this.context, "drawable", "ic_keyboard_ios_cmb_logo");
        titleBarIcon.setImageResource(id);
        titleBarIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        titleBarLayout.addView(titleBarIcon, imageParams);

        TextView titleBarText = new TextView(this.context);
        titleBarText.setText("示例金融安全键盘");
        titleBarText.setTextColor(sIOSColorCMBFont);
        titleBarText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleBarTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        titleBarTextParams.leftMargin = (int) ScreenUtil.dpToPx(this.context, 8);
        titleBarLayout.addView(titleBarText, titleBarTextParams);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleBarLayout, titleLayoutParams);


        // The height of 0 set here is replaced when the row is added to rootLayout with
        // weightParams; the top rowPadding makes the visible gap above each row of keys.
        row1 = new LinearLayout(this.context);
        row1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramsRow1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        row1.setLayoutParams(paramsRow1);
        row1.setPadding(0, rowPadding, 0, 0);
        // 创建第一行的子键key
        row1Key0 = new RoundedCornerTextView(context);
        row1Key1 = new RoundedCornerTextView(context);
        row1Key2 = new RoundedCornerTextView(context);
        row1Key3 = new RoundedCornerTextView(context);
        row1Key4 = new RoundedCornerTextView(context);
        row1Key5 = new RoundedCornerTextView(context);
        row1Key6 = new RoundedCornerTextView(context);
        row1Key7 = new RoundedCornerTextView(context);
        row1Key8 = new RoundedCornerTextView(context);
        row1Key9 = new RoundedCornerTextView(context);
        // 第一行10个字符键
        LinearLayout.LayoutParams row1KeyParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 splits the row equally among the ten keys. One params object is
        // shared by all ten keys, so any change to it affects every key in the row.
        row1KeyParams.weight = 1;
        row1KeyParams.leftMargin = keyMargin;
        row1KeyParams.rightMargin = keyMargin;

        // 将每个key添加到row1中
        row1.addView(row1Key0, row1KeyParams);
        row1.addView(row1Key1, row1KeyParams);
        row1.addView(row1Key2, row1KeyParams);
        row1.addView(row1Key3, row1KeyParams);
        row1.addView(row1Key4, row1KeyParams);
        row1.addView(row1Key5, row1KeyParams);
        row1.addView(row1Key6, row1KeyParams);
        row1.addView(row1Key7, row1KeyParams);
        row1.addView(row1Key8, row1KeyParams);
        row1.addView(row1Key9, row1KeyParams);

        row2 = new LinearLayout(this.context);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        row2.setLayoutParams(params);
        row2.setPadding(0, rowPadding, 0, 0);
        // 创建第二行的子键key
        row2Key0 = new RoundedCornerTextView(context);
        row2Key1 = new RoundedCornerTextView(context);
        row2Key2 = new RoundedCornerTextView(context);
        row2Key3 = new RoundedCornerTextView(context);
        row2Key4 = new RoundedCornerTextView(context);
        row2Key5 = new RoundedCornerTextView(context);
        row2Key6 = new RoundedCornerTextView(context);
        row2Key7 = new RoundedCornerTextView(context);
        row2Key8 = new RoundedCornerTextView(context);
        row2Key9 = new RoundedCornerTextView(context);
        // 第二行10个字符键
        LinearLayout.LayoutParams row2KeyParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        row2KeyParams.weight = 1;
        row2KeyParams.leftMargin = keyMargin;
        row2KeyParams.rightMargin = keyMargin;

        // 将每个key添加到row2中
        row2.addView(row2Key0, row2KeyParams);
        row2.addView(row2Key1, row2KeyParams);
        row2.addView(row2Key2, row2KeyParams);
        row2.addView(row2Key3, row2KeyParams);
        row2.addView(row2Key4, row2KeyParams);
        row2.addView(row2Key5, row2KeyParams);
        row2.addView(row2Key6, row2KeyParams);
        row2.addView(row2Key7, row2KeyParams);
        row2.addView(row2Key8, row2KeyParams);
        row2.addView(row2Key9, row2KeyParams);

        row3 = new LinearLayout(this.context);
        row3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        row3.setLayoutParams(param3);
        row3.setPadding(0, rowPadding, 0, 0);
        // 创建第三行的子键key
        symbolKey = new RoundedCornerTextView(context);
        deleteKey = new RoundedCornerImageView(context);
        row3Key0 = new RoundedCornerTextView(context);
        row3Key1 = new RoundedCornerTextView(context);
        row3Key2 = new RoundedCornerTextView(context);
        row3Key3 = new RoundedCornerTextView(context);
        row3Key4 = new RoundedCornerTextView(context);
        // 将每个key添加到row3中
        LinearLayout.LayoutParams symKeyLayoutParams = new LinearLayout.LayoutParams(5 * keyWidth / 4 + keyMargin / 2, LinearLayout.LayoutParams.MATCH_PARENT);
        symKeyLayoutParams.leftMargin = keyMargin;
        symKeyLayoutParams.rightMargin = keyWidth * 3 / 4 + keyMargin * 9 / 10;
        LinearLayout.LayoutParams delKeyLayoutParams = new LinearLayout.LayoutParams(5 * keyWidth / 4 + keyMargin / 2, LinearLayout.LayoutParams.MATCH_PARENT);
        delKeyLayoutParams.leftMargin = keyWidth * 3 / 4 + keyMargin * 9 / 10;
        delKeyLayoutParams.rightMargin = keyMargin;
        LinearLayout.LayoutParams row3KeyParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        row3KeyParams.weight = 1;
        row3KeyParams.leftMargin = keyMargin;
        row3KeyParams.rightMargin = keyMargin;
        // The order of addView calls sets the order on screen: the symbol key, then the five
        // character keys, then the delete key.
        row3.addView(symbolKey, symKeyLayoutParams);
        row3.addView(row3Key0, row3KeyParams);
        row3.addView(row3Key1, row3KeyParams);
        row3.addView(row3Key2, row3KeyParams);
        row3.addView(row3Key3, row3KeyParams);
        row3.addView(row3Key4, row3KeyParams);
        row3.addView(deleteKey, delKeyLayoutParams);

        row4 = new LinearLayout(this.context);
        row4.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        row4.setLayoutParams(param4);
        row4.setPadding(0, rowPadding, 0, 0);
        // 创建第四行的子键key

        abcKey = new RoundedCornerTextView(context);
        shiftKey = new RoundedCornerImageView(context);
        confirmKey = new RoundedCornerTextView(context);
        spaceKey = new RoundedCornerTextView(context);
        // 将每个key添加到row4中
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(5 * keyWidth / 4 + keyMargin / 2, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = keyMargin;
        layoutParams.rightMargin = keyMargin;
        row4.addView(abcKey, layoutParams);
        row4.addView(shiftKey, layoutParams);

        LinearLayout.LayoutParams row4SpaceKeyParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        row4SpaceKeyParams.weight = 1;
        row4SpaceKeyParams.leftMargin = keyMargin;
        row4SpaceKeyParams.rightMargin = keyMargin;
        row4.addView(spaceKey, row4SpaceKeyParams);
        // The confirm key is 5 * keyWidth / 2 + 3 * keyMargin wide, which is 240 + 18 = 258 in the
        // example. The space key, added before it with weight 1, takes whatever width remains
        // after abc, shift and confirm.
        LinearLayout.LayoutParams row4ConfirmKeyParams = new LinearLayout.LayoutParams(5 * keyWidth / 2 + keyMargin * 3, LinearLayout.LayoutParams.MATCH_PARENT);
        row4ConfirmKeyParams.leftMargin = keyMargin;
        row4ConfirmKeyParams.rightMargin = keyMargin;
        row4.addView(confirmKey, row4ConfirmKeyParams);


        rootLayout = new LinearLayout(this.context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(sIOSColorKeyboardBg);
        // The keyboard's total height is fixed at KeyboardManager.KEYBOARD_HEIGHT in dp. The
        // bottom padding below is passed to setPadding, which takes raw pixels.
        LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ScreenUtil.dpToPx(this.context, KeyboardManager.KEYBOARD_HEIGHT));
        rootLayout.setLayoutParams(paramsRoot);
        rootLayout.setPadding(0, 0, 0, 8);

        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        weightParams.weight = 1;

        // The title bar is added with its own params. LinearLayout converts them and keeps the 30
        // dp height, and the four rows share the remaining height equally through the single
        // weightParams object.
        rootLayout.addView(titleBar);
        rootLayout.addView(row1, weightParams);
        rootLayout.addView(row2, weightParams);
        rootLayout.addView(row3, weightParams);
        rootLayout.addView(row4, weightParams);

        // Copies the array into the list before the tagging steps below, which read the list by
        // index and would throw if it were shorter than 25.
        for (int i = 0; i < symbolCodes.length; i++) {
            keyCodeList.add(symbolCodes[i]);
        }
        // 为每个按键设置键值和显示字符
        row1Key0.setTag(keyCodeList.get(0));
        row1Key1.setTag(keyCodeList.get(1));
        row1Key2.setTag(keyCodeList.get(2));
        row1Key3.setTag(keyCodeList.get(3));
        row1Key4.setTag(keyCodeList.get(4));
        row1Key5.setTag(keyCodeList.get(5));
        row1Key6.setTag(keyCodeList.get(6));
        row1Key7.setTag(keyCodeList.get(7));
        row1Key8.setTag(keyCodeList.get(8));
        row1Key9.setTag(keyCodeList.get(9));

        // Each label is the same code as the tag, cast to char, so the character shown always
        // matches the code onClick reports. The tags are Integer objects, which setKeyPressed and
        // onClick both cast back.
        row1Key0.setText(String.valueOf((char) keyCodeList.get(0).intValue()));
        row1Key1.setText(String.valueOf((char) keyCodeList.get(1).intValue()));
        row1Key2.setText(String.valueOf((char) keyCodeList.get(2).intValue()));
        row1Key3.setText(String.valueOf((char) keyCodeList.get(3).intValue()));
        row1Key4.setText(String.valueOf((char) keyCodeList.get(4).intValue()));
        row1Key5.setText(String.valueOf((char) keyCodeList.get(5).intValue()));
        row1Key6.setText(String.valueOf((char) keyCodeList.get(6).intValue()));
        row1Key7.setText(String.valueOf((char) keyCodeList.get(7).intValue()));
        row1Key8.setText(String.valueOf((char) keyCodeList.get(8).intValue()));
        row1Key9.setText(String.valueOf((char) keyCodeList.get(9).intValue()));

        // 第二行添加的键key
        row2Key0.setTag(keyCodeList.get(10));
        // Row 2 takes list indices 10 to 19, continuing directly from row 1.
        row2Key1.setTag(keyCodeList.get(11));
        row2Key2.setTag(keyCodeList.get(12));
        row2Key3.setTag(keyCodeList.get(13));
        row2Key4.setTag(keyCodeList.get(14));
        row2Key5.setTag(keyCodeList.get(15));
        row2Key6.setTag(keyCodeList.get(16));
        row2Key7.setTag(keyCodeList.get(17));
        row2Key8.setTag(keyCodeList.get(18));
        row2Key9.setTag(keyCodeList.get(19));

        row2Key0.setText(String.valueOf((char) keyCodeList.get(10).intValue()));
        row2Key1.setText(String.valueOf((char) keyCodeList.get(11).intValue()));
        row2Key2.setText(String.valueOf((char) keyCodeList.get(12).intValue()));
        row2Key3.setText(String.valueOf((char) keyCodeList.get(13).intValue()));
        row2Key4.setText(String.valueOf((char) keyCodeList.get(14).intValue()));
        row2Key5.setText(String.valueOf((char) keyCodeList.get(15).intValue()));
        row2Key6.setText(String.valueOf((char) keyCodeList.get(16).intValue()));
        row2Key7.setText(String.valueOf((char) keyCodeList.get(17).intValue()));
        row2Key8.setText(String.valueOf((char) keyCodeList.get(18).intValue()));
        row2Key9.setText(String.valueOf((char) keyCodeList.get(19).intValue()));

        // 第三行添加的键key
        row3Key0.setTag(keyCodeList.get(20));
        // Row 3 has only five character keys, which take the last indices, 20 to 24.
        row3Key1.setTag(keyCodeList.get(21));
        row3Key2.setTag(keyCodeList.get(22));
        row3Key3.setTag(keyCodeList.get(23));
        row3Key4.setTag(keyCodeList.get(24));

        row3Key0.setText(String.valueOf((char) keyCodeList.get(20).intValue()));
        row3Key1.setText(String.valueOf((char) keyCodeList.get(21).intValue()));
        row3Key2.setText(String.valueOf((char) keyCodeList.get(22).intValue()));
        row3Key3.setText(String.valueOf((char) keyCodeList.get(23).intValue()));
        row3Key4.setText(String.valueOf((char) keyCodeList.get(24).intValue()));

        // The function keys get fixed codes here. styleKeys and setKeyPressed pick their labels
        // and colors by matching these same numbers, so a change here must be matched in both
        // places. The symbol key's text is set here because styleKeys only resizes it.
        spaceKey.setTag(32);
        deleteKey.setTag(-5);
        shiftKey.setTag(-15);
        abcKey.setTag(-16);
        confirmKey.setTag(-3);
        symbolKey.setTag(-17);
        symbolKey.setText("#+=");

        // Must run last, because styleKeys reads the tag of every key it visits.
        styleKeys(rootLayout);
    }

    @Override
    public void setTheme(short themeStyle) {
        // Calls the base implementation first, then restyles the existing tree. Because a view
        // holds only one OnTouchListener, restyling replaces the earlier listeners instead of
        // adding to them.
        super.setTheme(themeStyle);
        styleKeys(rootLayout);
    }

    /**
     * Recurses depth-first through nested ViewGroups and styles only the rounded-corner views. The
     * title bar's plain TextView and ImageView match neither type and are left alone.
     */
    private void styleKeys(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                styleKeys((ViewGroup) view);
                continue;
            }
            // Every text key is first given default size, color, corners and released colors. The
            // branches below then override the label and size for function keys by code, so
            // running this method again gives the same result.
            if (view instanceof RoundedCornerTextView) {
                final RoundedCornerTextView keyView = (RoundedCornerTextView) view;
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextSize(20);
                keyView.setTextColor(sIOSColorDefaultFont);
                keyView.setCornerRadius(toPixels(1));
                setKeyPressed(keyView, false);
                // Parses the tag through its string form, so a text key with no tag throws a
                // NullPointerException here, and a non-numeric tag throws a NumberFormatException.
                final int keyCode = Integer.valueOf(keyView.getTag().toString());
                keyView.setLongClickable(true);
                keyView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // ACTION_DOWN shows the pressed look, and any action other than
                        // ACTION_MOVE, such as UP or CANCEL, restores the normal look. Only
                        // ACTION_UP fires onClick, so a cancelled touch never sends a key.
                        // Returning true consumes the whole gesture.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setKeyPressed((RoundedCornerTextView) v, true);
                        } else if (MotionEvent.ACTION_MOVE != event.getAction()) {
                            setKeyPressed((RoundedCornerTextView) v, false);
                        }

                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            onClick(v);
                        }
                        return true;
                    }

                });

                // 设置系统键的外观
                if (32 == keyCode) {
                    keyView.setTextSize(14);
                    keyView.setText("空格");
                } else if (-3 == keyCode) {
                    keyView.setTextColor(0xffffffff);
                    keyView.setTextSize(14);
                    keyView.setText("确认");
                } else if (-16 == keyCode) {
                    keyView.setTextSize(14);
                    keyView.setText("ABC");
                } else if (-17 == keyCode
                        || -18 == keyCode) {
                    keyView.setTextSize(14);
                }
            } else if (view instanceof RoundedCornerImageView) {
                RoundedCornerImageView keyView = (RoundedCornerImageView) view;
                // Image keys cast their tag directly to Integer, so here a tag of any other type
                // throws a ClassCastException instead.
                final int keyCode = ((Integer)keyView.getTag()).intValue();
                keyView.setCornerRadius(toPixels(1));
                // Sets both the rounded background and the plain view background to the
                // function-key color, which leaves no differently colored area around the corners.
                keyView.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                keyView.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
                keyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                keyView.setLongClickable(true);
                // The delete and shift keys follow the same touch pattern as the text keys, but
                // they switch the rounded background color directly, because setKeyPressed accepts
                // only text views.
                if (-5 == keyCode) {
                    int resID = ResourceUtil.getResourceID(context, "drawable", sIOSResNameDelete);
                    keyView.setImageResource(resID);
                    final RoundedCornerImageView deleteKey = keyView;
                    keyView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                deleteKey.setRoundedCornerBgColor(sIOSColorSelectedFuncKeyBg);
                            } else if (MotionEvent.ACTION_MOVE != event.getAction()) {
                                deleteKey.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                            }

                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                onClick(v);
                            }
                            return true;
                        }
                    });
                } else if (-15 == keyCode) {
                    // This has the same press, release and finger-up dispatch as the delete key,
                    // using the shift drawable. An image key with any other tag gets styling but
                    // no touch listener.
                    int resID = ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftFun);
                    keyView.setImageResource(resID);
                    final RoundedCornerImageView shiftKey = keyView;
                    keyView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                shiftKey.setRoundedCornerBgColor(sIOSColorSelectedFuncKeyBg);
                            } else if (MotionEvent.ACTION_MOVE != event.getAction()) {
                                shiftKey.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                            }

                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                onClick(v);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks colors from the key's tag. When pressed, the confirm key (-3) gets its own fixed
     * colors, and every other key gets the selected background and font. When released, codes of
     * zero or more get default key colors, -3 keeps the same background with a different
     * foreground color, and other negative codes get the function-key background.
     */
    static void setKeyPressed(RoundedCornerTextView keyButton, boolean pressed) {
        int keyCode = ((Integer)keyButton.getTag()).intValue();
        if (pressed) {
            // 如果是确认按键,单独处理
            if (-3 == keyCode) {
                keyButton.setRoundedCornerBgColor(0xff4a90e2);
                keyButton.setRoundedCornerFgColor(0x7f4a90e2);
            } else {
                keyButton.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
                keyButton.setTextColor(sIOSColorSelectedFont);
            }
        } else {
            if (0 <= keyCode) {
                keyButton.setRoundedCornerBgColor(sIOSColorDefaultKeyBg);
                keyButton.setTextColor(sIOSColorDefaultFont);
            } else {
                if (-3 == keyCode) {
                    keyButton.setRoundedCornerBgColor(0xff4a90e2);
                    keyButton.setRoundedCornerFgColor(0x004a90e2);
                } else {
                    keyButton.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                    keyButton.setTextColor(sIOSColorDefaultFont);
                }
            }
        }
    }

    /**
     * Truncates the converted value, so at density 1.5 toPixels(1) gives 1, not 1.5.
     */
    private int toPixels(int dp) {
        return (int) ScreenUtil.dpToPx(context, dp);
    }

    /**
     * Stays null until setOnKeyboardActionListener is called; until then, onClick drops every key
     * press.
     */
    private KeyboardEventListener keyEventListener;

    public void setOnKeyboardActionListener(KeyboardEventListener listener) {
        this.keyEventListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored. A tag that is not an Integer would throw a
        // ClassCastException on the cast below.
        if (null != view.getTag()) {
            int primaryCode = ((Integer)view.getTag()).intValue();
            if (keyEventListener != null) {
                keyEventListener.onKeyEvent(primaryCode);
            }
        }
    }

    /**
     * Only changes visibility; the views, their listeners and any pressed colors stay as they
     * were.
     */
    public void show() {
        rootLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE, unlike INVISIBLE, also removes the keyboard's space from the parent's layout.
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the root that the constructor built, with the title bar and four rows, for the
     * caller to attach. The same instance is returned on every call.
     */
    protected View getView() {
        return rootLayout;
    }

}
