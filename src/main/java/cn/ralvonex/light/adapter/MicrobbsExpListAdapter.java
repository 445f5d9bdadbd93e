/*
 * Feeds an expandable list with up to two groups of circle entries: the created list comes first
 * when it is non-empty, then the joined list. addData fills the shared mChilds list of groups and
 * the mIsHaveIManage flag, and every group and child lookup reads by position from those two
 * pieces of state. getGroupView and getChildView inflate a row only when no recycled view is
 * given. They then hand it to bindGroupView or bindChildView, which rewrite each field, color and
 * visibility so a reused row never keeps the previous row's look. Clicking a child's alert mark
 * passes that row's MicrobbsBo to the MarkAlertListener given to the constructor.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.module.MarkAlertListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.BitmapUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MicrobbsExpListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * One inner list per group, in display order. The inner lists are the caller's own objects,
     * added by reference, so outside changes to them show up on the next redraw.
     */
    private final List<List<Entity>> mChilds = new ArrayList<List<Entity>>();
    /**
     * True only when group 0 holds the created list; bindGroupView uses it to pick the group title
     * and the empty-state handling.
     */
    private boolean mIsHaveIManage = false;
    /**
     * Built once and shared by every child row: icons are cached in memory and on disk, decoded as
     * RGB_565, and the style's default circle icon is shown for an empty URI.
     */
    private final DisplayImageOptions mOptions;
    private final MarkAlertListener listener;

    public MicrobbsExpListAdapter(final Context context, final MarkAlertListener listener) {
        mContext = context;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showImageForEmptyUri(StyleUtils.getDefaultMicrobbsIconRes(context));
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();

        this.listener = listener;
    }

    /**
     * Fills one new or recycled child row from the entry at the given group and child position;
     * that entry must be a MicrobbsBo or the cast fails.
     */
    private void bindChildView(final View view, final int groupPosition, final int childPosition) {
        final MicrobbsBo microbbsBo = (MicrobbsBo)mChilds.get(groupPosition).get(childPosition);
        final ImageView imageView = (ImageView)view.findViewById(R.id.img_head);
        final TextView title = (TextView)view.findViewById(R.id.title);
        final ImageView secretView = (ImageView)view.findViewById(R.id.secret_icon);

        ImageView unreadView = (ImageView) view.findViewById(R.id.unread_icon);
        title.setText(microbbsBo.getName());
        int permission = microbbsBo.getPermission();
        String logicIcon = microbbsBo.getIconImageUrl();
        int updateCountSwitch = microbbsBo.getUpdateCountSwitch();
        // A permission value of 3 shows the secret icon; any other value hides it with GONE.
        if (permission == 3) {
            secretView.setVisibility(View.VISIBLE);
        } else {
            secretView.setVisibility(View.GONE);
        }

        int unreadCount = microbbsBo.getUnReadCount();
        if (unreadCount > 0) {
            unreadView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when there is
            // nothing unread.
            unreadView.setVisibility(View.INVISIBLE);
        }

        // The default icon is set before any load so a reused row does not keep the previous
        // entry's picture while the new one loads, or when this entry has no URL.
        imageView.setImageResource(StyleUtils.getDefaultMicrobbsIconRes(mContext));
        if (!TextUtils.isEmpty(logicIcon)) {
            final ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(logicIcon, imageView, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a square bitmap gets the rounded-corner call with 8.0f; for example a
                    // 120x120 image is passed on, while a 120x90 one is shown as loaded.
                    if (loadedImage != null && loadedImage.getWidth() == loadedImage.getHeight()) {
                        BitmapUtils.setRoundedCornerBitmap(imageView, 8.0f);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        // Colors and backgrounds come from StyleUtils on every bind, so a style change takes
        // effect as rows are redrawn.
        title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        view.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

        // 更新提醒开关
        final View alertMarkLayout = view.findViewById(R.id.alert_mark_layout);
        // The row's entry rides on the tag, so the click handler reads whichever entry the row
        // shows at click time, not the one it showed when first bound.
        alertMarkLayout.setTag(microbbsBo);
        ImageView alertMarkView = (ImageView) view.findViewById(R.id.alert_mark);
        // An update switch of 1 shows the enabled mark; every other value shows the disabled one.
        if (1 == updateCountSwitch) {
            alertMarkView.setImageResource(R.drawable.enable_mark_alert);
        } else {
            alertMarkView.setImageResource(R.drawable.disable_mark_alert);
        }

        alertMarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MicrobbsBo tag = (MicrobbsBo) v.getTag();
                MicrobbsExpListAdapter.this.listener.onAlertMarkSwitch(tag);
            }
        });
    }

    /**
     * Styles a group header: whether it is the managed group decides the title, and the group's
     * child count decides the empty-state text and whether the header shows at all.
     */
    private void bindGroupView(View view, int groupPosition) {
        final TextView groupTitle = (TextView)view.findViewById(R.id.grouptitle);
        final TextView groupEmpty = (TextView)view.findViewById(R.id.group_empty);
        final TextView groupEmpty2 = (TextView) view.findViewById(R.id.group_empty2);

        // The background is reset first because the empty joined-group branch below replaces it
        // with the app background color, and a reused header must not keep that color.
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        if (mIsHaveIManage && groupPosition == 0) {
            groupTitle.setText(R.string.microbbs_i_manage);
            groupEmpty.setVisibility(View.GONE);
            groupEmpty2.setVisibility(View.GONE);
            // An empty managed group hides its whole header instead of showing empty-state text.
            if (mChilds.get(groupPosition).size() == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

        } else {
            groupTitle.setText(R.string.microbbs_i_join);
            // An empty joined group keeps its header and shows both empty-state texts over the app
            // background color.
            if (mChilds.get(groupPosition).size() == 0) {
                groupEmpty.setVisibility(View.VISIBLE);
                groupEmpty2.setVisibility(View.VISIBLE);
                view.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
            } else {
                groupEmpty.setVisibility(View.GONE);
                groupEmpty2.setVisibility(View.GONE);
            }
        }
        groupEmpty.setTextColor(mContext.getResources().getColor(StyleUtils.getThirdColorRes(mContext)));
        groupEmpty2.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        groupTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        view.findViewById(R.id.group).setBackgroundColor(mContext.getResources().getColor(StyleUtils.getListDivRes(mContext)));
    }

    /**
     * addData
     *
     * @param myCreateList
     * @param myJoinList
     */
    public void addData(List<Entity> myCreateList, List<Entity> myJoinList) {
        // Each call replaces all groups. For example, an empty created list and a joined list of 3
        // give one group with mIsHaveIManage false, titled as joined. A created list of 2 and a
        // null joined list give one group with mIsHaveIManage true. No notifyDataSetChanged
        // happens here, so the caller has to call it.
        mChilds.clear();
        mIsHaveIManage = false;
        if (myCreateList != null && myCreateList.size() > 0) {
            mIsHaveIManage = true;
            mChilds.add(myCreateList);
        }
        if (myJoinList != null) {
            mChilds.add(myJoinList);
        }
    }

    /**
     * Drops all groups but leaves mIsHaveIManage as it was, and does not notify the list.
     */
    public void cleanData() {
        if (mChilds != null) {
            mChilds.clear();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChilds.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false: the same id can
        // name a different entry after addData.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // 没有可以重用的view时，只能新建一个了
        if (view == null) {
            view = View.inflate(mContext, R.layout.simple_microbbs_listitem, null);
        }
        bindChildView(view, groupPosition, childPosition);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group and child positions index mChilds directly, so they must stay within the ranges
        // from getGroupCount and getChildrenCount.
        return mChilds.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChilds.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mChilds.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.microbbs_exp_group_listitem, null);
        }
        bindGroupView(view, groupPosition);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
