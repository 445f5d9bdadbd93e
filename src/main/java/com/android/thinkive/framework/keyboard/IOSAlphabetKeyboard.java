/*
 * Builds a four-row QWERTY letter keyboard with a header bar, entirely from views created in code,
 * and turns key touches into integer key codes. The constructor lays out the rows and gives every
 * key a tag holding either its character code or a negative function code. styleKeys then walks
 * the view tree to label and colour each key and attach touch listeners. A release calls onClick,
 * which either flips letter case locally or forwards the code to the KeyboardEventListener. The
 * tags and isLowerCase are shared state: toggling case rewrites both, so later clicks and any
 * restyling through setTheme see the current case.
 */
package com.android.thinkive.framework.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

/**
 * 自定义字母（含字符）软键盘
 **/
public class IOSAlphabetKeyboard extends IOSBaseKeyboard implements View.OnClickListener
{
    Context context;
    // ======================================== UI控件 变量======================================================
    private KeyboardEventListener eventListener;
    private RelativeLayout headerLayout;
    private LinearLayout firstRow;
    private RoundedCornerTextView keyQ, keyW, keyE, keyR, keyT, keyY, keyU, keyI, keyO, keyP;
    private LinearLayout secondRow;
    private RoundedCornerTextView keyA, keyS, keyD, keyF, keyG, keyH, keyJ, keyK, keyL;
    private LinearLayout thirdRow;
    private RoundedCornerImageView shiftImage, deleteImage;
    private RoundedCornerTextView keyZ, keyX, keyC, keyV, keyB, keyN, keyM;
    private LinearLayout bottomRow;
    private RoundedCornerTextView numberKey;
    private RoundedCornerImageView funcShiftImage;
    private RoundedCornerTextView confirmKey;
    private RoundedCornerTextView spaceKey;
    private LinearLayout keyboardContainer;
    private KeyInputPreviewView previewView;

    // ======================================== 功能 变量======================================================
    private boolean isLowerCase = true; // 标记当前键盘是否是小写状态
    /**
     * Used both as each key's left and right margin and in the keyWidth and padding arithmetic, so
     * every row's widths line up.
     */
    private int keyMargin;  // 键盘按键之间的间隔
    private int rowPadding; // 每行键盘的顶部padding
    /**
     * Width of one key when ten keys and their twenty margins fill the screen width; the second,
     * third and bottom rows size their fixed keys and padding from it.
     */
    private int keyWidth;   // 单个按键的默认宽度

