/*
 * Builds a numeric keypad whose ten digit keys are placed in a fresh random order each time the
 * keyboard object is created, and passes key presses to a listener as integer codes. The
 * constructor first draws a random permutation of 0–9. It then builds a 30dp logo bar above a key
 * area made of four three-key rows beside a two-key function column, tags every key with its code,
 * and walks the view tree to style the keys and attach touch handlers. Digit keys carry their
 * character code and function keys carry fixed negative codes. Touch handlers change a key's look
 * on press and call onClick on release, which hands the tag to the registered
 * KeyboardEventListener.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import java.util.Random;

/**
 * iOS 乱序键盘类
 */
public class IOSDigitalRandomKeyboard extends IOSBaseKeyboard implements View.OnClickListener {
    
    /**
     * Kept for the resource ID lookups made later inside the touch listeners that swap the delete
     * and shift key images.
     */
    Context context;
    
    /**
     * Outermost vertical container, returned by getView; show and hide change only its visibility.
     */
    private LinearLayout keyboardView;
    
    /**
     * Logo bar across the top of the keyboard, always 30dp high, with the logo and caption centred
     * in it.
     */
    private RelativeLayout rootLayout;
    
    private LinearLayout firstRow;

    private LinearLayout secondRow;

    private LinearLayout thirdRow;

    private LinearLayout fourthRow;

    /**
     * Right-hand vertical column holding the delete key above the confirm key, each taking half
     * its height.
     */
    private LinearLayout functionColumn;

    private RoundedCornerTextView firstRowKey1;

    private RoundedCornerTextView firstRowKey2;

    private RoundedCornerTextView firstRowKey3;

    private RoundedCornerTextView secondRowKey1;

    private RoundedCornerTextView secondRowKey2;

    private RoundedCornerTextView secondRowKey3;

    private RoundedCornerTextView thirdRowKey1;

    private RoundedCornerTextView thirdRowKey2;

    private RoundedCornerTextView thirdRowKey3;

    /**
     * Bottom-row middle key; it receives the digit drawn first in the shuffled order, so it is a
     * digit key even though it sits between the dot and shift keys.
     */
    private RoundedCornerTextView fourthRowKey;

    private RoundedCornerTextView dotKey;
    
    private RoundedCornerImageView deleteKey;

    private RoundedCornerTextView confirmKey;

    private RoundedCornerImageView shiftKey;
    
    /**
     * Receives every key code from onClick; until setOnKeyboardActionListener is called, presses
     * are dropped.
     */
    private KeyboardEventListener keyListener;
    
    /**
     * Gap in raw pixels, not dp, used for row margins and for the top padding of the key area.
     * Adjacent rows end up 4 px apart because one row's 2 px bottom margin and the next row's 2 px
     * top margin add up.
     */
    private static int keyGap = 2;

    /**
     * Left margin in raw pixels given to the second and third key of each row, leaving a thin
     * strip of keyboard background visible between keys.
     */
    private int dividerWidth = 1;

    // 数字0-9的键码
    private int[] digitCodes = {
            (int) '0', (int) '1', (int) '2', (int) '3', (int) '4',
            (int) '5', (int) '6', (int) '7', (int) '8', (int) '9'
    };
    
    // 用于打乱全乱序数字顺序的index
    private List<Integer> shuffledIndexes = new ArrayList<Integer>();
    
    /**
     * 构造函数
     * @param context
     */
    public IOSDigitalRandomKeyboard(Context context) {
        this.context = context;
        // Must run before the keys are tagged at the end of the constructor, since the tags read
        // shuffledIndexes; the list is still empty here because field initializers run before this
        // body.
        shuffleDigits();
        // 键盘根布局（顶端安全键盘logo栏）
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(sIOSColorCMBBg);
        // 键盘根布局（顶端安全键盘logo栏）尺寸
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(context, 30));
        rootLayout.setLayoutParams(rootLayoutParams);

        LinearLayout keyboardLogoLayout = new LinearLayout(context);
        keyboardLogoLayout.setOrientation(LinearLayout.HORIZONTAL);
        keyboardLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView logoIV = new ImageView(context);
        // The logo drawable is looked up by its name string through ResourceUtil.
        logoIV.setImageResource(ResourceUtil.getResourceID(context, "drawable", "ic_keyboard_ios_cmb_logo"));
        logoIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams logoIVParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        keyboardLogoLayout.addView(logoIV, logoIVParams);

        TextView textView = new TextView(context);
        textView.setText("示例安全键盘");
        textView.setTextColor(sIOSColorCMBFont);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textViewParams.leftMargin = (int) ScreenUtil.dpToPx(context, 8);
        keyboardLogoLayout.addView(textView, textViewParams);

