/*
 * A vertical tab column built from a list of labels, which come from a styled attribute or from a
 * resource array. Each label becomes a ForumButton tagged by matching it against the forum module
 * type names. Clicks go through changedTabButton, which moves the highlight and tells the
 * listener. mPreButton remembers the highlighted button so that onNightModeChanged can recolour
 * the buttons and restore the focus.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.util.ForumModuleUtils;

import java.util.ArrayList;

public class ForumTabScrollView extends ScrollView implements View.OnClickListener {

    /**
     * Kept at the same size and order as mGroupValue by setGroup. initNightModeButton relies on
     * this when it indexes the list by label count.
     */
    private ArrayList<ForumButton> mGroupButtons;
    private Context mContext;
    private CharSequence[] mGroupValue;
    private int mTapTextSize;
    private int mItemHeight;
    /**
     * Used as the width of each button in setGroup.
     */
    private int mItemWeight;
    private ForumButton mPreButton;
    private LinearLayout mMainContent;
    private ForumTabGroupView.IForumButtonSelectedListener mButtonSelectedListener;

    public ForumTabScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public ForumTabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Returns the first module tab whose type name contains the label. For example, a label "News"
     * matches a type name such as "Latest News". If no tab matches, it returns "MARKUP_MODULE".
     */
    private String getTag(String string) {
        for (final String tag : ForumModuleUtils.getForumModuleTabs()) {
            if (ForumModuleUtils.getForumModuleTypeName(tag).contains(string)) {
                return tag;
            }
        }

        return "MARKUP_MODULE";
    }

    private void changedTabButton(ForumButton button) {
        // A "recommend" button notifies the listener but leaves the highlight and mPreButton
        // unchanged.
        if (!"recommend".equals(button.getTag())) {
            mPreButton = button;
            setButtonFocus(button);
        }

        if (mButtonSelectedListener != null) {
            // The tag is always the String set in setGroup, so toString here does not see null.
            mButtonSelectedListener.onButtonSelected(this, button, button.getTag().toString(), button.getText()
                    .toString());
        }
    }

    private void setButtonFocus(ForumButton button) {
        if (button == null) {
            return;
        }
        final ForumButton button2 = button;
        // Deferred with post so that the state changes run on a later main-thread message, after
        // the current layout or inflation work.
        post(new Runnable() {
            @Override
            public void run() {
                for (ForumButton b : mGroupButtons) {
                    if (b == button2) {
                        b.setLeftFocusState();
                    } else {
                        b.setLeftNormalState();
                    }
                }
            }
        });
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        setVerticalScrollBarEnabled(false);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.forumButtonGroup);
        // -1 means the attribute is unset. setGroup then leaves each button at its default text
        // size.
        mTapTextSize = (int) typedArray.getDimension(12, -1);
        mItemHeight = context.getResources().getDimensionPixelOffset(R.dimen.left_scrollview_height);
        mItemWeight = context.getResources().getDimensionPixelOffset(R.dimen.left_scrollview_weight);
        mGroupValue = typedArray.getTextArray(1);
        // With no labels an empty array is used, so setGroup builds no buttons rather than failing
        // on null.
        if (mGroupValue == null) {
            mGroupValue = new CharSequence[0];
        }

        setGroup();
        typedArray.recycle();
    }

    private void initNightModeButton() {
        setBackgroundResource(StyleUtils.getLeftNormalBackgroundResource(getContext()));
        // Loops over the label count and reads mGroupButtons at each index, which requires
        // setGroup to have built a matching list first.
        final int length = mGroupValue.length;
        for (int i = 0; i < length; i++) {
            ForumButton button = mGroupButtons.get(i);
            button.setTextNormalColorId(StyleUtils.getLeftNormalTextColorRes(getContext()));
            button.setTextFocusClolorId(StyleUtils.getTopTabFocusColorRes(getContext()));
        }
    }

    private void setCurrentTabButton(ForumButton button) {
        setButtonFocus(button);
        mPreButton = button;
    }

    private void setGroup() {
        final int length = mGroupValue.length;
        // The inner LinearLayout is created once and reused, because a ScrollView holds a single
        // direct child. Later calls only clear and refill it.
        if (mMainContent == null) {
            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mMainContent = new LinearLayout(mContext);
            mMainContent.setOrientation(LinearLayout.VERTICAL);
            mMainContent.setLayoutParams(mainParams);
            addView(mMainContent);
        }
        mMainContent.removeAllViews();

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWeight, mItemHeight);
        if (mGroupButtons == null) {
            mGroupButtons = new ArrayList<>();
        }
        mGroupButtons.clear();
        for (int i = 0; i < length; i++) {
            ForumButton button = new ForumButton(mContext);
            button.setOnClickListener(this);
            CharSequence label = mGroupValue[i];
            // The view id is the label index, so ids run 0 to length-1 in display order.
            button.setId(i);
            button.setTag(getTag(label.toString()));
            button.setText(mGroupValue[i]);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(StyleUtils.getLeftNormalBackgroundResource(getContext()));
            if (mTapTextSize != -1) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTapTextSize);
            }
            mGroupButtons.add(button);
            mMainContent.addView(button, params);
        }
    }

    public CharSequence[] getGroupValue() {
        return mGroupValue;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ForumButton) {
            changedTabButton((ForumButton) v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initNightModeButton();
    }

    /**
     * 夜间模式切换
     */
    public void onNightModeChanged() {
        initNightModeButton();
        setButtonFocus(mPreButton);
    }

    public void setForumButtonSelectedListener(ForumTabGroupView.IForumButtonSelectedListener l) {
        mButtonSelectedListener = l;
    }

    /**
     * 通过tag设置某个tab的可见性
     *
     * @param tag
     * @param visibility
     */
    public void setForumButtonVisibility(String tag, int visibility) {
        ForumButton forumButton = null;
        // Only the first button with a matching tag is changed.
        for (ForumButton button : mGroupButtons) {
            if (tag.equals(button.getTag())) {
                forumButton = button;
                break;
            }
        }
        if (forumButton != null) {
            forumButton.setVisibility(visibility);
        }
    }

    /**
     * Highlights the button without calling the listener. Valid positions are 0 to size-1, and
     * anything else throws IllegalArgumentException.
     */
    public void setSelection(int position) {
        if (position < 0 || position > mGroupButtons.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!");
        }
        setCurrentTabButton(mGroupButtons.get(position));
    }

    public void setSelection(String tag) {
        // Falls back to the first button when no tag matches. With no buttons, get(0) throws
        // IndexOutOfBoundsException. It goes through onClick, so unlike setSelection(int) the
        // listener is called.
        ForumButton forumButton = mGroupButtons.get(0);
        for (ForumButton button : mGroupButtons) {
            if (tag.equals(button.getTag())) {
                forumButton = button;
                break;
            }
        }
        onClick(forumButton);
    }

    /**
     * Replaces the labels from a string-array resource, rebuilds the buttons, and then reapplies
     * the current style colours.
     */
    public void setGroup(int default_TypeCalendarResId) {
        mGroupValue = mContext.getResources().getTextArray(default_TypeCalendarResId);
        setGroup();
        initNightModeButton();
    }
}
