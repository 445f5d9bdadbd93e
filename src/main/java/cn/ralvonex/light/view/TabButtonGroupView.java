/*
 * Builds a horizontal row of equal-weight tabs, one per text value, and tracks which tab is
 * selected. setGroup creates each tab as a RelativeLayout holding a centered RedTipTextView, an
 * optional hidden arrow ImageView and a short bottom indicator bar, and registers this view as
 * every tab's click listener. A click reads the tab's id as its index, and setSelection restyles
 * the row and reports the new and previous tags to the selected listener; the click listener is
 * then called with the same two tags. The previous tab is found through mOldGroupLayout and
 * preSelectedPosition, which both record the last selection.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvonex.light.R;
import cn.ralvonex.light.live.streampusher.utils.DialogUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.RedTipTextView;

import java.util.ArrayList;
import java.util.List;

public class TabButtonGroupView extends LinearLayout implements View.OnClickListener {
    private CharSequence[]             mGroupValue;
    private List<RedTipTextView>    mGroupButtons;
    private List<View>                 mLines;
    private List<RelativeLayout>       mGroupLayout;
    /**
     * Layout list that was current at the last selection; after setGroup rebuilds the row, the
     * previous tag is still read from this older list.
     */
    private List<RelativeLayout>       mOldGroupLayout;
    private List<ImageView>           mTabImg;
    private ITabButtonSelectedListener mITabButtonSelectedListener;
    private ITabButtonClickListener    mITabButtonClickListener;
    /**
     * After setGroup this is the arrow of the last tab built; every arrow is kept in mTabImg.
     */
    private ImageView                  mSelectImage;
    private boolean                    mIsShow;
    /**
     * Raw pixel size for tab text; -1 means unset, so labels keep their default size.
     */
    private float                      mTextSize;
    /**
     * Not reset by setGroup, so it indexes into mOldGroupLayout whenever that list is non-empty.
     */
    private int                        preSelectedPosition = 0;

    public TabButtonGroupView(Context context) {
        super(context);
        init(context, null);
    }

    public TabButtonGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Styleable index 1 supplies the initial tab texts and index 0 the text size; a missing
        // text array yields an empty row instead of a null array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tabButtonGroup);
        mGroupValue = a.getTextArray(1);
        if (null == mGroupValue) {
            mGroupValue = new CharSequence[0];
        }
        // The -1 default survives the int cast as -1.0f, which setGroup treats as no size given.
        mTextSize = (int) a.getDimension(0, -1.0f);
        setGroup(mGroupValue, false, null);

        a.recycle();
    }

    /**
     * Every tab gets the same text colour; only the tab at position shows its indicator bar, using
     * the drawable for the current display mode, while the rest use GONE so they take no space.
     */
    private void onNightModeChanged(int position) {
        int num = mGroupValue.length;
        setBackgroundResource(0);
        for (int index = 0; index < num; index++) {
            RelativeLayout linear = mGroupLayout.get(index);
            RedTipTextView button = mGroupButtons.get(index);
            View line = mLines.get(index);
            if (index == position) {
                button.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(getContext())));
                line.setVisibility(VISIBLE);
                line.setBackgroundResource(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.bg_444444_3dp_cornors));
            } else {
                line.setVisibility(GONE);
                button.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(getContext())));
            }
        }
    }

    public List<RedTipTextView> getGroupButtons() {
        return mGroupButtons;
    }

    public List<RelativeLayout> getGroupLayout() {
        return mGroupLayout;
    }

    public CharSequence[] getGroupValue() {
        return mGroupValue;
    }

    public List<ImageView> getTabImg() {
        return mTabImg;
    }

    /**
     * Out-of-range positions are ignored, as in showRedTipShow and setRedTipText.
     */
    public void hideRedTipShow(int position) {
        if (position < 0 || position >= mGroupButtons.size()) {
            return;
        }

        mGroupButtons.get(position).setRedTipVisible(false);

    }

    @Override
    public void onClick(View v) {
        if (v instanceof RelativeLayout) {
            // setGroup gives each tab its position as id, so the id is the index.
            int index = v.getId();
            // Must be read before setSelection, which overwrites preSelectedPosition; stays null
            // when no click listener is set.
            String preTag = (null == mITabButtonClickListener) ? null : ((null != mOldGroupLayout && mOldGroupLayout.size()>0) ? mOldGroupLayout.get(preSelectedPosition).getTag().toString() : mGroupLayout.get(preSelectedPosition).getTag().toString());
            setSelection(index);
            if (null != mITabButtonClickListener) {
                mITabButtonClickListener.onButtonClick(mGroupLayout.get(index), mGroupLayout.get(index).getTag().toString(), preTag);
            }
            mOldGroupLayout = mGroupLayout;
            preSelectedPosition = index;
        }
    }

    /**
     * Drops all old child views and rebuilds every tab; groupTags, when non-null and non-empty, is
     * indexed by tab position and so needs at least as many entries as groupValue. Until
     * setSelection runs, every indicator bar stays visible.
     */
    public void setGroup(CharSequence[] groupValue, boolean isHasImage, CharSequence[] groupTags) {
        this.mGroupValue = groupValue;
        this.mGroupButtons = new ArrayList<>();
        this.mGroupLayout = new ArrayList<>();
        this.mLines = new ArrayList<>();
        this.mTabImg = new ArrayList<>();
        int num = this.mGroupValue.length;
        mGroupButtons.clear();
        mLines.clear();
        mTabImg.clear();
        removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1; //权重布局
        for (int index = 0; index < num; index++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            RedTipTextView textView = new RedTipTextView(getContext());
            textView.setText(this.mGroupValue[index]);
            // Every label shares one id; RIGHT_OF resolves inside each tab's own RelativeLayout,
            // so each arrow still sits beside its own label.
            textView.setId(R.id.forum_tab_text);
            textView.setPadding(8, 8, 8, 8);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setGravity(Gravity.CENTER);
            if (mTextSize != -1) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
            mGroupButtons.add(index, textView);
            relativeLayout.addView(textView, linearParams);

            if (isHasImage) {
                mSelectImage = new ImageView(getContext());
                mSelectImage.setImageResource(R.drawable.tab_down);
                RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imgLayoutParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
                imgLayoutParams.topMargin = 20;
                // INVISIBLE keeps the arrow's space, so showing it later does not move the label.
                mSelectImage.setVisibility(INVISIBLE);
                mTabImg.add(index, mSelectImage);
                relativeLayout.addView(mSelectImage, imgLayoutParams);
            }

            View line = new View(getContext());
            RelativeLayout.LayoutParams linerParams = new RelativeLayout.LayoutParams(DialogUtils.dpToPx(20, getContext().getResources()), DialogUtils.dpToPx(3, getContext().getResources()));
            linerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line.setBackgroundResource(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.bg_444444_3dp_cornors));
            relativeLayout.addView(line, linerParams);
            mLines.add(index, line);
            relativeLayout.setId(index);
            // Without tags, listeners receive the visible label text as the tag.
            if ((null != groupTags) && (groupTags.length > 0)) {
                relativeLayout.setTag(groupTags[index]);
            } else {
                relativeLayout.setTag(this.mGroupValue[index]);
            }
            relativeLayout.setOnClickListener(this);
            mGroupLayout.add(relativeLayout);
            addView(relativeLayout, params);
        }
    }

    public void setRedTipText(int position, String title) {
        if (position < 0 || position >= mGroupButtons.size()) {
            return;
        }

        mGroupButtons.get(position).setText(title);
    }

    /**
     * Positions outside the current values are ignored without notifying anyone. Example: with
     * three tabs, selecting 1 after 0 restyles the row, sends the tags of tab 1 and tab 0, then
     * records 1 as the previous position.
     */
    public void setSelection(int position) {
        int num = mGroupValue.length;
        if (position < 0 || position >= num) {
            return;
        }

        onNightModeChanged(position);
        if (null != mITabButtonSelectedListener) {
            mITabButtonSelectedListener.onButtonSelected(mGroupLayout.get(position), mGroupLayout.get(position).getTag().toString(), (null != mOldGroupLayout && mOldGroupLayout.size()>0) ? mOldGroupLayout.get(preSelectedPosition).getTag().toString() : mGroupLayout.get(preSelectedPosition).getTag().toString());
        }
        mOldGroupLayout = mGroupLayout;
        preSelectedPosition = position;
    }

    public void setTabButtonClickListener(ITabButtonClickListener listener) {
        mITabButtonClickListener = listener;
    }

    public void setTabButtonSelectedListener(ITabButtonSelectedListener listener) {
        mITabButtonSelectedListener = listener;
    }

    /**
     * Applies only to tabs built by a later setGroup call; existing labels keep their size.
     */
    public void setTitleTextSize(float fTextSize) {
        mTextSize = fTextSize;
    }

    public void showRedTipShow(int position) {
        if (position < 0 || position >= mGroupButtons.size()) {
            return;
        }

        mGroupButtons.get(position).setRedTipVisible(true);
    }

    /**
     * Fired on every accepted setSelection, whether it comes from a click or a direct call.
     */
    public interface ITabButtonSelectedListener {
        void onButtonSelected(View view, String tag, String preSelectedTag);
    }

    /**
     * Fired only from onClick, after the selected listener.
     */
    public interface ITabButtonClickListener {
        void onButtonClick(View view, String tag, String preSelectedTag);
    }
}
