/*
 * Renders one list row holding up to two live rooms side by side, left and right, from a pair
 * entity built by LiveTabAdapter. initView inflates the row layout and caches its child views, and
 * it must have run before bindView, which reads every cached view. bindView fills each half from
 * its LiveRoomBo, hides a half whose room is null, stores the room as that half's tag, then
 * re-applies the theme colors. A click on a half reads that tag back and hands the room to the
 * listener passed to the constructor, which also supplies the image loader and display options.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.LiveTabAdapter;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemLiveRoomView extends BaseConverView implements View.OnClickListener {
    private final static String TAG = ItemLiveRoomView.class.getSimpleName();
    private Context mContext;
    private View mLayoutView;
    /**
     * Left and right half containers; each carries its bound LiveRoomBo as its tag, and onClick
     * reads that tag back.
     */
    private View mLyItemLeft;
    private View mLyItemRight;
    private ImageView mIvCoverLeft;
    private ImageView mIvCoverRight;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private CircleImageView mIconLeft;
    private TextView mUserNameLeft;
    private TextView mStatusLeft;
    private TextView mPeopleCountLeft;
    private CircleImageView mIconRight;
    private TextView mUserNameRight;
    private TextView mStatusRight;
    private TextView mPeopleCountRight;
    private TextView mLiveDesLeft;
    private ImageView mGreenPointLeft;
    private ImageView mGreenPointRight;
    private TextView mLiveDesRight;
    /**
     * Receives the room bound to whichever half is tapped.
     */
    private OnLiveRoomClickLisener mListener;

    public ItemLiveRoomView(Context context, ImageLoader imageLoader, DisplayImageOptions options, OnLiveRoomClickLisener listener) {
        super(context);
        this.mContext = context;
        this.mImageLoader = imageLoader;
        this.mOptions = options;
        this.mListener = listener;
    }

    /**
     * Sets one half's status text and green dot from the room's live status: 0 hides the dot and
     * any other value shows it. Codes 0 to 3 each pick a status string; for example, status 2
     * shows the dot with the announce text. Any other code leaves the text unchanged, which on a
     * reused row is the previous room's status.
     */
    private void bindLiveStatus(LiveRoomBo liveRoomBo, TextView mStatus, ImageView mGreenPoint) {
        int liveStatus = liveRoomBo.getLiveStatus();
        mGreenPoint.setVisibility(liveStatus == 0 ? View.GONE : View.VISIBLE);

        switch (liveStatus) {
            case 0:
                mStatus.setText(getResources().getString(R.string.live_status_relax));
                break;
            case 1:
                mStatus.setText(getResources().getString(R.string.live_status_living));
                break;
            case 2:
                mStatus.setText(getResources().getString(R.string.live_status_announce));
                break;
            case 3:
                mStatus.setText(getResources().getString(R.string.live_status_playbakc));
                break;
            default:
                break;
        }
    }

    /**
     * Both halves send clicks to this view's onClick, which tells them apart by view id.
     */
    private void initListener() {
        mLyItemLeft.setOnClickListener(this);
        mLyItemRight.setOnClickListener(this);
    }

    @Override
    public void bindView(Entity entity, int position) {
        Log.d(TAG, "living.... bindView entity = " + entity + "; position = " + position);
        // An entity of any other type leaves the row's content untouched, and only the theme
        // colors at the end are applied.
        if (entity instanceof LiveTabAdapter.LiveRoomTwoBo) {
            LiveTabAdapter.LiveRoomTwoBo two = (LiveTabAdapter.LiveRoomTwoBo) entity;
            LiveRoomBo leftBo = two.getLeftBo();
            if (leftBo != null) {
                mLyItemLeft.setVisibility(View.VISIBLE);
                mLyItemLeft.setTag(leftBo);
                // 设置直播图片
                mIvCoverLeft.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
                mImageLoader.displayImage(leftBo.getCoverImageURL(), mIvCoverLeft, mOptions);
                // 设置头像、花名、主播、直播状态
                mIconLeft.setImageDrawable(mContext.getResources().getDrawable(R.drawable.useravatar));
                AvatarImageUtils.showAvatar(mContext, mIconLeft, leftBo.getAnchorId());
                String tyUserNameLeft = leftBo.getTyUserName();
                String anchorNickName = leftBo.getAnchorNickName();
                mUserNameLeft.setText(tyUserNameLeft);

                // The nickname is shown as a description only when it exists and differs from the
                // user name. For name "abc" and nickname "abc" the description is cleared, so a
                // reused row never keeps an old one.
                if (anchorNickName != null && !anchorNickName.equals(tyUserNameLeft)) {
                    mLiveDesLeft.setText(leftBo.getAnchorNickName());
                } else {
                    mLiveDesLeft.setText("");
                }
                bindLiveStatus(leftBo, mStatusLeft, mGreenPointLeft);
                // 设置其它信息
                if (2 == leftBo.getLiveStatus()) {
                    mPeopleCountLeft.setVisibility(View.GONE);
                } else {
                    mPeopleCountLeft.setVisibility(View.VISIBLE);
                    mPeopleCountLeft.setText(String.valueOf(leftBo.getPeopleCount()));
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty half's space in the layout, so the
                // other half stays in place, and an invisible view receives no clicks.
                mLyItemLeft.setVisibility(View.INVISIBLE);
            }

            // The right half repeats the left half's steps on its own views.
            LiveRoomBo rightBo = two.getRightBo();
            if (rightBo != null) {
                mLyItemRight.setVisibility(View.VISIBLE);
                mLyItemRight.setTag(rightBo);
                // 设置直播图片
                mIvCoverRight.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
                mImageLoader.displayImage(rightBo.getCoverImageURL(), mIvCoverRight, mOptions);
                // 设置头像、花名、主播、直播状态
                mIconRight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.useravatar));
                AvatarImageUtils.showAvatar(mContext, mIconRight, rightBo.getAnchorId());
                String tyUserNameRight = rightBo.getTyUserName();
                String anchorNickName = rightBo.getAnchorNickName();
                mUserNameRight.setText(tyUserNameRight);
                if (anchorNickName != null && !anchorNickName.equals(tyUserNameRight)) {
                    mLiveDesRight.setText(anchorNickName);
                } else {
                    mLiveDesRight.setText("");
                }

                bindLiveStatus(rightBo, mStatusRight, mGreenPointRight);

                if (2 == rightBo.getLiveStatus()) {
                    mPeopleCountRight.setVisibility(View.GONE);
                } else {
                    mPeopleCountRight.setVisibility(View.VISIBLE);
                    mPeopleCountRight.setText(String.valueOf(rightBo.getPeopleCount()));
                }
            } else {
                mLyItemRight.setVisibility(View.INVISIBLE);
            }
        }

        // Colors are re-applied on every bind, whatever the entity type, with StyleUtils choosing
        // between each given pair. The description text uses the reversed pair so it contrasts
        // with its background, which matches the row background.
        mLayoutView.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
        mUserNameLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mStatusLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mPeopleCountLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mUserNameRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mStatusRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mPeopleCountRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mLiveDesLeft.setTextColor(StyleUtils.getColor(mContext, R.color.white, R.color.black));
        mLiveDesLeft.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
        mLiveDesRight.setTextColor(StyleUtils.getColor(mContext, R.color.white, R.color.black));
        mLiveDesRight.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
    }

    @Override
    protected void initView(Context context) {
        Log.d(TAG, "living.... initView... start to init layout");
        // Inflating with attachToRoot true puts the layout's views under this view, which is why
        // the findViewById calls on this view work right after.
        LayoutInflater
                .from(context)
                .inflate(R.layout.listview_item_anchor_live,this, true);
        mContext = context;
        mLayoutView = findViewById(R.id.item_layout);
        mLyItemLeft = findViewById(R.id.ly_item_left);
        mLyItemRight = findViewById(R.id.ly_item_right);
        mIvCoverLeft = (ImageView) findViewById(R.id.iv_live_cover_left);
        mIvCoverRight = (ImageView) findViewById(R.id.iv_live_cover_right);
        mIconLeft = (CircleImageView) findViewById(R.id.live_icon_left);
        mIconRight = (CircleImageView) findViewById(R.id.live_icon_right);
        mUserNameLeft = (TextView) findViewById(R.id.live_username_left);
        mUserNameRight = (TextView) findViewById(R.id.live_username_right);
        mStatusLeft = (TextView) findViewById(R.id.live_status_left);
        mStatusRight = (TextView) findViewById(R.id.live_status_right);
        mPeopleCountLeft = (TextView) findViewById(R.id.live_other_left);
        mPeopleCountRight = (TextView) findViewById(R.id.live_other_right);
        mLiveDesLeft = (TextView) findViewById(R.id.live_des_left);
        mLiveDesRight = (TextView) findViewById(R.id.live_des_right);
        mGreenPointLeft = (ImageView) findViewById(R.id.live_green_point_left);
        mGreenPointRight = (ImageView) findViewById(R.id.live_green_point_right);
        // Listeners are attached only after both half containers are found, since initListener
        // dereferences them.
        initListener();
    }

    @Override
    public void onClick(View v) {
        // Each half's tag is the room set in bindView. A half that was never bound has no
        // LiveRoomBo tag, so the click is ignored.
        switch (v.getId()) {
            case R.id.ly_item_left:
                if (v.getTag() instanceof LiveRoomBo) {
                    LiveRoomBo tag = (LiveRoomBo) v.getTag();
                    if (tag != null) {
                        mListener.onLiveRoomClickListener(tag);
                    }
                }
                break;
            case R.id.ly_item_right:
                if (v.getTag() instanceof LiveRoomBo) {
                    LiveRoomBo tag = (LiveRoomBo) v.getTag();
                    if (tag != null) {
                        mListener.onLiveRoomClickListener(tag);
                    }
                }
                break;
        }
    }

    /**
     * Callback that the owner supplies to react to a tapped room; it receives the LiveRoomBo
     * stored on the tapped half.
     */
    public interface OnLiveRoomClickLisener {
        void onLiveRoomClickListener(LiveRoomBo liveRoomBo);
    }
}
