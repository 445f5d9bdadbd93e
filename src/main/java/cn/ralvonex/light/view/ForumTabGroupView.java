/*
 * Lays out a row of ForumButton tabs inside a ScrollView, one per entry, and sets one tab to focus
 * state and the rest to normal. Attributes read in init decide the layout. A fixed number of tabs
 * per screen width turns on horizontal shifting, done with a TranslateAnimation followed by
 * scrollTo. isRemoveBackGround stacks a TopTabIndicator under the buttons instead of using
 * segmented backgrounds. Clicks and selectButton go through changedTabButton, which is blocked by
 * mIsChanging while an animation runs and reports the tab's key and text to
 * IForumButtonSelectedListener. setGroup rebuilds all children, and initNightModeButton restyles
 * them for day or night.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class ForumTabGroupView extends ScrollView implements View.OnClickListener {
    private static final String TAG = ForumTabGroupView.class.getSimpleName();
    private static final int VALID_MIN_ALPHA = 0;
    private static final int VALID_MAX_ALPHA = 255;
    //最大屏幕显示个数
    private int mScreenMaxItemNum;
    //游标高度
    private int mCursorHeight;
    //是否有日夜间模式
    private boolean hasNightMode;
    /**
     * Tab text size in pixels; -1 keeps ForumButton's own size.
     */
    private int mTapTextSize = -1;
    /**
     * mLastPosition is the last tab checkMove handled, mLastStartPosition counts how many item
     * widths the row has shifted left, and mStartX is the scroll offset the shift animations have
     * reached.
     */
    private int mLastPosition = 0;
    private int mLastStartPosition = 0;
    private int mStartX = 0;
    // 主界内容
    private LinearLayout mMainContent = null;
    // 按钮数组
    private List<ForumButton> mGroupButtons;
    /**
     * One count badge TextView per tab, filled only when isShowCountPoint is set. changeTabCount
     * indexes it by tab position.
     */
    private List<TextView> mGroupText;
    // 按钮key值
    private CharSequence[] mGroupKeys;
    // 按钮value值
    private CharSequence[] mGroupValue;
    /**
     * True while an indicator slide or a row shift runs. changedTabButton ignores requests until
     * an animation end callback clears it.
     */
    private boolean mIsChanging = false;
    /**
     * The tab last selected through changedTabButton or setSelection. Clicks on it are ignored,
     * and night-mode changes refocus it.
     */
    private ForumButton mPreButton;
    private IOnScrollListener mOnScrollListener;
    private int mItemHeight;
    /**
     * Width of one tab in pixels when the row is wider than the screen, and the distance of one
     * shift. It stays zero otherwise.
     */
    private int mItemWidth;
    private TopTabIndicator mIndicatorView;
    private boolean isRemoveBackGround;
    //自定义按钮组背景透明度
    private int mCustomAlpha;
    //按钮组背景颜色Id
    private int backgroundColorId;
    //夜间模式背景颜色Id
    private int nightBackGroundColorId;
    private boolean isShowCountPoint = false;
    private IForumButtonSelectedListener mButtonSelectedListener;
    /**
     * The indicator reports the end of its slide here, which releases the busy flag raised in
     * changedTabButton or setSelection.
     */
    private final TopTabIndicator.TopTabIndicatorListener mTopTabIndicatorListener = new TopTabIndicator.TopTabIndicatorListener() {

        @Override
        public void onAnimationEnd() {
            mIsChanging = false;
        }
    };

    public ForumTabGroupView(Context context) {
        super(context);
        init(context, null);
    }

    public ForumTabGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setVerticalScrollBarEnabled(false);
        // Attributes are read by index from the forumButtonGroup styleable. All of them are read
        // before setGroup, because it uses the per-screen count, text size, alpha, indicator and
        // count-point settings. Defaults are no per-screen limit, a 2dp cursor, a 57 px item
        // height and no custom alpha.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.forumButtonGroup);
        mScreenMaxItemNum = a.getInt(10, -1);
        isRemoveBackGround = a.getBoolean(8, false);
        mCursorHeight = (int) a.getDimension(5, ContextUtils.dip2px(context, 2));
        mTapTextSize = (int) a.getDimension(12, -1);
        mItemHeight = a.getDimensionPixelSize(2, 57);
        mGroupValue = a.getTextArray(1);
        mGroupKeys = a.getTextArray(3);
        // Without a key array, the display texts also serve as keys.
        if (mGroupKeys == null) {
            mGroupKeys = mGroupValue;
        }
        mCustomAlpha = a.getInt(0, -1);
        backgroundColorId = a.getResourceId(6, R.color.upbarview_day_bg);
        nightBackGroundColorId = a.getResourceId(9, R.color.upbarview_night_bg);
        isShowCountPoint = a.getBoolean(11, false);
        hasNightMode = a.getBoolean(7, true);
        // 设置主界面内容
        setGroup(mGroupValue, mGroupKeys);
        a.recycle();
    }

    /**
     * Applies text colors and, unless the background is removed, segmented backgrounds: the first
     * tab gets the left piece, the last the right piece, the others the middle one, and a single
     * tab takes the left piece. The loop runs over mGroupValue.length, so mGroupButtons must have
     * been built from the same entries.
     */
    private void initNightModeButton() {
        int length = mGroupValue.length;
        for (int i = 0; i < length; i++) {
            ForumButton btn = mGroupButtons.get(i);
            //是否需要日夜间模式的文字颜色
            if (hasNightMode) {
                btn.setTextNormalColorId(StyleUtils.getTopTabNormalTextColorRes(getContext()));
            } else {
                btn.setTextNormalColorId(R.color.font_secondarycolor);
            }
            btn.setTextFocusClolorId(StyleUtils.getTopTabFocusColorRes(getContext()));
            if (!isRemoveBackGround) {
                if (i == 0) {
                    btn.setFocusBackgroudRes(StyleUtils.getForumGroupButtonSelectedLeft(getContext()));
                    btn.setNormalBackgroudRes(StyleUtils.getForumGroupButtonUnSelectedLeft(getContext()));
                } else if (i == length - 1) {
                    btn.setFocusBackgroudRes(StyleUtils.getForumGroupButtonSelectedRight(getContext()));
                    btn.setNormalBackgroudRes(StyleUtils.getForumGroupButtonUnSelectedRight(getContext()));
                } else {
                    btn.setFocusBackgroudRes(StyleUtils.getForumGroupButtonSelectedMid(getContext()));
                    btn.setNormalBackgroudRes(StyleUtils.getForumGroupButtonUnSelectedMid(getContext()));
                }
            }
        }
        setBackgroundColor(StyleUtils.getColor(getContext(), nightBackGroundColorId, backgroundColorId));
        if (isRemoveBackGround) {
            mIndicatorView.setBackgroundColor(getResources().getColor(StyleUtils.getTopTabLineFocusColorRes(getContext())));
        }
        // The default alpha of -1 fails this range test, so the background keeps its own alpha.
        // With isRemoveBackGround the alpha is also left alone, the same rule setGroup uses for
        // each button.
        if (mCustomAlpha >= VALID_MIN_ALPHA && mCustomAlpha <= VALID_MAX_ALPHA && !isRemoveBackGround) {
            this.getBackground().setAlpha(mCustomAlpha);
        }
    }

    /**
     * 改变按钮焦点
     */
    private void setButtonFocus(final ForumButton btn) {
        if (btn == null) {
            return;
        }
        // Posted to the message queue, so the states change on a later pass, after any restyle
        // made in the same call. Every button except btn goes back to normal.
        post(new Runnable() {
            @Override
            public void run() {
                for (ForumButton normalState : mGroupButtons) {
                    if (normalState == btn) {
                        normalState.setFocusState();
                    } else {
                        normalState.setNormalState();
                    }
                }
            }
        });
    }

    /**
     * @param onScrollListener The onScrollListener to set.
     */
    public void setOnScrollListener(IOnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When the groups came from XML attributes, the buttons exist by now and are styled here.
        // Groups set later from code are styled by restorePreButton or the night-mode methods.
        if (mGroupValue != null) {
            initNightModeButton();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches stay with the tab buttons. The row moves only through
        // scrollTo in startSwitchAnimation.
        return false;
    }

    /**
     * 恢复到上一次选中的按钮上
     *
     * @param position
     */
    public void restorePreButton(int position) {
        // Valid positions are 0 to size-1. Unlike selectButton, this restyles and refocuses
        // without updating mPreButton, without animating and without notifying the listener.
        if (position < 0 || position > mGroupButtons.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!---position=" + position);
        }
        initNightModeButton();
        setButtonFocus(mGroupButtons.get(position));
    }

    /**
     * 设置组按钮文字排布格式,事先加入组按钮信息
     *
     * @param resID
     */
    public void setGroup(int resID) {
        Context context = this.getContext();
        // The entries also serve as keys through setGroup(entries).
        String[] entries = context.getResources().getStringArray(resID);
        setGroup(entries);
    }

    /**
     * 选中组按钮中需要点击的按钮
     *
     * @param position
     */
    public void selectButton(int position) {
        // Goes through changedTabButton, so the request is dropped while mIsChanging is set and
        // the selection listener is notified.
        if (position < 0 || position > mGroupButtons.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!");
        }
        ForumButton btn = mGroupButtons.get(position);
        changedTabButton(btn);
    }

    /**
     * @param buttonSelected the mButtonSelectedListener to set
     */
    public void setForumButtonSelectedListener(IForumButtonSelectedListener buttonSelected) {
        this.mButtonSelectedListener = buttonSelected;
    }

    /**
     * Restyles for the new mode, refocuses the previously selected tab, and slides the indicator
     * to that tab's index again.
     */
    public void setOnNightModeChanged() {
        initNightModeButton();
        setButtonFocus(mPreButton);
        if (isRemoveBackGround && mIndicatorView != null) {
            if (mPreButton != null) {
                mIndicatorView.startSwitchAnimation(mPreButton.getIndex());
            }
        }
    }

    /**
     * Restyles only. No button is refocused and the indicator is not moved.
     */
    public void setOnNightModeChangedProfie() {
        initNightModeButton();
    }

    /**
     * 选中组按钮中需要点击的按钮
     *
     * @param position
     */
    public synchronized void setSelection(int position) {
        if (position < 0 || position > mGroupButtons.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!");
        }
        // The flag is raised only when an indicator exists to clear it at the end of its slide.
        // This path itself ignores the flag and does not notify the selection listener.
        mIsChanging = mIndicatorView != null;
        ForumButton btn = mGroupButtons.get(position);
        setCurrentTabButton(btn);

        if (mIndicatorView != null) {
            mIndicatorView.startSwitchAnimation(position);
        }

        // Shifting applies only when a per-screen limit is set and there are more tabs than fit.
        if (mScreenMaxItemNum > 0 && mGroupValue.length > mScreenMaxItemNum) {
            checkMove(position);
        }
    }

    public void setGroup(CharSequence[] entries) {
        setGroup(entries, entries);
    }

    /**
     * 选中组按钮中需要点击的按钮
     *
     * @param tag
     */
    public void selectButton(String tag) {
        // Matches on the key tag, so an unknown tag selects nothing; tag must be non-null.
        for (ForumButton btn : mGroupButtons) {
            if (tag.equals(btn.getTag())) {
                changedTabButton(btn);
                break;
            }
        }
    }

    /**
     * 设置组按钮文字排布格式,事先加入组按钮信息
     *
     * @param entries 按钮显示文字
     * @param keys    对应按钮点击key
     */
    public void setGroup(CharSequence[] entries, CharSequence[] keys) {
        // A null entries array leaves the current buttons untouched, which is how init ends when
        // no entries attribute is given.
        if (entries == null) {
            return;
        }
        Context context = this.getContext();
        mGroupValue = entries;
        mGroupKeys = keys;
        if (mGroupKeys == null) {
            mGroupKeys = mGroupValue;
        }

        mGroupButtons = new ArrayList<>();
        mGroupText = new ArrayList<>();
        ForumButton btn;
        int length = mGroupValue.length;
        LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams LP_FF2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Example: 6 tabs, 4 per screen and a 1080 px wide display give 270 px per tab and 1620 px
        // of content, so two tabs lie off screen. Otherwise every tab gets weight 1 and they share
        // the width.
        if (mScreenMaxItemNum > 0 && length > mScreenMaxItemNum) {
            DisplayMetrics dm;
            dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            LP_FF2.width = dm.widthPixels / mScreenMaxItemNum;
            mItemWidth = LP_FF2.width;
            LP_FF.width = length * LP_FF2.width;
        } else {
            LP_FF2.weight = 1;
        }
        mMainContent = new LinearLayout(context);
        mMainContent.setLayoutParams(LP_FF);
        LinearLayout containerLayout = null;
        // Indicator layout: the content turns vertical, with a row of height mItemHeight holding
        // the buttons above a TopTabIndicator of height mCursorHeight.
        if (isRemoveBackGround) {
            mMainContent.setOrientation(LinearLayout.VERTICAL);
            containerLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutParams.height = mItemHeight;
            containerLayout.setLayoutParams(layoutParams);
            mIndicatorView = new TopTabIndicator(context);
            mIndicatorView.setListener(mTopTabIndicatorListener);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.height = mCursorHeight;
            mIndicatorView.setLayoutParams(lps);
        }

        mGroupButtons.clear();
        // Drops the previous content, so calling setGroup again replaces all tabs.
        removeAllViews();

        for (int i = 0; i < length; i++) {
            btn = new ForumButton(context);
            //设置自定义背景透明度
            if (mCustomAlpha >= VALID_MIN_ALPHA && mCustomAlpha <= VALID_MAX_ALPHA && !isRemoveBackGround) {
                btn.setCustomAlpha(mCustomAlpha);
            }
            btn.setOnClickListener(this);
            CharSequence tag = mGroupValue[i];
            if (mGroupKeys != null) {
                tag = mGroupKeys[i];
            }
            // Ids start at 1 so none is 0, which a RelativeLayout rule treats as no anchor. The
            // count badge is placed RIGHT_OF this id.
            btn.setId(i + 1);
            btn.setIndex(i);
            btn.setTag(tag);
            btn.setText(mGroupValue[i]);
            btn.setGravity(Gravity.CENTER);
            if (mTapTextSize != -1) {
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTapTextSize);
            }
            mGroupButtons.add(btn);
            // Count-point mode wraps each button and a hidden badge in a RelativeLayout and adds
            // the wrapper to containerLayout, so it needs isRemoveBackGround. Each wrapper takes
            // an equal weighted share of the row.
            if (isShowCountPoint) {
                RelativeLayout fl = new RelativeLayout(context);
                RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, as needed for a rule that takes no anchor.
                flp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                fl.addView(btn, flp);

                TextView txt = new TextView(context);
                txt.setGravity(Gravity.CENTER);
                txt.setBackgroundResource(R.drawable.shape_redpoint);
                txt.setSingleLine();
                Resources res = getResources();
                txt.setTextColor(res.getColor(R.color.white));
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.remind_count_textsize));
                int feedRemindSize = res.getDimensionPixelOffset(R.dimen.notify_read_point_size);
                flp = new RelativeLayout.LayoutParams(feedRemindSize, feedRemindSize);
                flp.addRule(RelativeLayout.RIGHT_OF, btn.getId());
                flp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                flp.setMargins(res.getDimensionPixelOffset(R.dimen.remind_divider_height), 0, 0, 0);
                txt.setVisibility(View.INVISIBLE);
                fl.addView(txt, flp);
                mGroupText.add(txt);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.width = 0;
                layoutParams.weight = 1;
                containerLayout.addView(fl, layoutParams);
            } else {
                if (containerLayout != null) {
                    containerLayout.addView(btn, LP_FF2);
                } else {
                    mMainContent.addView(btn, LP_FF2);
                }
            }

        }

        if (isRemoveBackGround) {
            mMainContent.addView(containerLayout);
            mMainContent.addView(mIndicatorView);
            // The indicator gets the tab count and the per-screen limit once the button row and
            // the indicator have both been added.
            mIndicatorView.init(mGroupKeys.length, mScreenMaxItemNum);
        }
        addView(mMainContent);
    }

    /**
     * 根据数量显示或隐藏对应按钮的提示点
     */
    public void changeTabCount(int index, int count) {
        // mGroupText is null only before the first setGroup. When count points are off it stays
        // empty, so every index fails the bounds check. A positive count shows the badge, and zero
        // or less hides it with GONE.
        if (mGroupText == null) {
            return;
        }
        if (index < 0 || index > mGroupText.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!");
        }
        TextView txt = mGroupText.get(index);
        if (txt != null) {
            if (count > 0) {
                txt.setVisibility(View.VISIBLE);
            } else {
                txt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选中组按钮中需要点击的按钮
     *
     * @param tag
     */
    public void setSelection(String tag) {

        // Changes focus and mPreButton only: no animation, no shift and no listener call. tag must
        // be non-null.
        for (ForumButton btn : mGroupButtons) {
            if (tag.equals(btn.getTag())) {
                setCurrentTabButton(btn);
                break;
            }
        }
    }

    /**
     * 改变当前选中的tab
     *
     * @param btn
     */
    private void setCurrentTabButton(ForumButton btn) {
        setButtonFocus(btn);
        mPreButton = btn;
    }

    /**
     * Shifts the row by one tab when the selection reaches an edge of the visible window. Position
     * 0 and the last tab are skipped, and mLastPosition is not updated for them. Moving right
     * shifts once the new position is at least three past the window start, and moving left shifts
     * once it is at or before the start. Example with 270 px tabs: from 0, selecting 3 gives 3 >=
     * 0 + 3, so the row shifts left and the start becomes 1. Selecting 1 next gives 1 <= 1, so the
     * row shifts back to start 0.
     */
    private void checkMove(int currentPosition) {
        if (currentPosition == 0) {
            return;
        }

        if (mGroupValue.length > currentPosition + 1) {
            if ((mLastPosition < currentPosition && currentPosition >= mLastStartPosition + 3)
                    || (mLastPosition > currentPosition && currentPosition <= mLastStartPosition)) {
                startSwitchAnimation(currentPosition);
            }
            mLastPosition = currentPosition;
        }
    }

    private void startSwitchAnimation(int currentPosition) {
        // type is -1 for a move to a higher position, which slides the content left by one item
        // width, and 1 otherwise. x is the scroll offset after the move: going right from mStartX
        // 0, toX is -270 and x becomes 270.
        int type = currentPosition > mLastPosition ? -1 : 1;
        int toX = type * mItemWidth;
        final int x = mStartX + (toX * -1);
        mLastStartPosition = mLastStartPosition + type * -1;
        TranslateAnimation ta = new TranslateAnimation(0, toX, 0, 0);
        ta.setDuration(400);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation only moves the drawing, so it is cleared and scrollTo(x) makes the
                // offset permanent, which keeps the content from jumping back.
                mMainContent.clearAnimation();
                scrollTo(x, 0);
                mIsChanging = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mIsChanging = true;
        mMainContent.startAnimation(ta);
        // Updated at once, so a following shift builds on x even before this animation ends.
        mStartX = x;
    }

    @Override
    public void onClick(View v) {
        // Clicking the selected tab again does nothing, so the listener is not fired twice.
        if (v == mPreButton) {
            return;
        }
        if (v instanceof ForumButton) {
            ForumButton btn = (ForumButton) v;
            changedTabButton(btn);
        }
    }

    private void changedTabButton(ForumButton btn) {
        // Requests that come during an animation are dropped. The flag is raised only when the
        // indicator is in use, because its end callback is what clears it.
        if (mIsChanging) {
            return;
        }
        mIsChanging = isRemoveBackGround;

        setButtonFocus(btn);
        if (isRemoveBackGround) {
            mIndicatorView.startSwitchAnimation(btn.getIndex());
        }

        if (mScreenMaxItemNum > 0 && mGroupValue.length > mScreenMaxItemNum) {
            checkMove(btn.getIndex());
        }
        if (mButtonSelectedListener != null) {
            // The listener gets the key tag and the display text. mPreButton changes only after
            // the listener returns.
            mButtonSelectedListener.onButtonSelected(this, btn, btn.getTag().toString(), btn.getText().toString());
        }
        this.mPreButton = btn;
    }

    public boolean isChanging() {
        return mIsChanging;
    }

    /**
     * 触摸上下滚动的接口方法
     */
    public interface IOnScrollListener {
        void onScroll(int l, int t);
    }

    public interface IForumButtonSelectedListener {
        void onButtonSelected(View parent, View v, String tag, String name);
    }


}
