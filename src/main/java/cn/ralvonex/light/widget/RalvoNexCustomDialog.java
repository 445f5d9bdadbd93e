/*
 * Builds a themed confirm dialog with a title, an optional subtitle, an optional text field, an
 * optional custom content panel and up to two buttons. Callers set options through the setters
 * before the dialog is created. onCreate then inflates the layout, reads day or night mode from
 * the user configuration and applies the stored options to the views. After onCreate most setters
 * only change the stored field, but the two button text setters write straight to the bound
 * button. Both buttons go through onClick, which reports index 0 or 1 to a single DialogInterface
 * listener and then dismisses the dialog.
 */
package cn.ralvonex.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

public class RalvoNexCustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives every button press with INDEX_BUTTON_CANCEL or INDEX_BUTTON_OK as the which
     * argument; may stay null, in which case a press only dismisses.
     */
    private DialogInterface.OnClickListener mOnClickListener;
    private Button mButtonCancel;
    private Button mButtonOK;
    /**
     * Divider views are null until onCreate binds them; onCreate tints all three for day or night
     * and hides div2 together with the OK button.
     */
    private View div1, div2, div3;
    /**
     * Values passed as which to mOnClickListener: 0 for button1, the cancel button, and 1 for
     * button2, the OK button.
     */
    public final static int INDEX_BUTTON_CANCEL = 0;
    public final static int INDEX_BUTTON_OK = 1;
    private boolean canceButtonlOnly = false;
    /**
     * Colour resource for the OK label; 0 makes onCreate fall back to the style's blue colour.
     */
    private int OKbuttonTextColorResId;
    /**
     * Hint for the edit text, applied once in onCreate.
     */
    private CharSequence mHitText;
    /**
     * Labels saved when a text setter runs before the buttons exist; onCreate applies each only if
     * it is non-empty, otherwise the layout's label stays.
     */
    private String mOkBtnText;
    private String mCancelBtnText;
    private boolean mIsTitleVisible = true;
    private OnDialogCreateListener mOnDialogCreateListener;
    private SubTitleStyleSetter subTitleStyleSetter;
    private boolean isEditTextNoBg = false;
    private TextView tv_title, tv_sub_title;
    /**
     * Colour resource for the cancel label; 0 makes onCreate fall back to the style's gray colour.
     */
    private int mCancelButtonTextColorResId;
    private boolean tittleIsCenterHorizontal;
    private EditText editText;
    private LinearLayout llContentPanel;
    private CharSequence mTitle, mSubTitle;
    private boolean editable = false;
    private boolean noButton = false;
    /**
     * Input type for the edit text; 0 keeps whatever the layout declares.
     */
    private int inputType = 0;

    /**
     * 设置按钮的分割色是否显示
     *
     * @param visibility Visibility
     */
    public void setButtonDividerVisiblity(int visibility) {
        // div1 exists only after onCreate, so a call before that changes nothing; only div1 is
        // affected.
        if (div1 != null) {
            div1.setVisibility(visibility);
        }
    }

    /**
     * 设置取消按钮的颜色
     *
     * @param mCancelButtonTextColorResId int
     */
    public void setCancelButtonTextColorResId(int mCancelButtonTextColorResId) {
        this.mCancelButtonTextColorResId = mCancelButtonTextColorResId;
    }

    /**
     * Returns null until onCreate has bound the field.
     */
    public EditText getEidtText() {
        return editText;
    }

    public RalvoNexCustomDialog(Context context) {
        super(context);
    }

    public RalvoNexCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public RalvoNexCustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 设置只有cancel按钮
     */
    public void setCancelButtonOnly() {
        canceButtonlOnly = true;
    }

    @Override
    public void setTitle(int titleId) {
        // Only stores the string; onCreate copies mTitle into the title view, so a call after
        // creation does not change the shown text.
        this.mTitle = getContext().getString(titleId);
    }

    public Button getCancelButton() {
        return mButtonCancel;
    }

    public void setCancelButtonText(int cancelButtonTextResId) {
        // Before onCreate the button is null, so the label is kept in mCancelBtnText for onCreate
        // to apply.
        if (mButtonCancel != null) {
            mButtonCancel.setText(cancelButtonTextResId);
        } else {
            mCancelBtnText = getContext().getString(cancelButtonTextResId);
        }
    }

    public void setOKbuttonTextColorResId(int OKbuttonTextColorResId) {
        this.OKbuttonTextColorResId = OKbuttonTextColorResId;
    }

    public Button getOKButton() {

        return mButtonOK;
    }

    public void setOkButtonText(int okButtonTextResId) {
        if (mButtonOK != null) {
            mButtonOK.setText(okButtonTextResId);
        } else {
            mOkBtnText = getContext().getString(okButtonTextResId);
        }
    }

    @Override
    public void onClick(View v) {
        // button1 is the cancel button and button2 the OK button, as bound in onCreate.
        switch (v.getId()) {
            case R.id.button1:
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this, INDEX_BUTTON_CANCEL);
                }
                break;
            case R.id.button2:
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this, INDEX_BUTTON_OK);
                }
                break;
            default:
                break;
        }
        // Runs for every click after the listener returns, so the listener still sees the dialog
        // showing.
        this.dismiss();
    }

    public void setHitText(CharSequence hitText) {
        this.mHitText = hitText;
    }

    public interface OnDialogCreateListener {
        void onDialogCreate(boolean isNight);
    }

    public interface SubTitleStyleSetter {
        void setStyle(TextView textView);
    }

    public void setOnDialogCreateListener(OnDialogCreateListener onDialogCreateListener) {
        this.mOnDialogCreateListener = onDialogCreateListener;
    }

    public TextView getSubtitleTv() {
        return tv_sub_title;
    }

    public void setSubTitleStyleSetter(SubTitleStyleSetter subTitleStyleSetter) {
        this.subTitleStyleSetter = subTitleStyleSetter;
    }

    /**
     * Hook run once from onCreate after the views and click listeners are set, but before button
     * labels and colours are applied; subclasses may override it.
     */
    protected void onDialogCreate(boolean isNight) {
        if (mOnDialogCreateListener != null) {
            mOnDialogCreateListener.onDialogCreate(isNight);
        }
    }

    public void setTitleVisible(boolean visible) {
        mIsTitleVisible = visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform title bar; the layout supplies its own title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ralvonex_custom_dialog);
        // Transparent window background, so only the panel's own background drawable shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(getContext(), RalvonexUserConfigurationImpl.class);
        // A missing configuration counts as day mode.
        boolean isNight = configuration != null && configuration.isNightMode();
        LinearLayout mainView = findViewById(R.id.parentPanel);
        tv_title = findViewById(R.id.textViewTitle);
        tv_sub_title = findViewById(R.id.textSubTitle);
        // 只响应副标题中的ClickableSpan点击
        tv_sub_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TextView widget = (TextView) view;
                CharSequence text = widget.getText();
                // Wraps the current text in a Spannable so getSpans can be called on it.
                Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
                int action = motionEvent.getAction();
                // Only down and up are inspected; move and cancel fall through to return false.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    // Converts the touch point into text coordinates: a touch at x=50 with 12 px
                    // total left padding and no scroll gives x=38, which the layout maps to a line
                    // and then to a character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    // A span under the finger claims the gesture on DOWN by returning true, so the
                    // following UP reaches this listener and fires the span; touches outside any
                    // span return false and keep the TextView's default handling.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            try {
                                // Only the first span at the offset is invoked, and any exception
                                // it throws is discarded.
                                link[0].onClick(widget);
                            } catch (Exception e) {
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        editText = findViewById(R.id.edittext);
        llContentPanel = findViewById(R.id.contentPanel);
        mButtonCancel = findViewById(R.id.button1);
        mButtonOK = findViewById(R.id.button2);
        div1 = findViewById(R.id.div1);
        div2 = findViewById(R.id.div2);
        div3 = findViewById(R.id.div3);

        // When the flag is set, the edit text background is replaced with the microbbs input
        // drawable.
        if (isEditTextNoBg) {
            editText.setBackgroundResource(R.drawable.microbbs_input_name_bg);
        }
        mainView.setBackgroundResource(StyleUtils.getDialogBgRes(getContext()));
        tv_title.setTextColor(getContext().getResources().getColor(StyleUtils.getDialogTitleColorRes(getContext())));
        editText.setTextColor(getContext().getResources().getColor(StyleUtils.getDialogTitleColorRes(getContext())));
        Drawable drawable = getContext().getResources().getDrawable(StyleUtils.getDialogEditBgRes(getContext()));
        // setCompoundDrawables needs explicit bounds; the drawable is sized to its minimum and
        // placed below the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        editText.setCompoundDrawables(null, null, null, drawable);

        tv_sub_title.setTextColor(getContext().getResources().getColor(StyleUtils.getDialogMessageColorRes(getContext())));
        div1.setBackgroundColor(getContext().getResources().getColor(isNight ? R.color.dialog_divider_night_color : R.color.dialog_divider_day_color));
        div2.setBackgroundColor(getContext().getResources().getColor(isNight ? R.color.dialog_divider_night_color : R.color.dialog_divider_day_color));
        div3.setBackgroundColor(getContext().getResources().getColor(isNight ? R.color.dialog_divider_night_color : R.color.dialog_divider_day_color));

        if (canceButtonlOnly) {
            mButtonOK.setVisibility(View.GONE);
            div2.setVisibility(View.GONE);
        }

        // Hides the whole button row and removes the content panel's padding.
        if (noButton) {
            findViewById(R.id.buttonPanel).setVisibility(View.GONE);
            llContentPanel.setPadding(0, 0, 0, 0);
        }

        tv_title.setText(mTitle);
        editText.setHint(mHitText);
        tv_sub_title.setText(mSubTitle);

        if (tittleIsCenterHorizontal) {
            tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The subtitle is made visible only here or by a style setter; otherwise it keeps the
        // layout's visibility.
        if (!TextUtils.isEmpty(mSubTitle)) {
            tv_sub_title.setVisibility(View.VISIBLE);
        }

        // The edit text is shown only when setEditable(true) was called before onCreate.
        if (editable) {
            editText.setVisibility(View.VISIBLE);
            if (inputType != 0) {
                editText.setInputType(inputType);
            }
        } else {
            editText.setVisibility(View.GONE);
        }

        mButtonCancel.setOnClickListener(this);
        mButtonOK.setOnClickListener(this);

        // Runs the creation hook with the resolved mode; the labels and button colours below are
        // applied after it.
        onDialogCreate(isNight);
        if (!TextUtils.isEmpty(mOkBtnText)) {
            mButtonOK.setText(mOkBtnText);
        }

        if (!TextUtils.isEmpty(mCancelBtnText)) {
            mButtonCancel.setText(mCancelBtnText);
        }
        mButtonCancel.setBackgroundResource(StyleUtils.getDialogButtonBgRes(getContext()));
        // 0 means no custom colour was set, so the style's gray is used.
        mButtonCancel.setTextColor(getContext().getResources().getColor(mCancelButtonTextColorResId == 0 ? StyleUtils.getDialogButtonGrayColorRes(getContext()) : mCancelButtonTextColorResId));

        mButtonOK.setBackgroundResource(StyleUtils.getDialogButtonBgRes(getContext()));
        if (OKbuttonTextColorResId != 0) {
            mButtonOK.setTextColor(getContext().getResources().getColor(OKbuttonTextColorResId));
        } else {
            mButtonOK.setTextColor(getContext().getResources().getColor(StyleUtils.getDialogButtonBlueColorRes(getContext())));
        }
        if (!mIsTitleVisible) {
            tv_title.setVisibility(View.GONE);
        }
        // A style setter makes the subtitle visible even when no subtitle text was set, then
        // styles the view.
        if (subTitleStyleSetter != null) {
            tv_sub_title.setVisibility(View.VISIBLE);
            subTitleStyleSetter.setStyle(tv_sub_title);
        }

        // When no subtitle, field or custom content is visible, the title is the only text, so it
        // takes the message text size; otherwise it takes the title size.
        if (tv_sub_title.getVisibility() == View.GONE && editText.getVisibility() == View.GONE && llContentPanel.getVisibility() == View.GONE) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(R.dimen.message_dialog_message_text_size));
        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(R.dimen.message_dialog_title_text_size));
        }
    }

    public void setTitleCenterHorizontal() {
        tittleIsCenterHorizontal = true;
    }

    public void setSubTitle(int resId) {
        mSubTitle = getContext().getString(resId);
    }

    public void setSubTitle(CharSequence mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public void setEditTextNoBg(boolean editTextNoBg) {
        isEditTextNoBg = editTextNoBg;
    }

    public void setOnDialogClickListener(android.content.DialogInterface.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setEditable(boolean v) {
        editable = v;
    }

    public void setNoButton() {
        noButton = true;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    /**
     * llContentPanel is bound in onCreate, so this must be called after the dialog is created; a
     * null view is ignored.
     */
    public void addCustomView(View customView) {
        if (null != customView) {
            llContentPanel.setVisibility(View.VISIBLE);
            llContentPanel.addView(customView);
        }
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }
}
