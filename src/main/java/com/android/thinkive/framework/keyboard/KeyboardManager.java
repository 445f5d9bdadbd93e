/*
 * Builds an in-app soft keyboard from one or more keyboard views chosen by a type code, shows it
 * as a full-width window pinned to the bottom of the screen through WindowManager, and turns key
 * codes from those views into edits on an optional EditText or into listener callbacks. A
 * constructor records the type, builds the views through initKeyboards and registers itself as the
 * static instance; show and dismiss then add and remove the single keyboardView and track it with
 * the showing flag. Every keyboard view reports its keys to the shared internalListener.
 * Non-negative codes are characters, and negative codes are commands such as delete, clear, insert
 * a fixed string, switch between stacked keyboards, or finish input. KEYBOARD_HEIGHT is static and
 * is read by every instance and by getEditTextScrollHeight, so the most recently constructed
 * manager decides the height they all use.
 */
package com.android.thinkive.framework.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ScreenUtil;

import java.lang.reflect.Field;

public class KeyboardManager {

    /**
     * Height in dp used for the keyboard's layout params, for the overlay window in show() and for
     * getEditTextScrollHeight; it is static and mutable, and initKeyboards rewrites it on every
     * construction.
     */
    public static int             KEYBOARD_HEIGHT       = 250;

    /**
     * Codes 1 to 7 select the plain keyboards and 10 to 14 the iOS-style family; a value matching
     * no case in initKeyboards builds nothing and leaves keyboardView null.
     */
    public static final short     KEYBOARD_TYPE_ENGLISH            = 1;
    public static final short     KEYBOARD_TYPE_STOCK              = 2;
    public static final short     KEYBOARD_TYPE_DIGITAL            = 3;
    public static final short     KEYBOARD_TYPE_RANDOM_DIGITAL     = 4;
    public static final short     KEYBOARD_TYPE_RANDOM_COMMON      = 5;
    public static final short     KEYBOARD_TYPE_MERCHANDISE        = 6;
    public static final short     KEYBOARD_TYPE_COMMON             = 7;

    public static final short     KEYBOARD_TYPE_IOS_DIGITAL        = 10;
    public static final short     KEYBOARD_TYPE_IOS_DIGITAL_RANDOM = 11;
    public static final short     KEYBOARD_TYPE_IOS_ALPHABET       = 12;
    public static final short     KEYBOARD_TYPE_IOS_SIGN_DIGITAL   = 13;
    public static final short     KEYBOARD_TYPE_IOS_SIGN           = 14;

    /**
     * Drives the layout built in initKeyboards, the keyboard returned by getKeyBoard, and which
     * views the switching key codes (-1, -7, -15, -19) show or hide.
     */
    private short                 keyboardType                     = KEYBOARD_TYPE_ENGLISH;

    /**
     * Only the keyboards the chosen type needs are created, and the rest stay null, which is why
     * setTheme checks each one before use.
     */
    private EnglishKeyboard       englishKeyboard;
    private StockKeyboard         stockKeyboard;
    private DigitalKeyboard       digitalKeyboard;
    private MerchandiseKeyboard   merchandiseKeyboard;
    private CommonKeyboard        commonKeyboard;
    //IOS  键盘
    private IOSDigitalKeyboard    iosDigitalKeyboard;
    private IOSAlphabetKeyboard   iosAlphabetKeyboard;
    private IOSSignDigitalKeyboard iosSignDigitalKeyboard;
    private IOSSignKeyboard        iosSignKeyboard;
    private IOSDigitalRandomKeyboard iosDigitalRandomKeyboard;

    /**
     * When set, this listener receives ordinary character codes in place of the EditText, plus the
     * forwarded command codes.
     */
    private KeyboardEventListener keyEventListener;
    private OnInputCompleteListener   inputCompleteListener;

