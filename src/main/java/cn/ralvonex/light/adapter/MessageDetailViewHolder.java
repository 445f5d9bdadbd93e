/*
 * Renders one row of a private-message conversation as a LinearLayout that inflates both an
 * outgoing and an incoming subtree and shows only one of them. intialView must run first for each
 * message: it picks the subtree by orientation, points the shared view fields (text, image, voice,
 * gift, share cards, paid panel, red packet) at that subtree's children, hides them all and
 * reveals the one that matches the media flag. The bind methods then fill that visible child from
 * the MessageBo, attach the caller's click listeners and tag views with the message so the
 * handlers can get it back. Text content gets clickable URL spans found by a regex. Incoming text
 * with inline images gets a touch listener that maps a short tap to an image span and opens or
 * plays that picture.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageBo.MessageGift;
import cn.ralvonex.bo.MessageBo.MessageOrientation;
import cn.ralvonex.bo.MessageBo.MessagePicture;
import cn.ralvonex.bo.MessageBo.MessageServicePicture;
import cn.ralvonex.bo.MessageBo.MessageShare;
import cn.ralvonex.bo.MessageBo.MessageVoice;
import cn.ralvonex.bo.MessagePayInfo;
import cn.ralvonex.bo.MessageRedpacketBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.gif.AnimatedImageSpan;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.util.DefaultNoteUrlClickListener;
import cn.ralvonex.light.view.AudioPlayView;
import cn.ralvonex.light.view.AudioPlayView.AudioPlayState;
import cn.ralvonex.light.view.InputBar.MessageInputBarEventListener;
import cn.ralvonex.light.view.MessageImageView;
import cn.ralvonex.light.view.VoiceLinearLayout;
import cn.ralvonex.note.NoteContentImageHelper;
import cn.ralvonex.note.NoteImageSpan;
import cn.ralvonex.note.NoteImageSpanHelper;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexURLSpan;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.GifMovieView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageDetailViewHolder extends LinearLayout {
    private static final String TAG = MessageDetailViewHolder.class.getSimpleName();
    private final Context context;
    /**
     * Package-visible and found once in the constructor; no method in this class writes to it.
     */
    TextView timeTextView;
    
    /**
     * Root of the outgoing layout. intialView shows it for OUT messages, and bindRedpacketContent
     * may hide it again when a red packet has been received.
     */
    private final View mSendView;
    private final View mReceiveView;// 接收到的信息及布局。
    /**
     * Looked up inside the incoming subtree only, so invitation rows can appear only while
     * mReceiveView is visible.
     */
    private final TextView invitedContentText;
    /**
     * Both content wraps get their background from intialView and their padding from
     * initWrapPadding. Red-packet binding clears the background to 0.
     */
    private final View sendContentWrap;
    private final View receiveContentWrap;
    /**
     * passBtn and refuseBtn get the same listener and the same message tag, so that listener must
     * tell them apart by the view it receives.
     */
    private final Button passBtn;
    private final Button refuseBtn;
    private final View mLayoutInvite;
    /**
     * This field and the other non-final view fields below are reassigned by each intialView call
     * to children of the active subtree. They stay null until intialView first runs, which is why
     * several bind methods return early on null.
     */
    private ImageView mAvatarView;
    private TextView mContentText;
    private MessageImageView mImageView;
    private VoiceLinearLayout mVoiceView;
    /**
     * Package-visible. setVoiceState changes its play state without rebinding the row.
     */
    AudioPlayView voiceIcon;
    private TextView voiceTimeTextView;
    private RelativeLayout mShareNote;// 分享型帖子。
    private RelativeLayout mShareCard;
    private RelativeLayout mShareForum;
    private LinearLayout mGiftView;
    private ImageView mGiftImageView;
    private TextView mGiftTextTopTip;
    private TextView mGiftTextDownTip;
    private View mLayoutMessageGift;
    /**
     * The failure icon and the progress bar come only from the outgoing subtree, so send status
     * shows only for messages this user sent.
     */
    private final ImageView mImageSendFailed;
    private final ProgressBar mProgressBaseSend;
    private final ConfigurationEx mConfiguration;
    /**
     * Built once per row and shared by every text binding as the URL click handler.
     */
    private final DefaultNoteUrlClickListener mDefaultNoteUrlClickListener;
    private View mPaymsgView;

    /**
     * Red-packet card inside the active subtree, reassigned by intialView like the other content
     * views.
     */
    private View redpacketView;
    /**
     * Looked up from the row root rather than from either subtree, so it stays visible when
     * bindRedpacketContent hides both of them.
     */
    private TextView tvRedpacketReceived;

    /**
     * 构造函数。
     *
     * @param context context
     */
    public MessageDetailViewHolder(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates straight into this LinearLayout, so every later findViewById searches this
        // row's own hierarchy.
        inflater.inflate(R.layout.message_detail_listitem, this);
        timeTextView = (TextView) findViewById(R.id.tvtime);
        
        mSendView = findViewById(R.id.message_detail_list_send);
        mReceiveView = findViewById(R.id.message_detail_list_receive);
        // These children are fixed at construction because they exist only once, unlike the
        // per-orientation views rebound in intialView.
        invitedContentText = (TextView) mReceiveView.findViewById(R.id.txt_content_join);
        sendContentWrap = mSendView.findViewById(R.id.message_detail_send_content_wrap);
        receiveContentWrap = mReceiveView.findViewById(R.id.message_detail_receive_content_wrap);
        passBtn = (Button) mReceiveView.findViewById(R.id.pass_btn);
        refuseBtn = (Button) mReceiveView.findViewById(R.id.refuse_btn);
        mLayoutInvite = mReceiveView.findViewById(R.id.message_layout_receive_invited);

        mImageSendFailed = (ImageView) mSendView.findViewById(R.id.button_failed);
        mProgressBaseSend = (ProgressBar) mSendView.findViewById(R.id.progressbar);


        // The received-notice text carries a ClickableSpan. LinkMovementMethod is what delivers
        // taps to that span, and the transparent highlight stops the tapped range from being
        // tinted on press.
        tvRedpacketReceived = (TextView) findViewById(R.id.tv_redpacket_received);
        tvRedpacketReceived.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvRedpacketReceived.setMovementMethod(LinkMovementMethod.getInstance());

        this.mConfiguration = ApplicationController.getConfiguration(context);
        // Precondition: the context must be an Activity, or this cast throws ClassCastException
        // and the row cannot be created.
        this.mDefaultNoteUrlClickListener = new DefaultNoteUrlClickListener((Activity) context, mConfiguration);
    }

    /**
     * Span that forwards a tap to the listener given to bindRedpacketContent. It is an inner class
     * so that it can reach getResources for its color.
     */
    private class RedpacketReceivedTextClick extends ClickableSpan {

        View.OnClickListener onClickListener;
        public RedpacketReceivedTextClick(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View widget) {
            onClickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses a fixed accent color and drops the default link underline, so the clickable
            // words look like styled text instead of a hyperlink.
            ds.setColor(getResources().getColor(R.color.color_d43c58));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 更改分享型帖子的样式。
     *
     * @param mData messageBo
     */
    private void bindShareRalvonexAccount(final MessageBo.MessageShare mData) {
        final TextView contentTV = (TextView) mShareNote.findViewById(R.id.tv_content);
        final TextView replyNumTV = (TextView) mShareNote.findViewById(R.id.tv_reply_num);
        final TextView clickNumTV = (TextView) mShareNote.findViewById(R.id.tv_click_num);

        // An empty or null title falls back to a generic string resource, so the card never shows
        // a blank line.
        if (TextUtils.isEmpty(mData.getTitle())) {
            contentTV.setText(R.string.note_empty_share);
        } else {
            contentTV.setText(mData.getTitle());
        }

        // INVISIBLE rather than GONE hides the reply and click counts but keeps their space, so
        // these cards keep the same height as note cards, where bindShareNote fills the counts.
        replyNumTV.setVisibility(INVISIBLE);
        clickNumTV.setVisibility(INVISIBLE);

        contentTV.setTextColor(context.getResources().getColor(R.color.font_maincolor));
        replyNumTV.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        clickNumTV.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));

        final View divider = mShareNote.findViewById(R.id.divider);
        // The divider and colors are reset on every bind because the same card view is reused for
        // different messages.
        divider.setBackgroundResource(R.color.sectionline_normal_bg);
    }

    private SpannableString createUrlSpan(OnUrlClickListener urlClickedListener, String html) {
        SpannableString spString = new SpannableString(html);

        String regex = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|　|<br />|$|，|,|[\u4e00-\u9fa5]|[<>]))";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(html);
        int index = 0;
        while (matcher.find(index)) {
            index = matcher.end();
            String temp = matcher.group();
            RalvonexURLSpan ralvonexSpan = new RalvonexURLSpan(temp, urlClickedListener, false);
            // A match that contains both ".jpg" and ".gif" gets no link span. Any other match is
            // linked.
            if (temp.contains(".jpg") && temp.contains(".gif")) {
            } else {
                // index already holds matcher.end(), so index - temp.length() is the match start.
                // Example: a match of length 9 that ends at 13 spans [4, 13).
                spString.setSpan(ralvonexSpan, index - temp.length(), index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The helper works on the same SpannableString after the URL spans are in place, and gets
        // an empty first argument.
        NoteContentImageHelper.buildOrangeSpan("", html, spString);
        return spString;
    }

    /**
     * Fills the paid-message panel once the content is unlocked: status line, then any text,
     * picture and voice, each shown only if present in payInfo.
     */
    private void fillPayContent(MessagePayInfo payInfo, User mPrincipal, DisplayImageOptions options, final OnClickListener mouseListener) {
        TextView contentTV = (TextView) mPaymsgView.findViewById(R.id.content_tv);
        ImageView OneImageView = (ImageView) mPaymsgView.findViewById(R.id.message_iv);
        VoiceLinearLayout oneVoiceLayout = (VoiceLinearLayout) mPaymsgView.findViewById(R.id.msg_audio);

        // All three views start GONE because the panel is reused. A message without a picture must
        // not keep the previous message's image.
        contentTV.setVisibility(GONE);
        OneImageView.setVisibility(GONE);
        oneVoiceLayout.setVisibility(GONE);

        TextView paystatusView = (TextView) mPaymsgView.findViewById(R.id.paystatus_tv);
        // The status view is looked up defensively and may be absent from the layout. A positive
        // count picks the first literal and zero or less picks the second.
        if (paystatusView != null) {
            paystatusView.setVisibility(VISIBLE);
            if (payInfo.getCount() > 0) {
                paystatusView.setText("对方已付费查看");
            } else {
                paystatusView.setText("对方暂未付费查看");
            }
        }

        if (!TextUtils.isEmpty(payInfo.getText())) {
            contentTV.setVisibility(VISIBLE);
            contentTV.setLongClickable(true);
            contentTV.setText(payInfo.getText());
            contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!TextUtils.isEmpty(payInfo.getPictureId())) {
            OneImageView.setVisibility(VISIBLE);
            OneImageView.setLongClickable(true);
            // The payInfo tag lets the shared click listener know which paid picture was tapped.
            OneImageView.setTag(payInfo);
            OneImageView.setOnClickListener(mouseListener);
            OneImageView.setLongClickable(true);

            // The placeholder is set before the asynchronous load, so a reused view never flashes
            // an old picture.
            OneImageView.setImageResource(R.drawable.picloaddefault);
            // The large-picture URL comes from a string resource formatted with the picture id and
            // file extension.
            String imgurl = getContext().getString(R.string.message_picture_large_url, payInfo.getPictureId(), payInfo.getFileExt());
            ImageLoader imageloader = ImageLoaderUtils.createImageLoader(getContext());
            imageloader.displayImage(imgurl, OneImageView, options, null);
        }

        if (!TextUtils.isEmpty(payInfo.getVoiceId())) {
            oneVoiceLayout.setVisibility(VISIBLE);
            oneVoiceLayout.setLongClickable(true);
            oneVoiceLayout.setOnClickListener(mouseListener);
            oneVoiceLayout.setVoiceId(payInfo.getVoiceId());
            // Voice length arrives in milliseconds. The layout gets whole seconds rounded down,
            // while the label rounds up and is capped at 60. Example: 2500 ms gives setTime(2) and
            // a 3" label, and 60500 ms gives 61, shown as 60".
            int timelength = payInfo.getVoiceTime() / 1000;
            oneVoiceLayout.setTime(timelength);

            timelength += payInfo.getVoiceTime() % 1000 == 0 ? 0 : 1;
            timelength = timelength > 60 ? 60 : timelength;

            TextView oneVoiceTime = (TextView) mPaymsgView.findViewById(R.id.msg_voice_time);
            oneVoiceTime.setText(timelength + "\"");


            oneVoiceLayout.setLongClickable(true);

            AudioPlayView voiceViewPlay = (AudioPlayView)mPaymsgView.findViewById(R.id.msg_voice_icon);
            // The stored play state picks the icon state, so a reused row shows Playing only for
            // the voice that is actually playing.
            if (payInfo.getPlayState() == MessageVoice.PLAY_STATE) {
                voiceViewPlay.setState(AudioPlayState.Playing);
            } else {
                voiceViewPlay.setState(AudioPlayState.Stop);
            }
        }
    }

    /**
     * Breaks red-packet text into lines of at most five characters, each followed by a newline.
     * Example: "abcdefghijkl" becomes "abcde\nfghij\nkl\n". A null or empty string is returned
     * unchanged.
     */
    private String getHbContent(String content) {
        if(TextUtils.isEmpty(content)) {
            return content;
        }
        StringBuffer sbf = new StringBuffer();
        int every = 5;
        int sum = content.length();
        int g = 0;
        while (g < sum){
            // The end index is clamped to sum, so the last chunk may be shorter than five without
            // going past the string.
            sbf.append(content.substring(g,g + every > sum ? sum : g + every));
            sbf.append("\n");
            g += every;
        }
        return sbf.toString();
    }

    /**
     * Hit test along the x axis only. It assumes the image is centred in the TextView and checks
     * whether the raw touch x falls strictly inside that centred width.
     */
    private boolean isNoteImageSpanArea(TextView tv, DynamicDrawableSpan clickedImage, MotionEvent event) {
        int x = (int) event.getX();

        int insert = clickedImage.getDrawable().getIntrinsicWidth();
        if (clickedImage instanceof AnimatedImageSpan) {
            // Animated spans measure their first frame, because the width that counts is that of
            // the frame currently drawn.
            insert = ((AnimatedImageSpan) clickedImage).getFirstDrawable().getIntrinsicWidth();
        }

        // Example: a TextView 600 px wide with a 200 px image gives left = 200, so a tap counts
        // only when 200 < x < 400.
        int left = (int) Math.floor((tv.getWidth() - insert) / 2);
        if (x > left && x < (left + insert)) {
            return true;
        }

        return false;
    }

    /**
     * Only srcUrl is used. The picture screen opens on the source URL and url is ignored.
     */
    private void onNoteImageClicked(String url, String srcUrl) {
        ActivityBuilder.showPictureActivity(context, srcUrl);
    }
    
    /**
     * Shared setup for every share card: message tag for the click listener, list background color
     * and long-click support.
     */
    private void updateShareMargin(RelativeLayout alreadyAdaptedShare, MessageBo messageBO) {
        alreadyAdaptedShare.setTag(messageBO);
        alreadyAdaptedShare.setBackgroundColor(context.getResources().getColor(R.color.msg_listitem_bg));
        alreadyAdaptedShare.setLongClickable(true);
    }

    /**
     * Casts the message object to MessageVoice, so calling this for any other object type throws
     * ClassCastException. It returns null only when there is no object at all.
     */
    View bindAudioView(MessageBo mData) {
        if (mData.getMessageObject() != null) {
            MessageVoice voiceObj = (MessageVoice) mData.getMessageObject();

            mVoiceView.setVoiceId(voiceObj.getId());
            int timelength = voiceObj.getTime() / 1000;
            mVoiceView.setTime(timelength);

            // Example: 1001 ms gives setTime(1) but a 2" label, because any leftover milliseconds
            // add one second before the 60-second cap.
            timelength += voiceObj.getTime() % 1000 == 0 ? 0 : 1;
            timelength = timelength > 60 ? 60 : timelength;
            voiceTimeTextView.setText(timelength + "\"");

            mVoiceView.setLongClickable(true);

            if (voiceObj.getPlayState() == MessageVoice.PLAY_STATE) {
                voiceIcon.setState(AudioPlayState.Playing);
            } else {
                voiceIcon.setState(AudioPlayState.Stop);
            }
            return mVoiceView;
        }
        return null;
    }

    /**
     * Does nothing until intialView has set mAvatarView. Otherwise it resets the view to the
     * default drawable before loading, so a reused row never shows another user's face.
     */
    void bindAvatarView(MessageBo mData, int loginId, String userName, View.OnClickListener mouseListener, AvatarAdapterHelper avatarAdapter) {
        if (mAvatarView == null) {
            return;
        }
        mAvatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.useravatar));
        BitmapUtils.setRoundedCornerBitmap(mAvatarView, 8.0F);
        mAvatarView.setOnClickListener(mouseListener);
        // The User built from loginId and userName is stored under the R.string.author key, so the
        // avatar click listener can find out whose profile to open.
        User author = new User();
        author.setLoginId(loginId);
        author.setUserName(userName);
        mAvatarView.setTag(R.string.author, author);
        if (avatarAdapter != null) {
            avatarAdapter.showAvatar(mAvatarView, loginId);
        }
        // 客服欢迎消息显示客服头像
        if (mData.getNotifyType() == 101 && mData.getContent().equals(context.getString(R.string.first_welcome))) {
            mAvatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.kefu_logo));
        }
    }


    /**
     * The tag, long-click and placeholder are set before the early return, so even a gift that
     * cannot be bound stays tappable and shows the default image.
     */
    void bindGiftView(MessageBo mData, User mPrincipal, DisplayImageOptions options, final MessageInputBarEventListener listener) {
        if (mGiftImageView == null) {
            return;
        }
        mGiftImageView.setTag(mData);
        mGiftImageView.setLongClickable(true);
        mGiftImageView.setImageResource(R.drawable.picloaddefault);
        // Without display options, or without a MessageGift object, the row keeps only the
        // placeholder.
        if (null == options || mData.getMessageObject() == null || !(mData.getMessageObject() instanceof MessageGift)) {
            return;
        }
        MessageGift giftBo = (MessageGift) mData.getMessageObject();
        // The lower tip joins number, unit and name into one string argument. Example: number 3,
        // unit "x" and name "rose" pass "3xrose".
        mGiftTextDownTip.setText(getResources().getString(R.string.reward_messagehint_detail, giftBo.getGiftNumber() + giftBo.getGiftUnit() + giftBo.getGiftName()));
        // The whole gift block calls listener.sendGift, whichever message the row holds. A null
        // listener makes the tap do nothing.
        mLayoutMessageGift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.sendGift();
                }
            }
        });
        int resId = R.string.reward_messagehint_money;
        // An isFen gift switches both the money string and the image to a local resource. Other
        // gifts load the image from giftBo.getId() as a URL.
        if (giftBo.isFen()) {
            resId = R.string.note_main_reward_fen_postfix;
            mGiftImageView.setImageResource(R.drawable.fen_daoju);
        } else {
            String url = giftBo.getId();
            ImageLoader imageloader = ImageLoaderUtils.createImageLoader(getContext());
            imageloader.displayImage(url, mGiftImageView, options, null);
        }
        mGiftTextTopTip.setText(getResources().getString(resId, giftBo.getGiftMoney()));
    }


    void bindImageView(MessageBo mData, User mPrincipal, DisplayImageOptions options, View.OnClickListener mouseListener) {
        if (mImageView == null) {
            return;
        }
        mImageView.setTag(mData);
        mImageView.setOnClickListener(mouseListener);
        mImageView.setLongClickable(true);
        // A local file path, as for a message still being sent, is shown first. A remote load
        // below may then replace it once options and a picture object exist.
        if (mData.getLocalFilePath() != null) {
            mImageView.setImagePath(mData.getLocalFilePath());
        } else {
            mImageView.setImageResource(R.drawable.picloaddefault);
        }
        if (null != options && mData.getMessageObject() != null) {
            String url;
            // Two picture types are handled: MessagePicture builds the small URL from a resource
            // format, while MessageServicePicture already holds its small URL. Any other object
            // type loads nothing.
            if (mData.getMessageObject() instanceof MessagePicture) {
                MessagePicture pictureObj = (MessagePicture) mData.getMessageObject();
                url = getContext().getString(R.string.message_picture_small_url, pictureObj.getId(), pictureObj.getFileExt());
                ImageLoaderUtils.createImageLoader(getContext()).displayImage(url, mImageView, options, null);
            } else if (mData.getMessageObject() instanceof MessageServicePicture) {
                url = ((MessageServicePicture) mData.getMessageObject()).getSmallUrl();
                ImageLoaderUtils.createImageLoader(getContext()).displayImage(url, mImageView, options, null);
            }
        }
    }

    /**
     * Both buttons carry the message as their tag, so the shared listener can find out which
     * invitation was accepted or refused.
     */
    void bindInvitedView(MessageBo message, String content, OnClickListener mouseListener) {
        invitedContentText.setText(content);
        passBtn.setTag(message);
        refuseBtn.setTag(message);
        passBtn.setOnClickListener(mouseListener);
        refuseBtn.setOnClickListener(mouseListener);
    }

    /**
     * The raw content is kept as the view's tag. Content with inline images goes through the note
     * image helper and the touch listener, and plain content only gets URL spans.
     */
    void bindKefuTextView(String content) {
        if (mContentText != null) {
            mContentText.setTag(content);
            mContentText.setMovementMethod(LinkMovementMethod.getInstance());
            if (NoteContentUtils.hasContentImage(content)) {
                // The touch listener is attached only here, so image taps are handled only for
                // text bound through this path.
                mContentText.setOnTouchListener(onContentTouchListener);
                ImageLoader imageManager = ImageLoaderUtils.createImageLoader(context);
                NoteImageSpanHelper noteImageSpanHelper = new NoteImageSpanHelper(context, imageManager, "", 0, 0, 0);
                NoteContentImageHelper.setContentImageTextForKeFuUrl(null, context, mDefaultNoteUrlClickListener, noteImageSpanHelper, mContentText, content, NoteUtil.SHOWPICTURETYPEENUM.SMALL, -1, true, true,
                        "http://images.example/p/s/", "http://images.example/p/mh/", true, "", false);
            } else {
                getContentTextClickableUrl(mContentText, mDefaultNoteUrlClickListener, content, false);
            }
        }
    }

    void bindPayContent(final MessageBo messageBo, User mPrincipal, DisplayImageOptions options, final MessageOptionListener messageOptionListener, final OnClickListener mouseListener) {

        Log.v("fillPayment", "messageBo.getReplyPayment() == " + messageBo.getMediaFlag());

        // Load state 1 or 2 shows the loading panel, with the paying text for 2 and the loading
        // text for 1, and nothing else is bound. State -1 shows the failure panel with retry.
        if (messageBo.getPayContentLoadState() == 1 || messageBo.getPayContentLoadState() == 2) {
            //loading..
            mPaymsgView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
            mPaymsgView.findViewById(R.id.loadfailed_ll).setVisibility(View.GONE);
            mPaymsgView.findViewById(R.id.paybtn_ll).setVisibility(View.GONE);
            mPaymsgView.findViewById(R.id.paytip_tv).setVisibility(View.GONE);
            if (messageBo.getPayContentLoadState() == 2) {
                ((TextView) mPaymsgView.findViewById(R.id.loading_tv)).setText(R.string.pay2read_paying);
            } else {
                ((TextView) mPaymsgView.findViewById(R.id.loading_tv)).setText(R.string.payinfo_loading);
            }
            ((GifMovieView) mPaymsgView.findViewById(R.id.loading_gifview)).setMovieResource(R.raw.loadinggif);


            return;
        } else if (messageBo.getPayContentLoadState() == -1) {
            //loadfailed
            mPaymsgView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
            mPaymsgView.findViewById(R.id.loadfailed_ll).setVisibility(View.VISIBLE);

            mPaymsgView.findViewById(R.id.paybtn_ll).setVisibility(View.GONE);
            mPaymsgView.findViewById(R.id.paytip_tv).setVisibility(View.GONE);

            // Retry passes this message back through onReLoadPaidContent. A null
            // messageOptionListener makes the retry link do nothing.
            mPaymsgView.findViewById(R.id.retry_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageOptionListener != null) {
                        messageOptionListener.onReLoadPaidContent(messageBo);
                    }
                }
            });
            return;
        }

        MessagePayInfo payInfo = messageBo.getPayInfo();

        if (payInfo != null) {
            // Type 0 gets the same failure panel and retry action as load state -1.
            if (payInfo.getType() == 0) {
                mPaymsgView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
                mPaymsgView.findViewById(R.id.loadfailed_ll).setVisibility(View.VISIBLE);

                mPaymsgView.findViewById(R.id.paybtn_ll).setVisibility(View.GONE);
                mPaymsgView.findViewById(R.id.paytip_tv).setVisibility(View.GONE);

                mPaymsgView.findViewById(R.id.retry_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageOptionListener != null) {
                            messageOptionListener.onReLoadPaidContent(messageBo);
                        }
                    }
                });
                return;
            } else if (1 == payInfo.getType()) {

                View llpaytip = mPaymsgView.findViewById(R.id.llpaytip);
                if (llpaytip != null) {
                    llpaytip.setVisibility(GONE);
                }
                mPaymsgView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
                mPaymsgView.findViewById(R.id.loadfailed_ll).setVisibility(View.GONE);
                mPaymsgView.findViewById(R.id.paybtn_ll).setVisibility(View.GONE);

                fillPayContent(payInfo, mPrincipal, options, mouseListener);
                return;
            }
        }

        // From here on, payInfo is either null or of another type, so the content views are hidden
        // and only the pay prompt may show.
        TextView contentTV = (TextView) mPaymsgView.findViewById(R.id.content_tv);
        ImageView OneImageView = (ImageView) mPaymsgView.findViewById(R.id.message_iv);
        VoiceLinearLayout oneVoiceLayout = (VoiceLinearLayout) mPaymsgView.findViewById(R.id.msg_audio);

        contentTV.setVisibility(GONE);
        OneImageView.setVisibility(GONE);
        oneVoiceLayout.setVisibility(GONE);

        mPaymsgView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
        mPaymsgView.findViewById(R.id.loadfailed_ll).setVisibility(View.GONE);

        TextView paytipTV = (TextView) mPaymsgView.findViewById(R.id.paytip_tv);
        TextView priceTV = (TextView) mPaymsgView.findViewById(R.id.price_tv);
        View paybtn_ll = mPaymsgView.findViewById(R.id.paybtn_ll);
        paybtn_ll.setVisibility(View.GONE);
        // A null payInfo leaves the panel with everything hidden. Otherwise the tip and pay button
        // are built from the content counts.
        if (payInfo != null) {
            View llpaytip = mPaymsgView.findViewById(R.id.llpaytip);
            if (llpaytip != null) {
                llpaytip.setVisibility(VISIBLE);
            }

            paybtn_ll.setVisibility(View.VISIBLE);
            paytipTV.setVisibility(View.VISIBLE);
            String tip = "";
            // Fragments are appended only for a positive picture count, voice length or text
            // length, so a message with text only yields one fragment.
            if (payInfo.getPicCount() > 0) {
                tip += getContext().getString(R.string.pay2read_piccount_tip, payInfo.getPicCount());
            }
            if (payInfo.getVoiceTime() > 0) {
                int timelength = payInfo.getVoiceTime() / 1000;
                // The voice length in seconds rounds up here, with no 60-second cap, unlike the
                // voice label. Example: 90500 ms gives 91.
                timelength += payInfo.getVoiceTime() % 1000 == 0 ? 0 : 1;

                tip += getContext().getString(R.string.pay2read_voicetime_tip, timelength);
            }

            if (payInfo.getMsgLength() > 0) {
                tip += getContext().getString(R.string.pay2read_textcount_tip, payInfo.getMsgLength());
            }
            // Drops the last character of the joined fragments before they go into the outer
            // template. An empty tip is passed through unchanged.
            if (tip.length() > 1) {
                tip = tip.substring(0, tip.length() - 1);
            }
            tip = getContext().getString(R.string.pay2read_msg_tip, tip);

            paytipTV.setText(tip);

            // The price is multiplied by 10 and truncated to an int. Example: 1.25 shows "12" and
            // 0.35 shows "3".
            priceTV.setText((int) (payInfo.getPrice() * 10) + "");

            paybtn_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageOptionListener != null) {
                        // The listener gets the original price, not the value multiplied by 10
                        // shown on the button.
                        messageOptionListener.onRewardNoteReply(messageBo, payInfo.getPrice());
                    }
                }
            });

        }
    }


    /**
     * The tags are set before the redpacketBo null check, so click handlers can read the message
     * even when no red-packet details are attached.
     */
    void bindRedpacketContent(final MessageBo messageBo, final View.OnClickListener onClickListener) {

        if (messageBo == null) {
            return;
        }

        redpacketView.setTag(messageBo);
        tvRedpacketReceived.setTag(messageBo);

        MessageRedpacketBo redpacketBo = messageBo.getRedpacketBo();
        if (redpacketBo == null) {
            return;
        }

        // 发送方向的视图处理
        if (messageBo.getOrientation() == MessageOrientation.OUT) {
            // Once the packet is received, the whole outgoing subtree, avatar included, is hidden
            // and only the one-line notice is shown. The recipient's name and the packet type
            // label fill the format string.
            if (redpacketBo.getReceived() == 1) {
                mSendView.setVisibility(View.GONE);

                String content = String.format(getResources().getString(R.string.message_redpacket_received_to_user),
                        messageBo.getToUserName(), getHbTypeStr(redpacketBo.getHbType()));
                SpannableString sbf = new SpannableString(content);
                // The clickable span covers only the last two characters of the formatted text.
                // The string resource must end with the words meant to be tapped.
                sbf.setSpan(new RedpacketReceivedTextClick(onClickListener), content.length() - 2, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvRedpacketReceived.setText(sbf);
                tvRedpacketReceived.setVisibility(View.VISIBLE);

            } else {
                // When not received, the bubble background is cleared so that the red-packet card
                // supplies its own background.
                sendContentWrap.setBackgroundResource(0);
                mSendView.setVisibility(View.VISIBLE);
                tvRedpacketReceived.setVisibility(View.GONE);
            }
            // The opposite subtree is always hidden here, since intialView set visibility for the
            // orientation but this method may have hidden the active one.
            mReceiveView.setVisibility(View.GONE);

        } else { // 接收方向的视图处理
            if (redpacketBo.getReceived() == 1) {
                mReceiveView.setVisibility(View.GONE);

                // The incoming case mirrors the outgoing one, using the sender's name and the
                // received-from string resource.
                String content = String.format(getResources().getString(R.string.message_redpacket_received_from_user),
                        messageBo.getFromUserName(), getHbTypeStr(redpacketBo.getHbType()));
                SpannableString sbf = new SpannableString(content);
                sbf.setSpan(new RedpacketReceivedTextClick(onClickListener), content.length() - 2, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvRedpacketReceived.setText(sbf);
                tvRedpacketReceived.setVisibility(View.VISIBLE);
                
            } else {
                receiveContentWrap.setBackgroundResource(0);
                mReceiveView.setVisibility(View.VISIBLE);
                tvRedpacketReceived.setVisibility(View.GONE);
            }
            mSendView.setVisibility(View.GONE);
        }

        TextView tvhbcontent = ((TextView) redpacketView.findViewById(R.id.tv_redpacket_content));
        // The packet text is wrapped into lines of five characters by getHbContent before it is
        // shown.
        tvhbcontent.setText(getHbContent(redpacketBo.getContent()));

        // The caller's listener gets taps on the card itself, tagged with the message, and also
        // taps on the notice span above.
        redpacketView.setOnClickListener(onClickListener);

        redpacketView.setBackgroundResource(getHbTypeBg(redpacketBo.getHbType()));

        View receivedFlag = redpacketView.findViewById(R.id.v_received);
        // The received-flag overlay follows the packet's state field, which is separate from the
        // received value used for the notice above.
        if (redpacketBo.getState() == MessageRedpacketBo.RECEIVED) {
            receivedFlag.setVisibility(View.VISIBLE);
        } else {
            receivedFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the message object to MessageShare and reuses the note card, changing only the header
     * label to the blog string.
     */
    void bindShareBlog(MessageBo mData, View.OnClickListener mouseListener) {
        MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareNote.setOnClickListener(mouseListener);
        updateShareMargin(mShareNote, mData);
        TextView noteTitle = (TextView) mShareNote.findViewById(R.id.tv_note);
        noteTitle.setText(R.string.message_share_blog);
        noteTitle.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        bindShareNote(messageShare);
    }

    /**
     * Profile card: the avatar comes from the adapter by the shared user id, and the follow and
     * fan counts are formatted into string resources.
     */
    void bindShareCard(MessageBo mData, View.OnClickListener mouseListener, AvatarAdapterHelper avatarAdapter) {
        MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareCard.setOnClickListener(mouseListener);
        updateShareMargin(mShareCard, mData);
        View divider = mShareCard.findViewById(R.id.card_divider);
        divider.setBackgroundResource(R.color.sectionline_normal_bg);

        // With no avatar adapter the card image keeps whatever it last showed.
        if (avatarAdapter != null) {
            ImageView imageView = (ImageView) mShareCard.findViewById(R.id.card_image);
            avatarAdapter.showAvatar(imageView, messageShare.getUserId());
        }

        TextView titleView = (TextView) mShareCard.findViewById(R.id.tv_card);
        TextView contentView = (TextView) mShareCard.findViewById(R.id.card_tv_content);
        TextView attentionView = (TextView) mShareCard.findViewById(R.id.card_tv_attention_num);
        TextView fansView = (TextView) mShareCard.findViewById(R.id.card_tv_fans_num);
        contentView.setText(messageShare.getTitle());
        attentionView.setText(context.getString(R.string.profile_follow_num, messageShare.getFollowCount()));
        fansView.setText(context.getString(R.string.profile_fans_num, messageShare.getFansCount()));
        contentView.setTextColor(context.getResources().getColor(R.color.font_maincolor));
        attentionView.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        fansView.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        titleView.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
    }

    /**
     * Forum card: its icon is a StateListDrawable chosen from the share's category id, not loaded
     * from a URL.
     */
    void bindShareForum(MessageBo mData, View.OnClickListener mouseListener) {
        MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareForum.setOnClickListener(mouseListener);
        updateShareMargin(mShareForum, mData);

        View divider = mShareForum.findViewById(R.id.forum_divider);
        divider.setBackgroundResource(R.color.sectionline_normal_bg);

        StateListDrawable avatar = StateListDrawableHelper.getStateListDrawable(getContext(), StateListDrawableEnum.from(messageShare.getCategoryId()));
        ImageView imageView = (ImageView) mShareForum.findViewById(R.id.forum_image);
        imageView.setImageDrawable(avatar);

        TextView titleView = (TextView) mShareForum.findViewById(R.id.tv_forum);
        TextView contentView = (TextView) mShareForum.findViewById(R.id.forum_tv_content);
        contentView.setText(messageShare.getTitle());
        contentView.setTextColor(context.getResources().getColor(R.color.font_maincolor));
        titleView.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        titleView.setText(R.string.message_share_forum);
    }

    /**
     * Same note-card path as bindShareNote and bindShareBlog, with the microbbs header label.
     */
    void bindShareMicrobbs(MessageBo mData, View.OnClickListener mouseListener) {
        MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareNote.setOnClickListener(mouseListener);
        updateShareMargin(mShareNote, mData);
        TextView noteTitle = (TextView) mShareNote.findViewById(R.id.tv_note);
        noteTitle.setText(R.string.message_share_microbbs);
        noteTitle.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        bindShareNote(messageShare);
    }

    /**
     * 更改微贴分享型帖子的样式。
     *
     * @param mData messageBo
     */
    public void bindShareMicrobbsForum(MessageBo mData) {
        // The caller gets no listener here. A tap always opens the microbbs screen for the share's
        // category id, wrapped in a new MicrobbsBo.
        final MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareForum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MicrobbsBo microbbsBO = new MicrobbsBo();
                microbbsBO.setId(messageShare.getCategoryId());
                ActivityBuilder.showMicroBBSActivity(context, microbbsBO, null);
            }
        });
        updateShareMargin(mShareForum, mData);

        final View divider = mShareForum.findViewById(R.id.forum_divider);
        divider.setBackgroundResource(R.color.sectionline_normal_bg);
        final ImageView forumImage = (ImageView) mShareForum.findViewById(R.id.forum_image);
        final String url = messageShare.getPicUrl();
        // The null check and TextUtils.isEmpty both guard the load. An empty URL gets the default
        // picture, so a reused image view never keeps an old icon.
        if (url != null && !TextUtils.isEmpty(url)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, forumImage);
        } else {
            forumImage.setImageResource(R.drawable.picloaddefault);
        }

        final TextView titleView = (TextView) mShareForum.findViewById(R.id.tv_forum);
        titleView.setText(R.string.share_title_microbbs_card);

        final TextView contentView = (TextView) mShareForum.findViewById(R.id.forum_tv_content);
        contentView.setText(messageShare.getTitle());
        contentView.setTextColor(context.getResources().getColor(R.color.font_maincolor));
        titleView.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
    }

    /**
     * Plain note share: sets the header label, then bindShareNote fills title, reply count and
     * click count.
     */
    void bindShareNote(MessageBo mData, View.OnClickListener mouseListener) {
        MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareNote.setOnClickListener(mouseListener);
        updateShareMargin(mShareNote, mData);
        TextView noteTitle = (TextView) mShareNote.findViewById(R.id.tv_note);
        noteTitle.setText(R.string.message_share_note);
        noteTitle.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        bindShareNote(messageShare);
    }

    /**
     * 更改分享型帖子的样式。
     *
     * @param mData messageBo
     */
    public void bindShareRalvonexAccountArticle(MessageBo mData, View.OnClickListener mouseListener) {
        MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareNote.setOnClickListener(mouseListener);
        updateShareMargin(mShareNote, mData);
        TextView noteTitle = (TextView) mShareNote.findViewById(R.id.tv_note);
        noteTitle.setText(R.string.message_share_ralvonex_account_article);
        noteTitle.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        bindShareRalvonexAccount(messageShare);
    }

    /**
     * 更改分享型帖子的样式。
     *
     * @param mData messageBo
     */
    public void bindShareRalvonexAccountColumn(MessageBo mData, View.OnClickListener mouseListener) {
        MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareNote.setOnClickListener(mouseListener);
        updateShareMargin(mShareNote, mData);
        TextView noteTitle = (TextView) mShareNote.findViewById(R.id.tv_note);
        noteTitle.setText(R.string.message_share_ralvonex_account_column);
        noteTitle.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        bindShareRalvonexAccount(messageShare);
    }

    /**
     * 更改分享型帖子的样式。
     *
     * @param mData messageBo
     */
    public void bindShareRalvonexAccountInfo(MessageBo mData, View.OnClickListener mouseListener) {
        // Account share uses the forum-shaped card. An empty or null picture URL falls back to the
        // default user avatar rather than the picture placeholder.
        final MessageShare messageShare = (MessageShare) mData.getMessageObject();
        mShareForum.setOnClickListener(mouseListener);
        updateShareMargin(mShareForum, mData);

        final View divider = mShareForum.findViewById(R.id.forum_divider);
        divider.setBackgroundResource(R.color.sectionline_normal_bg);
        final TextView titleView = (TextView) mShareForum.findViewById(R.id.tv_forum);
        final TextView contentView = (TextView) mShareForum.findViewById(R.id.forum_tv_content);
        contentView.setText(messageShare.getTitle());

        final ImageView avatar = (ImageView) mShareForum.findViewById(R.id.forum_image);
        final String url = messageShare.getPicUrl();
        if (url != null && !TextUtils.isEmpty(url)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, avatar);
        } else {
            avatar.setImageResource(R.drawable.useravatar);
        }
        contentView.setTextColor(context.getResources().getColor(R.color.font_maincolor));
        titleView.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        titleView.setText(R.string.message_share_ralvonex_account_info);
    }

    /**
     * Works only after intialView has set mContentText. LinkMovementMethod lets any ClickableSpan
     * in contentText receive taps.
     */
    void bindTextView(CharSequence contentText) {
        if (mContentText != null) {
            mContentText.setText(contentText);
            mContentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 给帖子内容分析链接。
     *
     * @param tv                   tv
     * @param urlClickedListener   urlClickedListener
     * @param html                 html
     * @param containsNoteImageTag containsNoteImageTag
     */
    public void getContentTextClickableUrl(TextView tv, OnUrlClickListener urlClickedListener, String html, boolean containsNoteImageTag) {
        if (containsNoteImageTag) {
            html = NoteContentUtils.clearNoteContentImageTag(html);
        }
        SpannableString spString = createUrlSpan(urlClickedListener, html);
        // SPANNABLE buffer type keeps the URL spans live in the view's text.
        tv.setText(spString, TextView.BufferType.SPANNABLE);
    }

    /**
     * padding6 is 6dp and padding3 is 3dp. With visible text the tail side gets 12dp, for example
     * a send wrap of 6/3/12/3 dp. Type 33 adds 3dp on the tail side, making 9dp. Call after
     * intialView, since it reads mContentText's visibility.
     */
    void initWrapPadding(int type) {
        int padding6 = ContextUtils.dip2px(this.context, 6);
        int padding3 = ContextUtils.dip2px(this.context, 3);

        // Null guards let padding be set for either subtree. Each wrap checks visibility
        // separately, but both read the shared mContentText.
        if (sendContentWrap != null) {
            if (this.mContentText != null && this.mContentText.getVisibility() == View.VISIBLE) {
                sendContentWrap.setPadding(padding6, padding3, padding6 * 2, padding3);
            } else {
                if (type == 33) {
                    sendContentWrap.setPadding(padding3, padding3, padding6 + padding3, padding3);
                } else {
                    sendContentWrap.setPadding(padding3, padding3, padding3, padding3);
                }
            }
        }
        if (receiveContentWrap != null) {
            if (this.mContentText != null && this.mContentText.getVisibility() == View.VISIBLE) {
                receiveContentWrap.setPadding(padding6 * 2, padding3, padding6, padding3);
            } else {
                if (type == 33) {
                    receiveContentWrap.setPadding(padding6 + padding3, padding3, padding3, padding3);
                } else {
                    receiveContentWrap.setPadding(padding3, padding3, padding3, padding3);
                }
            }
        }
    }


    /**
     * Must run before any bind method for the same message. It rebinds the view fields to the
     * subtree for the message's orientation, then shows only the child for its media flag.
     */
    public void intialView(MessageBo message, OnClickListener listener) {
        int mediaFlag = message.getMediaFlag();

        if (message.getOrientation() == MessageBo.MessageOrientation.OUT) {
            // Outgoing bubbles: picture, pay and red-packet messages get no bubble background,
            // gift and share share the gift bubble, and every other flag gets the normal sent
            // bubble.
            switch (mediaFlag) {
                case MessageBo.MESSAGEFALG_PICTURE:
                    sendContentWrap.setBackgroundResource(0);
                    break;
                case MessageBo.MESSAGEFALG_GIFT:
                    sendContentWrap.setBackgroundResource(R.drawable.bg_friend_message_send_gift);
                    break;
                case MessageBo.MESSAGEFALG_SHARE:
                    sendContentWrap.setBackgroundResource(R.drawable.bg_friend_message_send_gift);
                    break;
                case MessageBo.MESSAGEFALG_PAY:
                    sendContentWrap.setBackgroundResource(0);
                    break;
                case MessageBo.MESSAGEFALG_REDPACKET:
                    sendContentWrap.setBackgroundResource(0);
                    break;
                default:
                    sendContentWrap.setBackgroundResource(R.drawable.bg_friend_message_send);
                    break;
            }
            mSendView.setVisibility(View.VISIBLE);
            mReceiveView.setVisibility(View.GONE);

            // Each lookup below repoints a shared field. Bind methods called afterwards write into
            // the outgoing subtree only.
            mContentText = (TextView) mSendView.findViewById(R.id.message_send_text);
            mContentText.setTextColor(context.getResources().getColor(R.color.send_message_normal));
            mImageView = (MessageImageView) mSendView.findViewById(R.id.message_send_img);
            mVoiceView = (VoiceLinearLayout) mSendView.findViewById(R.id.message_send_audio);
            mGiftView = (LinearLayout) mSendView.findViewById(R.id.message_send_gift);
            voiceIcon = (AudioPlayView) mSendView.findViewById(R.id.message_voice_send_icon);

            voiceTimeTextView = (TextView) mSendView.findViewById(R.id.message_voice_send_time);
            // Outgoing voice duration is drawn in white, while incoming duration uses the main
            // font color.
            voiceTimeTextView.setTextColor(context.getResources().getColor(R.color.white));

            mAvatarView = (ImageView) mSendView.findViewById(R.id.img_avatar_send);

            // The failure icon shows only for FAILED status and carries the message, so the
            // listener can retry the right one.
            mImageSendFailed.setVisibility(message.getMessageStatus() == MessageBo.MessageStatusEnum.FAILED ? VISIBLE : GONE);
            mImageSendFailed.setTag(message);
            mImageSendFailed.setOnClickListener(listener);

            mProgressBaseSend.setVisibility(message.getMessageStatus() == MessageBo.MessageStatusEnum.SENDING ? VISIBLE : GONE);

            mShareNote = (RelativeLayout) mSendView.findViewById(R.id.message_share_note_layout);
            mShareCard = (RelativeLayout) mSendView.findViewById(R.id.message_share_card_layout);
            mShareForum = (RelativeLayout) mSendView.findViewById(R.id.message_share_forum_layout);
            mGiftImageView = (ImageView) mSendView.findViewById(R.id.im_gift_item);
            mGiftTextTopTip = (TextView) mSendView.findViewById(R.id.tv_gift_type_item);
            mGiftTextDownTip = (TextView) mSendView.findViewById(R.id.tv_gift_money_item);
            mLayoutMessageGift = mSendView.findViewById(R.id.message_send_gift);

            mPaymsgView = mSendView.findViewById(R.id.paymsg_view);

            redpacketView = mSendView.findViewById(R.id.redpacket_view);
            
        } else {
            // Incoming bubbles have fewer cases: picture, red-packet and pay messages get no
            // background, and every other flag gets the receive bubble.
            switch (mediaFlag) {
                case MessageBo.MESSAGEFALG_PICTURE:
                    receiveContentWrap.setBackgroundResource(0);
                    break;
                case MessageBo.MESSAGEFALG_REDPACKET:
                    receiveContentWrap.setBackgroundResource(0);
                    break;
                case MessageBo.MESSAGEFALG_PAY:
                    receiveContentWrap.setBackgroundResource(0);
                    break;
                default:
                    receiveContentWrap.setBackgroundResource(R.drawable.bg_friend_message_receive);
            }

            mSendView.setVisibility(View.GONE);
            mReceiveView.setVisibility(View.VISIBLE);

            // TextView
            mContentText = (TextView) mReceiveView.findViewById(R.id.message_receive_text);
            mContentText.setTextColor(context.getResources().getColor(R.color.font_maincolor));

            mImageView = (MessageImageView) mReceiveView.findViewById(R.id.message_receive_img);
            mVoiceView = (VoiceLinearLayout) mReceiveView.findViewById(R.id.message_receive_audio);
            voiceIcon = (AudioPlayView) mReceiveView.findViewById(R.id.message_voice_receive_icon);
            mGiftView = (LinearLayout) mReceiveView.findViewById(R.id.message_recevie_gift);

            voiceTimeTextView = (TextView) mReceiveView.findViewById(R.id.message_voice_receive_time);
            voiceTimeTextView.setTextColor(context.getResources().getColor(R.color.font_maincolor));
            mAvatarView = (ImageView) mReceiveView.findViewById(R.id.img_avatar_receive);
            mShareNote = (RelativeLayout) mReceiveView.findViewById(R.id.message_share_note_layout);
            mShareCard = (RelativeLayout) mReceiveView.findViewById(R.id.message_share_card_layout);
            mShareForum = (RelativeLayout) mReceiveView.findViewById(R.id.message_share_forum_layout);
            mGiftImageView = (ImageView) mReceiveView.findViewById(R.id.im_gift_item);
            mGiftTextTopTip = (TextView) mReceiveView.findViewById(R.id.tv_gift_type_item);
            mGiftTextDownTip = (TextView) mReceiveView.findViewById(R.id.tv_gift_money_item);
            mLayoutMessageGift = mReceiveView.findViewById(R.id.message_recevie_gift);

            mPaymsgView = mReceiveView.findViewById(R.id.paymsg_view);
            redpacketView = mReceiveView.findViewById(R.id.redpacket_view);
            
        }

        // Everything is hidden first because the row is reused. Without this, a view shown for the
        // previous message would stay visible.
        mImageView.setVisibility(View.GONE);
        mVoiceView.setVisibility(View.GONE);
        mContentText.setVisibility(View.GONE);
        mLayoutInvite.setVisibility(View.GONE);
        mShareNote.setVisibility(View.GONE);
        mShareCard.setVisibility(View.GONE);
        mShareForum.setVisibility(View.GONE);
        mGiftView.setVisibility(View.GONE);
        mPaymsgView.setVisibility(View.GONE);
        redpacketView.setVisibility(View.GONE);
        tvRedpacketReceived.setVisibility(View.GONE);
        
        // At most one content view is revealed. Any flag not listed falls through to showing the
        // text view.
        if (mediaFlag == MessageBo.MESSAGEFALG_PICTURE) {
            mImageView.setVisibility(View.VISIBLE);
        } else if (mediaFlag == MessageBo.MESSAGEFALG_VOICE) {
            mVoiceView.setVisibility(View.VISIBLE);
        } else if (mediaFlag == MessageBo.MESSAGEFALG_GIFT) {
            mGiftView.setVisibility(View.VISIBLE);
        } else if (mediaFlag == MessageBo.MESSAGEFALG_MICROBBSAPPLY || mediaFlag == MessageBo.MESSAGEFALG_MICROBBSINVITE) {
            mLayoutInvite.setVisibility(View.VISIBLE);
        } else if (mediaFlag == MessageBo.MESSAGEFALG_TEXT) {
            mContentText.setVisibility(View.VISIBLE);
        } else if (mediaFlag == MessageBo.MESSAGEFALG_PAY) {
            mPaymsgView.setVisibility(View.VISIBLE);
        } else if (mediaFlag == MessageBo.MESSAGEFALG_REDPACKET) {
            redpacketView.setVisibility(View.VISIBLE);
        } else if (mediaFlag == MessageBo.MESSAGEFALG_SHARE) {
            // Casts the message object to MessageShare, so a share message without one throws
            // here. Types 10 and 11 use the note card and type 9 uses the forum card.
            MessageShare share = (MessageShare) message.getMessageObject();
            switch (share.getType()) {
                case MessageBo.SHARE_TYPE_NOTE:
                case MessageBo.SHARE_TYPE_BLOG:
                case MessageBo.SHARE_TYPE_MICROBBS:
                case 10:
                case 11:
                    mShareNote.setVisibility(View.VISIBLE);
                    break;
                case MessageBo.SHARE_TYPE_CARD:
                    mShareCard.setVisibility(View.VISIBLE);
                    break;
                case MessageBo.SHARE_TYPE_FORUM:
                case MessageBo.SHARE_TYPE_MICROBBS_FORUM:
                case 9:
                    mShareForum.setVisibility(View.VISIBLE);
                    break;
                // An unknown share type leaves every card hidden.
                default:
                    break;
            }
        } else {
            mContentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles image taps inside incoming text. It always returns false, so the TextView's own
     * touch handling, including link clicks, still runs.
     */
    private final OnTouchListener onContentTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // Only a tap whose down-to-up time is at most 300 ms counts. Example: 450 ms is
                // treated as a long press and ignored.
                long time = event.getEventTime() - event.getDownTime();
                if (time > 300) {
                    return false;
                }

                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    // Restricted to the incoming text view id. The boolean result is not used.
                    if (tv.getId() == R.id.message_receive_text) {
                        if (onClickContentView(tv, true, event)) {
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Returns true when the tap hit an image span or, in an EditText, a clickable span. It returns
     * false otherwise, also when containsNoteImageTag is false and tv is a plain TextView.
     */
    protected boolean onClickContentView(TextView tv, boolean containsNoteImageTag, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (containsNoteImageTag) {
            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll, so the line and character offset match what is drawn.
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            Spannable editable = ((Spannable) tv.getText());
            // getSpans(off, off) returns the drawable spans that cover the tapped character. The
            // first one found is used.
            DynamicDrawableSpan[] clickedImages = editable.getSpans(off, off,
                    DynamicDrawableSpan.class);

            if (clickedImages.length > 0) {
                DynamicDrawableSpan clickedImage = clickedImages[0];
                if (clickedImage != null) {
                    // The offset alone can match a whole line of the image, so the centred-width
                    // check also rejects taps beside it.
                    if (isNoteImageSpanArea(tv, clickedImage, event)) {
                        // A static note image always opens the picture screen.
                        if (clickedImage instanceof NoteImageSpan) {
                            String url = ((NoteImageSpan) clickedImage).getImageUrl();
                            String srcUrl = ((NoteImageSpan) clickedImage).getImageSrcUrl();
                            onNoteImageClicked(url, srcUrl);
                        } else {
                            AnimatedImageSpan animatedSpan = ((AnimatedImageSpan) clickedImage);
                            // 大图动图在 API 21 及以上直接播放，否则打开图片页
                            if (!animatedSpan.isPlaying() && animatedSpan.getShowPicType() != null && animatedSpan.getShowPicType() == NoteUtil.SHOWPICTURETYPEENUM.BIG
                                    && Build.VERSION.SDK_INT >= 21) {
                                NoteImageSpanHelper.startAnimatedImageSpan(animatedSpan.getImageUrl(), animatedSpan.getFirstDrawable().getBitmap(), tv,
                                        ImageLoaderUtils.createImageLoader(this.context), animatedSpan);

                                Spannable spannable = (Spannable) tv.getText();
                                AnimatedImageSpan[] arr = spannable.getSpans(0, spannable.length(), AnimatedImageSpan.class);

                                if (arr != null && arr.length > 0) {
                                    // Every other animated span in the text recycles its bitmaps,
                                    // so only the tapped one keeps frames in memory while it
                                    // plays.
                                    for (AnimatedImageSpan span : arr) {
                                        if (span != animatedSpan) {
                                            span.recycleBitmaps();
                                        }
                                    }
                                }
                            } else {
                                String url = animatedSpan.getImageUrl();
                                String srcUrl = animatedSpan.getImageSrcUrl();
                                onNoteImageClicked(url, srcUrl);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        // Editable text gets its own hit test: the first ClickableSpan under the tap fires on
        // ACTION_UP, and both UP and DOWN are reported as handled.
        if (tv instanceof EditText) {
            EditText edit = (EditText) tv;
            Editable buffer = edit.getText();
            Layout layout;
            int line;
            int off;
            // The buffer is wrapped in a new Spannable, so the span lookup works whatever Editable
            // implementation the EditText holds.
            Spannable sp = Spannable.Factory.getInstance().newSpannable(buffer);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                x = (int) event.getX();
                y = (int) event.getY();
                x -= edit.getTotalPaddingLeft();
                y -= edit.getTotalPaddingTop();
                x += edit.getScrollX();
                y += edit.getScrollY();
                layout = edit.getLayout();
                line = layout.getLineForVertical(y);
                off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = sp.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(edit);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the play icon is updated, nothing else is rebound. Voice messages use voiceIcon and
     * paid messages look up the icon in mPaymsgView, both from the last intialView. Other flags
     * are ignored.
     */
    public void setVoiceState(MessageBo messageBO, AudioPlayState state) {
        if (messageBO.getMediaFlag() == MessageBo.MESSAGEFALG_VOICE) {
            if (voiceIcon != null) {
                voiceIcon.setState(state);
            }
        } else if (messageBO.getMediaFlag() == MessageBo.MESSAGEFALG_PAY) {
            if(null == mPaymsgView){
                return;
            }
            AudioPlayView voiceViewPlay = (AudioPlayView)mPaymsgView.findViewById(R.id.msg_voice_icon);
            if (voiceViewPlay != null) {
                voiceViewPlay.setState(state);
            }
        }
    }

    /**
     * 更改分享型帖子的样式。
     *
     * @param mData messageBo
     */
    private void bindShareNote(final MessageShare mData) {
        final TextView contentTV = (TextView) mShareNote.findViewById(R.id.tv_content);
        final TextView replyNumTV = (TextView) mShareNote.findViewById(R.id.tv_reply_num);
        final TextView clickNumTV = (TextView) mShareNote.findViewById(R.id.tv_click_num);

        if (TextUtils.isEmpty(mData.getTitle())) {
            contentTV.setText(R.string.note_empty_share);
        } else {
            contentTV.setText(mData.getTitle());
        }

        replyNumTV.setText(context.getString(R.string.noteheader_replied, mData.getReplyCount()));
        clickNumTV.setText(context.getString(R.string.noteheader_clicked, mData.getClickCount()));

        contentTV.setTextColor(context.getResources().getColor(R.color.font_maincolor));
        replyNumTV.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));
        clickNumTV.setTextColor(context.getResources().getColor(R.color.font_secondarycolor));

        final View divider = mShareNote.findViewById(R.id.divider);
        divider.setBackgroundResource(R.color.sectionline_normal_bg);
    }

    /**
     * Callbacks from the paid-message panel: the pay button passes the message with its price, and
     * the retry link asks for the paid content to be loaded again.
     */
    public interface MessageOptionListener {
        void onRewardNoteReply(MessageBo messageBo, double price);
        void onReLoadPaidContent(MessageBo messageBo);
    }


    /**
     * Type 3 gets the diamond background. Type 1 and any other value share the same default
     * background.
     */
    private int getHbTypeBg(int hbType) {
        if(hbType == 1) {
            return R.drawable.bg_message_redpacket_bei;
        } else if(hbType == 3) {
            return R.drawable.bg_message_redpacket_diamond;
        }
        return R.drawable.bg_message_redpacket_bei;
    }
    /**
     * Label for the red-packet notice. Types 1 and 3 return fixed labels and any other value
     * returns an empty string, which leaves that slot of the notice blank.
     */
    private String getHbTypeStr(int hbType) {
        if(hbType == 1) {
            return "天涯贝";
        } else if(hbType == 3) {
            return "天涯钻";
        }
        return "";
    }

}
