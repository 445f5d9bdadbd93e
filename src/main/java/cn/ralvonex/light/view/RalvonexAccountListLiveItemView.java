/*
 * Shows one live room (AnchorRoomBaseInfoEx) as a list row. bindView uses the room's live status
 * to choose the badge, the cover image and the text under it: a visitor count for statuses 1 and
 * 3, or a countdown to the start time for status 2. The countdown is a CountDownTimer kept in
 * mCountDownTimer, and each bind cancels it, so a rebound row does not keep ticking for an earlier
 * room. bindView also stores the entity as the tag of moreView, and onClick reads it back from
 * there, so a click depends on an earlier bind with an AnchorRoomBaseInfoEx. The more button opens
 * a share/delete menu for the room's own anchor and goes straight to sharing for everyone else.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfoEx;
import cn.ralvonex.light.bo.LiveForeshowBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.OnDeleteLiveListener;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.share.LiveForeshowShareDialogHelper;
import cn.ralvonex.light.share.LiveShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RalvonexAccountListLiveItemView extends BaseConverView implements View.OnClickListener {
    private Context mContext;
    private View mainView;
    private ScrollImageView scrollImageView;
    private TextView tvTime;
    private TextView tvLiveStatus;
    private TextView tvNumber;
    private View divider;
    private ImageView moreImageView;
    private View moreView;
    private DisplayImageOptions option;
    private ImageLoader mImageLoader;
    private ConfigurationEx mConfiguration;
    private OnDeleteLiveListener onDeleteLiveListener;
    private ImageView mengbanImageView;
    private TextView tvLiveForeshow;
    private ImageView playImageView;
    /**
     * Non-null only while a foreshow countdown is running; bindView cancels it and sets it to null
     * before every bind.
     */
    private CountDownTimer mCountDownTimer;

    public RalvonexAccountListLiveItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        // Passing this as the root attaches the inflated layout to this view, so all the lookups
        // below search the row's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.tianyaaccount_list_live_item, this);
        mainView = view.findViewById(R.id.main);
        mainView.setOnClickListener(this);
        scrollImageView = (ScrollImageView) view.findViewById(R.id.scrollimageview);
        tvTime = (TextView) view.findViewById(R.id.time_tv);
        divider = view.findViewById(R.id.divider);
        moreImageView = (ImageView) view.findViewById(R.id.more);
        moreView = view.findViewById(R.id.more_relative);
        moreView.setOnClickListener(this);
        mengbanImageView = (ImageView) view.findViewById(R.id.mengban_iv);
        // The overlay and the foreshow title start hidden, and only the status-2 branch of
        // bindView makes them visible.
        mengbanImageView.setVisibility(GONE);
        tvLiveForeshow = (TextView) view.findViewById(R.id.liveforeshow_title);
        tvLiveForeshow.setVisibility(GONE);
        tvLiveStatus = (TextView) view.findViewById(R.id.tv_live_status);
        tvNumber = (TextView) view.findViewById(R.id.tv_live_visitor_number);
        playImageView = (ImageView) view.findViewById(R.id.live_play_iv);
        mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
        // Empty or failed URLs show the default picture, and images are cached in memory and on
        // disk; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showImageForEmptyUri(R.drawable.ty_default_image_big);
        builder.showImageOnFail(R.drawable.ty_default_image_big);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
        mConfiguration = ApplicationController.getConfiguration(mContext);
    }

    // milliseconds from now until the given time, or -1 if it cannot be parsed
    private long getDistanceTime(String foreshowTime) {
        // The pattern is parsed in the device's default time zone. A start time one hour ahead
        // returns about 3,600,000, a past time returns a negative value, and an unparseable string
        // returns -1. showCountDownTime treats all three non-positive results the same way.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(foreshowTime);
        } catch (ParseException e) {
            // A parse failure is only logged, so date stays null and the method falls through to
            // -1.
            e.printStackTrace();
        }
        if (null != date) {
            Calendar calendar = Calendar.getInstance();
            return date.getTime() - calendar.getTimeInMillis();
        }
        return -1;
    }

    @Override
    public void bindView(Entity entity, int position) {
        // Entities of any other type leave the row exactly as it was.
        if (!(entity instanceof AnchorRoomBaseInfoEx))
            return;
        final AnchorRoomBaseInfoEx anchorRoomBaseInfo = (AnchorRoomBaseInfoEx) entity;
        final LiveRoomBo liveRoomBo = anchorRoomBaseInfo.getLiveRoomBo();

        setBackgroundResource(StyleUtils.getUserProfileListItemBgRes(mContext));
        moreView.setTag(anchorRoomBaseInfo);
        // The default picture is set before the new cover loads, so a reused row does not show the
        // previous room's image in the meantime.
        scrollImageView.getImageView().setImageDrawable(mContext.getResources().getDrawable(R.drawable.ty_default_image_big));

        divider.setVisibility(View.GONE);

        // The old countdown must stop here, because it would otherwise keep writing into tvNumber
        // for a different room.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        String UpdateTime = TimeUtil.parseNatureTime(liveRoomBo.getUpdateTime());
        if (!TextUtils.isEmpty(UpdateTime)) {
            tvTime.setText(UpdateTime);
        }
        final int peopleCount = liveRoomBo.getPeopleCount();
        //直播中状态
        if (liveRoomBo.getLiveStatus() == 1) {
            tvLiveStatus.setBackgroundResource(R.drawable.bg_ty_account_living);
            tvLiveStatus.setText(getResources().getString(R.string.live_living));
            mImageLoader.displayImage(liveRoomBo.getCoverImageURL(), scrollImageView.getImageView(), option);
            // live_people_seen is a format string that receives peopleCount, for example 42.
            tvNumber.setText(String.format(getResources().getString(R.string.live_people_seen), peopleCount));
            mengbanImageView.setVisibility(GONE);
            tvLiveForeshow.setVisibility(GONE);
            playImageView.setVisibility(VISIBLE);
        } else if (liveRoomBo.getLiveStatus() == 3) {
            tvLiveStatus.setBackgroundResource(R.drawable.bg_ty_account_live_playback);
            tvLiveStatus.setText(getResources().getString(R.string.live_playback));
            mImageLoader.displayImage(liveRoomBo.getCoverImageURL(), scrollImageView.getImageView(), option);
            tvNumber.setText(String.format(getResources().getString(R.string.live_people_seen), peopleCount));
            mengbanImageView.setVisibility(GONE);
            tvLiveForeshow.setVisibility(GONE);
            playImageView.setVisibility(VISIBLE);
        } else if (liveRoomBo.getLiveStatus() == 2) {
            // Foreshow rows reuse the playback badge background and change only the badge text.
            tvLiveStatus.setBackgroundResource(R.drawable.bg_ty_account_live_playback);
            tvLiveStatus.setText(getResources().getString(R.string.live_foreshow));
            // Without a LiveForeshowBo, only the badge is updated for a foreshow room.
            if (anchorRoomBaseInfo.getLiveForeshowBo() != null) {
                LiveForeshowBo bo = anchorRoomBaseInfo.getLiveForeshowBo();
                tvLiveForeshow.setText(bo.getContent());
                mImageLoader.displayImage(bo.getCoverImageUrl(), scrollImageView.getImageView(), option);
                mengbanImageView.setVisibility(VISIBLE);
                tvLiveForeshow.setVisibility(VISIBLE);
                tvLiveForeshow.setTextColor(mContext.getResources().getColor(R.color.white));
                // A start time 90 minutes ahead gives 5,400,000 ms, which starts a timer for that
                // length.
                showCountDownTime(getDistanceTime(bo.getStartTime()));
                playImageView.setVisibility(GONE);
            }
        }
    }

    /**
     * Foreshow rooms use the foreshow dialog with the room's LiveForeshowBo; all other statuses
     * use LiveShareDialogHelper. Both casts require mContext to be an Activity.
     */
    private void share(final AnchorRoomBaseInfoEx anchorRoomBaseInfo, boolean shareBut) {
        LiveRoomBo liveRoomBo = anchorRoomBaseInfo.getLiveRoomBo();
        if (liveRoomBo.getLiveStatus() == 2) {
            LiveForeshowShareDialogHelper liveForeshowShareDialogHelper = new LiveForeshowShareDialogHelper((Activity) mContext, new ShareNoteExecutor(mContext), liveRoomBo, 0, false);
            liveForeshowShareDialogHelper.setLiveForeshowBo(anchorRoomBaseInfo.getLiveForeshowBo());
            liveForeshowShareDialogHelper.showShareDialog();
        } else {
            // getLiveTime() is passed as the helper's count argument.
            long countPeople = anchorRoomBaseInfo.getLiveTime();
            new LiveShareDialogHelper((Activity) mContext, new ShareNoteExecutor(mContext), liveRoomBo, countPeople, shareBut).showShareDialog();
        }
    }

    private void showCountDownTime(long distanceTime) {
        if (distanceTime > 0) {
            // The 60,000 ms interval refreshes the text once a minute. Each tick formats the
            // fourth element returned by WidgetUtils.getTime into info_live_foreshow_title.
            mCountDownTimer = new CountDownTimer(distanceTime, 1000 * 60) {
                public void onTick(long millisUntilFinished) {
                    String[] times = WidgetUtils.getTime(millisUntilFinished);
                    tvNumber.setText(String.format(mContext.getResources().getString(R.string.info_live_foreshow_title), times[3]));
                }

                public void onFinish() {
                    tvNumber.setText(R.string.live_forshow_begin_text);
                }
            }.start();
        } else {
            // Zero, negative and -1 (unparseable) distances all show the start text immediately,
            // and no timer is created.
            tvNumber.setText(R.string.live_forshow_begin_text);
        }
    }

    public void onClick(View view) {
        final int id = view.getId();
        // The tag was stored by bindView; if no AnchorRoomBaseInfoEx was bound yet, the tag is
        // null and this dereference fails.
        final AnchorRoomBaseInfoEx anchorRoomBaseInfo = (AnchorRoomBaseInfoEx) moreView.getTag();
        final LiveRoomBo liveRoomBo = anchorRoomBaseInfo.getLiveRoomBo();
        if (id == R.id.more_relative) {
            // Only a logged-in user whose id equals the room's anchor id sees the menu. Everyone
            // else shares directly with shareBut set to false and without the network check.
            if (LoginUserManager.isLogined(mConfiguration) && liveRoomBo != null && LoginUserManager.getLoginedUserId(mConfiguration) == liveRoomBo.getAnchorId()) {
                SingleListDialog singleListDialog = new SingleListDialog(mContext);
                singleListDialog.setCanceledOnTouchOutside(true);
                singleListDialog.setTitleVisible(false);
                singleListDialog.setListEntries(getResources().getStringArray(R.array.ralvonex_account_list_info_menu), new OnDialogItemClickListener() {
                    public void onItemClickListener(int position) {
                        // Positions follow the order of ralvonex_account_list_info_menu: 0 shares
                        // and 1 deletes.
                        if (position == 0) {
                            // The network is checked before opening the share dialog; without a
                            // connection, only a toast appears.
                            if (ContextUtils.checkNetworkConnection(mContext)) {
                                share(anchorRoomBaseInfo, true);
                            } else {
                                ContextUtils.showToast(mContext, R.string.noconnectionremind);
                            }
                        } else if (position == 1 && onDeleteLiveListener != null) {
                            onDeleteLiveListener.onDeleteLive(liveRoomBo);
                        }
                    }
                });
                singleListDialog.show();
            } else {
                share(anchorRoomBaseInfo, false);
            }
        } else if (id == R.id.main) {
            // A tap on the row body only records a statistics event.
            UserEventStatistics.stateRalvonexAccountEvent(mContext, R.string.stat_ralvonex_account_list_info_click);
        }
    }

    public void setOnDeleteLiveListener(OnDeleteLiveListener onDeleteLiveListener) {
        this.onDeleteLiveListener = onDeleteLiveListener;
    }

    public void stop() {
        scrollImageView.stopScroll();
    }
}