        RelativeLayout.LayoutParams keyboardLogoLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keyboardLogoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(keyboardLogoLayout, keyboardLogoLayoutParams);

        // 数字键第一层父布局
        firstRow = new LinearLayout(context);
        firstRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        firstRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 splits the row evenly among its three keys once margins are taken
        // out.
        firstParams.weight = 1;
        
        firstRowKey1 = new RoundedCornerTextView(context);
        firstRowKey2 = new RoundedCornerTextView(context);
        firstRowKey3 = new RoundedCornerTextView(context);
        
        firstRowKey1.setLayoutParams(firstParams);

        LinearLayout.LayoutParams firstParams2 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        firstParams2.weight = 1;
        // The second and third keys share this one params object, so changing its fields later
        // alters both; the first key has no left margin so the row starts flush with the edge.
        firstParams2.leftMargin = dividerWidth;

        firstRowKey2.setLayoutParams(firstParams2);
        firstRowKey3.setLayoutParams(firstParams2);

        firstRow.addView(firstRowKey1);
        firstRow.addView(firstRowKey2);
        firstRow.addView(firstRowKey3);

        // 数字键第二层父布局
        secondRow = new LinearLayout(context);
        secondRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        secondRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        secondParams.weight = 1;

        secondRowKey1 = new RoundedCornerTextView(context);
        secondRowKey2 = new RoundedCornerTextView(context);
        secondRowKey3 = new RoundedCornerTextView(context);

        secondRowKey1.setLayoutParams(secondParams);

        LinearLayout.LayoutParams secondParams2 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        secondParams2.weight = 1;
        secondParams2.leftMargin = dividerWidth;

        secondRowKey2.setLayoutParams(secondParams2);
        secondRowKey3.setLayoutParams(secondParams2);

        secondRow.addView(secondRowKey1);
        secondRow.addView(secondRowKey2);
        secondRow.addView(secondRowKey3);

        // 数字键第三层父布局
        thirdRow = new LinearLayout(context);
        thirdRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams thirdParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        thirdParams.weight = 1;

        thirdRowKey1 = new RoundedCornerTextView(context);
        thirdRowKey2 = new RoundedCornerTextView(context);
        thirdRowKey3 = new RoundedCornerTextView(context);

        thirdRowKey1.setLayoutParams(thirdParams);

        LinearLayout.LayoutParams thirdParams2 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        thirdParams2.weight = 1;
        thirdParams2.leftMargin = dividerWidth;

        thirdRowKey2.setLayoutParams(thirdParams2);
        thirdRowKey3.setLayoutParams(thirdParams2);

        thirdRow.addView(thirdRowKey1);
        thirdRow.addView(thirdRowKey2);
        thirdRow.addView(thirdRowKey3);

        // 功能键第四层父布局
        fourthRow = new LinearLayout(context);
        fourthRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        fourthRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        lastParams.weight = 1;

        dotKey = new RoundedCornerTextView(context);
        fourthRowKey = new RoundedCornerTextView(context);
        shiftKey = new RoundedCornerImageView(context);

        // The dot key uses the margin-free params because it is the first key of the bottom row.
        dotKey.setLayoutParams(lastParams);

        LinearLayout.LayoutParams lastParams2 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        lastParams2.weight = 1;
        lastParams2.leftMargin = dividerWidth;

        fourthRowKey.setLayoutParams(lastParams2);
        shiftKey.setLayoutParams(lastParams2);

        fourthRow.addView(dotKey);
        fourthRow.addView(fourthRowKey);
        fourthRow.addView(shiftKey);
        
        //功能列竖向父布局
        functionColumn = new LinearLayout(context);
        functionColumn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        functionColumn.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // Height 0 with weight 1 on a params object shared by both keys gives delete and confirm
        // equal halves of the column.
        deleteParams.weight = 1;
        
        confirmKey = new RoundedCornerTextView(context);
        deleteKey = new RoundedCornerImageView(context);
        confirmKey.setLayoutParams(deleteParams);
        deleteKey.setLayoutParams(deleteParams);
        
        // Child order sets the vertical order: delete on top, confirm below.
        functionColumn.addView(deleteKey);
        functionColumn.addView(confirmKey);
        
