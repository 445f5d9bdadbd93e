/*
 * Pages a list of share items through a ViewPager four at a time and keeps a row of dot
 * indicators, in a panel the caller supplies, in step with the selected page. The adapter copies
 * the items into its own list. updateDatas replaces them, rebuilds the dots and notifies, and
 * getItemPosition returning POSITION_NONE makes the pager rebuild every page on that refresh. Each
 * page is inflated fresh and filled through PageViewHolder and its four ShareItemHolder slots, and
 * item clicks go to the listener given to setOnShareItemClickListener. The dots change only when
 * this adapter's onPageSelected is called as the pager's page change listener.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录Adapter
 *
 */
public class RecordSharePageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Items per page; must not exceed the four slot ids in PageViewHolder.
     */
    private static final int PAGE_SIZE = 4;
    private List<ImageView> indicatorViews = new ArrayList<ImageView>();
    private List<ShareItem> itemList;
    private LinearLayout indicatorPanel;

    private OnShareItemClickListener onShareItemClickListener;

    /**
     * Starts with no items, so there are no pages and the indicator panel is hidden.
     */
    public RecordSharePageAdapter(LinearLayout indicatorPanel) {
        this(null, indicatorPanel);
    }

    public RecordSharePageAdapter(List<ShareItem> itemList, LinearLayout panel) {
        // Copies the items, so later changes to the caller's list are not seen until updateDatas.
        this.itemList = new ArrayList<ShareItem>();
        if (itemList != null) {
            this.itemList.addAll(itemList);
        }
        indicatorPanel = panel;
        initIndicators();
    }

    /**
     * Rebuilds one dot per page. With fewer than two pages, the panel is hidden and no dots exist.
     * Each dot is 5 dp square with 5 dp on each side and gets no image here; onPageSelected sets
     * the images.
     */
    private void initIndicators() {
        indicatorViews.clear();
        indicatorPanel.removeAllViews();
        final int size = getCount();
        if (size < 2) {
            indicatorPanel.setVisibility(View.GONE);
        } else {
            indicatorPanel.setVisibility(View.VISIBLE);
            for (int i = 0; i < size; ++i) {
                ImageView img = new ImageView(indicatorPanel.getContext());
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                final int w = ContextUtils.dip2px(indicatorPanel.getContext(), 5);
                lparams.leftMargin = w;
                lparams.rightMargin = w;
                lparams.width = w;
                lparams.height = w;
                img.setLayoutParams(lparams);
                indicatorPanel.addView(img);
                indicatorViews.add(img);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Rounds up: 9 items give (9 + 3) / 4 = 3 pages, and 0 items give 0.
        return (itemList.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so layout params are set by hand before the page is added to
        // the container.
        final View page = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpager_record_share, null);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PageViewHolder holder = new PageViewHolder(page);
        holder.bindData(position, itemList);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager destroy and rebuild every page on notifyDataSetChanged, so updateDatas
        // shows the new items.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Focus dot for the selected page index, normal dot for all the others.
        if (null != indicatorViews && !indicatorViews.isEmpty()) {
            for (int i = 0; i < indicatorViews.size(); ++i) {
                if (i == position) {
                    indicatorViews.get(i).setImageResource(R.drawable.share_dot_focus);
                } else {
                    indicatorViews.get(i).setImageResource(R.drawable.share_dot_normal);
                }
            }
        }
    }

    /**
     * The listener is captured when a page is bound, so pages already built keep the old one until
     * they are rebuilt.
     */
    public void setOnShareItemClickListener(OnShareItemClickListener onShareItemClickListener) {
        this.onShareItemClickListener = onShareItemClickListener;
    }

    public void updateDatas(List<ShareItem> itemList) {
        this.itemList.clear();
        if (itemList != null) {
            this.itemList.addAll(itemList);
        }
        initIndicators();
        notifyDataSetChanged();
    }

    private final class PageViewHolder {

        /**
         * The four slot ids; their count matches PAGE_SIZE, and holders are indexed in this order.
         */
        int[] ids = new int[]{R.id.panel_share_one, R.id.panel_share_two, R.id.panel_share_three, R.id.panel_share_four};

        ShareItemHolder[] holders = new ShareItemHolder[ids.length];

        PageViewHolder(View pageRoot) {
            for (int i = 0; i < ids.length; ++i) {
                View itemRoot = pageRoot.findViewById(this.ids[i]);
                holders[i] = new ShareItemHolder(itemRoot);
            }
        }

        /**
         * A later page that would run short is shifted back to end on the last item, so it still
         * shows four items and repeats some from the page before. Example: with 9 items, page 2
         * starts at 8 and ends at 12, which exceeds 9 by 3, so the start becomes 5 and items 5 to
         * 8 fill the slots. A lone first page with fewer than four items is not shifted, and slots
         * past the item count are left untouched.
         */
        private void bindData(int currentPage, List<ShareItem> itemList) {
            int pageSize = getCount();
            int startIndex = currentPage * PAGE_SIZE;
            int endIndexTemp = (currentPage + 1) * PAGE_SIZE;
            int size = itemList.size();
            int endIndex;
            if (currentPage == pageSize - 1 && currentPage > 0 && endIndexTemp > size) {
                startIndex = startIndex - (endIndexTemp - size);
                endIndex = size;
            } else {
                endIndex = endIndexTemp;
            }
            endIndex = Math.min(endIndex, size);

            for (int i = startIndex, j = 0; i < endIndex; ++i, ++j) {
                holders[j].bindData(itemList.get(i), onShareItemClickListener);
                holders[j].setVisibility(View.VISIBLE);
            }
        }
    }

    private static final class ShareItemHolder {

        private View parentView;
        private ImageView imageView;
        private TextView textView;
        private Context context;

        ShareItemHolder(View itemRoot) {
            parentView = itemRoot;
            imageView = (ImageView) itemRoot.findViewById(R.id.imageViewIcon);
            textView = (TextView) itemRoot.findViewById(R.id.textViewLabel);
            context = itemRoot.getContext();
        }

        void bindData(final ShareItem data, final OnShareItemClickListener listener) {
            // The text colour is read from the current style on each bind.
            BitmapUtils.makeViewSensitiveOnTouch(parentView);
            imageView.setImageResource(data.getRes(context));
            textView.setTextColor(context.getResources().getColor(StyleUtils.getDialogTitleColorRes(context)));
            textView.setText(data.getName());
            parentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onClick(data);
                    }
                }
            });
        }

        void setVisibility(int visibility) {
            parentView.setVisibility(visibility);
        }
    }

    public interface OnShareItemClickListener {

        void onClick(ShareItem item);
    }
}