    private WindowManager         windowManager;
    /**
     * The single root view that show() adds to the window and dismiss() removes; it is built once,
     * in the constructor.
     */
    private View                  keyboardView;
    /**
     * Null when the two-argument constructor is used; every edit step then does nothing, and a
     * clear key (-2) is forwarded to keyEventListener instead.
     */
    private EditText              editText;
    private Context               context;
    /**
     * Keeps show() and dismiss() from adding or removing the same view twice.
     */
    private boolean               showing          = false;

    /**
     * Holds the most recently constructed manager, because each constructor overwrites it.
     */
    private static KeyboardManager instance;

    /**
     * Alias for this, so the anonymous listener below can call dismiss() on the enclosing manager.
     */
    final KeyboardManager manager = this;

    /**
     * Pass-through mode: with no EditText, input reaches the app only through the listeners.
     */
    public KeyboardManager(Context c, short keyType) {
        context = c;
        keyboardType = keyType;
        initKeyboards();
        instance = this;
    }

    public KeyboardManager(Context c, EditText edit, short keyType) {
        context = c;
        editText = edit;
        keyboardType = keyType;
        initKeyboards();
        instance = this;
    }

    /**
     * Finds the max length of the EditText's LengthFilter by reading its private mMax field by
     * reflection. It returns 0 when there is no such filter or when anything throws, for example
     * with a null editText, and callers treat 0 as no limit. A single filter built with max 6
     * yields 6, and with several LengthFilters the last one scanned wins.
     */
    public int getMaxLength(){
        int length = 0;
        try {
            InputFilter[] filters = editText.getFilters();
            for (int i = 0,len = filters.length; i < len; i++) {
                InputFilter filter = filters[i];
                Class<?> clazz = filter.getClass();
                // The class name must match exactly, so subclasses of LengthFilter are not
                // recognised.
                if (clazz.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field f : fields) {
                        if (f.getName().equals("mMax")) {
                            f.setAccessible(true);
                            // This break leaves only the field loop, and the scan of the remaining
                            // filters continues.
                            length = (Integer) f.get(filter);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length; 
    }
    /**
     * 初始化键盘
     */
    private void initKeyboards() {

        // Every iOS type sets the shared static height to 220 dp before any view is sized, and
        // every other type sets it back to 250, so each manager sizes its views for its own type.
        if(keyboardType == KEYBOARD_TYPE_IOS_DIGITAL || keyboardType == KEYBOARD_TYPE_IOS_DIGITAL_RANDOM ||
                keyboardType == KEYBOARD_TYPE_IOS_ALPHABET || keyboardType == KEYBOARD_TYPE_IOS_SIGN_DIGITAL ||
                keyboardType == KEYBOARD_TYPE_IOS_SIGN){
            KEYBOARD_HEIGHT = 220;
        } else {
            KEYBOARD_HEIGHT = 250;
        }

        // getSystemService is virtual, so both branches end up in the same call. An Activity hands
        // back the window manager of its own window, which is why show() sets a system window type
        // only for contexts that are not activities.
        if (context instanceof Activity) {
            windowManager = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
        } else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        switch (keyboardType) {
            case KEYBOARD_TYPE_ENGLISH:
            case KEYBOARD_TYPE_STOCK:
                // English and stock share one horizontal layout. The view added first follows the
                // requested type, and key codes -1 and -7 later swap which of the two is shown.
                LinearLayout linearLayout = new LinearLayout(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) ScreenUtil.dpToPx(context, KEYBOARD_HEIGHT));
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                englishKeyboard = new EnglishKeyboard(context);
                stockKeyboard = new StockKeyboard(context);
                englishKeyboard.setOnKeyboardActionListener(internalListener);
                stockKeyboard.setOnKeyboardActionListener(internalListener);

                switch (keyboardType){
                    case KEYBOARD_TYPE_ENGLISH:
                        linearLayout.addView(englishKeyboard.getView());
                        linearLayout.addView(stockKeyboard.getView());
                        break;
                    case KEYBOARD_TYPE_STOCK:
                        linearLayout.addView(stockKeyboard.getView());
                        linearLayout.addView(englishKeyboard.getView());
                        break;
                }

                keyboardView = linearLayout;
                break;
            // Both common variants go through initCommonKeyboard, and the flag only selects the
            // randomised key order.
            case KEYBOARD_TYPE_COMMON:// 常用键盘     
                initCommonKeyboard(false);
                break;
            case KEYBOARD_TYPE_RANDOM_COMMON:
                initCommonKeyboard(true);
                break;
            case KEYBOARD_TYPE_DIGITAL:
                initDigitalKeyboard(false);
                break;
            case KEYBOARD_TYPE_RANDOM_DIGITAL:
                initDigitalKeyboard(true);
                break;
            // Merchandise is a lone view with no wrapping layout, so its own view sets its size.
            case KEYBOARD_TYPE_MERCHANDISE:
                merchandiseKeyboard = new MerchandiseKeyboard(context);
                merchandiseKeyboard.setOnKeyboardActionListener(internalListener);
                keyboardView = merchandiseKeyboard.getView();
                break;

            // The four iOS types share one layout holding all four keyboards. All are hidden
            // first, and then only the one matching the type is shown; key codes -15 to -19 switch
            // between them later.
            case KEYBOARD_TYPE_IOS_DIGITAL:
            case KEYBOARD_TYPE_IOS_ALPHABET:
            case KEYBOARD_TYPE_IOS_SIGN_DIGITAL:
            case KEYBOARD_TYPE_IOS_SIGN:
                LinearLayout layout = new LinearLayout(context);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)ScreenUtil.dpToPx(context, KEYBOARD_HEIGHT));
                layout.setLayoutParams(param);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                iosDigitalKeyboard = new IOSDigitalKeyboard(context);
                iosDigitalKeyboard.setOnKeyboardActionListener(internalListener);
                iosAlphabetKeyboard = new IOSAlphabetKeyboard(context);
                iosAlphabetKeyboard.setOnKeyboardActionListener(internalListener);
                iosSignDigitalKeyboard = new IOSSignDigitalKeyboard(context);
                iosSignDigitalKeyboard.setOnKeyboardActionListener(internalListener);
                iosSignKeyboard = new IOSSignKeyboard(context);
                iosSignKeyboard.setOnKeyboardActionListener(internalListener);

                layout.addView(iosDigitalKeyboard.getView());
                layout.addView(iosAlphabetKeyboard.getView());
                layout.addView(iosSignDigitalKeyboard.getView());
                layout.addView(iosSignKeyboard.getView());
                iosDigitalKeyboard.hide();
                iosAlphabetKeyboard.hide();
                iosSignDigitalKeyboard.hide();
                iosSignKeyboard.hide();

                switch (keyboardType){
                    case KEYBOARD_TYPE_IOS_DIGITAL:
                        iosDigitalKeyboard.show();
                        break;
                    case KEYBOARD_TYPE_IOS_ALPHABET:
                        iosAlphabetKeyboard.show();
                        break;
                    case KEYBOARD_TYPE_IOS_SIGN_DIGITAL:
                        iosSignDigitalKeyboard.show();
                        break;
                    case KEYBOARD_TYPE_IOS_SIGN:
                        iosSignKeyboard.show();
                        break;
                }

                keyboardView = layout;
            break;

            // The random variant puts IOSDigitalRandomKeyboard where IOSDigitalKeyboard would go,
            // so iosDigitalKeyboard stays null here. That is why the -15 and -19 handlers check
            // the type before touching a digital keyboard.
            case KEYBOARD_TYPE_IOS_DIGITAL_RANDOM:
                LinearLayout randomLayout = new LinearLayout(context);
                ViewGroup.LayoutParams randomParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)ScreenUtil.dpToPx(context, KEYBOARD_HEIGHT));
                randomLayout.setLayoutParams(randomParam);
                randomLayout.setOrientation(LinearLayout.HORIZONTAL);
                iosDigitalRandomKeyboard = new IOSDigitalRandomKeyboard(context);
                iosDigitalRandomKeyboard.setOnKeyboardActionListener(internalListener);
                iosAlphabetKeyboard = new IOSAlphabetKeyboard(context);
                iosAlphabetKeyboard.setOnKeyboardActionListener(internalListener);
                iosSignKeyboard = new IOSSignKeyboard(context);
                iosSignKeyboard.setOnKeyboardActionListener(internalListener);
                iosSignDigitalKeyboard = new IOSSignDigitalKeyboard(context);
                iosSignDigitalKeyboard.setOnKeyboardActionListener(internalListener);

                randomLayout.addView(iosDigitalRandomKeyboard.getView());
                randomLayout.addView(iosAlphabetKeyboard.getView());
                randomLayout.addView(iosSignKeyboard.getView());
                randomLayout.addView(iosSignDigitalKeyboard.getView());
                iosDigitalRandomKeyboard.show();
                iosAlphabetKeyboard.hide();
                iosSignKeyboard.hide();
                iosSignDigitalKeyboard.hide();

                keyboardView = randomLayout;
                break;
        }
    }

    /**
     * One digital view becomes the whole keyboard, and isRandom is passed straight to it.
     */
    private void initDigitalKeyboard(boolean isRandom){
        // 数字键盘
        digitalKeyboard = new DigitalKeyboard(context, isRandom);
        digitalKeyboard.setOnKeyboardActionListener(internalListener);
        keyboardView = digitalKeyboard.getView();
    }

    /**
     * Puts the common keyboard and the English keyboard side by side. For both types that call
     * this method the common keyboard is added first, and -1 and -7 toggle between the two.
     */
    private void initCommonKeyboard(boolean isRandom){
        // 英文键盘加数字键盘
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) ScreenUtil.dpToPx(context, KEYBOARD_HEIGHT)));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        englishKeyboard = new EnglishKeyboard(context);
        commonKeyboard = new CommonKeyboard(context, isRandom);

        englishKeyboard.setOnKeyboardActionListener(internalListener);
        commonKeyboard.setOnKeyboardActionListener(internalListener);

        switch (keyboardType) {
            case KEYBOARD_TYPE_ENGLISH:
                layout.addView(englishKeyboard.getView());
                layout.addView(commonKeyboard.getView());
                break;
            case KEYBOARD_TYPE_RANDOM_COMMON:
                layout.addView(commonKeyboard.getView());
                layout.addView(englishKeyboard.getView());
                break;
            case KEYBOARD_TYPE_COMMON:
                layout.addView(commonKeyboard.getView());
                layout.addView(englishKeyboard.getView());
                break;
        }
        keyboardView = layout;
    }

    /**
     * Adds keyboardView as its own window anchored to the bottom at full width. Calling it while
     * already showing does nothing.
     */
    public void show() {
        if (!showing) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            // A context that is not an Activity has no app window to attach to, so it uses the
            // system alert type, which Android gates behind the overlay permission; activities
            // keep the default application window type.
            if (!(context instanceof Activity)) {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            // FLAG_NOT_FOCUSABLE leaves input focus with the app's window, so the EditText keeps
            // its cursor while keys arrive only through internalListener. FLAG_LAYOUT_NO_LIMITS
            // lets the window extend past the screen edges.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.FILL_PARENT;
            // The height is read from the static value at show time, so it follows whichever
            // manager was constructed last, not necessarily this one.
            params.height = (int) ScreenUtil.dpToPx(context, KEYBOARD_HEIGHT);
            params.gravity = Gravity.BOTTOM;
            windowManager.addView(keyboardView, params);
            showing = true;
        }
    }

    /**
     * Does nothing unless show() added the view, so repeated calls are harmless.
     */
    public void dismiss() {
        if (showing) {
            windowManager.removeView(keyboardView);
            showing = false;
        }
    }

    public boolean isShowing(){
        return showing;
    }

    /**
     * Receives -11 to -14 only when no keyEventListener is set, since otherwise those codes go to
     * that listener instead.
     */
    private KeyCodeListener keyCodeListener;
    
    public interface KeyCodeListener {
        void onKeyCode(int keycode);
    }
    public void setKeyCodeListener(KeyCodeListener kl){
        keyCodeListener = kl;
    }
    /**
     * A null argument is ignored, so once set this listener cannot be cleared here.
     */
    public void setExportActionListener(KeyboardEventListener listener) {
        if (null != listener) {
            keyEventListener = listener;
        }
    }

    /**
     * Unlike setExportActionListener, this setter accepts null, which turns off the completion
     * callback.
     */
    public void setInputCompleteListener(OnInputCompleteListener inputCompleteListener){
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * Returns how many pixels the bottom of the edit lies below the top of the keyboard, so a
     * positive value is how far to scroll to uncover it. For example, a 100 px tall edit whose top
     * is at y=1500 on a 1920 px screen with a 500 px keyboard gives 1600 - 1420 = 180. A negative
     * result means the edit is already clear, and 0 is returned when either argument is null.
     */
    public static int getEditTextScrollHeight(Activity activity, EditText edit) {
        int height = 0;
        if (edit != null && activity != null) {
            int[] outLocation = new int[2];
            edit.getLocationOnScreen(outLocation);
            height = (int) (outLocation[1] + edit.getHeight() - (ScreenUtil.getScreenHeight(activity) - ScreenUtil
                    .dpToPx(activity, KEYBOARD_HEIGHT)));
        }

        return height;
    }

    /**
     * Null until some manager has been constructed.
     */
    public static KeyboardManager getInstance() {
        return instance;
    }

    /**
     * English and stock types both return the stock keyboard. The iOS types reach the default
     * case, whose commonKeyboard is never created for them, so they get null.
     */
    public BaseKeyboard getKeyBoard(){
        BaseKeyboard k = null;
        
        switch (keyboardType) {
            case KEYBOARD_TYPE_ENGLISH:
            case KEYBOARD_TYPE_STOCK:
                k = stockKeyboard;
                break;
            case KEYBOARD_TYPE_COMMON:
                k = commonKeyboard;
                break;
            case KEYBOARD_TYPE_RANDOM_COMMON:
                k = commonKeyboard;
                break;
            case KEYBOARD_TYPE_DIGITAL:
                k = digitalKeyboard;
                break;
            case KEYBOARD_TYPE_RANDOM_DIGITAL:
                k = digitalKeyboard;
                break;
            case KEYBOARD_TYPE_MERCHANDISE:
                k = merchandiseKeyboard;
                break;
            default:
                k = commonKeyboard;
                break;
        }
        return k;
    }
    /**
     * Applies the theme to every keyboard this manager created, and the null checks skip the ones
     * its type never built.
     */
    public void setTheme(short theme){
		if(null != commonKeyboard){
			commonKeyboard.setTheme(theme);
		}
		if(null != englishKeyboard){
			englishKeyboard.setTheme(theme);
		}
		if(null != stockKeyboard){
			stockKeyboard.setTheme(theme);
		}
		if(null != digitalKeyboard){
			digitalKeyboard.setTheme(theme);
		}
		if(null != merchandiseKeyboard){
			merchandiseKeyboard.setTheme(theme);
		}
		if(null != iosAlphabetKeyboard){
            iosAlphabetKeyboard.setTheme(theme);
        }
		if(null != iosDigitalKeyboard){
            iosDigitalKeyboard.setTheme(theme);
        }
		if(null != iosSignKeyboard){
            iosSignKeyboard.setTheme(theme);
        }if(null != iosSignKeyboard){
            iosSignDigitalKeyboard.setTheme(theme);
        }
	}

    /**
     * 输入完成的回调
     */
    public interface OnInputCompleteListener{
        /**
         * Called after the keyboard is dismissed, when key code -3 or -4 arrives and this listener
         * is set.
         */
        void onInputComplete();
    }

    /**
     * Shared by every keyboard view. Negative codes are commands and are handled below, while
     * non-negative codes are characters that go either to keyEventListener or into the EditText.
     */
    private KeyboardEventListener internalListener = new KeyboardEventListener() {

            @Override
            public void onKeyEvent(int keycode) {
                if (keycode < 0) {

                    // The keyboard is dismissed before the callback runs, so the callback sees it
                    // hidden. The later dismiss() calls for -3 and -4 then do nothing, because
                    // showing is already false.
                    if(inputCompleteListener != null && (-3 == keycode || -4 == keycode)){
                        manager.dismiss();
                        inputCompleteListener.onInputComplete();
                    }
                    //透传键盘使用的情况下,-2事件也要透传给上层
                    if(editText == null && -2 == keycode && keyEventListener != null){
                        keyEventListener.onKeyEvent(keycode);
                    }
                    // Codes -3, -4, -5 and anything at or below -21 are forwarded, yet they still
                    // run the local switch below. So -5, for example, both notifies the listener
                    // and deletes a character from the EditText.
                    if(keyEventListener != null && (-3 == keycode || -5 == keycode || -4 == keycode ||
                        keycode <= -21)){
                        if(keyEventListener != null){
                            keyEventListener.onKeyEvent(keycode);
                        }
                    }
                    // When keyEventListener is set, codes -11 to -14 go only to it and skip the
                    // switch; otherwise they fall into the switch and reach keyCodeListener.
                    if( keyEventListener != null && (-14 == keycode || -13 == keycode || -11 ==keycode || -12 == keycode) ){
                        if(keyEventListener != null){
                            keyEventListener.onKeyEvent(keycode);
                        }
                    }else{

                        int index = 0;
                        if(editText != null){
                            index = editText.getSelectionStart();
                        }
                        switch (keycode) {
                            // Deletes the single character before the cursor, and does nothing
                            // when the cursor is at the start or the text is empty.
                            case -5:
                                if (editText != null) {
                                    if (editText.getText().length() > 0) {
                                        if (index > 0) {
                                            editText.getText().delete(index - 1, index);
                                        }
                                    }
                                }
                                break;
                            // Codes -21 to -27 insert fixed strings at the cursor. Unlike typed
                            // characters, they bypass the max-length check.
                            case -21:
                                if (editText != null) {
                                    editText.getText().insert(index, "600");
                                }
                                break;
                            case -22:
                                if (editText != null) {
                                    editText.getText().insert(index, "601");
                                }
                                break;
                            case -23:
                                if (editText != null) {
                                    editText.getText().insert(index, "000");
                                }
                                break;
                            case -24:
                                if (editText != null) {
                                    editText.getText().insert(index, "002");
                                }
                                break;
                            case -25:
                                if (editText != null) {
                                    editText.getText().insert(index, "300");
                                }
                                break;
                            case -26:
                                if (editText != null) {
                                    editText.getText().insert(index, ".");
                                }
                                break;
                            case -27:
                                if (editText != null) {
                                    editText.getText().insert(index, "00");
                                }
                                break;
                            // Empties the whole text, whatever the cursor position.
                            case -2:
                                if (editText != null) {
                                    editText.getText().clear();
                                }
                                break;
                            case -3:
                                dismiss();
                                break;
                            case -4:
                                dismiss();
                                break;
                            // Shows the companion keyboard and hides the English one. Which
                            // companion is used depends on the type, and other types leave the
                            // views unchanged.
                            case -1:
                                if (keyboardType == KEYBOARD_TYPE_RANDOM_COMMON || keyboardType == KEYBOARD_TYPE_COMMON) {
                                    commonKeyboard.show();
                                    englishKeyboard.hide();
                                } else if (keyboardType == KEYBOARD_TYPE_STOCK || keyboardType == KEYBOARD_TYPE_ENGLISH){
                                    stockKeyboard.show();
                                    englishKeyboard.hide();
                                }
                                break;
                            // The reverse of -1: brings back the English keyboard and hides the
                            // companion.
                            case -7:
                                englishKeyboard.show();
                                if (keyboardType == KEYBOARD_TYPE_RANDOM_COMMON || keyboardType == KEYBOARD_TYPE_COMMON) {
                                    commonKeyboard.hide();
                                } else if (keyboardType == KEYBOARD_TYPE_STOCK || keyboardType == KEYBOARD_TYPE_ENGLISH){
                                    stockKeyboard.hide();
                                }
                                break;
                            case -11:
                                if(keyCodeListener != null){
                                    keyCodeListener.onKeyCode(-11);
                                }
                                break;
                            case -12:
                                if(keyCodeListener != null){
                                    keyCodeListener.onKeyCode(-12);
                                }
                                break;
                            case -13:
                                if(keyCodeListener != null){
                                    keyCodeListener.onKeyCode(-13);
                                }
                                break;
                            case -14:
                                if(keyCodeListener != null){
                                    keyCodeListener.onKeyCode(-14);
                                }
                                break;
                            // Switches from digits to letters, hiding whichever digital variant
                            // this type built, plus both sign panels.
                            case -19: // 切换为字母键盘
                                if(keyboardType == KEYBOARD_TYPE_IOS_DIGITAL_RANDOM) {
                                    iosDigitalRandomKeyboard.hide();
                                }else{
                                    iosDigitalKeyboard.hide();
                                }
                                iosAlphabetKeyboard.show();
                                iosSignKeyboard.hide();
                                iosSignDigitalKeyboard.hide();
                                break;

                            // Goes to letters from a sign panel, and leaves the digital keyboard
                            // as it is.
                            case -16: // 切换为字母键盘
                                iosAlphabetKeyboard.show();
                                iosSignKeyboard.hide();
                                iosSignDigitalKeyboard.hide();
                                break;

                            // Goes back to whichever digital keyboard the type built and hides
                            // every other panel.
                            case -15: // 切换为数字键盘
                                if(keyboardType == KEYBOARD_TYPE_IOS_DIGITAL_RANDOM) {
                                    iosDigitalRandomKeyboard.show();
                                }else{
                                    iosDigitalKeyboard.show();
                                }
                                iosAlphabetKeyboard.hide();
                                iosSignKeyboard.hide();
                                iosSignDigitalKeyboard.hide();
                                break;

                            // Shows the symbols panel and hides the letters and the
                            // symbols-with-digits panel.
                            case -17 : // 切换为符号键盘
                                iosSignKeyboard.show();
                                iosSignDigitalKeyboard.hide();
                                iosAlphabetKeyboard.hide();
                                break;

                            // Shows the symbols-with-digits panel and hides the plain symbols and
                            // letters panels.
                            case -18 : // 切换为符号和数字键盘
                                iosSignDigitalKeyboard.show();
                                iosSignKeyboard.hide();
                                iosAlphabetKeyboard.hide();
                                break;
                        }
                    }
                } else {
                    // When keyEventListener is set it takes every character, and the EditText is
                    // edited only when no listener is set.
                    if(keyEventListener != null){
                        keyEventListener.onKeyEvent(keycode);
                    }else if (editText != null) {
                        String content = editText.getText().toString();
                        // A max of 0 means no length filter was found and so there is no limit;
                        // with max 6, typing into "123456" is ignored.
                        int max = getMaxLength();
                        Log.d("exittext maxlength = "+max);
                        if(max != 0 && content.length() >= max){
                            //长度超过限制不再添加
                            return;
                        }
                        // The mask keeps only the class and variation bits and drops flags, so a
                        // password field that also carries, say, a no-suggestions flag still
                        // matches.
                        int inputType = editText.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
                        if(inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ||   //密码类型 
                                inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||//网页密码
                                inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)){     //数字密码
                            //输入密码，光标跳到文本最后
                            content += (char) keycode;
                            // In password fields the character is always appended to the end,
                            // whatever the cursor position.
                            editText.setText(content);
                            editText.setSelection(content.length());
                        }else{
                            //普通文本数字
                            int index = editText.getSelectionStart();
                            // The code is used directly as a UTF-16 char and inserted at the
                            // cursor, so code 65 inserts "A".
                            editText.getText().insert(index, new StringBuilder().append((char)keycode).toString());
                        }
                    }
                }
            }
        };
}
