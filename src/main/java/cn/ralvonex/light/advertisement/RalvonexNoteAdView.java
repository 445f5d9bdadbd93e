/*
 * Shows one ad item from an AdBundle as a themed card and routes clicks to video, link, board and
 * source-panel actions. initView inflates the layout, applies colours and registers this view as
 * click listener. setAd stores the bundle, clears pending refresh messages and renders item 0
 * through fillAdData. The video and link handlers read the item at adIndex from the stored bundle,
 * so setAd must have been called before those clicks are handled.
 */
package cn.ralvonex.light.advertisement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.AdBundle;
import cn.ralvonex.bo.AdItem;
import cn.ralvonex.bo.TopicRequest;
import cn.ralvonex.d.ThemeListener;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ModuleNavigator;
import cn.ralvonex.light.ui.ContentType;
import cn.ralvonex.light.util.ThemeUtil;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ToastUtil;
import cn.ralvonex.light.view.AdViewUtil;
import cn.ralvonex.view.RalvonexPicture;

/**
 * 天涯社区广告
 */
public class RalvonexNoteAdView extends LinearLayout implements View.OnClickListener, ThemeListener {
    private static final String TAG = AdTagHolder.class.getSimpleName();
    private TextView tv_title, tv_text;
    private RalvonexPicture iv_content;
    private TextView video_ImageView;
    private ImageView imageView_note;
    private TextView tv_note;
    /**
     * Set by setAd, and dereferenced by every click handler that reads an item.
     */
    private AdBundle ad;
    private LinearLayout ll_from_content;
    private final boolean isPreGetAd = false;
    private Handler handler;
    private final int REFRESH_AD = 1111;
    /**
     * Item index used by the video and link actions, while setAd always renders item 0.
     */
    private int adIndex = 0;
    private ImageView closeButton;

    public RalvonexNoteAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RalvonexNoteAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setAd(AdBundle ad) {
        this.ad = ad;
        // handler may be null, so queued refresh messages are cleared only when it exists.
        if (handler != null) {
            handler.removeMessages(REFRESH_AD);
        }
        // An empty bundle leaves the previously shown content on screen.
        if (ad.hasItems()) {
            fillAdData(ad.getItem(0));
        }
    }

    /**
     * Opens the video only when a network connection exists, and otherwise shows a network error
     * toast. On success it also fetches the item's image on a background thread and shows an
     * ad-content toast.
     */
    private void openVideoAd() {
        AdItem videoAd = ad.getItem(adIndex);
        if (videoAd != null) {
            Context context = getContext();
            if (!ContextUtils.checkNetworkConnection(context)) {
                ContextUtils.showToast(context, R.string.networkerror);
            } else {
                ModuleNavigator.openContent(context, videoAd.getVideoUrl(), ContentType.VIDEO);
                downloadImage(videoAd.getImageUrl());
                ToastUtil.showToast(context, R.string.adcontent);
            }
        }
    }

    private void openNote(int id, String boardName) {
        TopicRequest request = new TopicRequest();
        request.setId(id);
        request.setName(boardName);
        // The cast needs the view to be hosted in an Activity context, and any other context
        // throws ClassCastException.
        ModuleNavigator.openTopic((Activity) this.getContext(), request);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        // Passing this as root attaches the layout to the view, so the lookups below and
        // applyTheme's findViewById can reach the children.
        View contentView = View.inflate(context, R.layout.item_ad_content, this);
        tv_title = contentView.findViewById(R.id.tv_ad_from);
        tv_text = contentView.findViewById(R.id.tv_ad_text);
        iv_content = contentView.findViewById(R.id.iv_ad_content);
        video_ImageView = contentView.findViewById(R.id.tv_ad_video_content);
        tv_note = contentView.findViewById(R.id.tv_note);
        ll_from_content = contentView.findViewById(R.id.ll_from_content);
        imageView_note = contentView.findViewById(R.id.imageView_note);
        closeButton = contentView.findViewById(R.id.iv_close_button);
        // Runs after the lookups because it uses tv_text and the ad_top child.
        applyTheme();

        contentView.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        iv_content.setOnClickListener(this);
        video_ImageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        imageView_note.setOnClickListener(this);
        contentView.setOnTouchListener(new AdTouchListener(this));
    }

    /**
     * 填充数据
     */
    private void fillAdData(AdItem adItem) {
        if (adItem == null) {
            return;
        }
        // The source title is fixed text, and only the body and image come from the item.
        tv_title.setText("天涯社区");


        tv_text.setText(adItem.getText());
        Bitmap bitmap = null;
        // The image is decoded from a local file path, not downloaded here.
        if (!TextUtils.isEmpty(adItem.getImagePath())) {
            bitmap = BitmapFactory.decodeFile(adItem.getImagePath());
            if (bitmap != null) {
                int width = getResources().getDisplayMetrics().widthPixels;
                // Scales to screen width while keeping the aspect ratio: a 400x300 file on a
                // 1080-pixel-wide screen gives 300*1080/400 = 810.
                int height = (int) ((float) (bitmap.getHeight() * width) / bitmap.getWidth());
                Bitmap src = bitmap;
                bitmap = Bitmap.createScaledBitmap(src, width, height, false);
                // createScaledBitmap returns the source itself when the size is unchanged, so only
                // a distinct source is recycled and the bitmap about to be shown stays usable.
                if (src != bitmap) {
                    src.recycle();
                }
            }
            // If decoding failed, bitmap is null and the image view is cleared.
            iv_content.setImageBitmap(bitmap);
        } else {
            iv_content.setImageDrawable(null);
        }

    }

    private void downloadImage(String adUrl) {
        // Each call starts a new plain thread, so repeated clicks run parallel loads.
        ImageLoadTask loadTask = new ImageLoadTask(this, adUrl);
        new Thread(loadTask).start();
    }

    private void openAdLink() {
        AdItem adItem = ad.getItem(adIndex);
        // A missing item at adIndex makes the link click do nothing.
        if (adItem == null) {
            return;
        }
        ModuleNavigator.openLink(getContext(), adItem.getLinkUrl());
    }

    @Override
    public void applyTheme() {
        // Background and text colours follow the current theme, so calling this again after a
        // theme switch recolours the card.
        findViewById(R.id.ad_top).setBackgroundColor(getContext().getResources().getColor(ThemeUtil.getBackgroundColorRes(getContext())));
        int textColor = getContext().getResources().getColor(ThemeUtil.chooseColorRes(getContext(), R.color.list_text_color, R.color.list_text_color_dark));
        tv_text.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ad_video_content) {
            // AdViewUtil state is reset before the video opens.
            AdViewUtil.reset();
            openVideoAd();
        } else if (v.getId() == R.id.tv_ad_from) {
            // The source title always opens the same fixed board id and name, whatever the ad
            // item.
            openNote(61654, "天涯社区");
        } else if (v.getId() == R.id.iv_ad_content) {
            openAdLink();
        } else if (v.getId() == R.id.imageView_note) {
            // The note icon shows the source panel, and the close button hides it.
            AdViewUtil.setFromContentVisible(ll_from_content, true);
        } else if (v.getId() == R.id.iv_close_button) {
            AdViewUtil.setFromContentVisible(ll_from_content, false);
        } else if (v.getId() == R.id.iv_ad_type) {
            AdViewUtil.setFromContentVisible(ll_from_content, false);
        }
    }
}