        // 键盘布局
        keyboardView = new LinearLayout(context);
        // 纵向
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        // 背景颜色
        keyboardView.setBackgroundColor(sIOSColorKeyboardBg);
        // 键盘尺寸
        LinearLayout.LayoutParams keyboardViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(context, KeyboardManager.KEYBOARD_HEIGHT));
        // The full height, logo bar included, comes from KeyboardManager.KEYBOARD_HEIGHT in dp;
        // the key area gets what the 30dp bar leaves.
        keyboardView.setLayoutParams(keyboardViewParams);
        
     // 按键区布局
        LinearLayout keysGroup = new LinearLayout(context);
        keysGroup.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        keysGroup.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        layoutParams1.weight = 1;
        // Rows share height equally by weight; the first row has only a bottom margin and the last
        // only a top margin, so no gap is added at the outer edges of the grid.
        layoutParams1.bottomMargin = keyGap;

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        layoutParams2.weight = 1;
        layoutParams2.topMargin = keyGap;
        layoutParams2.bottomMargin = keyGap;

        keysGroup.addView(firstRow, layoutParams1);
        keysGroup.addView(secondRow, layoutParams2);
        keysGroup.addView(thirdRow, layoutParams2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        layoutParams3.weight = 1;
        layoutParams3.topMargin = keyGap;

        keysGroup.addView(fourthRow, layoutParams3);
        
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Top padding separates the key grid and function column from the logo bar by keyGap
        // pixels.
        contentLayout.setPadding(0, keyGap, 0, 0);
        
        LinearLayout.LayoutParams keysGroupParams = 
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Weights 10 and 3 split the width between key grid and function column; on a 1300 px wide
        // keyboard the grid gets 1000 px and the column 300 px.
        keysGroupParams.weight = 10;
        contentLayout.addView(keysGroup, keysGroupParams);
        
        LinearLayout.LayoutParams functionColumnParams =
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        functionColumnParams.weight = 3;
        contentLayout.addView(functionColumn, functionColumnParams);
        // The logo bar is added first so it sits above the keys; contentLayout, sized
        // MATCH_PARENT, then fills the remaining height.
        keyboardView.addView(rootLayout);
        keyboardView.addView(contentLayout);
        
        // Index 0 of the permutation goes to the bottom-middle key and indices 1–9 fill the 3×3
        // grid left to right, top to bottom. For example, if shuffledIndexes begins [7, 2, …], the
        // bottom-middle key gets the code of '7' and the top-left key the code of '2'.
        fourthRowKey.setTag(digitCodes[shuffledIndexes.get(0)]);
        firstRowKey1.setTag(digitCodes[shuffledIndexes.get(1)]);
        firstRowKey2.setTag(digitCodes[shuffledIndexes.get(2)]);
        firstRowKey3.setTag(digitCodes[shuffledIndexes.get(3)]);
        secondRowKey1.setTag(digitCodes[shuffledIndexes.get(4)]);
        secondRowKey2.setTag(digitCodes[shuffledIndexes.get(5)]);
        secondRowKey3.setTag(digitCodes[shuffledIndexes.get(6)]);
        thirdRowKey1.setTag(digitCodes[shuffledIndexes.get(7)]);
        thirdRowKey2.setTag(digitCodes[shuffledIndexes.get(8)]);
        thirdRowKey3.setTag(digitCodes[shuffledIndexes.get(9)]);
        // Function keys get fixed negative codes, which keeps them apart from digits in
        // setKeyState (negative selects function colors) and in applyKeyStyles (only positive
        // codes are shown as a character).
        confirmKey.setTag(-3);
        deleteKey.setTag(-5);
        dotKey.setTag(-26);
        shiftKey.setTag(-19);
    
        // Must follow the tagging above, because styling reads each key's tag to choose its label
        // and colors.
        applyKeyStyles(keyboardView);
    }
    
    @Override
    public void setTheme(short theme) {
        super.setTheme(theme);
        // Re-running the whole styling pass after the base call re-reads the shared color and
        // resource fields for every key and replaces each key's touch listener.
        applyKeyStyles(keyboardView);
    }
    
    /**
     * 生成0-9乱序排列的索引，存入shuffledIndexes
     */
    private void shuffleDigits() {
        Random random = new Random();
        // Draws random values in 0–9 and keeps only those not yet in the list, so it ends with
        // each index exactly once, a full permutation. If the list already holds ten entries the
        // loop body never runs.
        while (shuffledIndexes.size() < 10) {
            int i = random.nextInt(10);
            if (!shuffledIndexes.contains(i)) {
                shuffledIndexes.add(i);
            }
        }
    }
    
    /**
     * 遍历键盘上所有的ViewGroup以及textView，设置textView样式以及点击效果
     * @param keyboardLayout 要设置的键盘布局
     */
    private void applyKeyStyles(ViewGroup keyboardLayout) {
        for (int i = 0; i < keyboardLayout.getChildCount(); i++) {
            View view = keyboardLayout.getChildAt(i);
            if (view instanceof ViewGroup) {
                // Recurses into every nested layout; only RoundedCornerTextView and
                // RoundedCornerImageView children are styled, so the logo bar's plain TextView and
                // ImageView are passed over.
                applyKeyStyles((ViewGroup) view);
            } else if (view instanceof RoundedCornerTextView) {
                final RoundedCornerTextView key = (RoundedCornerTextView) view;
                key.setGravity(Gravity.CENTER);
                key.setTextSize(20f);
                key.setTextColor(sIOSColorDefaultFont);
                // Called before the label is set; for the confirm key the white text color set
                // further down still holds, because setKeyState never sets text color for that
                // key.
                setKeyState(key, false);
                // The tag is turned into a string and parsed, so every RoundedCornerTextView in
                // the tree must carry a tag before this runs, or this line throws.
                int keycode = Integer.valueOf(key.getTag().toString());
                key.setLongClickable(true);
                key.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setKeyState((RoundedCornerTextView) v, true);
                        } else if (MotionEvent.ACTION_MOVE != event.getAction()) {
                            setKeyState((RoundedCornerTextView) v, false);
                            
                        }
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            onClick(v);
                        }
                        // Returning true consumes the touch sequence, so the view's own click
                        // handling never runs and key input arrives only through the onClick call
                        // made on ACTION_UP.
                        return true;
                    }
                });
                
                if (keycode > 0) {
                    // Digit tags are character codes, so casting back to char gives the label; for
                    // example, tag 55 becomes "7".
                    key.setText(String.valueOf((char) keycode));
                } else if (-3 == keycode) {
                    key.setTextColor(Color.WHITE);
                    key.setTextSize(14f);
                    key.setText("确认");
                } else if (-26 == keycode) {
                    key.setText(".");
                }
            } else if (view instanceof RoundedCornerImageView) {
                RoundedCornerImageView key = (RoundedCornerImageView) view;
                // Image keys must carry an Integer tag, since it is cast directly here.
                int keycode = (Integer) key.getTag();
                key.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
                key.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                key.setLongClickable(true);
                if (-5 == keycode) {
                    // The delete key shows its normal image, switches to the selected image on
                    // press, and switches back and reports the key on release.
                    key.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameDelete));
                    key.setOnTouchListener(new View.OnTouchListener() {
                        
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                                ((ImageView) v).setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameDeleteSelected));
                            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                                ((ImageView) v).setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameDelete));
                                onClick(v);
                            }
                            return true;
                        }
                    });
                } else if (-19 == keycode) {
                    // The shift key follows the same press and release pattern as the delete key,
                    // using its own pair of images.
                    key.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftFullKeyboard));
                    key.setOnTouchListener(new View.OnTouchListener() {
                        
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                                ((ImageView) v).setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftFullKeyboardSelected));
                            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                                ((ImageView) v).setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftFullKeyboard));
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
     * 设置按键点击/默认态
     * 
     * @param key
     *            按键TextView
     * @param selected
     *            是否为点击状态
     */
    static void setKeyState(RoundedCornerTextView key, boolean selected) {
        // Static, so it works only from the passed key's tag and the shared static color fields;
        // the tag must be an Integer for this cast. Pressed confirm uses fixed literal colors
        // rather than theme fields and leaves the text color alone.
        int keycode = (Integer) key.getTag();
        if (selected) {
            if (-3 == keycode) {
                key.setRoundedCornerBgColor(-11890462);
                key.setRoundedCornerFgColor(2135593186);
            } else {
                key.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
                key.setTextColor(sIOSColorSelectedFont);
            }
        } else {
            // Unpressed: negative codes, the dot and confirm keys here, get function-key colors,
            // with confirm again using fixed literal values; non-negative codes, the digits, get
            // the ordinary key colors.
            if (keycode < 0) {
                if (-3 == keycode) {
                    key.setRoundedCornerBgColor(-11890462);
                    key.setRoundedCornerFgColor(4886754);
                } else {
                    key.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                    key.setTextColor(sIOSColorDefaultFont);
                }
            } else {
                key.setRoundedCornerBgColor(sIOSColorDefaultKeyBg);
                key.setTextColor(sIOSColorDefaultFont);
            }
        }
    }
    
    public void setOnKeyboardActionListener(KeyboardEventListener keyboardEventListener) {
        // Replaces any earlier listener; passing null stops key codes from being delivered.
        keyListener = keyboardEventListener;
    }
    
    @Override
    public void onClick(View v) {
        // Reached from the touch handlers with the key view itself; a view without a tag is
        // ignored, otherwise its Integer tag is forwarded unchanged as the key code.
        if (null != v.getTag()) {
            int keycode = (Integer) v.getTag();
            if (keyListener != null) {
                keyListener.onKeyEvent(keycode);
            }
        }
    }


    /**
     * 显示键盘
     */
    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏键盘
     */
    public void hide() {
        // GONE also frees the keyboard's layout space, unlike INVISIBLE.
        keyboardView.setVisibility(View.GONE);
    }

    protected View getView() {
        // The host attaches this container to show the keyboard; the logo bar and all keys live
        // inside it.
        return keyboardView;
    }

}
