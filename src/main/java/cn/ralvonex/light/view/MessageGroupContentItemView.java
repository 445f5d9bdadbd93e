/*
 * Renders one group-message item: a timestamp, an optional pay prompt and a normal area holding
 * text and an optional picture. bindView is the entry point and must run fillPayment before
 * fillNromalData, because fillPayment may clear the item's text and both methods change the
 * visibility of the shared mPaytipView. The pay prompt comes from a ViewStub that is inflated once
 * and then reused on later binds. Taps on the picture open a viewer using the URL stored in the
 * image's tag, while pay and retry taps go to the MessageOptionListener passed to bindView.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.MessageGroupContentBo;
import cn.ralvonex.bo.MessagePayInfo;
import cn.ralvonex.bo.User;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MessageGroupAdapter;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.views.ptr.GifMovieView;

import java.util.Date;

public class MessageGroupContentItemView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Built once per view: shows placeholder drawables while loading and on failure, caches in
     * memory and on disc, and decodes as RGB_565 to halve bitmap memory compared with ARGB_8888.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private RelativeLayout layoutContent;
    private RelativeLayout layoutNormal;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivImg;
    private MessageOptionListener mMessageOptionListener;
    private User user;
    /**
     * Stays null until the first bind with media flag 66 inflates mPaytipViewStub, and then holds
     * the inflated view for reuse.
     */
    private View mPaytipView;
    /**
     * A ViewStub removes itself from the hierarchy when inflated and cannot be inflated a second
     * time, so later binds go through mPaytipView instead.
     */
    private ViewStub mPaytipViewStub;

    public MessageGroupContentItemView(Context context) {
        this(context, null);
    }

    public MessageGroupContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        DisplayImageOptions.Builder localImageOptionsBuilder = new DisplayImageOptions.Builder();
        localImageOptionsBuilder.showImageOnFail(R.drawable.picloaderror);
        localImageOptionsBuilder.showImageOnLoading(R.drawable.picloaddefault);
        localImageOptionsBuilder.cacheInMemory(true);
        localImageOptionsBuilder.cacheOnDisc(true);
        localImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options = localImageOptionsBuilder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
        LayoutInflater lf = LayoutInflater.from(context);
        lf.inflate(R.layout.groupmsg_content_item, this);
        initView();
    }

    /**
     * Media flag 66 with pay info whose type is not 1 hides the normal area and returns at once,
     * leaving the pay prompt as the only body. In every other case the pay tip view, if inflated,
     * and the whole normal area are hidden first, so a reused view keeps nothing from the previous
     * item. Each part is then shown only if it has data.
     */
    private void fillNromalData(final MessageGroupContentBo m) {
        if (m.getMediaFlag() == 66 && m.getMessagePayInfo() != null && m.getMessagePayInfo().getType() != 1) {
            layoutNormal.setVisibility(View.GONE);
            return;
        } else {
            if (mPaytipView != null) {
                mPaytipView.setVisibility(View.GONE);
            }
            layoutNormal.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            ivImg.setVisibility(View.GONE);
        }
        tvContent.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        if (!TextUtils.isEmpty(m.getContent())) {
            layoutNormal.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText((MessageGroupAdapter.getContentText(m.getContent())));
        }
        // This runs after the content branch, so when content and text are both non-empty the text
        // wins. fillPayment nulls the text for locked items, so they fall back to the content.
        if (!TextUtils.isEmpty(m.getText())) {
            layoutNormal.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText((MessageGroupAdapter.getContentText(m.getText())));
        }
        if (!TextUtils.isEmpty(m.getPictureId())) {
            layoutNormal.setVisibility(View.VISIBLE);
            ivImg.setVisibility(View.VISIBLE);
            // The picture id and file extension fill the large-picture URL template.
            String url = mContext.getString(R.string.message_picture_large_url, m.getPictureId(), m.getFileExt());
            // onClick reads the URL back from this tag to open the picture viewer.
            ivImg.setTag(url);
            mImageLoader.displayImage(url, ivImg, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                // Once the bitmap arrives, the image view is resized to fill the available width
                // at the bitmap's aspect ratio.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    com.nostra13.universalimageloader.core.assist.ImageSize size = getNormalImageSize(loadedImage);
                    if (size != null) {
                        ViewGroup.LayoutParams params = ivImg.getLayoutParams();
                        params.width = size.getWidth();
                        params.height = size.getHeight();
                        ivImg.setLayoutParams(params);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    /**
     * Width is the screen width minus twice the group margin and twice the padding, and height
     * scales by the bitmap's aspect ratio. Example: screen 1080, margin 20, padding 10 gives 1080
     * - 40 - 20 = 1020, and a 500x250 bitmap gives 1020 * 250 / 500 = 510. Multiplying before
     * dividing keeps integer precision.
     */
    private com.nostra13.universalimageloader.core.assist.ImageSize getNormalImageSize(Bitmap loadedImage) {
        int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels -
                mContext.getResources().getDimensionPixelSize(R.dimen.message_group_margin) * 2 -
                mContext.getResources().getDimensionPixelSize(R.dimen.message_group_padding) * 2;
        int bitMapWidth = loadedImage.getWidth();
        int maxHeight = maxWidth * loadedImage.getHeight() / bitMapWidth;
        return new com.nostra13.universalimageloader.core.assist.ImageSize(maxWidth, maxHeight);
    }

    private void initView() {
        layoutContent = (RelativeLayout) findViewById(R.id.content);
        layoutNormal = (RelativeLayout) findViewById(R.id.content_normal);
        tvTime = (TextView) findViewById(R.id.time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivImg = (ImageView) findViewById(R.id.img);
        ivImg.setOnClickListener(this);
        mPaytipViewStub = (ViewStub) findViewById(R.id.paytip_viewstub);
    }

    /**
     * Call once per adapter bind. The listener is stored because the click handlers created in
     * fillPayment read it when they fire, not when they are created.
     */
    public void bindView(final MessageGroupContentBo m, MessageOptionListener listener) {
        setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        mMessageOptionListener = listener;
        layoutContent.setBackgroundResource(StyleUtils.getMarkupUpdatePromptItemBgRes(mContext));
        // The creation time is taken as epoch milliseconds, formatted as a full date string, and
        // then turned into a relative natural-language time.
        tvTime.setText(TimeUtil.parseNatureTime(DateUtils.convertDateToFullString(new Date(Long.valueOf(m.getCreateTime())))));
        tvTime.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        fillPayment(m);
        fillNromalData(m);
    }

    /**
     * Chooses the pay prompt from the media flag, the load state and the pay info type. It returns
     * the pay tip view only when a pay button panel is built, and null in every other case,
     * including when the prompt is hidden.
     */
    public View fillPayment(final MessageGroupContentBo contentBo) {
        Log.v("fillPayment", "contentBo.getReplyPayment() == " + contentBo.getMediaFlag());
        if (contentBo.getMediaFlag() != 66) {
            if (mPaytipView != null) {
                mPaytipView.setVisibility(View.GONE);
            }
            return null;
        }
        if (mPaytipView == null) {
            mPaytipView = mPaytipViewStub.inflate();
        } else {
            mPaytipView.setVisibility(View.VISIBLE);
        }
        // States 1 and 2 both show the loading panel with an animated GIF. They differ only in the
        // label: pay2read_paying for 2, payinfo_loading for 1.
        if (contentBo.getPayContentLoadState() == 1 || contentBo.getPayContentLoadState() == 2) {
            mPaytipView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
            mPaytipView.findViewById(R.id.loadfailed_ll).setVisibility(View.GONE);
            mPaytipView.findViewById(R.id.paybtn_ll).setVisibility(View.GONE);
            mPaytipView.findViewById(R.id.paytip_tv).setVisibility(View.GONE);
            if (contentBo.getPayContentLoadState() == 2) {
                ((TextView) mPaytipView.findViewById(R.id.loading_tv)).setText(R.string.pay2read_paying);
            } else {
                ((TextView) mPaytipView.findViewById(R.id.loading_tv)).setText(R.string.payinfo_loading);
            }
            ((GifMovieView) mPaytipView.findViewById(R.id.loading_gifview)).setMovieResource(R.raw.loadinggif);
            return null;
        } else if (contentBo.getPayContentLoadState() == -1) {
            mPaytipView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
            mPaytipView.findViewById(R.id.loadfailed_ll).setVisibility(View.VISIBLE);
            mPaytipView.findViewById(R.id.paybtn_ll).setVisibility(View.GONE);
            mPaytipView.findViewById(R.id.paytip_tv).setVisibility(View.GONE);
            // The listener is attached again on every bind because it captures this contentBo, and
            // a recycled view would otherwise retry the previous item.
            mPaytipView.findViewById(R.id.retry_tv).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mMessageOptionListener != null) {
                        mMessageOptionListener.onReLoadPaidContent(contentBo);
                    }
                }
            });
            return null;
        } else {
            final MessagePayInfo payInfo = contentBo.getMessagePayInfo();
            if (payInfo != null) {
                // Type 0 shows the same retry panel as load state -1. Type 1 hides the prompt
                // entirely, and fillNromalData then shows the item's normal content.
                if (payInfo.getType() == 0) {
                    mPaytipView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
                    mPaytipView.findViewById(R.id.loadfailed_ll).setVisibility(View.VISIBLE);
                    mPaytipView.findViewById(R.id.paybtn_ll).setVisibility(View.GONE);
                    mPaytipView.findViewById(R.id.paytip_tv).setVisibility(View.GONE);
                    mPaytipView.findViewById(R.id.retry_tv).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (mMessageOptionListener != null) {
                                mMessageOptionListener.onReLoadPaidContent(contentBo);
                            }
                        }
                    });
                    return null;
                } else if (1 == payInfo.getType()) {
                    mPaytipView.setVisibility(View.GONE);
                    return null;
                }
            }
            // Clearing the text on the model stops fillNromalData from showing the body of an item
            // that is still locked.
            contentBo.setText(null);
            mPaytipView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
            mPaytipView.findViewById(R.id.loadfailed_ll).setVisibility(View.GONE);
            TextView tvPaytip = (TextView) mPaytipView.findViewById(R.id.paytip_tv);
            TextView tvPrice = (TextView) mPaytipView.findViewById(R.id.price_tv);
            View payBtn = mPaytipView.findViewById(R.id.paybtn_ll);
            // With null pay info the button stays INVISIBLE, so it keeps its layout space but is
            // not drawn.
            payBtn.setVisibility(View.INVISIBLE);
            if (payInfo != null) {
                payBtn.setVisibility(View.VISIBLE);
                tvPaytip.setVisibility(View.VISIBLE);
                String tip = "";
                // The tip pieces are appended in a fixed order (picture count, voice seconds, text
                // length) and then wrapped by the pay2read_tip template together with the count.
                // Any piece whose value is zero or below is left out.
                if (payInfo.getPicCount() > 0) {
                    tip += getContext().getString(R.string.pay2read_piccount_tip, payInfo.getPicCount());
                }
                if (payInfo.getVoiceTime() > 0) {
                    // Voice time is in milliseconds. An exact value such as 5000 stays 5 seconds,
                    // while any remainder adds one.
                    int secondTime = payInfo.getVoiceTime() / 1000;
                    if (payInfo.getVoiceTime() % 1000 != 0) {
                        secondTime++;//表示向上取整，那可以就是6.334取整以后将是7啦
                    }
                    tip += getContext().getString(R.string.pay2read_voicetime_tip, secondTime);
                }
                if (payInfo.getMsgLength() > 0) {
                    tip += getContext().getString(R.string.pay2read_textcount_tip, payInfo.getMsgLength());
                }
                tip = getContext().getString(R.string.pay2read_tip, tip, payInfo.getCount());
                tvPaytip.setText(tip);
                double price = payInfo.getPrice();
                // The price is multiplied by ten and truncated toward zero, so 1.5 shows 15 and
                // 0.29 shows 2.
                tvPrice.setText("" + (int) (price * 10));
                payBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The original price, not the scaled display value, is passed to the
                        // listener.
                        mMessageOptionListener.onRewardNoteReply(contentBo, payInfo.getPrice());
                    }
                });
            }
            return mPaytipView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                ActivityBuilder.showPictureActivity(mContext, (String) v.getTag());
                break;
            default:
        }
    }

    /**
     * Implemented by the owner of the list to carry out paying for an item and reloading its paid
     * content.
     */
    public interface MessageOptionListener {
        void onRewardNoteReply(MessageGroupContentBo messageContent, double price);

        void onReLoadPaidContent(MessageGroupContentBo messageContent);
    }

    public void setUser(User user) {
        this.user = user;
    }
}