    public IOSAlphabetKeyboard(Context mContext)
    {
        this.context = mContext;
        keyMargin = dpToPixels(2);
        rowPadding = dpToPixels(8);
        // Subtracts 20 margins (left and right for each of ten keys) and divides by ten; e.g. a
        // 1080 px screen with a 6 px margin gives (1080 - 120) / 10 = 96.
        keyWidth = (int) ((ScreenUtil.getScreenWidth(mContext) - (ScreenUtil.dpToPx(this.context, 2)) * 20) / 10);

        // 获取窗口管理器（结果未使用）
        if (this.context instanceof Activity)
        {
            ((Activity) this.context).getSystemService(Context.WINDOW_SERVICE);
        }
        else
        {
            this.context.getSystemService(Context.WINDOW_SERVICE);
        }

        headerLayout = new RelativeLayout(context);// 顶部标题栏布局
        headerLayout.setBackgroundColor(sIOSColorCMBBg);// 设置标题的背景颜色
        // Fixed 30 dp height; the four key rows later share whatever height remains in the
        // container.
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPixels(30)));
        {
            LinearLayout layout = new LinearLayout(context);// 设置顶部标题内部布局
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(ResourceUtil.getResourceID(context, "drawable", "ic_keyboard_ios_cmb_logo"));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

                TextView textView = new TextView(context);
                textView.setText("星河安全键盘");
                textView.setTextColor(sIOSColorCMBFont);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.leftMargin = (int) ScreenUtil.dpToPx(context, 8);
                layout.addView(textView, params);
            }
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);// 设置当前的布局在父容器中的中心位置
            headerLayout.addView(layout, rlParams);
        }

        //第一行
        firstRow = new LinearLayout(context);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        // The zero height is replaced when the row is added to the container with weighted params,
        // so the rows split the space evenly.
        firstRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        firstRow.setPadding(0, rowPadding, 0, 0);
        {
            keyQ = new RoundedCornerTextView(context);
            keyW = new RoundedCornerTextView(context);
            keyE = new RoundedCornerTextView(context);
            keyR = new RoundedCornerTextView(context);
            keyT = new RoundedCornerTextView(context);
            keyY = new RoundedCornerTextView(context);
            keyU = new RoundedCornerTextView(context);
            keyI = new RoundedCornerTextView(context);
            keyO = new RoundedCornerTextView(context);
            keyP = new RoundedCornerTextView(context);
            // One params object is shared by all ten keys; weight 1 with zero width gives each key
            // an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.leftMargin = keyMargin;
            lp.rightMargin = keyMargin;
            firstRow.addView(keyQ, lp);
            firstRow.addView(keyW, lp);
            firstRow.addView(keyE, lp);
            firstRow.addView(keyR, lp);
            firstRow.addView(keyT, lp);
            firstRow.addView(keyY, lp);
            firstRow.addView(keyU, lp);
            firstRow.addView(keyI, lp);
            firstRow.addView(keyO, lp);
            firstRow.addView(keyP, lp);
        }

        //第二行
        secondRow = new LinearLayout(context);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Indents nine keys by half a key plus one margin on each side so they sit centred under
        // the ten-key row; with keyWidth 96 and margin 6 that is 54 px per side.
        secondRow.setPadding((keyWidth / 2) + keyMargin, rowPadding, (keyWidth / 2) + keyMargin, 0);
        {
            keyA = new RoundedCornerTextView(context);
            keyS = new RoundedCornerTextView(context);
            keyD = new RoundedCornerTextView(context);
            keyF = new RoundedCornerTextView(context);
            keyG = new RoundedCornerTextView(context);
            keyH = new RoundedCornerTextView(context);
            keyJ = new RoundedCornerTextView(context);
            keyK = new RoundedCornerTextView(context);
            keyL = new RoundedCornerTextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.leftMargin = keyMargin;
            lp.rightMargin = keyMargin;
            secondRow.addView(keyA, lp);
            secondRow.addView(keyS, lp);
            secondRow.addView(keyD, lp);
            secondRow.addView(keyF, lp);
            secondRow.addView(keyG, lp);
            secondRow.addView(keyH, lp);
            secondRow.addView(keyJ, lp);
            secondRow.addView(keyK, lp);
            secondRow.addView(keyL, lp);
        }
        //第三行
        thirdRow = new LinearLayout(context);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        thirdRow.setPadding(0, rowPadding, 0, 0);
        {
            shiftImage = new RoundedCornerImageView(context);
            deleteImage = new RoundedCornerImageView(context);
            keyZ = new RoundedCornerTextView(context);
            keyX = new RoundedCornerTextView(context);
            keyC = new RoundedCornerTextView(context);
            keyV = new RoundedCornerTextView(context);
            keyB = new RoundedCornerTextView(context);
            keyN = new RoundedCornerTextView(context);
            keyM = new RoundedCornerTextView(context);
            // Shift is a quarter key wider than a letter key; with keyWidth 96 and margin 6 the
            // width is 120 + 3 = 123 px.
            LinearLayout.LayoutParams lp_Shift = new LinearLayout.LayoutParams(keyWidth * 5 / 4 + keyMargin / 2, LinearLayout.LayoutParams.MATCH_PARENT);
            lp_Shift.leftMargin = keyMargin;
            // The extra right margin, 24 + 9 = 33 px in the same example, leaves a gap between
            // shift and the seven weighted letter keys.
            lp_Shift.rightMargin = keyWidth / 4 + keyMargin * 3 / 2;
            LinearLayout.LayoutParams lp_Delete = new LinearLayout.LayoutParams(keyWidth * 5 / 4 + keyMargin / 2, LinearLayout.LayoutParams.MATCH_PARENT);
            // Mirrors the shift key's spacing so the letter keys stay centred between shift and
            // delete.
            lp_Delete.leftMargin = keyWidth / 4 + keyMargin * 3 / 2;
            lp_Delete.rightMargin = keyMargin;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.leftMargin = keyMargin;
            lp.rightMargin = keyMargin;
            thirdRow.addView(shiftImage, lp_Shift);
            thirdRow.addView(keyZ, lp);
            thirdRow.addView(keyX, lp);
            thirdRow.addView(keyC, lp);
            thirdRow.addView(keyV, lp);
            thirdRow.addView(keyB, lp);
            thirdRow.addView(keyN, lp);
            thirdRow.addView(keyM, lp);
            thirdRow.addView(deleteImage, lp_Delete);
        }
        //第四行
        bottomRow = new LinearLayout(context);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        bottomRow.setPadding(0, rowPadding, 0, 0);
        {
            numberKey = new RoundedCornerTextView(context);
            funcShiftImage = new RoundedCornerImageView(context);
            confirmKey = new RoundedCornerTextView(context);
            spaceKey = new RoundedCornerTextView(context);
            // The same fixed-width params are reused for both the digits key and the symbols key,
            // each as wide as the shift key.
            LinearLayout.LayoutParams lp_85_Key = new LinearLayout.LayoutParams(keyWidth * 5 / 4 + keyMargin / 2, LinearLayout.LayoutParams.MATCH_PARENT);
            lp_85_Key.leftMargin = keyMargin;
            lp_85_Key.rightMargin = keyMargin;
            bottomRow.addView(numberKey, lp_85_Key);
            bottomRow.addView(funcShiftImage, lp_85_Key);
            // Space takes all width left over after the two fixed keys on its left and the confirm
            // key on its right.
            LinearLayout.LayoutParams lp_5_Key = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp_5_Key.weight = 1;
            lp_5_Key.leftMargin = keyMargin;
            lp_5_Key.rightMargin = keyMargin;
            bottomRow.addView(spaceKey, lp_5_Key);
            // Confirm spans two and a half keys plus three margins; with keyWidth 96 and margin 6
            // that is 240 + 18 = 258 px.
            LinearLayout.LayoutParams lp_5_Key2 = new LinearLayout.LayoutParams(keyWidth * 5 / 2 + keyMargin * 3, LinearLayout.LayoutParams.MATCH_PARENT);
            lp_5_Key2.leftMargin = keyMargin;
            lp_5_Key2.rightMargin = keyMargin;
            bottomRow.addView(confirmKey, lp_5_Key2);
        }

        keyboardContainer = new LinearLayout(context);
        keyboardContainer.setOrientation(LinearLayout.VERTICAL);// 设置键盘布局为垂直的布局模式
        keyboardContainer.setBackgroundColor(sIOSColorKeyboardBg); // 设置键盘的背景颜色
        // Total height comes from the dp constant in KeyboardManager; the header takes 30 dp of it
        // and the four rows share the rest.
        keyboardContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(this.context, KeyboardManager.KEYBOARD_HEIGHT)));
        // The bottom padding is given in raw pixels, not converted from dp.
        keyboardContainer.setPadding(0, 0, 0, 8);
        // Weight 1 with zero height makes the four key rows equal in height.
        LinearLayout.LayoutParams lpContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lpContentParams.weight = 1;
        // Added without params, so the header keeps the 30 dp height set when it was created.
        keyboardContainer.addView(headerLayout);// 往键盘容器中添加头部的标题
        keyboardContainer.addView(firstRow, lpContentParams);// 第一行
        keyboardContainer.addView(secondRow, lpContentParams);// 第二行
        keyboardContainer.addView(thirdRow, lpContentParams);// 第三行
        keyboardContainer.addView(bottomRow, lpContentParams);// 第四行
        // 设置里面的小键盘的Tag标签
        keyQ.setTag(113);
        keyW.setTag(119);
        keyE.setTag(101);
        keyR.setTag(114);
        keyT.setTag(116);
        keyY.setTag(121);
        keyU.setTag(117);
        keyI.setTag(105);
        keyO.setTag(111);
        keyP.setTag(112);
        keyA.setTag(97);
        keyS.setTag(115);
        keyD.setTag(100);
        keyF.setTag(102);
        keyG.setTag(103);
        keyH.setTag(104);
        keyJ.setTag(106);
        keyK.setTag(107);
        keyL.setTag(108);
        keyZ.setTag(122);
        keyX.setTag(120);
        keyC.setTag(99);
        keyV.setTag(118);
        keyB.setTag(98);
        keyN.setTag(110);
        keyM.setTag(109);
        spaceKey.setTag(32);
        // Negative tags mark function keys: -3 confirm, -5 delete, -6 shift, -15 symbols and -18
        // digits. styleKeys and onClick branch on these exact values.
        deleteImage.setTag(-5);
        funcShiftImage.setTag(-15);
        numberKey.setTag(-18);
        confirmKey.setTag(-3);
        shiftImage.setTag(-6);

        // 遍历键盘容器中的控件
        styleKeys(keyboardContainer);

        previewView = new KeyInputPreviewView(context);
        previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The preview background drawable is looked up by the name that getResKeyPreviewBg
        // returns.
        previewView.setBackgroundResource(ResourceUtil.getResourceID(context, "drawable", getResKeyPreviewBg()));
    }

    /**
     * 设置风格
     */
    @Override
    public void setTheme(short theme)
    {
        super.setTheme(theme);
        // Restyling rebuilds labels from the current tags, so a keyboard that is in uppercase
        // stays uppercase after the theme changes.
        styleKeys(keyboardContainer);
    }

    /**
     * 遍历当前显示的键盘中的内容
     *
     * @param target 是键盘的容器
     */
    private void styleKeys(ViewGroup target)
    {
        // Recurses through nested layouts so every key in the header and the four rows is reached;
        // views that are neither layouts nor rounded keys are skipped.
        for (int i = 0; i < target.getChildCount(); i++)// 获取当前容器中所有的子控件
        {
            View v = target.getChildAt(i);
            if (v instanceof ViewGroup) {// 如果当前控件是属于线性布局 则递归在遍历一次
                styleKeys((ViewGroup) v);
            } else if (v instanceof RoundedCornerTextView) {// 如果当前控件是自定义的按钮键盘
                final RoundedCornerTextView key = (RoundedCornerTextView) v;
                key.setGravity(Gravity.CENTER);// 设置控件位于控件的中心位置
                key.setTextSize(20);// 设置控件的字体大小
                key.setTextColor(sIOSColorDefaultFont);// 设置键盘中按钮显示的文字颜色
                key.setCornerRadius(dpToPixels(1));// 设置按键的圆角
                updateKeyColors(key,false);             // 默认情况更新按钮的颜色和设置键盘的样式
                final Object tag = key.getTag(); // 获取控件的Tag标签
                // The tag is parsed through its string form, so a text key whose tag is missing or
                // not numeric would throw here.
                final int mKeyCode = Integer.valueOf(tag.toString());// 获取键盘对应的Code
                key.setLongClickable(true);
                // This listener consumes every event and calls onClick itself on release, so keys
                // react through onClick and not through a click listener.
                key.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Down shows the pressed colour; up or cancel restores it; move is ignored
                        // so the pressed colour holds while the finger slides.
                        if (MotionEvent.ACTION_DOWN == event.getAction())
                        {
                            updateKeyColors(key, true);    // 响应点击事件更换焦点颜色
                        } else if (MotionEvent.ACTION_MOVE != event.getAction())
                        {
                            updateKeyColors(key, false);    // 响应点击事件更换焦点颜色
                        }
                        // Only a release fires the key; a cancelled gesture restores the colour
                        // but sends nothing.
                        if (MotionEvent.ACTION_UP == event.getAction())
                        {
                            onClick(key);
                        }
                        return true;
                    }
                });
                // Space is checked first because its positive code would otherwise fall into the
                // character branch and be shown as a blank label.
                if (32 == mKeyCode)
                {// 设置空格 空格的ASCII码为32
                    key.setTextSize(14);
                    key.setText("空格");
                } else if (mKeyCode > 0)
                {// 其他按钮
                    // Any other positive tag is shown as its character, e.g. 113 is shown as q, or
                    // as Q once toggled case has changed the tag to 81.
                    key.setText(String.valueOf((char) mKeyCode));// 设置按钮显示的文字
                } else if (-3 == mKeyCode)
                {// 确认键
                    key.setTextColor(Color.WHITE);
                    key.setTextSize(14);
                    key.setText("确认");
                } else if (-18 == mKeyCode)
                {
                    key.setTextSize(14);
                    key.setText("123");
                }
            }
            else if (v instanceof RoundedCornerImageView)
            {
                RoundedCornerImageView imageKey = (RoundedCornerImageView) v;
                // Image keys are the delete, shift and symbols keys; each gets the function-key
                // background before its own icon and listener.
                int keyCode = (Integer) imageKey.getTag();
                imageKey.setCornerRadius(dpToPixels(1));
                imageKey.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                imageKey.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
                imageKey.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageKey.setLongClickable(true);
                if (-5 == keyCode)
                {
                    imageKey.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameDelete));
                    // Shows a labelled preview on press and hides it on release or cancel, in
                    // addition to the same press colouring and release-to-click rule as the text
                    // keys.
                    imageKey.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (MotionEvent.ACTION_DOWN == event.getAction())
                            {
                                showKeyPreView(v, "删除"); // 按下时显示提示信息
                            }
                            if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction())
                            {
                                hideKeyPreView();
                            }
                            if (MotionEvent.ACTION_DOWN == event.getAction())
                            {
                                imageKey.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
                                imageKey.setBackgroundColor(sIOSColorSelectedKeyBg);
                            } else if (MotionEvent.ACTION_MOVE != event.getAction())
                            {
                                imageKey.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                                imageKey.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
                            }
                            if (MotionEvent.ACTION_UP == event.getAction())
                            {
                                onClick(imageKey);
                            }
                            return true;
                        }
                    });
                }
                else if (-6 == keyCode)
                {
                    imageKey.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftUpperCase));
                    // Starts with the uppercase icon; toggleCaseLabels swaps the icon on each
                    // toggle.
                    imageKey.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (MotionEvent.ACTION_DOWN == event.getAction())
                            {
                                showKeyPreView(v, "大小写"); // 按下时显示提示信息
                            }
                            if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction())
                            {
                                hideKeyPreView();
                            }
                            if (MotionEvent.ACTION_DOWN == event.getAction())
                            {
                                imageKey.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
                                imageKey.setBackgroundColor(sIOSColorSelectedKeyBg);
                            } else if (MotionEvent.ACTION_MOVE != event.getAction())
                            {
                                imageKey.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                                imageKey.setBackgroundColor(sIOSColorDefaultFuncKeyBg);

                            }
                            if (MotionEvent.ACTION_UP == event.getAction())
                            {
                                onClick(imageKey);
                            }
                            return true;
                        }
                    });
                }
                else if (-15 == keyCode)
                {
                    imageKey.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftFun));
                    // Same touch handling as delete, with its own preview label; its -15 code is
                    // passed on by onClick unchanged.
                    imageKey.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (MotionEvent.ACTION_DOWN == event.getAction())
                            {
                                showKeyPreView(v, "特殊符号"); // 按下时显示提示信息
                            }
                            if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction())
                            {
                                hideKeyPreView();
                            }
                            if (MotionEvent.ACTION_DOWN == event.getAction())
                            {
                                imageKey.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
                                imageKey.setBackgroundColor(sIOSColorSelectedKeyBg);
                            } else if (MotionEvent.ACTION_MOVE != event.getAction())
                            {
                                imageKey.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                                imageKey.setBackgroundColor(sIOSColorDefaultFuncKeyBg);

                            }
                            if (MotionEvent.ACTION_UP == event.getAction())
                            {
                                onClick(imageKey);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * 更换键盘的颜色
     */
    static void updateKeyColors(RoundedCornerTextView key, boolean isMock)
    {
        // Unboxes the tag; every text key gets a numeric tag in the constructor, so the value is
        // present for keys built here.
        Integer keyCode = (Integer) key.getTag();
        if (isMock)
        {
            // Pressed state: confirm keeps its fixed background and gets a half-transparent
            // foreground tint, while every other key takes the shared selected colours.
            if (-3 == keyCode)
            {// 确认键盘
                key.setRoundedCornerBgColor(0xff4a90e2);
                key.setRoundedCornerFgColor(0x7f4a90e2);
            } else
            {
                key.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
                key.setTextColor(sIOSColorSelectedFont);
            }
        } else
        {
            // Resting state picks the background by code sign: negative codes use the function-key
            // colour and zero or positive codes the normal key colour.
            if (keyCode < 0)
            {
                if (-3 == keyCode)
                {
                    key.setRoundedCornerBgColor(0xff4a90e2);
                    // The resting foreground literal has no alpha byte, so its alpha is zero,
                    // unlike the 0x7f alpha used while pressed.
                    key.setRoundedCornerFgColor(0x4a90e2);
                } else
                {
                    key.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
                    key.setTextColor(sIOSColorDefaultFont);

                }
            } else
            {
                key.setRoundedCornerBgColor(sIOSColorDefaultKeyBg);
                key.setTextColor(sIOSColorDefaultFont);
            }
        }
    }

    /**
     * 对大小写进行转换
     */
    private void toggleCaseLabels(ViewGroup viewGroup)
    {
        // The icon is chosen from the case before the flip, because onClick calls this method
        // before it changes isLowerCase.
        if (isLowerCase)
        {
            shiftImage.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftLowerCase));
        } else
        {
            shiftImage.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftUpperCase));
        }
        // Recurses like styleKeys; only text keys with a tag are changed, so image keys keep their
        // tags.
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup)
            {
                toggleCaseLabels((ViewGroup) v);
            } else if (v instanceof RoundedCornerTextView)
            {
                if (null != v.getTag())
                {
                    int keyCode = (Integer) v.getTag();
                    // Negative function codes and space (32) are left alone, so only letter keys
                    // change case.
                    if (keyCode >= 0 && keyCode != 32)
                    { // a or A
                        RoundedCornerTextView key = (RoundedCornerTextView) v;
                        if (isLowerCase)
                        {
                            // Lowercase and uppercase ASCII letters differ by 32; e.g. q (113)
                            // becomes Q (81), and the tag is rewritten so later clicks send the
                            // uppercase code.
                            key.setText(String.valueOf((char) (keyCode - 32)));
                            key.setTag(keyCode - 32);
                        } else
                        {
                            key.setTag(keyCode + 32);
                            key.setText(String.valueOf((char) (keyCode + 32)));
                        }
                    }
                }
            }
        }
    }

    /**
     * px 与 dp 之间的转换
     *
     * @param dp 要转换的dp大小
     * @return 返回转换后的大小
     */
    private int dpToPixels(int dp)
    {
        // Truncates the converted value, so fractional pixel sizes round down.
        return (int) ScreenUtil.dpToPx(context, dp);
    }

    public void setOnKeyboardActionListener(KeyboardEventListener eventListener)
    {
        // Replaces any earlier listener; passing null makes later non-shift presses do nothing.
        this.eventListener = eventListener;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getTag() != null)
        {
            // Views without a tag are ignored; every key built here has one.
            int keyCode = (Integer) view.getTag(); // 获取到点击的按钮Id
            if (-6 == keyCode)
            {// 大小写切换
                // The labels and tags are rewritten before the flag flips, because
                // toggleCaseLabels treats isLowerCase as the case being left.
                toggleCaseLabels(keyboardContainer);
                isLowerCase = isLowerCase ? false : true;
            } else
            {
                // Every code except shift is forwarded, including delete, confirm, space, digits,
                // symbols and letters in their current case.
                if (null != eventListener)
                {
                    eventListener.onKeyEvent(keyCode);
                }
            }
        }
    }

    public void show()
    {
        // Changes only the container's visibility; the view must already be attached through
        // getView to appear.
        keyboardContainer.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        // GONE removes the keyboard from layout as well as hiding it, so surrounding views can
        // take its space.
        keyboardContainer.setVisibility(View.GONE);
    }

    protected View getView()
    {
        // Returns the single container that holds the header and all rows, the same view that show
        // and hide change.
        return keyboardContainer;
    }
}
