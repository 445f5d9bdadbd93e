/*
 * Builds a title bar with a title (left-aligned or centred), a left slot, a right slot and a
 * second right slot, plus a centre text button and a badge counter. Each side slot owns an image
 * view, a text view and, on the right, a small image view; a status field (none hides the slot)
 * and a type field (text, image, smallimage) decide which one shows. Status and type setters both
 * re-run the visibility rules, and the second right slot copies the right slot's type through
 * setRightSecondButtonEnabled. Clicks on the slot views and the title go to one listener with a
 * slot index and a stored action string. onNightModeChanged reapplies theme-dependent colours, the
 * back arrow and the background.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;

public class UpbarView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Statuses start as none, so a view built without attributes shows no side buttons until a
     * status other than none is set.
     */
    private UpbarButtonStatus leftButtonStatus = UpbarButtonStatus.none;
    private UpbarButtonStatus rightButtonStatus = UpbarButtonStatus.none;
    private UpbarButtonStatus rightSecondButtonStatus = UpbarButtonStatus.none;
    private UpbarButtonType leftButtonType = UpbarButtonType.text;
    private UpbarButtonType rightButtonType = UpbarButtonType.text;
    private UpbarButtonType rightSecondButtonType = UpbarButtonType.text;
    private String leftButtonAction;
    private String rightButtonAction;
    /**
     * Clicks reach this listener only when it also implements
     * UpbarSimpleListener.OnUpbarButtonClickListener; any other implementation is stored but never
     * called.
     */
    private UpbarSimpleListener upbarCallbackListener;
    protected TextView tvTitle;
    protected TextView tvTitleCenter;
    private ImageView ivLogo;
    private Drawable mBackDrawable;
    private ImageButton btLeftButton;
    protected Button btLeftTextButton;
    private ImageButton btRightButton;
    private ImageButton btRightSecondButton;
    protected Button btRightTextButton;
    protected Button btCenterTextButton;
    protected Button btRightTextSecondButton;
    /**
     * The image setters give the small variants the same picture as the full-size views, so
     * switching between image and smallimage keeps the image.
     */
    private ImageButton btRightSmallButton;
    private ImageButton btRightSecondSmallButton;
    /**
     * Remembered so that setRightButtonType can reapply the second right button's visibility each
     * time the right button changes.
     */
    private boolean mRightsecondbuttonenabled = false;

    private BadgeView mBadgeView;

    /**
     * initView must run first because every setter dereferences the inflated children; with the
     * default none statuses these calls hide all side buttons.
     */
    public UpbarView(Context context) {
        super(context);
        initView();
        setLeftButtonType(leftButtonType);
        setLeftButtonStatus(leftButtonStatus);
        setRightButtonStatus(rightButtonStatus);
        setRightButtonType(rightButtonType);
        setRightSecondButtonEnabled(mRightsecondbuttonenabled);
    }

    /**
     * Reads the upbar styleable attributes by index; all reads happen between
     * obtainStyledAttributes and recycle, and the array is not used after recycling.
     */
    public UpbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.upbar);
        initView();
        // A missing title attribute yields an empty title rather than keeping any text from the
        // layout.
        String title = arr.getString(16);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("");
        }
        // Absent or unknown integers fall back to text and none through the enums' int lookups.
        UpbarButtonType leftType = UpbarButtonType.valueOf(arr.getInt(8, 0));
        UpbarButtonStatus leftStatus = UpbarButtonStatus.valueOf(arr.getInt(6, 0));
        // The left fields are assigned directly and applied once by updateLeftButton, which also
        // sets the back arrow when the status is back.
        this.leftButtonType = leftType;
        this.leftButtonStatus = leftStatus;
        updateLeftButton();
        setLeftButtonText(arr.getString(7));
        Drawable leftImage = arr.getDrawable(5);
        // A null drawable is skipped so the back arrow survives; the right images below are set
        // even when null, which clears any image the layout gave them.
        if (leftImage != null) {
            setLeftButtonImage(leftImage);
        }
        // Status goes before type: setRightButtonStatus reapplies the still-default type, then
        // setRightButtonType applies the attribute's type and refreshes the second button.
        UpbarButtonStatus rightStatus = UpbarButtonStatus.valueOf(arr.getInt(10, 0));
        setRightButtonStatus(rightStatus);
        UpbarButtonType rightType = UpbarButtonType.valueOf(arr.getInt(12, 0));
        setRightButtonType(rightType);
        setRightButtonText(arr.getString(11));
        Drawable rightImage = arr.getDrawable(9);
        setRightButtonImage(rightImage);
        // The enabled flag defaults to false, so the second right button stays hidden unless the
        // attribute turns it on.
        setRightSecondButtonEnabled(arr.getBoolean(13, false));

        setRightSecondButtonText(arr.getString(15));
        Drawable rightSecondImage = arr.getDrawable(14);
        setRightSecondButtonImage(rightSecondImage);
        arr.recycle();
    }

    public void setLeftButtonImage(Drawable image) {
        btLeftButton.setImageDrawable(image);
    }

    public void setRightButtonImage(Drawable image) {
        btRightButton.setImageDrawable(image);
        btRightSmallButton.setImageDrawable(image);
    }

    public void setRightSecondButtonImage(Drawable image) {
        btRightSecondButton.setImageDrawable(image);
        btRightSecondSmallButton.setImageDrawable(image);
    }

    public void setRightSecondButtonImage(int resId) {
        btRightSecondButton.setImageResource(resId);
        btRightSecondSmallButton.setImageResource(resId);
    }

    public void setRightButtonTextColor(int id) {
        // id is a colour resource id, not a colour value; it is resolved through the context's
        // resources.
        btRightTextButton.setTextColor(getContext().getResources().getColor(id));
    }

    /**
     * Changes both the colour (light blue, or a grey resource chosen by StyleUtils) and
     * clickability of the right text button only; the image variants are unaffected.
     */
    public void setRightButtonClickable(boolean isClickable) {
        if (isClickable) {
            btRightTextButton.setTextColor(getContext().getResources().getColor(R.color.common_light_blue));
        } else {
            btRightTextButton.setTextColor(getContext().getResources().getColor(StyleUtils.getCommenColoraaaaaa(getContext())));
        }
        btRightTextButton.setClickable(isClickable);
    }

    public void setLeftButtonStatus(UpbarButtonStatus status) {
        this.leftButtonStatus = status;
        // Null is treated like none. Any other status reapplies the current type through
        // setLeftButtonType, and back also loads the mode-dependent back arrow, replacing any
        // custom left image.
        if (leftButtonStatus == null || leftButtonStatus == UpbarButtonStatus.none) {
            btLeftButton.setVisibility(View.GONE);
            btLeftTextButton.setVisibility(View.GONE);
        } else {
            setLeftButtonType(leftButtonType);
            if (leftButtonStatus == UpbarButtonStatus.back) {
                btLeftButton.setImageResource(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.title_back));
            }
        }
    }

    /**
     * Actions are only stored here; onClick hands them back to the listener unchanged.
     */
    public void setRightButtonAction(String rightButtonAction) {
        this.rightButtonAction = rightButtonAction;
    }

    public void setLeftButtonAction(String leftButtonAction) {
        this.leftButtonAction = leftButtonAction;
    }

    public void setRightSecondButtonText(String text) {
        btRightTextSecondButton.setText(text);
    }

    public void setRightButtonStatus(UpbarButtonStatus status) {
        this.rightButtonStatus = status;
        // The none case hides only the three right-slot views and leaves the second right views as
        // they are; any other status reapplies the stored type, which also refreshes the second
        // button.
        if (rightButtonStatus == null || rightButtonStatus == UpbarButtonStatus.none) {
            btRightButton.setVisibility(View.GONE);
            btRightTextButton.setVisibility(View.GONE);
            btRightSmallButton.setVisibility(View.GONE);
        } else {
            setRightButtonType(rightButtonType);
        }
    }

    /**
     * Only null or none has a visible effect, hiding the second right views; other statuses are
     * just stored for setRightSecondButtonType to read.
     */
    public void setRightSecondButtonStatus(UpbarButtonStatus status) {
        this.rightSecondButtonStatus = status;
        if (rightSecondButtonStatus == null || rightSecondButtonStatus == UpbarButtonStatus.none) {
            btRightSecondButton.setVisibility(View.GONE);
            btRightTextSecondButton.setVisibility(View.GONE);
            btRightSecondSmallButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a visible status, text shows the text button, null hides both views, and image or
     * smallimage show the image button because the left slot has no small variant. Unlike
     * setLeftButtonStatus it never loads the back arrow.
     */
    public void setLeftButtonType(UpbarButtonType type) {
        this.leftButtonType = type;
        if (leftButtonStatus == null || leftButtonStatus == UpbarButtonStatus.none) {
            btLeftButton.setVisibility(View.GONE);
            btLeftTextButton.setVisibility(View.GONE);
        } else {
            if (leftButtonType == null) {
                btLeftButton.setVisibility(View.GONE);
                btLeftTextButton.setVisibility(View.GONE);
            } else if (leftButtonType == UpbarButtonType.text) {
                btLeftButton.setVisibility(View.GONE);
                btLeftTextButton.setVisibility(View.VISIBLE);
            } else {
                btLeftButton.setVisibility(View.VISIBLE);
                btLeftTextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads rightSecondButtonStatus, which only setRightSecondButtonStatus changes. A later
     * setRightButtonType or setRightSecondButtonEnabled can override the result, since those
     * choose the second button's view from rightButtonType.
     */
    public void setRightSecondButtonType(UpbarButtonType type) {
        this.rightSecondButtonType = type;
        if (rightSecondButtonStatus == null || rightSecondButtonStatus == UpbarButtonStatus.none) {
            btRightSecondButton.setVisibility(View.GONE);
            btRightTextSecondButton.setVisibility(View.GONE);
            btRightSecondSmallButton.setVisibility(View.GONE);
        } else {
            if (rightSecondButtonType == null || rightSecondButtonType == UpbarButtonType.text) {
                btRightSecondButton.setVisibility(View.GONE);
                btRightTextSecondButton.setVisibility(View.VISIBLE);
                btRightSecondSmallButton.setVisibility(View.GONE);
            } else if (rightSecondButtonType == UpbarButtonType.image) {
                btRightSecondButton.setVisibility(View.VISIBLE);
                btRightTextSecondButton.setVisibility(View.GONE);
                btRightSecondSmallButton.setVisibility(View.GONE);
            } else if (rightSecondButtonType == UpbarButtonType.smallimage) {
                btRightSecondButton.setVisibility(View.GONE);
                btRightTextSecondButton.setVisibility(View.GONE);
                btRightSecondSmallButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With no status, both right and second right views are hidden regardless of the enabled flag.
     * Otherwise exactly one right view shows (null counts as text), and the second button is then
     * re-derived from the same type and the stored enabled flag.
     */
    public void setRightButtonType(UpbarButtonType type) {
        this.rightButtonType = type;
        if (rightButtonStatus == null || rightButtonStatus == UpbarButtonStatus.none) {
            btRightButton.setVisibility(View.GONE);
            btRightTextButton.setVisibility(View.GONE);
            btRightSmallButton.setVisibility(View.GONE);
            btRightSecondButton.setVisibility(View.GONE);
            btRightTextSecondButton.setVisibility(View.GONE);
            btRightSecondSmallButton.setVisibility(View.GONE);
        } else {
            if (rightButtonType == null || rightButtonType == UpbarButtonType.text) {
                btRightButton.setVisibility(View.GONE);
                btRightTextButton.setVisibility(View.VISIBLE);
                btRightSmallButton.setVisibility(View.GONE);
            } else if (rightButtonType == UpbarButtonType.image) {
                btRightButton.setVisibility(View.VISIBLE);
                btRightTextButton.setVisibility(View.GONE);
                btRightSmallButton.setVisibility(View.GONE);
            } else if (rightButtonType == UpbarButtonType.smallimage) {
                btRightButton.setVisibility(View.GONE);
                btRightTextButton.setVisibility(View.GONE);
                btRightSmallButton.setVisibility(View.VISIBLE);
            }
            setRightSecondButtonEnabled(mRightsecondbuttonenabled);
        }
    }

    /**
     * Every setter relies on these lookups, so the inflated layout has to contain each id used
     * here, including a BadgeView with id badge.
     */
    protected void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Build bd = new Build();
        // A specific device model string selects an alternative layout; both layouts need the same
        // ids, because the casts and calls below assume them.
        if (bd.MODEL.equals("MI PAD")) {
            inflater.inflate(R.layout.xiaomi_mini_upbar, this, true);
        } else {
            inflater.inflate(R.layout.upbar, this, true);
        }
        tvTitle = (TextView) findViewById(R.id.windowtitle);
        tvTitleCenter = (TextView) findViewById(R.id.windowtitlecenter);

        btLeftButton = (ImageButton) findViewById(R.id.leftbutton);
        btRightButton = (ImageButton) findViewById(R.id.rightbutton);
        btRightSecondButton = (ImageButton) findViewById(R.id.rightbuttonsecond);
        btRightSmallButton = (ImageButton) findViewById(R.id.rightbuttonsmall);
        btRightSecondSmallButton = (ImageButton) findViewById(R.id.rightbuttonsmallsecond);

        btLeftTextButton = (Button) findViewById(R.id.lefttextbutton);
        btRightTextButton = (Button) findViewById(R.id.righttextbutton);

        btCenterTextButton = (Button) findViewById(R.id.centertextbutton);

        btRightTextSecondButton = (Button) findViewById(R.id.righttextbuttonsecond);

        // Text buttons start light blue; setRightButtonClickable may later recolour the right one.
        btLeftTextButton.setTextColor(getContext().getResources().getColor(R.color.common_light_blue));
        btRightTextButton.setTextColor(getContext().getResources().getColor(R.color.common_light_blue));
        btRightTextSecondButton.setTextColor(getContext().getResources().getColor(R.color.common_light_blue));

        btLeftButton.setOnClickListener(this);
        btRightButton.setOnClickListener(this);
        btRightSmallButton.setOnClickListener(this);
        btRightSecondSmallButton.setOnClickListener(this);
        btLeftTextButton.setOnClickListener(this);
        btRightTextButton.setOnClickListener(this);
        btRightSecondButton.setOnClickListener(this);
        btRightTextSecondButton.setOnClickListener(this);
        // The title is a click target too; onClick reports it as the left slot.
        tvTitle.setOnClickListener(this);
        mBadgeView = (BadgeView) findViewById(R.id.badge);
        // The badge starts hidden until showBadge sees a positive count.
        mBadgeView.hide();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Views outside this list, such as the centre text button, never produce a callback.
        if (viewId == R.id.leftbutton || viewId == R.id.rightbutton || viewId == R.id.rightbuttonsmall
                || viewId == R.id.rightbuttonsmallsecond || viewId == R.id.lefttextbutton
                || viewId == R.id.righttextbutton || viewId == R.id.righttextbuttonsecond
                || viewId == R.id.rightbuttonsecond || viewId == R.id.windowtitle) {
            if (null != upbarCallbackListener) {
                if (upbarCallbackListener instanceof UpbarSimpleListener.OnUpbarButtonClickListener) {
                    UpbarSimpleListener.OnUpbarButtonClickListener v = (UpbarSimpleListener.OnUpbarButtonClickListener) upbarCallbackListener;
                    // Slot index 0 covers the left views and the title with leftButtonAction, 1
                    // the right views, and 2 the second right views; indexes 1 and 2 both pass
                    // rightButtonAction.
                    if (viewId == R.id.leftbutton || viewId == R.id.lefttextbutton || viewId == R.id.windowtitle) {
                        v.onUpbarButtonClick(view, 0, leftButtonAction);
                    } else if (viewId == R.id.rightbutton || viewId == R.id.rightbuttonsmall
                            || viewId == R.id.righttextbutton) {
                        v.onUpbarButtonClick(view, 1, rightButtonAction);
                    } else if (viewId == R.id.rightbuttonsmallsecond
                            || viewId == R.id.righttextbuttonsecond
                            || viewId == R.id.rightbuttonsecond) {
                        v.onUpbarButtonClick(view, 2, rightButtonAction);
                    }

                }
            }
        }
    }


    public Button getBtLeftTextButton() {
        return btLeftTextButton;
    }

    public Button getBtRightTextButton() {
        return btRightTextButton;
    }

    public View getLeftImageButton() {
        return btLeftButton;
    }

    public View getRightImageButton() {
        return btRightButton;
    }


    public void setUpbarCallbackListener(UpbarSimpleListener upbarCallbackListener) {
        this.upbarCallbackListener = upbarCallbackListener;
    }

    public void setRightButtonText(String text) {
        btRightTextButton.setText(text);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public enum UpbarButtonStatus {
        none(0), normal(1), back(2);

        private final int value;

        private UpbarButtonStatus(int value) {
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String). Any int other than 1 or 2, including negatives,
         * maps to none; for example valueOf(7) returns none.
         */
        public static UpbarButtonStatus valueOf(int myValue) {
            if (myValue == normal.value) {
                return normal;
            }
            if (myValue == back.value) {
                return back;
            }
            return none;
        }
    }

    public enum UpbarButtonType {
        text(0), image(1), smallimage(2);

        private final int value;

        private UpbarButtonType(int value) {
            this.value = value;
        }

        /**
         * Same fallback scheme: 1 gives image, 2 gives smallimage, and every other int, for
         * example 0 or 9, gives text.
         */
        public static UpbarButtonType valueOf(int myValue) {
            if (myValue == image.value) {
                return image;
            }
            if (myValue == smallimage.value) {
                return smallimage;
            }
            return text;
        }
    }

    /**
     * Each call makes the centre button visible, and no method in this class hides it again.
     */
    public void setCenterButtonText(String str) {
        btCenterTextButton.setVisibility(View.VISIBLE);
        btCenterTextButton.setText(str);
    }

    public void setLeftButtonText(String str) {
        btLeftTextButton.setText(str);
    }

    /**
     * The second right button mirrors the right button. It is hidden when the right status is null
     * or none or when enabled is false; otherwise it shows the same kind as rightButtonType. For
     * example, type image with enabled true shows only btRightSecondButton.
     */
    public void setRightSecondButtonEnabled(boolean enabled) {

        mRightsecondbuttonenabled = enabled;
        if (rightButtonStatus == null || rightButtonStatus == UpbarButtonStatus.none
                || !enabled) {
            btRightSecondButton.setVisibility(View.GONE);
            btRightTextSecondButton.setVisibility(View.GONE);
            btRightSecondSmallButton.setVisibility(View.GONE);

        } else {

            if (rightButtonType == null || rightButtonType == UpbarButtonType.text) {
                btRightSecondButton.setVisibility(View.GONE);
                btRightTextSecondButton.setVisibility(View.VISIBLE);
                btRightSecondSmallButton.setVisibility(View.GONE);
            } else if (rightButtonType == UpbarButtonType.image) {
                btRightSecondButton.setVisibility(View.VISIBLE);
                btRightTextSecondButton.setVisibility(View.GONE);
                btRightSecondSmallButton.setVisibility(View.GONE);
            } else if (rightButtonType == UpbarButtonType.smallimage) {
                btRightSecondButton.setVisibility(View.GONE);
                btRightTextSecondButton.setVisibility(View.GONE);
                btRightSecondSmallButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The left-aligned and centred titles exclude each other: each setter shows its own view and
     * hides the other.
     */
    public void setWindowTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitleCenter.setVisibility(View.GONE);
    }

    public void setWindowTitleCenter(String title) {
        tvTitleCenter.setText(title);
        tvTitle.setVisibility(View.GONE);
        tvTitleCenter.setVisibility(View.VISIBLE);
    }

    public void setFoldStatus(int status) {
        return;
    }

    public void refreshUI() {

    }

    /**
     * Runs once this view has been inflated from XML; the children already exist because initView
     * ran in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onNightModeChanged();
    }

    /**
     * Reapplies the style-dependent parts: the centred title colour, the left button visibility
     * and back arrow, and the bar background. The left-aligned title and the text button colours
     * are not touched.
     */
    public void onNightModeChanged() {
        tvTitleCenter.setTextColor(getResources().getColor(StyleUtils
                .getCommenColor00000(getContext())));
        updateLeftButton();
        setBackgroundResource(StyleUtils.getUpbarViewBackground(getContext()));
    }

    /**
     * Same visibility rules as setLeftButtonType plus the back arrow, using the stored fields
     * without changing them.
     */
    private void updateLeftButton() {
        if (leftButtonStatus == null || leftButtonStatus == UpbarButtonStatus.none) {
            btLeftButton.setVisibility(View.GONE);
            btLeftTextButton.setVisibility(View.GONE);
        } else {
            if (leftButtonType == null) {
                btLeftButton.setVisibility(View.GONE);
                btLeftTextButton.setVisibility(View.GONE);
            } else if (leftButtonType == UpbarButtonType.text) {
                btLeftButton.setVisibility(View.GONE);
                btLeftTextButton.setVisibility(View.VISIBLE);
            } else {
                btLeftButton.setVisibility(View.VISIBLE);
                btLeftTextButton.setVisibility(View.GONE);
            }

            if (leftButtonStatus == UpbarButtonStatus.back) {
                btLeftButton.setImageResource(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.title_back));
            }
        }
    }

    /**
     * Sums the system, request and user counts; for example 2 + 1 + 3 sets the text to 6. The text
     * is updated even while hidden. A positive total shows the badge only if the left image button
     * is visible; otherwise the badge keeps its current visibility.
     */
    public void showBadge(MessageCountBo messageCountBo) {
        int ReplyCount = 0;
        int sysCount = 0;
        int friendCount = 0;
        sysCount = messageCountBo.getSysCount();
        friendCount = messageCountBo.getRequestCount();
        ReplyCount = messageCountBo.getUserCount();
        int messageCount = ReplyCount + sysCount + friendCount;
        mBadgeView.setText(String.valueOf(messageCount));
        if (messageCount > 0) {
            if (btLeftButton.getVisibility() == VISIBLE) {
                mBadgeView.show();
            }
        } else {
            mBadgeView.hide();
        }
    }

    /**
     * Same rule, using the user's total message count.
     */
    public void showBadge(User user) {
        int totle = user.getTotleMessageCount();
        mBadgeView.setText(String.valueOf(totle));
        if (totle > 0) {
            if (btLeftButton.getVisibility() == VISIBLE) {
                mBadgeView.show();
            }
        } else {
            mBadgeView.hide();
        }
    }


    public void hideBadge() {
        mBadgeView.hide();
        // Also clears any tag stored on the badge view.
        mBadgeView.setTag(null);
    }

    public void setCenterButtonText(int id) {
        btCenterTextButton.setVisibility(View.VISIBLE);
        btCenterTextButton.setText(id);
    }

    public void setLeftButtonImage(int id) {
        // A later setLeftButtonStatus(back), or onNightModeChanged while the status is back,
        // replaces this image with the back arrow.
        btLeftButton.setImageResource(id);
    }

    public void setLeftButtonText(int id) {
        btLeftTextButton.setText(id);
    }

    public void setRightButtonImage(int id) {
        btRightButton.setImageResource(id);
        btRightSmallButton.setImageResource(id);
    }

    public void setRightButtonText(int id) {
        btRightTextButton.setText(id);
    }

    public void setRightSecondButtonText(int id) {
        btRightTextSecondButton.setText(id);
    }

    public void setWindowTitle(int id) {
        tvTitle.setText(id);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitleCenter.setVisibility(View.GONE);
    }

    public void setWindowTitleCenter(int id) {
        tvTitleCenter.setText(id);
        tvTitle.setVisibility(View.GONE);
        tvTitleCenter.setVisibility(View.VISIBLE);
    }

}
