/*
 * Binds a live-room feed card with a cover image, a status badge for live, playback or scheduled
 * rooms, a viewer count or a countdown to a scheduled start, an update time and a share button.
 * Each bind first cancels any countdown left on a recycled holder, then branches on the room's
 * live status; a scheduled room gets its start time parsed and a CountDownTimer stored on the
 * holder. One click listener per bind handles both sharing and a statistics event for taps on the
 * card. Detaching, recycling or failing to recycle a holder stops its scrolling cover image. The
 * context is cast to Activity for share dialogs, so it must be an Activity whenever share runs.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfoEx;
import cn.ralvonex.light.bo.LiveForeshowBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.share.LiveForeshowShareDialogHelper;
import cn.ralvonex.light.share.LiveShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.ScrollImageView;
import cn.ralvonex.light.vision.adapter.bo.VisionLive;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.drakeet.multitype.ItemViewBinder;

public class VisionLiveViewBinder extends ItemViewBinder<VisionLive, VisionLiveViewBinder.ViewHolder> {

    /**
     * Created once in the constructor and reused for every card.
     */
    ImageLoader imageLoader;
    DisplayImageOptions option;
    private Context context;
    private boolean onlyCoverImage;

    public VisionLiveViewBinder(Context context, boolean onlyCoverImage) {
        this.context = context;
        this.onlyCoverImage = onlyCoverImage;
        this.imageLoader = ImageLoaderUtils.createImageLoader(context);
        // Options: a default image while loading and on failure, memory and disk caching, and
        // RGB_565 bitmaps, which take 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ty_default_image_big);
        builder.showImageOnFail(R.drawable.ty_default_image_big);
        builder.cacheInMemory();
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
    }

    /**
     * 获取距开始时间的毫秒数，无法解析时返回 -1
     */
    private long getDistanceTime(String timeStr) {
        // Stays -1 when parsing fails; a start time already in the past also yields a negative
        // value, and both lead to the "begun" text in showCountDownTime.
        long time = -1;
        // The string is parsed in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            // Milliseconds until the start; a start one hour ahead gives 3,600,000.
            time = date.getTime() - now;
        }
        return time;
    }


    private void share(AnchorRoomBaseInfoEx anchorRoomBaseInfoEx, boolean isMain) {
        LiveRoomBo liveRoomBo = anchorRoomBaseInfoEx.getLiveRoomBo();
        // Status 2 is the scheduled case in onBindViewHolder; it gets the scheduled-share dialog
        // with the room's foreshow info, while every other status gets the live-share dialog with
        // the live time and isMain.
        if (liveRoomBo.getLiveStatus() == 2) {
            // This cast throws if the binder was built with a context that is not an Activity.
            LiveForeshowShareDialogHelper helper = new LiveForeshowShareDialogHelper((Activity) this.context,
                    new ShareNoteExecutor(this.context),
                    liveRoomBo, 0, false);
            helper.setLiveForeshowBo(anchorRoomBaseInfoEx.getLiveForeshowBo());
            helper.showShareDialog();
        } else {
            new LiveShareDialogHelper((Activity) this.context, new ShareNoteExecutor(this.context), liveRoomBo,
                    anchorRoomBaseInfoEx.getLiveTime(), isMain).showShareDialog();
        }
    }

    private void showCountDownTime(final ViewHolder holder, long time) {
        if (time > 0) {
            // Ticks once a minute, so the remaining time shown changes in one-minute steps.
            holder.countDownTimer = new CountDownTimer(time, 1000 * 60) {
                public void onTick(long millisUntilFinished) {
                    // Only element 3 of the array from WidgetUtils.getTime is placed into the
                    // title template.
                    String[] newTime = WidgetUtils.getTime(millisUntilFinished);
                    String text = String.format(context.getResources().getString(R.string.info_live_foreshow_title), newTime[3]);
                    holder.tvNumber.setText(text);
                }

                public void onFinish() {
                    holder.tvNumber.setText(R.string.live_forshow_begin_text);
                }
            }.start();
        } else {
            // A time of 0 or less, including -1 for an unparseable start, shows the "begun" text
            // at once and starts no timer.
            holder.tvNumber.setText(R.string.live_forshow_begin_text);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VisionLive item) {
        // Cancelled first so a timer from the holder's earlier item cannot keep writing into
        // tvNumber after the holder is reused.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
            holder.countDownTimer = null;
        }
        // Items whose live is not an AnchorRoomBaseInfoEx change nothing, so the holder keeps its
        // earlier content.
        if (item.getLive() instanceof AnchorRoomBaseInfoEx) {
            AnchorRoomBaseInfoEx anchorRoomBaseInfo = (AnchorRoomBaseInfoEx) item.getLive();
            LiveRoomBo liveRoomBo = anchorRoomBaseInfo.getLiveRoomBo();
            // One listener is shared by the share button, the cover and the bottom bar; onClick
            // tells them apart by view id.
            VisionLiveClickListener visionLiveClickListener = new VisionLiveClickListener(holder, anchorRoomBaseInfo);
            holder.ibShare.setOnClickListener(visionLiveClickListener);
            holder.layoutItem.setBackgroundResource(StyleUtils.getCommenColorfffff(context));
            // The cover is reset to the placeholder before any load, so an earlier card's image is
            // not shown in the meantime.
            holder.vScrollImage.getImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.ty_default_image_big));
            holder.layoutLive.setOnClickListener(visionLiveClickListener);
            // In cover-only mode the bottom bar is hidden and gets no listener, so its time text
            // is not updated.
            if (onlyCoverImage) {
                // 仅图片
                holder.layoutBottom.setVisibility(View.GONE);
            } else {
                holder.layoutBottom.setVisibility(View.VISIBLE);
                holder.layoutBottom.setOnClickListener(visionLiveClickListener);
                String time = TimeUtil.parseNatureTime(liveRoomBo.getUpdateTime());
                // An empty time string leaves the earlier text in place on a recycled holder.
                if (!TextUtils.isEmpty(time)) {
                    holder.tvTime.setText(time);
                }
            }

            int totalCnt = liveRoomBo.getPeopleCount();
            // Status 1 is live, 3 is playback and 2 is scheduled; any other value leaves the
            // badge, cover and count as they were.
            if (liveRoomBo.getLiveStatus() == 1) {
                // 直播中
                holder.tvLiveStatus.setBackgroundResource(R.drawable.bg_ty_account_living);
                holder.tvLiveStatus.setText(context.getResources().getString(R.string.live_living));
                imageLoader.displayImage(liveRoomBo.getCoverImageURL(), holder.vScrollImage.getImageView(), option);
                holder.tvNumber.setText(String.format(context.getResources().getString(R.string.live_people_seen), totalCnt));
                holder.vMengbanImage.setVisibility(View.GONE);
                holder.tvLiveForeshow.setVisibility(View.GONE);
                holder.vPlayImage.setVisibility(View.VISIBLE);
            } else if (liveRoomBo.getLiveStatus() == 3) {
                // 回放
                holder.tvLiveStatus.setBackgroundResource(R.drawable.bg_ty_account_live_playback);
                holder.tvLiveStatus.setText(context.getResources().getString(R.string.live_playback));
                imageLoader.displayImage(liveRoomBo.getCoverImageURL(), holder.vScrollImage.getImageView(), option);
                holder.tvNumber.setText(String.format(context.getResources().getString(R.string.live_people_seen), totalCnt));
                holder.vMengbanImage.setVisibility(View.GONE);
                holder.tvLiveForeshow.setVisibility(View.GONE);
                holder.vPlayImage.setVisibility(View.VISIBLE);
            } else if (liveRoomBo.getLiveStatus() == 2) {
                // 预约
                holder.tvLiveStatus.setBackgroundResource(R.drawable.bg_ty_account_live_playback);
                holder.tvLiveStatus.setText(context.getResources().getString(R.string.live_foreshow));
                // Without foreshow info only the badge changes; the cover stays the placeholder
                // and the other views keep their earlier state.
                if (anchorRoomBaseInfo.getLiveForeshowBo() != null) {
                    LiveForeshowBo lfb = anchorRoomBaseInfo.getLiveForeshowBo();
                    holder.tvLiveForeshow.setText(lfb.getContent());
                    imageLoader.displayImage(lfb.getCoverImageUrl(), holder.vScrollImage.getImageView(), option);
                    // A scheduled card shows the overlay and foreshow title and hides the play
                    // icon, the reverse of the live and playback branches.
                    holder.vMengbanImage.setVisibility(View.VISIBLE);
                    holder.tvLiveForeshow.setVisibility(View.VISIBLE);
                    holder.tvLiveForeshow.setTextColor(context.getResources().getColor(R.color.white));
                    long endTime = getDistanceTime(lfb.getStartTime());
                    showCountDownTime(holder, endTime);
                    holder.vPlayImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup viewGroup) {
        final View root = layoutInflater.inflate(R.layout.ralvonex_account_movement_vision_live_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    @Override
    protected void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        if (holder != null) {
            holder.stop();
        }
    }

    @Override
    protected boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
        if (holder != null) {
            holder.stop();
        }
        return false;
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    protected void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder != null) {
            holder.stop();
        }
    }

    /**
     * An inner class, so it is tied to this binder instance; it also owns the card's running
     * countdown, or null when there is none.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View layoutItem, layoutBottom;
        RelativeLayout layoutLive;
        TextView tvTime, tvNumber, tvLiveStatus;
        ScrollImageView vScrollImage;
        ImageView vMengbanImage;
        TextView tvLiveForeshow;
        ImageView vPlayImage;
        ImageButton ibShare;
        CountDownTimer countDownTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutItem = itemView;
            ibShare = layoutItem.findViewById(R.id.share_ib);
            layoutBottom = layoutItem.findViewById(R.id.layout_bottom);
            layoutLive = layoutItem.findViewById(R.id.relativelayout);
            vScrollImage = layoutItem.findViewById(R.id.scrollimageview);
            tvTime = layoutItem.findViewById(R.id.tv_time);
            vMengbanImage = layoutItem.findViewById(R.id.mengban_iv);
            // The overlay and foreshow title start hidden; only the scheduled branch shows them.
            vMengbanImage.setVisibility(View.GONE);
            tvLiveForeshow = layoutItem.findViewById(R.id.liveforeshow_title);
            tvLiveForeshow.setVisibility(View.GONE);
            tvLiveStatus = layoutItem.findViewById(R.id.tv_live_status);
            tvNumber = layoutItem.findViewById(R.id.tv_live_visitor_number);
            vPlayImage = layoutItem.findViewById(R.id.live_play_iv);
        }

        /**
         * Stops only the cover's scrolling; the countdown timer is handled in onBindViewHolder.
         */
        public void stop() {
            vScrollImage.stopScroll();
        }
    }

    /**
     * Captures the holder and the room at bind time, so a click acts on the room bound when the
     * listener was made.
     */
    class VisionLiveClickListener implements View.OnClickListener {
        ViewHolder holder;
        AnchorRoomBaseInfoEx anchorRoomBaseInfo;

        public VisionLiveClickListener(ViewHolder holder, AnchorRoomBaseInfoEx arbie) {
            this.holder = holder;
            this.anchorRoomBaseInfo = arbie;
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            LiveRoomBo liveRoomBo = anchorRoomBaseInfo.getLiveRoomBo();
            if (viewId == R.id.share_ib) {
                // Sharing from a card always passes isMain as false.
                share(anchorRoomBaseInfo, false);
            } else if (viewId == R.id.relativelayout || viewId == R.id.layout_bottom) {
                // Taps on the cover or the bottom bar record a statistics event with the shared
                // context.
                UserEventStatistics.stateRalvonexAccountEvent(context, R.string.stat_ralvonex_account_list_info_click);
            }
        }

    }
}
