/*
 * Shows live rooms two per list row, each row backed by a LiveRoomTwoBo that holds an optional
 * left and right LiveRoomBo. getView inflates the two-cell layout only when no recycled view is
 * given and caches its child views in a ViewHolder kept in the view's tag. bindView then fills
 * each cell from its room, hides a cell whose room is null, and applies StyleUtils colours to the
 * whole row. Each bound cell carries its LiveRoomBo as a tag, and the adapter is the click
 * listener for both cells: onClick reads that tag and passes the room to the listener given to the
 * constructor. Cover images load through a shared Universal Image Loader instance with fixed
 * display options, and avatars load through AvatarImageUtils by anchor id.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.ItemLiveRoomView;
import cn.ralvonex.log.Log;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 两列布局 = 1个列表项布局（item） + 2个分项（cell） + 数据集合 （entityList）
 */
public class LiveTabAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = LiveTabAdapter.class.getSimpleName();

    /**
     * The only view type: getItemViewType returns it for every position, which matches the single
     * type reported by getViewTypeCount.
     */
    private static final int TYPE_ANCHOR_LIVE = 0;

    private final Context mContext;

    /**
     * The caller's list is stored by reference, so the adapter reads whatever the caller's list
     * holds at the time it is asked.
     */
    private List<Entity> mList;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * Receives the LiveRoomBo of whichever cell was tapped, as forwarded by onClick.
     */
    private final ItemLiveRoomView.OnLiveRoomClickLisener mListener;

    public LiveTabAdapter(Context context, List<Entity> entitys, ItemLiveRoomView.OnLiveRoomClickLisener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mList = entitys;

        // One flat placeholder colour serves for an empty URI, for loading and for failure, so a
        // cover never stays blank. Images are cached in memory and on disk, and RGB_565 stores 2
        // bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory and drops alpha.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnLoading(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnFail(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list asks for no views.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list itself is null. A position outside the list throws from
        // List.get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ANCHOR_LIVE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Entity entity = (Entity) getItem(position);

        final ViewHolder holder;
        // The layout is inflated and the ids are looked up only when there is no recycled view. A
        // recycled view brings its ViewHolder back through getTag, so every field set below must
        // be reset on each bind.
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.listview_item_anchor_live, null);
            holder = new ViewHolder();
            holder.mLayoutView = convertView.findViewById(R.id.item_layout);
            holder.mLyItemLeft = convertView.findViewById(R.id.ly_item_left);
            holder.mLyItemRight = convertView.findViewById(R.id.ly_item_right);
            holder.mIvCoverLeft = (ImageView) convertView.findViewById(R.id.iv_live_cover_left);
            holder.mIvCoverRight = (ImageView) convertView.findViewById(R.id.iv_live_cover_right);
            holder.mIconLeft = (CircleImageView) convertView.findViewById(R.id.live_icon_left);
            holder.mIconRight = (CircleImageView) convertView.findViewById(R.id.live_icon_right);
            holder.mUserNameLeft = (TextView) convertView.findViewById(R.id.live_username_left);
            holder.mUserNameRight = (TextView) convertView.findViewById(R.id.live_username_right);
            holder.mStatusLeft = (TextView) convertView.findViewById(R.id.live_status_left);
            holder.mStatusRight = (TextView) convertView.findViewById(R.id.live_status_right);
            holder.mPeopleCountLeft = (TextView) convertView.findViewById(R.id.live_other_left);
            holder.mPeopleCountRight = (TextView) convertView.findViewById(R.id.live_other_right);
            holder.mLiveDesLeft = (TextView) convertView.findViewById(R.id.live_des_left);
            holder.mLiveDesRight = (TextView) convertView.findViewById(R.id.live_des_right);
            holder.mGreenPointLeft = (ImageView) convertView.findViewById(R.id.live_green_point_left);
            holder.mGreenPointRight = (ImageView) convertView.findViewById(R.id.live_green_point_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both cells share this adapter as their listener. onClick tells them apart by view id.
        initListener(holder);
        bindView(entity, position, holder);

        return convertView;
    }

    private void initListener(ViewHolder holder) {
        holder.mLyItemLeft.setOnClickListener(this);
        holder.mLyItemRight.setOnClickListener(this);
    }

    /**
     * Only LiveRoomTwoBo entities have their cell contents bound. For any other entity the
     * recycled content stays as it was, but the theme colours at the end of this method are still
     * applied.
     */
    public void bindView(Entity entity, final int position, ViewHolder holder) {
        Log.d(TAG, "living.... bindView entity = "+ entity +"; position = "+ position);
        if (entity instanceof LiveRoomTwoBo) {
            LiveRoomTwoBo liveRoomTwoBo = (LiveRoomTwoBo) entity;
            LiveRoomBo leftBo = liveRoomTwoBo.getLeftBo();
            if (leftBo != null) {
                holder.mLyItemLeft.setVisibility(View.VISIBLE);
                // The tag is how onClick finds out which room this cell shows. It is set again on
                // every bind because the cell may have shown another room before.
                holder.mLyItemLeft.setTag(leftBo);
                // The placeholder is set before the asynchronous load starts, so a recycled cell
                // does not show the previous row's cover while the new one loads.
                holder.mIvCoverLeft.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
                mImageLoader.displayImage(leftBo.getCoverImageURL(), holder.mIvCoverLeft, mOptions);

                // The default avatar is reset first for the same recycling reason before the
                // avatar lookup by anchor id.
                holder.mIconLeft.setImageDrawable(mContext.getResources().getDrawable(R.drawable.useravatar));
                AvatarImageUtils.showAvatar(mContext, holder.mIconLeft, leftBo.getAnchorId());
                String tyUserName = leftBo.getTyUserName();
                String anchorNickName = leftBo.getAnchorNickName();
                holder.mUserNameLeft.setText(tyUserName);
                // The description line shows the nickname only when it is non-null and differs
                // from tyUserName. For example, username "abc" with nickname "abc" or null gives
                // empty text, while nickname "xyz" is shown. It is cleared explicitly because the
                // view is reused.
                if (anchorNickName != null && !anchorNickName.equals(tyUserName)) {
                    holder.mLiveDesLeft.setText(leftBo.getAnchorNickName());
                } else {
                    holder.mLiveDesLeft.setText("");
                }
                bindLiveStatus(leftBo, holder.mStatusLeft, holder.mGreenPointLeft);
                // Status 2 (the live_status_announce string) hides the people count. Any other
                // status shows it; for example, status 1 with a count of 35 shows "35".
                if (2 == leftBo.getLiveStatus()) {
                    holder.mPeopleCountLeft.setVisibility(View.GONE);
                } else {
                    holder.mPeopleCountLeft.setVisibility(View.VISIBLE);
                    holder.mPeopleCountLeft.setText(String.valueOf(leftBo.getPeopleCount()));
                }
            } else {
                // INVISIBLE keeps the empty cell's space in the layout, unlike GONE. A row with
                // only a left room keeps its right cell's slot empty.
                holder.mLyItemLeft.setVisibility(View.INVISIBLE);
            }

            // The right cell is bound the same way as the left, using the right-hand views.
            LiveRoomBo rightBo = liveRoomTwoBo.getRightBo();
            if (rightBo != null) {
                holder.mLyItemRight.setVisibility(View.VISIBLE);
                holder.mLyItemRight.setTag(rightBo);
                holder.mIvCoverRight.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
                mImageLoader.displayImage(rightBo.getCoverImageURL(), holder.mIvCoverRight, mOptions);

                holder.mIconRight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.useravatar));
                AvatarImageUtils.showAvatar(mContext, holder.mIconRight, rightBo.getAnchorId());
                String tyUserName = rightBo.getTyUserName();
                String anchorNickName = rightBo.getAnchorNickName();
                holder.mUserNameRight.setText(tyUserName);
                if (anchorNickName != null && !anchorNickName.equals(tyUserName)) {
                    holder.mLiveDesRight.setText(anchorNickName);
                } else {
                    holder.mLiveDesRight.setText("");
                }
                bindLiveStatus(rightBo, holder.mStatusRight, holder.mGreenPointRight);
                if (2 == rightBo.getLiveStatus()) {
                    holder.mPeopleCountRight.setVisibility(View.GONE);
                } else {
                    holder.mPeopleCountRight.setVisibility(View.VISIBLE);
                    holder.mPeopleCountRight.setText(String.valueOf(rightBo.getPeopleCount()));
                }
            } else {
                holder.mLyItemRight.setVisibility(View.INVISIBLE);
            }
        }
        // The row background, the text colours and the description colours are applied on every
        // bind. StyleUtils.getColor chooses between the two colour resources passed to it, and
        // getLiveMsgColor supplies the text colour for names, status and counts.
        holder.mLayoutView.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
        holder.mUserNameLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        holder.mStatusLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        holder.mPeopleCountLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        holder.mUserNameRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        holder.mStatusRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        holder.mPeopleCountRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        holder.mLiveDesLeft.setTextColor(StyleUtils.getColor(mContext, R.color.white, R.color.black));
        holder.mLiveDesLeft.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
        holder.mLiveDesRight.setTextColor(StyleUtils.getColor(mContext, R.color.white, R.color.black));
        holder.mLiveDesRight.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
    }

    /**
     * The green point is hidden only for status 0 and shown for 1, 2, 3 and any other value.
     * Status 0 to 3 each select a string resource. Any other value leaves whatever text the
     * recycled view had.
     */
    private void bindLiveStatus(LiveRoomBo liveRoomBo, TextView textView, ImageView imageView) {
        int status = liveRoomBo.getLiveStatus();
        imageView.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
        switch (status) {
            case 0:
                textView.setText(mContext.getResources().getString(R.string.live_status_relax));
                break;
            case 1:
                textView.setText(mContext.getResources().getString(R.string.live_status_living));
                break;
            case 2:
                textView.setText(mContext.getResources().getString(R.string.live_status_announce));
                break;
            case 3:
                textView.setText(mContext.getResources().getString(R.string.live_status_playbakc));
                break;
        }
    }

    /**
     * Caches the child views of one inflated row so findViewById runs only once per inflated view.
     * It lives in the row view's tag.
     */
    class ViewHolder {
        View mLayoutView;
        View mLyItemLeft;
        View mLyItemRight;
        ImageView mIvCoverLeft;
        ImageView mIvCoverRight;
        CircleImageView mIconLeft;
        CircleImageView mIconRight;
        TextView mUserNameLeft;
        TextView mUserNameRight;
        TextView mStatusLeft; // 0:休息中; 1:直播中; 2:预告中; 3:回放
        TextView mStatusRight; // 0:休息中; 1:直播中; 2:预告中; 3:回放
        TextView mPeopleCountLeft;   // 在线人数
        TextView mPeopleCountRight;   // 在线人数
        TextView mLiveDesLeft;  // 主播昵称
        TextView mLiveDesRight;  // 主播昵称
        ImageView mGreenPointLeft;
        ImageView mGreenPointRight;
    }

    @Override
    public void onClick(View v) {
        // The cell is chosen by view id. The instanceof check skips a cell that has no LiveRoomBo
        // tag, such as one that has never been bound with a room.
        switch (v.getId()) {
            case R.id.ly_item_left:
                if (v.getTag() instanceof LiveRoomBo) {
                    LiveRoomBo leftBo = (LiveRoomBo) v.getTag();
                    if (leftBo != null) {
                        mListener.onLiveRoomClickListener(leftBo);
                    }
                }
                break;
            case R.id.ly_item_right:
                if (v.getTag() instanceof LiveRoomBo) {
                    LiveRoomBo rightBo = (LiveRoomBo) v.getTag();
                    if (rightBo != null) {
                        mListener.onLiveRoomClickListener(rightBo);
                    }
                }
                break;
        }
    }

    /**
     * Pairs two rooms into a single list row. Either side may be null, which bindView shows as an
     * invisible cell. The caller fills both sides through the setters before adding the pair to
     * the list.
     */
    public static class LiveRoomTwoBo extends Entity {
        private LiveRoomBo mLeftBo;
        private LiveRoomBo mRightBo;

        public LiveRoomTwoBo() {}

        public LiveRoomBo getLeftBo() {
            return mLeftBo;
        }

        public LiveRoomBo getRightBo() {
            return mRightBo;
        }

        public void setLeftBo(LiveRoomBo leftBo) {
            this.mLeftBo = leftBo;
        }

        public void setRightBo(LiveRoomBo rightBo) {
            this.mRightBo = rightBo;
        }
    }
}
