/*
 * Adapts a list of chat message entities into rows of MessageDetailViewHolder views. Each row is
 * bound by the message's media flag (text, picture, voice, invite or apply, share, gift, red
 * packet, pay), then gets an avatar and an optional time header. The adapter is also the click
 * listener for the bound controls. It sends taps, by view id and the message kept in the view's
 * tag, to profiles, the picture gallery, share targets, resend, approve or refuse callbacks, red
 * packet grabbing or gift sending. It registers itself with the audio manager and maps play events
 * back from a voice id to a message and its on-screen row, which is only possible because getView
 * tags every row with its message.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessagePayInfo;
import cn.ralvonex.bo.MessageRedpacketBo;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.LiveRedpacket;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnClickUrlListener;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.profile.MessageViewActivity;
import cn.ralvonex.light.profile.RequestInfo;
import cn.ralvonex.light.ui.NewFeedbackActivity;
import cn.ralvonex.light.util.RedpacketHelper;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.AudioPlayView;
import cn.ralvonex.light.view.InputBar;
import cn.ralvonex.light.view.VoiceLinearLayout;
import cn.ralvonex.log.Log;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.util.ExpressionUtil;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 消息详情的适配器类<br>
 */
public class MessageDetailAdapter extends BaseAdapter implements View.OnClickListener, OnClickUrlListener,
        AudioPlayer.IPlayListener {

    static String tag = MessageDetailAdapter.class.getSimpleName();
    /**
     * Capture group 1 holds the digit run that follows one of the key prefixes below; getId
     * returns only that group.
     */
    private static final String ID_REGX = "(\\d+)";
    private static final String APPLY_ID = "applyUserId=";
    private static final String INVITED_USER_ID = "inviteUserId=";
    private static final String BLOCK_ID = "blockId=";
    /**
     * Lazily matches one markup tag, newlines included, so split() in getJoinedText cuts the
     * content into the text pieces between tags.
     */
    private static final String HTML_REGX = "<(.|\n)*?>";
    /**
     * Minimum number of split pieces for the fixed invitation layout in getJoinedText; with fewer,
     * every piece is appended instead.
     */
    private static final int SPLIT_NUM = 4;
    private final AudioLocalManager mAudioLocalManager;
    private final Activity mActivity;
    private final User mLoginUser;
    private final Configuration mConfiguration;
    /**
     * The caller's list, kept by reference: addMessageAndNotify appends to it and every lookup in
     * this class iterates it, so each element is expected to be a MessageBo.
     */
    private final List<Entity> entities;
    private final MoodImageGetter imageGetter;
    private final RalvonexUrlHandler mRalvonexUrlHandler;
    /**
     * Receives resend, pass and refuse requests; onClick checks it for null only in the pass and
     * refuse cases.
     */
    private final OnRequestReponseCallbackListener listener;
    private final UserConfiguration mUserConfig;
    private final DisplayImageOptions options;
    /**
     * Stays null until setMessageOptionListener is called and is handed to pay message binding as
     * it is at bind time.
     */
    private MessageDetailViewHolder.MessageOptionListener messageOptionListener;
    /**
     * Stays null until setRedpacketHelper is called; red packet taps do nothing while it is null.
     */
    private RedpacketHelper redpacketHelper;
    /**
     * Stays null until setSendGiftListener is called; it is passed to gift rows and used for the
     * gift tip tap.
     */
    InputBar.MessageInputBarEventListener sendGiftListner;
    private final AvatarAdapterHelper avatarAdapterHelper;

    /**
     * 初始化数据<br>
     *
     * @param activity 活动的类
     * @param config 配置信息列表
     * @param list 数据列表
     * @param avatarHelper 头像辅助类
     * @param localManager 音频辅助类
     */
    public MessageDetailAdapter(final Activity activity, final Configuration config,
                                final List<Entity> list, final AvatarAdapterHelper avatarHelper,
                                final AudioLocalManager localManager, final OnRequestReponseCallbackListener callbackListener) {
        mAudioLocalManager = localManager;
        // Registering here is what makes playStart, playStop and playCompelete get called for
        // voices played through this manager.
        mAudioLocalManager.registerPlayListener(this);
        this.entities = list;
        this.mActivity = activity;
        mLoginUser = LoginUserManager.getLoginUser(config);
        mConfiguration = config;
        avatarAdapterHelper = avatarHelper;
        imageGetter = new MoodImageGetter(mActivity);
        mRalvonexUrlHandler = new RalvonexUrlHandler(mActivity, config);
        mUserConfig = UserConfigurationUtils.getConfig(mActivity);
        // 设置回调
        listener = callbackListener;

        // 图片加载的显示配置
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Empty URIs and failed loads show placeholder drawables, images are cached in memory and
        // on disc, and RGB_565 uses two bytes per pixel instead of four.
        optionsBuilder.showImageForEmptyUri(R.drawable.picloaddefault).showImageOnFail(R.drawable.picloadfailed).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565);
        options = optionsBuilder.build();
    }

    /**
     * 添加消息<br>
     *
     * @param bo 消息体
     */
    public void addMessageAndNotify(MessageBo bo) {
        // Mutates the shared list, then asks the attached list to redraw so the new message shows
        // at the end.
        entities.add(bo);
        notifyDataSetChanged();
    }

    /**
     * 绑定数据到指定控制上<br>
     *
     * @param holder 控制视图
     * @param messageBo 消息体
     */
    public void bindView(MessageDetailViewHolder holder, MessageBo messageBo) {
        // Binds the type-specific body first and the avatar last; the holder's intialView call
        // resets it for this message before any binding.
        int messageType = messageBo.getMediaFlag();

        holder.intialView(messageBo, this);
        switch (messageType) {
            case MessageBo.MESSAGEFALG_TEXT:
                // Notify type 101 shows inbound content through bindKefuTextView as the raw
                // string, with no HTML or expression handling; outbound messages of that type use
                // the normal text path.
                if (messageBo.getNotifyType() == 101) {
                    if (messageBo.getOrientation() == MessageBo.MessageOrientation.IN) {
                        holder.bindKefuTextView(messageBo.getContent());
                    } else {
                        holder.bindTextView(getContentText(messageBo));
                    }
                } else {
                    holder.bindTextView(getContentText(messageBo));
                }
                break;
            case MessageBo.MESSAGEFALG_PICTURE:
                // With list images turned off, the holder gets null display options instead of the
                // shared ones.
                if (mUserConfig.isDisplayListImage()) {
                    holder.bindImageView(messageBo, mLoginUser, options, this);
                } else {
                    holder.bindImageView(messageBo, mLoginUser, null, this);
                }
                break;
            case MessageBo.MESSAGEFALG_VOICE:
                // The voice layout may be absent, so the click listener is only set when one is
                // returned; onClick then recognises it by type, not by id.
                View voiceLyt = holder.bindAudioView(messageBo);
                if (voiceLyt != null) {
                    voiceLyt.setOnClickListener(this);
                }
                break;
            case MessageBo.MESSAGEFALG_MICROBBSINVITE:
            case MessageBo.MESSAGEFALG_MICROBBSAPPLY:
                // Invitations and applications share one layout; the label is built by
                // getJoinedText and the pass and refuse buttons report back to onClick.
                holder.bindInvitedView(messageBo, getJoinedText(messageBo), this);
                break;
            case MessageBo.MESSAGEFALG_SHARE:
                bindShareUI(holder, messageBo);
                break;
            case MessageBo.MESSAGEFALG_GIFT:
                // sendGiftListner may still be null here if setSendGiftListener has not been
                // called yet.
                holder.bindGiftView(messageBo, mLoginUser, options, sendGiftListner);
                break;
            case MessageBo.MESSAGEFALG_REDPACKET:
                holder.bindRedpacketContent(messageBo, this);
                break;
            case MessageBo.MESSAGEFALG_PAY:
                holder.bindPayContent(messageBo, mLoginUser, options, messageOptionListener, this);
                break;
            default:
                holder.bindTextView(getContentText(messageBo));
                break;
        }

        // 1、头像
        int userId;
        String userName;
        // Outgoing messages show the logged-in user's id and name, and incoming ones use the
        // sender stored on the message.
        if (messageBo.getOrientation() == MessageBo.MessageOrientation.OUT) {
            userId = mLoginUser.getLoginId();
            userName = mLoginUser.getUserName();
        } else {
            userId = messageBo.getUserId();
            userName = messageBo.getUserName();
        }

        // Passing a null helper when avatar display is off lets the holder skip loading the avatar
        // image.
        if (mUserConfig.isDisplayAvatar()) {
            holder.bindAvatarView(messageBo, userId, userName, this, avatarAdapterHelper);
        } else {
            holder.bindAvatarView(messageBo, userId, userName, this, null);
        }
    }

    /**
     * Gets the displayed text in three ways: HTML content is parsed and its links rerouted, plain
     * content of a message with no message object goes through expression handling, and anything
     * else is returned as stored, which may be null.
     */
    public CharSequence getContentText(MessageBo messageBo) {
        if (messageBo.isHtml()) {
            Spanned spanText = Html.fromHtml(messageBo.getContent() + ' ',
                    null, null);

            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spanText);
            URLSpan[] urlSpans;
            // Spans are read from the builder but their bounds from the parsed original; both hold
            // the same text, so the offsets agree.
            urlSpans = spannableBuilder.getSpans(0, spanText.length(), URLSpan.class);

            if ((urlSpans != null) && (urlSpans.length > 0)) {
                for (URLSpan urlSpan : urlSpans) {
                    String url = urlSpan.getURL();
                    // 起始位置
                    int start = spanText.getSpanStart(urlSpan);
                    // 结束位置
                    int end = spanText.getSpanEnd(urlSpan);

                    // Each URLSpan is swapped for MyURLSpan so that a tap goes to onClickUrl and
                    // the Ralvonex URL handler, not the default link handling.
                    spannableBuilder.removeSpan(urlSpan);
                    // 重新设置。
                    spannableBuilder.setSpan(new MyURLSpan(url, this), start, end, 0);
                }
            }

            return spannableBuilder;
        } else if ((messageBo.getMessageObject() == null) && !TextUtils.isEmpty(messageBo.getContent())) {
            // A space is appended to the content before expression handling, in the same way as in
            // the HTML branch.
            return ExpressionUtil.dealExpression(mActivity, messageBo.getContent() + ' ');
        } else {
            return messageBo.getContent();
        }
    }

    /**
     * Finds the row view tagged with this message in the list of NewFeedbackActivity and is only
     * called when the activity is of that type. Positions from getCount() - 2 down to 1 are
     * scanned: visible ones reuse the on-screen child at i - firstItem, others are rendered anew
     * through the list's adapter with no recycled view. Returns null when nothing matches.
     */
    private View getView(MessageBo messageBo) {
        ListView listView =
                ((NewFeedbackActivity) mActivity).getCustomerFeedbackFragment().getListView();
        final int firstItem = listView.getFirstVisiblePosition();
        // For example, with the first visible position 5 and 4 children, positions 5 to 8 are on
        // screen and map to children 0 to 3.
        final int lastItem = firstItem + listView.getChildCount() - 1;
        View view;
        for (int i = listView.getCount() - 2; i > 0; i--) {
            if (i < firstItem || i > lastItem) {
                view = listView.getAdapter().getView(i, null, listView);
            } else {
                view = listView.getChildAt(i - firstItem);
            }
            if (view == null || view.getTag() == null) {
                continue;
            }
            // The match uses the MessageBo's equals against the tag that getView set on each row.
            if (view.getTag().equals(messageBo)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Expects the message object to be a MessageShare, because the cast fails for any other type;
     * unknown share types bind nothing.
     */
    private void bindShareUI(final MessageDetailViewHolder holder, MessageBo messageBo) {
        switch (((MessageBo.MessageShare) messageBo.getMessageObject()).getType()) {
            case MessageBo.SHARE_TYPE_NOTE:
                holder.bindShareNote(messageBo, this);
                break;
            case MessageBo.SHARE_TYPE_FORUM:
                holder.bindShareForum(messageBo, this);
                break;
            case MessageBo.SHARE_TYPE_BLOG:
                holder.bindShareBlog(messageBo, this);
                break;
            case MessageBo.SHARE_TYPE_MICROBBS:
                holder.bindShareMicrobbs(messageBo, this);
                break;
            case MessageBo.SHARE_TYPE_CARD:
                holder.bindShareCard(messageBo, this, avatarAdapterHelper);
                break;
            case MessageBo.SHARE_TYPE_MICROBBS_FORUM:
                holder.bindShareMicrobbsForum(messageBo);
                break;
            case 9:
                holder.bindShareRalvonexAccountInfo(messageBo, this);
                break;
            case 10:
                holder.bindShareRalvonexAccountColumn(messageBo, this);
                break;
            case 11:
                holder.bindShareRalvonexAccountArticle(messageBo, this);
                break;
            default:
                break;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(final int position) {
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are just positions and do not follow a message when the list changes.
        return position;
    }

    /**
     * Every item is cast to MessageBo. MessageDetailViewHolder is itself the row view, so a
     * recycled convertView is reused directly and rebound in full.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBo messageBo = (MessageBo) entities.get(position);
        MessageDetailViewHolder view;
        if (convertView == null) {
            view = new MessageDetailViewHolder(mActivity);
        } else {
            view = (MessageDetailViewHolder) convertView;
        }
        bindView(view, messageBo);
        // Runs after binding so the time header reflects this position's neighbour even in a
        // recycled row.
        setMessageTime(view, messageBo, position);
        // The tag is set last and is the key that playStart, playStop, playCompelete and
        // getView(MessageBo) use to find this row again.
        view.setTag(messageBo);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Voice layouts are checked by type before the id switch, and playback goes through
        // AudioUtils with the voice id the layout carries.
        if (v instanceof VoiceLinearLayout) {
            VoiceLinearLayout vLyt = (VoiceLinearLayout) v;
            AudioUtils.checkAndPlay(mActivity, mLoginUser, mAudioLocalManager, vLyt.getVoiceId());
            return;
        }

        switch (v.getId()) {
            case R.id.img_avatar_send:
            case R.id.img_avatar_receive:
                // The avatar keeps its User under the R.string.author key rather than the default
                // tag, and other tag values are ignored.
                Object obj = v.getTag(R.string.author);
                if (obj instanceof User) {
                    User user = (User) obj;
                    ActivityBuilder.showMyProfileActivity(mActivity, user);
                }
                break;
            case R.id.button_failed:
                MessageBo messageBo = (MessageBo) v.getTag();
                // Only messages whose status is FAILED are handed back for resending; taps in any
                // other state do nothing.
                if (messageBo.getMessageStatus() == MessageBo.MessageStatusEnum.FAILED) {
                    listener.onSendMessageAgain(messageBo);
                }
                break;
            case R.id.message_send_img:
            case R.id.message_receive_img:

                messageBo = (MessageBo) v.getTag();
                // When viewing large pictures is disabled, or the message has no object, the tap
                // is ignored.
                if (!mUserConfig.isAllowViewBigPic() || messageBo.getMessageObject() == null) {
                    break;
                }

                if (messageBo.getMessageObject() instanceof MessageBo.MessagePicture) {
                    MessageBo.MessagePicture msgPic = (MessageBo.MessagePicture) messageBo.getMessageObject();
                    String imageUrl = mActivity.getString(R.string.message_picture_large_url,
                            msgPic.getId(), msgPic.getFileExt());

                    // Builds a gallery of every picture message in the list and opens it at the
                    // tapped one. For example, with entities [text, picture A, voice, picture B]
                    // and a tap on B, the list is [A, B] and currentPos is 1. If two messages give
                    // the same URL, the later one sets the position.
                    List<Entity> list = new ArrayList<Entity>();
                    int currentPos = 0;
                    for (Entity entity : entities) {
                        MessageBo bo = (MessageBo) entity;
                        if ((bo.getMessageObject() != null) && (bo.getMessageObject() instanceof MessageBo.MessagePicture)) {
                            MessageBo.MessagePicture picture1 = (MessageBo.MessagePicture) bo.getMessageObject();
                            String imgUrl1 = mActivity.getString(R.string.message_picture_large_url,
                                    picture1.getId(), picture1.getFileExt());
                            list.add(new PhotoBo(imgUrl1, imgUrl1, imgUrl1));
                            if (imgUrl1.equals(imageUrl)) {
                                currentPos = list.size() - 1;
                            }
                        }
                    }

                    ActivityBuilder.showPictureActivity(mActivity, imageUrl, list, currentPos);
                } else if (messageBo.getMessageObject() instanceof MessageBo.MessageServicePicture) {
                    // 私信客服大图查看相关逻辑
                    String imageUrl = ((MessageBo.MessageServicePicture) messageBo.getMessageObject()).getLargeUrl();
                    // Service pictures follow the same gallery rule, but entries with an empty
                    // large URL are left out of the list.
                    List<Entity> list = new ArrayList<Entity>();
                    int currentPos = 0;
                    for (Entity entity : entities) {
                        MessageBo bo = (MessageBo) entity;
                        if ((bo.getMessageObject() != null) && (bo.getMessageObject() instanceof MessageBo.MessageServicePicture)) {
                            MessageBo.MessageServicePicture picture1 = (MessageBo.MessageServicePicture) bo.getMessageObject();
                            if (!TextUtils.isEmpty(picture1.getLargeUrl())) {
                                String imgUrl1 = picture1.getLargeUrl();
                                list.add(new PhotoBo(imgUrl1, imgUrl1, imgUrl1));
                                if (imgUrl1.equals(imageUrl)) {
                                    currentPos = list.size() - 1;
                                }
                            }
                        }
                    }
                    ActivityBuilder.showPictureActivity(mActivity, imageUrl, list, currentPos);
                } else {
                    break;
                }
                break;
            case R.id.pass_btn:
                messageBo = (MessageBo) v.getTag();
                // Both buttons parse ids from the content; the listener is only called when a
                // block id was found and the user id is positive.
                RequestInfo info = getBtnTag(messageBo);
                if (listener != null && info != null && info.getBlockId() != null
                        && info.getUserId() > 0) {
                    listener.onPassRquest(info);
                }
                break;
            case R.id.refuse_btn:
                messageBo = (MessageBo) v.getTag();
                info = getBtnTag(messageBo);
                if (listener != null && info != null && info.getBlockId() != null
                        && info.getUserId() > 0) {
                    listener.onRefuseRquest(info);
                }
                break;
            case R.id.message_share_note_layout:
                messageBo = (MessageBo) v.getTag();
                clickShareNote(messageBo);
                break;
            case R.id.message_share_forum_layout:
                messageBo = (MessageBo) v.getTag();
                clickShareForum(messageBo);
                break;
            case R.id.message_share_card_layout:
                messageBo = (MessageBo) v.getTag();
                clickShareCard(messageBo);
                break;
            case R.id.message_iv:
                // The pay info's picture opens as a gallery of one photo at position 0.
                MessagePayInfo info1 = (MessagePayInfo) v.getTag();
                String imgLargeUrl = mActivity.getString(R.string.message_picture_large_url,
                        info1.getPictureId(), info1.getFileExt());
                List<Entity> urls = new ArrayList<Entity>();
                urls.add(new PhotoBo(imgLargeUrl, imgLargeUrl, imgLargeUrl));
                ActivityBuilder.showPictureActivity(mActivity, imgLargeUrl, urls, 0);
                break;
            case R.id.redpacket_view:
            case R.id.tv_redpacket_received:
                messageBo = (MessageBo) v.getTag();
                if (messageBo == null) {
                    break;
                }

                MessageRedpacketBo redpacket = messageBo.getRedpacketBo();
                if (redpacket == null) {
                    break;
                }

                if (redpacketHelper != null) {
                    int toUserId = -1;
                    String toUserName = null;
                    // When received is 1 the packet is sent with the message's to-user; in every
                    // other case it uses the from-user.
                    if (redpacket.getReceived() == 1) {
                        toUserId = messageBo.getToUserId();
                        toUserName = messageBo.getToUserName();
                    } else {
                        toUserId = messageBo.getFromUserId();
                        toUserName = messageBo.getFromUserName();
                    }
                    // The helper receives the packet code, the chosen user and the message itself.
                    LiveRedpacket liveRedpacket = new LiveRedpacket(redpacket.getHbCode(), toUserId, toUserName);
                    redpacketHelper.robRedpacket(liveRedpacket, messageBo);
                }
                break;
            case R.id.tv_gift_tip:
                if (sendGiftListner != null) {
                    sendGiftListner.sendGift();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the target of a shared item by its type, recording a statistics event before each
     * launch; other types do nothing.
     */
    private void clickShareNote(MessageBo messageBo) {
        ForumNote note;
        MessageBo.MessageShare share = (MessageBo.MessageShare) messageBo.getMessageObject();
        switch (share.getType()) {
            case MessageBo.SHARE_TYPE_NOTE:
                UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_zhanduan_share_note);
                note = new ForumNote();
                note.setCategoryId(share.getCategoryId());
                // Integer.parseInt throws if the article id is not numeric, and nothing here
                // catches it for plain notes.
                note.setNoteId(Integer.parseInt(share.getArticleId()));
                ActivityBuilder.openNoteActivity(mActivity, mConfiguration, note, false, false);
                break;
            case MessageBo.SHARE_TYPE_MICROBBS:
                UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_zhanduan_share_note);
                note = new ForumNote();
                // If the first parse fails, category and article ids are tried in swapped order;
                // that second parse is outside the try, so if it also fails the exception goes to
                // the caller.
                try {
                    note.setCategoryId(share.getCategoryId());
                    note.setNoteId(Integer.parseInt(share.getArticleId()));
                } catch (Exception e) {
                    note.setCategoryId(share.getArticleId());
                    note.setNoteId(Integer.parseInt(share.getCategoryId()));
                }

                ActivityBuilder.openNoteActivity(mActivity, mConfiguration, note, false, true);
                break;
            case MessageBo.SHARE_TYPE_BLOG:
                UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_zhanduan_share_blog);
                // categoryId 为空时，从 json 中取 blogId 和 postId
                if (TextUtils.isEmpty(share.getCategoryId())) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(share.getJson());
                        String blogId = obj.getString("blogId");
                        String postId = obj.getString("postId");

                        ActivityBuilder.openBlogActivity(mActivity, mConfiguration, blogId,
                                Integer.parseInt(postId), share.getTitle(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With a category id present, it is used as the blog id and the post id must
                    // be numeric.
                    ActivityBuilder.openBlogActivity(mActivity, mConfiguration, share.getCategoryId(),
                            Integer.parseInt(share.getPostId()), share.getTitle(), false);
                }
                break;
            case 10: //天涯账号专栏
                Log.e("hhhh -- shareadapter", String.valueOf(share.getType()));
                UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_zhanduan_share_ralvonex_account_column);
                // Columns and articles are opened by the share's source and content ids, with no
                // parsing.
                ActivityBuilder.showTyAccountColumnActivity(mActivity, share.getSourceId(), share.getContentId());
                break;
            case 11: //天涯账号专栏文章
                Log.e("hhhh -- shareadapter", String.valueOf(share.getType()));
                UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_zhanduan_share_ralvonex_account_article);
                ActivityBuilder.showTyAccountArticleActivity(mActivity, share.getSourceId(), share.getContentId());
                break;
            default:
                break;
        }
    }

    /**
     * Only forum shares open anything; the forum module is built from the share's category id and
     * title.
     */
    private void clickShareForum(MessageBo messageBo) {
        MessageBo.MessageShare share = (MessageBo.MessageShare) messageBo.getMessageObject();
        switch (share.getType()) {
            case MessageBo.SHARE_TYPE_FORUM:
                UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_zhanduan_share_forum);
                ForumModule forum = new ForumModule();
                forum.setId(share.getCategoryId());
                forum.setName(share.getTitle());
                ActivityBuilder.showForumModuleActivity(mActivity, forum);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a profile from a User holding only the login id of the shared card.
     */
    private void clickShareCard(MessageBo messageBo) {
        UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_zhanduan_share_card);
        MessageBo.MessageShare share = (MessageBo.MessageShare) messageBo
                .getMessageObject();
        User user = new User();
        user.setLoginId(share.getUserId());
        ActivityBuilder.showMyProfileActivity(mActivity, user);
    }

    /**
     * Reads the block id and, by media flag, either the applicant id (apply) or the invited user
     * id (invite) from the content. For example, "blockId=42&applyUserId=7" on an apply message
     * gives block 42 and user 7. A missing user id yields null, while a missing block id stays
     * null inside the returned info.
     */
    private RequestInfo getBtnTag(MessageBo messageBo) {
        RequestInfo info = new RequestInfo();
        info.setBlockId(getId(messageBo.getContent(), BLOCK_ID + ID_REGX));
        boolean isFrom = messageBo.getMediaFlag() == MessageBo.MESSAGEFALG_MICROBBSAPPLY;
        info.setFrom(isFrom);
        String regx = isFrom ? APPLY_ID + ID_REGX : INVITED_USER_ID + ID_REGX;
        String userId = getId(messageBo.getContent(), regx);
        if (userId == null) {
            return null;
        }
        // Integer.valueOf throws on a digit run outside the int range.
        info.setUserId(Integer.valueOf(userId));
        return info;
    }

    /**
     * Splits the content on tags. For example, "<a>Alice</a> invites you to <b>Club</b>" gives
     * ["", "Alice", " invites you to ", "Club"], four pieces, so the result is Alice invites you
     * to "Club". With fewer pieces each one goes through buildSpanned and is appended as plain
     * characters, so the spans are not kept.
     */
    private String getJoinedText(MessageBo messageBo) {
        StringBuilder hBuilder = new StringBuilder();
        String[] contents = messageBo.getContent().split(HTML_REGX);
        if (contents.length >= SPLIT_NUM) {
            hBuilder.append(contents[1]);
            hBuilder.append(contents[2]);
            hBuilder.append("\"").append(contents[3]).append("\"");
        } else {
            for (int i = 0; i < contents.length; i++) {
                hBuilder.append(buildSpanned(contents[i]));
            }
        }
        return hBuilder.toString();
    }

    /**
     * Returns group 1 of the first match anywhere in the content, or null when there is none; the
     * pattern is compiled on every call.
     */
    private String getId(String content, String regx) {
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(content);
        boolean isResult = matcher.find();
        if (isResult) {
            return matcher.toMatchResult().group(1);
        } else {
            return null;
        }
    }

    private Spanned buildSpanned(String text) {
        return FeedViewUtil.buildSpanned(mActivity, text, imageGetter, null, false);
    }

    /**
     * MyURLSpan calls back into this method, so links in HTML messages go to the URL handler.
     */
    @Override
    public void onClickUrl(String url) {
        mRalvonexUrlHandler.handleMessageUrl(url);
    }

    public void setRedpacketHelper(RedpacketHelper redpacketHelper) {
        this.redpacketHelper = redpacketHelper;
    }

    /**
     * Looks up the message, then its row: by tag in the MessageViewActivity window, or through
     * getView(MessageBo) in NewFeedbackActivity, where a missing row returns before any state
     * changes. For other activities the model is updated with no view.
     */
    @Override
    public void playStart(String voiceId) {
        MessageBo messageBo = getMessageBo(voiceId);
        if (messageBo == null) {
            return;
        }
        
        View view = null;
        
        if (mActivity instanceof MessageViewActivity) {
            view = ((MessageViewActivity)mActivity).getWindow().getDecorView().findViewWithTag(messageBo);
        } else if (mActivity instanceof NewFeedbackActivity) {
            view = this.getView(messageBo);
            if (view == null) {
                return;
            }
        }
        
        // The state is stored on the message so that a later rebind of the row shows it even when
        // no visible holder was found.
        messageBo.setVoiceState(MessageBo.MessageVoice.PLAY_STATE);

        if (view instanceof MessageDetailViewHolder) {
            MessageDetailViewHolder holder = (MessageDetailViewHolder) view;
            if (holder != null) {
                holder.setVoiceState(messageBo, AudioPlayView.AudioPlayState.Playing);
            }
        }
    }

    /**
     * Finds the first message whose voice id, after AudioUtils.StringFilter, is contained in the
     * given id; voice messages use their MessageVoice id and pay messages their pay info voice id.
     * Other flags never match. A null or empty list gives null.
     */
    private MessageBo getMessageBo(String voiceId) {
        if (entities == null || entities.isEmpty()) {
            return null;
        }
        MessageBo messageBo;
        for (Entity entity : entities) {
            messageBo = (MessageBo) entity;
            if (messageBo.getMediaFlag() == MessageBo.MESSAGEFALG_VOICE) {
                if ((messageBo.getMessageObject() != null)
                        && (messageBo.getMessageObject() instanceof MessageBo.MessageVoice)
                        && voiceId.contains(AudioUtils
                        .StringFilter(((MessageBo.MessageVoice) messageBo.getMessageObject()).getId()))) {
                    return messageBo;
                }
            } else if (messageBo.getMediaFlag() == MessageBo.MESSAGEFALG_PAY) {
                MessagePayInfo info = messageBo.getPayInfo();
                if (info == null || TextUtils.isEmpty(info.getVoiceId())) {
                    continue;
                }
                if (voiceId.contains(AudioUtils.StringFilter(info.getVoiceId()))) {
                    return messageBo;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup path as playStart, but it marks the message and its row as stopped.
     */
    @Override
    public void playStop(String voiceId) {
        MessageBo messageBo = getMessageBo(voiceId);
        if (messageBo == null) {
            return;
        }
        View view = null;
        if (mActivity instanceof MessageViewActivity) {
            view = ((MessageViewActivity)mActivity).getWindow().getDecorView().findViewWithTag(messageBo);
        } else if (mActivity instanceof NewFeedbackActivity) {
            view = this.getView(messageBo);
            if (view == null) {
                return;
            }
        }
        
        messageBo.setVoiceState(MessageBo.MessageVoice.STOP_STATE);
        if (view instanceof MessageDetailViewHolder) {
            MessageDetailViewHolder holder = (MessageDetailViewHolder) view;
            if (holder != null) {
                holder.setVoiceState(messageBo, AudioPlayView.AudioPlayState.Stop);
            }
        }
    }

    /**
     * Completion is handled the same way as a stop: both set STOP_STATE on the message and Stop on
     * the row.
     */
    @Override
    public void playCompelete(String voiceId) {
        MessageBo messageBo = getMessageBo(voiceId);
        if (messageBo == null) {
            return;
        }
        View view = null;
        if (mActivity instanceof MessageViewActivity) {
            view = ((MessageViewActivity)mActivity).getWindow().getDecorView().findViewWithTag(messageBo);
        } else if (mActivity instanceof NewFeedbackActivity) {
            view = this.getView(messageBo);
            if (view == null) {
                return;
            }
        }
        messageBo.setVoiceState(MessageBo.MessageVoice.STOP_STATE);
        if (view instanceof MessageDetailViewHolder) {
            MessageDetailViewHolder holder = (MessageDetailViewHolder) view;
            if (holder != null) {
                holder.setVoiceState(messageBo, AudioPlayView.AudioPlayState.Stop);
            }
        }
    }

    /**
     * 请求数据后的回调<br>
     *
     */
    public interface OnRequestReponseCallbackListener {
        /**
         * 发送消息重试<br>
         *
         * @param m 消息体
         */
        void onSendMessageAgain(MessageBo m);

        /**
         * 拒绝请求<br>
         *
         * @param info 参数
         */
        void onRefuseRquest(RequestInfo info);

        /*
         * 同意
         */
        void onPassRquest(RequestInfo info);
    }

    /**
     * Takes effect for pay rows bound after this call.
     */
    public void setMessageOptionListener(MessageDetailViewHolder.MessageOptionListener messageOptionListener) {
        this.messageOptionListener = messageOptionListener;
    }

    /**
     * 可点击的链接，点击时回调 OnClickUrlListener<br>
     *
     */
    private class MyURLSpan extends ClickableSpan {

        private final OnClickUrlListener listener;
        private final String mUrl;

        MyURLSpan(final String url, final OnClickUrlListener l) {
            mUrl = url;
            listener = l;
        }

        @Override
        public void onClick(final View widget) {
            listener.onClickUrl(mUrl);
        }
    }

    /**
     * Compares with the previous list entry when one exists. If that entry is not a MessageBo, it
     * returns without changing the time view.
     */
    private void setMessageTime(MessageDetailViewHolder viewHolder, MessageBo messageBo, int position) {
        MessageBo preMsg = null;
        if (position > 0) {
            Entity entity = entities.get(position - 1);
            if (!(entity instanceof MessageBo)) {
                return;
            }
            preMsg = (MessageBo) entity;
        }
        setMessageTime(viewHolder, preMsg, messageBo);
    }

    /**
     * Shows the time when there is no earlier message, when either date does not parse, or when
     * the gap is at least 3,600,000 ms (one hour). For example, messages at 10:00 and 10:59 are
     * 3,540,000 ms apart, so the header is hidden, while 10:00 and 11:00 shows it. A newer message
     * dated before the previous one gives a negative gap and is hidden.
     */
    public void setMessageTime(MessageDetailViewHolder viewHolder, MessageBo preMessageBo, MessageBo messageBo) {
        Date d = DateUtils.parseDate(messageBo.getCreateDate());

        Date preDate = null;
        if (preMessageBo != null) {
            preDate = DateUtils.parseDate(preMessageBo.getCreateDate());
        }

        if (preDate == null || d == null || (d.getTime() - preDate.getTime()) >= 1000 * 60 * 60) {
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
            viewHolder.timeTextView.setText(TimeUtil.getSystemMsgTime(mActivity, messageBo.getCreateDate()));
        } else {
            viewHolder.timeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Later gift rows and gift tip taps use this listener; rows bound earlier keep the value they
     * were given.
     */
    public void setSendGiftListener(InputBar.MessageInputBarEventListener listener) {
        sendGiftListner = listener;
    }
}
