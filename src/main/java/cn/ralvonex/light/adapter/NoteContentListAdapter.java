/*
 * Adapts a list of Entity items into the rows of a post detail list. Each row is a reply floor
 * drawn as a NoteContentView, an empty placeholder, or a VIP footer. getView picks the row kind by
 * entity class and decides per position whether a NoteContent carries an advertisement, then hands
 * the row to getNoteContentView, which fills text, images, audio, votes, rewards, quizzes and the
 * mask highlight. The entity list is shared with the caller and changed in place by clearAd,
 * insertVip and insertAd, and notifyDataSetChanged rereads the font size before each redraw. The
 * adapter is also the click, link and audio listener: it routes clicks to the OnNoteOptionListener
 * and updates voice widgets when playback changes, which needs an Activity context.
 */
package cn.ralvonex.light.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.ArticleInfoBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentNull;
import cn.ralvonex.bo.ReplyPayInfo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.cyadvertisement.tt.TouTiaoAdManager;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.forum.detail.ArticleDetailActivityBase;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnClickUrlListener;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.DefaultNoteUrlClickListener;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.ActionSheetDialog;
import cn.ralvonex.light.view.AudioPlayView;
import cn.ralvonex.light.view.NoteContentView;
import cn.ralvonex.light.view.VoiceLinearLayout;
import cn.ralvonex.light.widget.CollapsibleNoteContentTextView;
import cn.ralvonex.note.NoteContentImageHelper;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteImageSpanHelper;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.note.view.NoteEditText;
import cn.ralvonex.note.view.NoteLayoutView;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 帖子列表适配器
 */
public class NoteContentListAdapter extends NoteContentListAdapterBase implements View.OnClickListener, OnClickUrlListener, AudioPlayer.IPlayListener {

    private static final String TAG = "NoteContentListAdapter";

    /**
     * Type returned for every entity that is not a NoteContentNull, including VIP footer rows.
     */
    private static final int VIEW_TYPE_CONTENT = 0;

    /**
     * Type for NoteContentNull entities and for positions past the end of the list.
     */
    private static final int VIEW_TYPE_NULL = 1;

    /**
     * Returned by getViewTypeCount; it must stay above the largest type value returned by
     * getItemViewType.
     */
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * Cast to Activity in the constructors, onClick and the login paths, and to
     * ArticleDetailActivity in the play callbacks, so it must be such an activity.
     */
    private final Context mContext;

    /**
     * Page data that supplies the author, vote, reward, quiz, video and page index information
     * used by getNoteContentView; the constructors dereference it at once, so it must not be null.
     */
    private final ForumNotePageList mForumNotePageList;

    private final ConfigurationEx configuration;

    private final OnNoteOptionListener mOptionListener;

    private final NoteListView mNoteListView;

    /**
     * The caller's list, held by reference: getCount and getItem treat null as empty, but getView
     * and getItemViewType read it directly, and clearAd, insertVip and insertAd change it in
     * place.
     */
    private final List<Entity> mEntity;

    private final DefaultNoteUrlClickListener mDefaultNoteUrlClickListener;

    private final UserConfiguration mUserConfiguration;

    /**
     * Positions 3, 9 and 15 are flagged as ad rows by getView whenever the note has no fixed ad.
     */
    public static final int POSITION_CY_AD_THREE = 3;

    public static final int POSITION_CY_AD_NINE = 9;

    public static final int POSITION_CY_AD_FIFTEEN = 15;

    /**
     * Read once at construction; when true, every post with pictures uses the multi image layout
     * no matter how many images it has.
     */
    private final boolean mIsMutilImageModePhone;

    private final boolean mIsSeretMicrobbs;// 是否是私密微论坛

    private final MicrobbsBo mMicrobbsBo;// 微论坛信息

    /**
     * Keyed by advertisement id: insertAd stores the full advertisement here and puts only an id
     * stub on the note, and getNoteContentView passes the map to fillData.
     */
    private final Map<Integer, CYAdvertisement> mAdvertisementMap = new HashMap<>();// 缓存加载过的广告

    /**
     * Author id to display name; getNoteContentView uses it to replace the shown user name and
     * passes it on to fillComment.
     */
    private SparseArray<String> userTrueNamelist;

    private boolean mIsHideNoteContent;

    private boolean mIsBlog;

    private boolean mIsBulu;

    private boolean mIsFromWenDa;

    private boolean mIsRalvonexAccountReplyList;

    /**
     * Every NoteContentView handed out by getNoteContentView; a set, so a recycled view is stored
     * only once, and recycleBitmaps walks all of them.
     */
    private final HashSet<NoteContentView> mNoteContentViews = new HashSet<>();

    /**
     * Set by the first request in refreshAd; getView prefers it for the row at position 20.
     */
    private CYAdvertisement mFirstCyAdvertisement;

    /**
     * Set by the second request in refreshAd; getView prefers it for the other rows at multiples
     * of 20.
     */
    private CYAdvertisement mSecondCyAdvertisement;

    /**
     * Refreshed from the user configuration by uploadConfigSetting; body text uses this value,
     * while quoted text and comments use it minus 2.
     */
    private int fontSize;

    private final boolean mIsFastMode;

    /**
     * Passed into setDesc and cleared right after, so only the first row bound after
     * setIsFontChange(true) receives it.
     */
    private boolean mIsFontChange;

    /**
     * Step number of the floor drawn with a highlight mask; 0 turns the mask off for all rows.
     */
    private int mMaskFloor;

    /**
     * Refreshed on each voice click so playback uses the current login state.
     */
    private User mLoginUser;

    /**
     * Either constructor or setAudioLocalManager registers this adapter on it, so its start, stop
     * and complete events reach the play callbacks below.
     */
    private AudioLocalManager mAudioLocalManager;

    public void setIsBlog(boolean isBlog) {
        mIsBlog = isBlog;
    }

    public void setIsBulu(boolean isBulu) {
        mIsBulu = isBulu;
    }

    public void setFromWenDa(boolean fromWenDa) {
        mIsFromWenDa = fromWenDa;
    }


    /**
     * When true, NoteContentView hides the host content and getNoteContentView stops treating the
     * first floor as the main post.
     */
    public void setIsHideNoteContent(boolean isHideNoteContent) {
        mIsHideNoteContent = isHideNoteContent;
    }


    /**
     * Not copied: later changes to the array show up on the next redraw.
     */
    public void setUserTrueNameList(SparseArray<String> userTrueNamelist) {
        this.userTrueNamelist = userTrueNamelist;
    }

    public void setAudioLocalManager(AudioLocalManager audioLocalManager) {
        // The new manager gets this adapter as play listener; passing null only clears the field.
        this.mAudioLocalManager = audioLocalManager;
        if (this.mAudioLocalManager != null) {
            this.mAudioLocalManager.registerPlayListener(this);
        }
    }

    /**
     * Collects the arguments of the ten-argument constructor. build does no checks, and that
     * constructor reads forumNotePageList and noteListView at once, so both must be set; the
     * from-WenDa flag is not part of the builder and stays false until setFromWenDa.
     */
    public static class Builder {
        private Context context;
        private NoteListView noteListView;
        private ConfigurationEx configuration;
        private ForumNotePageList forumNotePageList;
        private List<Entity> entitys;
        private AudioLocalManager audioLocalManager;
        private OnNoteOptionListener optionListener;
        private boolean isFastMode;
        private boolean seretMicrobbs;
        private MicrobbsBo microbbsBo;

        public NoteContentListAdapter build() {
            return new NoteContentListAdapter(context, configuration, forumNotePageList, noteListView, entitys, audioLocalManager, optionListener, isFastMode, seretMicrobbs, microbbsBo);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setNoteListView(NoteListView noteListView) {
            this.noteListView = noteListView;
            return this;
        }

        public Builder setMicrobbsBo(MicrobbsBo microbbsBo) {
            this.microbbsBo = microbbsBo;
            return this;
        }

        public Builder setConfiguration(ConfigurationEx configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder setForumNotePageList(ForumNotePageList forumNotePageList) {
            this.forumNotePageList = forumNotePageList;
            return this;
        }

        public Builder setEntitys(List<Entity> entitys) {
            this.entitys = entitys;
            return this;
        }

        public Builder setAudioLocalManager(AudioLocalManager audioLocalManager) {
            this.audioLocalManager = audioLocalManager;
            return this;
        }

        public Builder setOptionListener(OnNoteOptionListener optionListener) {
            this.optionListener = optionListener;
            return this;
        }

        public Builder setFastMode(boolean fastMode) {
            this.isFastMode = fastMode;
            return this;
        }

        public Builder setSeretMicrobbs(boolean seretMicrobbs) {
            this.seretMicrobbs = seretMicrobbs;
            return this;
        }
    }

    /**
     * Same setup as the ten-argument constructor but also sets the from-WenDa flag, which changes
     * how author clicks open profiles and how new NoteContentViews are created.
     */
    @SuppressLint("ClickableViewAccessibility")
    public NoteContentListAdapter(Context context, ConfigurationEx configuration, ForumNotePageList forumNotePageList, NoteListView noteListView,
                                  List<Entity> entitys, AudioLocalManager audioLocalManager, OnNoteOptionListener optionListener, boolean isFastMode,
                                  boolean isSeretMicrobbs, MicrobbsBo microbbsBo, boolean isFromWenDa) {
        // The base class needs the category and note ids, so a null page list throws here before
        // any field is set.
        super(context, forumNotePageList.getCategoryId(), forumNotePageList.getNoteId());
        mContext = context;
        mForumNotePageList = forumNotePageList;
        mAudioLocalManager = audioLocalManager;
        if (mAudioLocalManager != null) {
            mAudioLocalManager.registerPlayListener(this);
        }
        this.configuration = configuration;
        this.mLoginUser = LoginUserManager.getLoginUser(configuration);
        mIsFastMode = isFastMode;
        mNoteListView = noteListView;
        // Instance field initializers run before the rest of the constructor body, so
        // onContentTouchListener is already built when it is installed here.
        mNoteListView.setOnTouchListener(onContentTouchListener);
        mIsFromWenDa = isFromWenDa;
        mEntity = entitys;
        mOptionListener = optionListener;
        mUserConfiguration = UserConfigurationUtils.getConfig(context);
        mIsMutilImageModePhone = DeviceUtils.isNoteAlterMode();
        mIsSeretMicrobbs = isSeretMicrobbs;
        mMicrobbsBo = microbbsBo;
        // Loads fontSize before any row is bound; without it the first rows would use a text size
        // of 0 and -2.
        uploadConfigSetting();
        // The cast throws ClassCastException unless the context is an Activity.
        mDefaultNoteUrlClickListener = new DefaultNoteUrlClickListener((Activity) context, configuration);
    }

    @SuppressLint("ClickableViewAccessibility")
    public NoteContentListAdapter(Context context, ConfigurationEx configuration, ForumNotePageList forumNotePageList, NoteListView noteListView,
                                  List<Entity> entitys, AudioLocalManager audioLocalManager, OnNoteOptionListener optionListener, boolean isFastMode,
                                  boolean isSeretMicrobbs, MicrobbsBo microbbsBo) {
        // Builds the same state as the constructor above; mIsFromWenDa is left false.
        super(context, forumNotePageList.getCategoryId(), forumNotePageList.getNoteId());
        mContext = context;
        mForumNotePageList = forumNotePageList;
        mAudioLocalManager = audioLocalManager;
        if (mAudioLocalManager != null) {
            mAudioLocalManager.registerPlayListener(this);
        }
        this.configuration = configuration;
        this.mLoginUser = LoginUserManager.getLoginUser(configuration);
        mIsFastMode = isFastMode;
        mNoteListView = noteListView;
        mNoteListView.setOnTouchListener(onContentTouchListener);
        mEntity = entitys;
        mOptionListener = optionListener;
        mUserConfiguration = UserConfigurationUtils.getConfig(context);
        mIsMutilImageModePhone = DeviceUtils.isNoteAlterMode();
        mIsSeretMicrobbs = isSeretMicrobbs;
        mMicrobbsBo = microbbsBo;
        uploadConfigSetting();
        mDefaultNoteUrlClickListener = new DefaultNoteUrlClickListener((Activity) context, configuration);
    }

    public void setOnEventListener(ArticleDetailActivity.OnEventListener onEventListener) {

    }

    public int getMaskFloor() {
        return mMaskFloor;
    }


    public void setIsRalvonexAccountReplyList(boolean isRalvonexAccountReplyList) {

        mIsRalvonexAccountReplyList = isRalvonexAccountReplyList;
    }

    public boolean isRalvonexAccountReplyList() {
        return mIsRalvonexAccountReplyList;
    }

    public void setIsFontChange(boolean mIsFontChange) {
        this.mIsFontChange = mIsFontChange;
    }

    /**
     * Takes effect on the next bind of each row, so callers normally follow it with
     * notifyDataSetChanged.
     */
    public void setMaskFloor(int maskFloor) {
        mMaskFloor = maskFloor;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return mEntity == null ? 0 : mEntity.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntity == null ? null : mEntity.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids move when entities are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only NoteContentNull maps to the null type; a VipInfoBo reports the content type, so
        // getView checks the recycled view's id or class before reusing it.
        if (position < mEntity.size()) {
            Entity entity = mEntity.get(position);
            if (entity instanceof NoteContentNull) {
                return VIEW_TYPE_NULL;
            } else {
                return VIEW_TYPE_CONTENT;
            }
        } else {
            return VIEW_TYPE_NULL;
        }
    }

    /**
     * 删除广告
     */
    private void deleteAd(int pos, NoteContent noteContent) {
        // Positions past the end are ignored. findAdPos is positive for every position up to 18,
        // so those rows record a close time and a stat event under their slot id and drop the
        // note's advertisement. At a later position with no slot, such as 25 in a 30 row list, a
        // note flagged with an ad uses the advertisement's own id instead. Both branches redraw
        // through notifyDataSetChanged, which also rereads the font size.
        if (mEntity == null || pos >= mEntity.size()) {
            return;
        }
        int adPos = findAdPos(pos);
        if (adPos > 0) {
            CyAdvertisementManager.setCyAdCloseTime(ApplicationController.getConfiguration(mContext), adPos);
            CyAdvertisementManager.statEvent(mContext, adPos);// 关闭广告的事件统计
            if (noteContent.getCyAdvertisement() != null) {
                noteContent.setCyAdvertisement(null);
                noteContent.setHaveAd(false);
            }
            notifyDataSetChanged();
        } else if (noteContent.isHaveAd() || noteContent.isHaveFixAd()) {
            // Only a real advertisement object carries the id needed for the close record;
            // anything else leaves the row unchanged.
            if (null == noteContent.getCyAdvertisement() || !(noteContent.getCyAdvertisement() instanceof CYAdvertisement)) {
                return;
            }
            CYAdvertisement advertisement = (CYAdvertisement) noteContent.getCyAdvertisement();
            CyAdvertisementManager.setCyAdCloseTime(ApplicationController.getConfiguration(mContext), advertisement.getId());
            CyAdvertisementManager.statEvent(mContext, advertisement.getId());
            noteContent.setCyAdvertisement(null);
            noteContent.setHaveAd(false);
            notifyDataSetChanged();
        }
    }

    /**
     * 广告位索引
     */
    private int findAdPos(int pos) {
        // Maps a row position to a slot id: positions 0 to 4 give the first, 5 to 11 the second,
        // 12 to 18 the third, and any multiple of 20 or the last row the fourth. Examples: 7 gives
        // the second; 40 gives the fourth; 23 gives the fourth only when the list has 24 entries,
        // otherwise 0.
        if (pos <= 4) {
            return 10030121;
        } else if (pos <= 11) {
            return 10030122;
        } else if (pos <= 18) {
            return 10030123;
        } else if ((pos % 20 == 0) || pos == mEntity.size() - 1) {
            return 10030124;
        }
        return 0;
    }

    public void clearAd() {
        if (mEntity != null) {
            // The index only advances when nothing was removed, because removal shifts the next
            // element into slot i; advancing anyway would skip it.
            for (int i = 0; i < mEntity.size(); ) {
                Entity entity = mEntity.get(i);
                if (entity instanceof CYAdvertisement) {
                    mEntity.remove(i);
                } else {
                    i++;
                }
            }
            // Redraws even when no advertisement was removed.
            notifyDataSetChanged();
        }
    }


    private void refreshAd() {
        // Starts three asynchronous loads; each callback ignores a null or empty result and keeps
        // the last advertisement entity it finds. Until the first two return, getView finds both
        // fields null and places no ads at multiples of 20. The third result is only logged.
        TouTiaoAdManager.createAd(mContext, "901939650", new DspAdCallBack() {

            @Override
            public void onDspAdLoaded(List<Entity> entities) {
                if (entities == null || entities.size() <= 0) {
                    return;
                }
                for (Entity entity : entities) {
                    if (entity instanceof CYAdvertisement) {
                        mFirstCyAdvertisement = (CYAdvertisement) entity;
                        Log.e(TAG, "mFirstCyAdvertisement=" + entity);
                    }
                }
            }
        });

        TouTiaoAdManager.createAd(mContext, "901939934", 3, new DspAdCallBack() {

            @Override
            public void onDspAdLoaded(List<Entity> entities) {
                if (entities == null || entities.size() <= 0) {
                    return;
                }
                for (Entity entity : entities) {
                    if (entity instanceof CYAdvertisement) {
                        mSecondCyAdvertisement = (CYAdvertisement) entity;
                        Log.e(TAG, "mSecondCyAdvertisement=" + entity);
                    }
                }
            }
        });

        TouTiaoAdManager.createAd(mContext, "901939449", new DspAdCallBack() {

            @Override
            public void onDspAdLoaded(List<Entity> entities) {
                if (entities == null || entities.size() <= 0) {
                    return;
                }
                for (Entity entity : entities) {
                    if (entity instanceof CYAdvertisement) {
                        Log.e(TAG, "mThirdCyAdvertisement=" + entity);
                    }
                }
            }
        });
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Positions at or past this length fall through to a bare placeholder at the end of the
        // method.
        int length = mEntity.size();
        if (position < length) {
            Entity entity = mEntity.get(position);
            if (entity instanceof NoteContentNull) {
                // Rows are tagged with the layout resource id through setId, which is why the
                // ResourceType lint check is suppressed; a recycled view with another id is
                // replaced.
                if (convertView == null || convertView.getId() != R.layout.notecontent_item_null) {
                    convertView = View.inflate(mContext, R.layout.notecontent_item_null, null);
                }
                convertView.setId(R.layout.notecontent_item_null);
                TextView nullTextView = (TextView) convertView.findViewById(R.id.noteitem_null);
                // The empty hint is shown only when the placeholder is the sole entity, so a page
                // with replies shows no hint.
                if (mEntity.size() > 1) {
                    nullTextView.setVisibility(View.GONE);
                } else {
                    nullTextView.setVisibility(View.VISIBLE);
                }
                // isOwnerOnly comes from the base class and selects the wording for the host-only
                // filter.
                if (isOwnerOnly()) {// 如果是只看楼主
                    nullTextView.setText(R.string.notecontentnullownerremind);
                } else {
                    nullTextView.setText(R.string.notecontentnullremind);
                }
                nullTextView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
                nullTextView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
                return convertView;
            } else if (entity instanceof VipInfoBo) {
                // The button listener and divider color are set only on a newly inflated footer; a
                // reused footer keeps them.
                if (convertView == null || convertView.getId() != R.layout.footer_vip) {
                    convertView = View.inflate(mContext, R.layout.footer_vip, null);
                    convertView.findViewById(R.id.footer_vip_btn).setOnClickListener(this);
                    convertView.findViewById(R.id.divider2).setBackgroundColor(mContext.getResources().getColor(StyleUtils.getListDivRes(mContext)));
                }
                return convertView;
            } else {
                if (entity instanceof NoteContent) {
                    final NoteContent noteContent = (NoteContent) entity;
                    boolean isValidAd = false;
                    // Notes with a fixed ad keep their flag as it is; all others get it recomputed
                    // from the position on every bind.
                    if (!noteContent.isHaveFixAd()) {
                        // Rows 3, 9 and 15 are flagged without attaching an advertisement here;
                        // the flag is reset at every other position, so it follows the position,
                        // not the note.
                        if (position == POSITION_CY_AD_THREE || position == POSITION_CY_AD_NINE || position == POSITION_CY_AD_FIFTEEN) {
                            isValidAd = true;
                            noteContent.setHaveAd(isValidAd);
                        } else {
                            noteContent.setHaveAd(false);
                            // A dynamic ad needs a row after the first, a list longer than 19
                            // entries and at least one loaded advertisement.
                            if (position > 0 && mEntity.size() > 19 && (mFirstCyAdvertisement != null || mSecondCyAdvertisement != null)) {
                                // Logged-in users marked as VIP get no dynamic ad; logged-out
                                // users and non-VIP users go through the same selection.
                                if (LoginUserManager.isLogined(configuration)) {
                                    // 1.vip标识用户不展示广告；
                                    if (!VipUtils.checkVipUserLocal(mContext)) {
                                        CYAdvertisement cyAd = null;
                                        // 2.广告位可展示时选择广告
                                        if (CyAdvertisementManager.shouldShowAd(mContext, configuration, 10030124)) {
                                            int count = mEntity.size();
                                            // Row 20 prefers the first advertisement and falls
                                            // back to the second; other multiples of 20, such as
                                            // 40 or 60, prefer the second and fall back to the
                                            // first; any other row gets none.
                                            if (position == count || position == 20) {
                                                cyAd = mFirstCyAdvertisement;
                                                if (null == cyAd) {
                                                    cyAd = mSecondCyAdvertisement;
                                                }
                                            } else if (position % 20 == 0) {
                                                cyAd = mSecondCyAdvertisement;
                                                if (null == cyAd) {
                                                    cyAd = mFirstCyAdvertisement;
                                                }
                                            }
                                        }
                                        // When nothing was chosen, the flag stays false from the
                                        // reset above.
                                        if (null != cyAd) {
                                            // 3.广告索取到之后，如果广告数据不是null，那么放入到view数据中
                                            noteContent.setCyAdvertisement(cyAd);
                                            noteContent.setHaveAd(true);
                                        }
                                    }
                                } else {
                                    CYAdvertisement cyAd = null;
                                    // 2.广告位可展示时选择广告
                                    if (CyAdvertisementManager.shouldShowAd(mContext, configuration, 10030124)) {
                                        int count = mEntity.size();
                                        if (position == count || position == 20) {
                                            cyAd = mFirstCyAdvertisement;
                                            if (null == cyAd) {
                                                cyAd = mSecondCyAdvertisement;
                                            }
                                        } else if (position % 20 == 0) {
                                            cyAd = mSecondCyAdvertisement;
                                            if (null == cyAd) {
                                                cyAd = mFirstCyAdvertisement;
                                            }
                                        }
                                    }
                                    if (null != cyAd) {
                                        // 3.广告索取到之后，如果广告数据不是null，那么放入到view数据中
                                        noteContent.setCyAdvertisement(cyAd);
                                        noteContent.setHaveAd(true);
                                    }
                                }
                            }
                        }
                    }
                }

                // Built after the ad decision so fillData sees the current ad flag.
                LinearLayout linearLayout = getNoteContentView(position, convertView, entity);
                if (entity instanceof NoteContent) {
                    final NoteContent noteContent = (NoteContent) entity;
                    // The close handler is attached only to flagged rows and keeps the position of
                    // this bind, which deleteAd maps to a slot.
                    if (noteContent.isHaveAd()) {
                        linearLayout.findViewById(R.id.ad_close_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteAd(position, noteContent);
                            }
                        });
                    }
                }
                return linearLayout;
            }
        } else {
            // Past the end, any recycled view is returned without checking its id.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.notecontent_item_null, null);
                convertView.setId(R.layout.notecontent_item_null);
            }
            return convertView;
        }
    }

    /**
     * 获取帖子内容视图
     */
    @SuppressLint("ResourceType")
    public NoteContentView getNoteContentView(int pos, View convertView, Entity entity) {
        // Builds or refreshes one floor. Flags are copied onto the view, body and quoted text are
        // drawn, and then the audio, video, comment, vote, reward, quiz and mask sections are
        // shown or hidden. Every section is set on every bind because the view may be recycled
        // from another floor.
        NoteContentView noteContentView;
        // A non-NoteContentView convertView, such as a placeholder or footer, is discarded; the
        // from-WenDa flag is fixed when the view is created.
        if (convertView instanceof NoteContentView) {
            noteContentView = (NoteContentView) convertView;
        } else {
            noteContentView = new NoteContentView(mContext, true, mIsFromWenDa);
        }
        mNoteContentViews.add(noteContentView);
        noteContentView.setIsBlog(mIsBlog);
        noteContentView.setIsBulu(mIsBulu);
        noteContentView.setIsHideNoteContent(mIsHideNoteContent);
        noteContentView.setIsRalvonexAccountReplyList(mIsRalvonexAccountReplyList);
        // mNoteController, mIsDeletePower and mNeedsms are base-class state; the two permission
        // flags are only ever switched on here, never off.
        if (mNoteController != null) {
            noteContentView.setIsDehydration(mNoteController.isDehydration());
        }
        if (mIsDeletePower) {
            noteContentView.setNotePower(true);
        }
        if (mNeedsms) {
            noteContentView.setNeedsms(true);
        }
        boolean isMutilImageMode = mIsMutilImageModePhone;
        // The cast assumes getView routed only NoteContent entities here.
        NoteContent noteContent = (NoteContent) entity;
        if (!isMutilImageMode) {
            // More than 40 images in the body switches to the multi image layout: 41 does, 40 does
            // not.
            isMutilImageMode = NoteContentImageHelper.getImageCount(noteContent.getContent()) > 40;
        }
        boolean isMainContent = noteContent.isMainCotent();
        int floor = noteContent.getStepNumber();
        // In blog mode, a zero step number is replaced by the row position, and only position 0 on
        // page 1 counts as the main post.
        if (mIsBlog) {
            if (pos > 0 && noteContent.getStepNumber() == 0) {
                noteContent.setStepNumber(pos);
            }
            isMainContent = pos == 0 && 1 == mForumNotePageList.getPageIndex();
        }
        if (isMainContent && mIsHideNoteContent) {// 隐藏楼主内容时不作为主帖处理
            isMainContent = false;
        }
        // 填充 信息
        noteContentView.fillPayment(noteContent);
        // Returns the quoted-content text view, or null when the floor quotes nothing.
        EditText descView = noteContentView.fillOriginData(noteContent, onContentTouchListener);
        if (descView != null) {
            try {
                // Pictures in the quote are drawn inline only when the multi image layout is off;
                // the load mode passed is 1 in fast mode and -1 otherwise.
                if (!isMutilImageMode && noteContent.hasOriginPicture()) {
                    setContentImageText(mNoteListView, descView, noteContent.getOriginContent(), mIsFastMode ? 1 : -1, noteContent.hasOriginPicture(), true);
                } else {
                    setContentText(descView, noteContent.getOriginContent(), noteContent.hasOriginPicture());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Quoted text is 2 sp smaller than the body.
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize - 2);// 字体减去后
        }
        // isGuard checks the manager list only when its second argument is true, so the author
        // guard flag passed to fillData is false here.
        boolean haveZaned = isZaned(noteContent);
        boolean mIsGuard = isGuard(noteContent.getAuthorId(), false);
        User user = LoginUserManager.getLoginUser(configuration);
        if (user != null) {
            // The art guard flag marks whether the logged-in user is a manager of this article.
            noteContentView.setIsArtGuard(isGuard(user.getLoginId(), true));
        } else {
            noteContentView.setIsArtGuard(false);
        }
        // Returns the body text view, or null when the floor has no body to draw.
        CollapsibleNoteContentTextView view = noteContentView.fillData(noteContent, mForumNotePageList, this, onContentTouchListener, mOptionListener, haveZaned, mIsGuard, mAdvertisementMap);
        // A like from the row records its reply id, so isZaned reports it as liked on later binds.
        noteContentView.setOnUpdateNumListener(new NoteContentView.OnUpdateNumListener() {
            @Override
            public void onUpdateNum(NoteContent noteContent) {
                if (null != noteContent && null != mLikedFloors) {
                    mLikedFloors.add(noteContent.getReplyId());
                }
            }
        });
        if (view != null) {
            boolean isMutil = false;
            NoteLayoutView noteLayoutView = noteContentView.getExtraViewGrop();
            try {
                boolean isAuthor = false;
                // The floor counts as the page author's when either the id or the name matches.
                if (noteContent.getAuthorId() == mForumNotePageList.getAuthorId()
                        || noteContent.getAuthor().equals(mForumNotePageList.getAuthor())) {
                    isAuthor = true;
                }
                // Three paths: no pictures uses load mode 0; the multi image layout draws into the
                // extra NoteLayoutView with night-aware colors; otherwise the body text draws
                // image spans with the fast-mode load setting.
                if (!noteContent.getHasPicture()) {
                    view.setDesc(mNoteListView, this, mDefaultNoteUrlClickListener, onContentTouchListener, 0,
                            noteContent, isAuthor, fontSize - 2, mIsFontChange);
                    // Clears the font change flag so later rows skip the change handling.
                    setIsFontChange(false);
                } else if (isMutilImageMode) {
                    isMutil = true;
                    int colorRes = R.color.noteitem_content_text;
                    if (mUserConfiguration.isNightMode()) {
                        colorRes = R.color.color_afafaf;
                    }
                    int colorFontId = mContext.getResources().getColor(colorRes);
                    int resColor = StyleUtils.getCommenColorfffff(mContext);
                    noteLayoutView.refreshContentBackground(colorFontId, resColor);
                    setContentListImageText(mNoteListView, noteLayoutView, (NoteEditText) view.getDesc(),
                            noteContent, fontSize, colorFontId, resColor);
                    noteLayoutView.setBackgroundResource(resColor);
                } else {
                    view.setDesc(mNoteListView, this, mDefaultNoteUrlClickListener, onContentTouchListener,
                            mIsFastMode ? 1 : -1, noteContent, isAuthor, fontSize - 2,
                            mIsFontChange);
                    setIsFontChange(false);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Only one of the body text and the multi image layout is visible at a time.
            view.setVisibility(isMutil ? View.GONE : View.VISIBLE);
            noteLayoutView.setVisibility(isMutil ? View.VISIBLE : View.GONE);
            // Sets the body text to the full fontSize after setDesc was given fontSize minus 2.
            view.getDesc().setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        // 音频内容
        noteContentView.fillAudioData(noteContent, isMainContent, mIsFastMode, this, onContentTouchListener);
        // Tags the row with its layout id, the same id scheme getView uses.
        noteContentView.setId(R.layout.notecontent_item);
        // indexOfKey guards the lookup, so authors missing from the array keep their own name.
        if (userTrueNamelist != null && userTrueNamelist.indexOfKey(noteContent.getAuthorId()) >= 0) {
            noteContentView.updateUserName(userTrueNamelist.get(noteContent.getAuthorId()));
        }
        ImageView imageView = (ImageView) noteContentView.findViewById(R.id.noteitem_play);
        // The video URL goes into the tag that onClick reads for the play icon; only the main post
        // shows it.
        if (isMainContent && !TextUtils.isEmpty(mForumNotePageList.getVideoUrl())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setTag(mForumNotePageList.getVideoUrl());
            imageView.setOnClickListener(this);
            imageView.setBackgroundResource(StyleUtils.getCommenColorfffff(mContext));
        } else {
            imageView.setVisibility(View.GONE);
        }
        noteContentView.fillShortVideo(mForumNotePageList, isMainContent);
        // 跟帖
        String subItem = mContext.getResources().getString(R.string.quiz);
        // Quiz posts skip the like and comment sections.
        if (!subItem.equals(mForumNotePageList.getSubItem())) {
            noteContentView.fillLikeReply(noteContent);
            noteContentView.fillComment(mForumNotePageList, noteContent, isMainContent, userTrueNamelist, mIsSeretMicrobbs, mMicrobbsBo, fontSize - 2);
        }
        // The vote area is filled only on the main post at step 0. Otherwise it is hidden under
        // either id, because after inflation the stub's id is replaced by the inflated layout's
        // id.
        if (isMainContent && noteContent.getStepNumber() == 0) {// 判断是不是投票
            noteContentView.fillVote(mForumNotePageList);
        } else {
            View vote_vs = noteContentView.findViewById(R.id.vote_viewstub);
            if (vote_vs == null) {
                vote_vs = noteContentView.findViewById(R.id.listview_vote);
            }
            if (vote_vs != null) {
                vote_vs.setVisibility(View.GONE);
            }
        }
        // 悬赏
        noteContentView.fillReward(mForumNotePageList, this, isMainContent);
        boolean isHasReward = false;
        // The reward area is hidden when the base controller reports dehydration.
        if (mNoteController != null) {
            isHasReward = mNoteController.isDehydration();
        }
        // floor is the step number read before blog mode could renumber it.
        if (floor == 0 && isMainContent && !isHasReward) {// 判断是否是悬赏
            WidgetUtils.setVisible(noteContentView, R.id.note_reward_layout);
            WidgetUtils.setOnClickListener(noteContentView, R.id.ic_shang_icon, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reward clicks only act when the context is an ArticleDetailActivityBase.
                    if (mContext instanceof ArticleDetailActivityBase) {
                        ((ArticleDetailActivityBase) mContext).onClickReward(noteContent, R.string.stat_reward_entry_rewardranklist);
                    }
                }
            });

        } else {
            WidgetUtils.setGone(noteContentView, R.id.note_reward_layout);
        }
        // 判断是否是竞猜贴
        if (subItem.equals(mForumNotePageList.getSubItem()) && isMainContent && noteContent.getStepNumber() == 0) {
            WidgetUtils.setGone(noteContentView, R.id.note_reward_layout);
            noteContentView.fillQuiz(mForumNotePageList);
        } else {
            View quiz_vs = noteContentView.findViewById(R.id.quiz_viewstub);
            if (quiz_vs == null) {
                quiz_vs = noteContentView.findViewById(R.id.layout_quiz);
            }
            if (quiz_vs != null) {
                quiz_vs.setVisibility(View.GONE);
            }
        }
        // 遮罩楼
        View maskView = noteContentView.findViewById(R.id.mask_layout);
        // Each bind resets the mask color as well, so a recycled row never keeps the highlight of
        // another floor.
        if (mMaskFloor == 0 || noteContent.getStepNumber() != mMaskFloor) {
            maskView.setVisibility(View.GONE);
            maskView.setBackgroundColor(StyleUtils.getColorOnMode(mContext, R.color.white));
        } else {
            maskView.setVisibility(View.VISIBLE);
            maskView.setBackgroundColor(StyleUtils.getColorOnMode(mContext, R.color.color_9dcff5));
        }
        return noteContentView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rereads the font size first, so a changed setting takes effect on every redraw,
        // including those started by deleteAd, clearAd and insertVip.
        uploadConfigSetting();
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Voice rows are handled before the option-listener check, so playback works without a
        // listener. The other branches read view tags: the play icon holds the video URL, reply
        // and author controls hold their NoteContent, and the lottery title holds the value
        // appended to its page address.
        int id = view.getId();
        if (view instanceof VoiceLinearLayout) {
            User user = LoginUserManager.getLoginUser(configuration);
            mLoginUser = user;
            if (null != mLoginUser) {
                VoiceLinearLayout voiceViewTag = (VoiceLinearLayout) view;
                // Playback needs a logged-in user; otherwise the login screen opens with 2 as its
                // argument.
                AudioUtils.checkAndPlay(mContext, mLoginUser, mAudioLocalManager, voiceViewTag.getVoiceId());
            } else {
                ActivityBuilder.showLoginActivity((Activity) mContext, 2);
            }
            return;
        }
        if (mOptionListener == null) {
            return;
        }
        if (id == R.id.noteitem_play) {
            String video = (String) view.getTag();
            mOptionListener.onVideoClicked(video);
        } else if (id == R.id.noteitem_reply || id == R.id.comment) {// 回复按钮
            final NoteContent noteContent = (NoteContent) view.getTag();
            //判断是否登录
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity((Activity) mContext, 2);
                return;
            } else {// 检查用户是否已激活
                // The activation check is asynchronous; the reply opens only when the callback
                // reports an active user.
                CheckActivedUtils.checkUserActived((Activity) mContext, configuration, new CheckActivedUtils.ActiveCallback() {
                    @Override
                    public void onResult(boolean activate) {
                        if (activate) {
                            mOptionListener.onReplyClicked(false, mForumNotePageList, noteContent);
                        }
                    }
                });
            }
        } else if (id == R.id.noteitem_author || id == R.id.noteitem_head_icon) { // 点击作者
            NoteContent noteContent = (NoteContent) view.getTag();
            final String userName = noteContent.getAuthor();
            // Profile navigation needs a connection and shows a toast without one.
            if (!ContextUtils.checkNetworkConnection(mContext)) {
                ContextUtils.showToast(mContext, R.string.noconnection);
                return;
            }
            if (mIsFromWenDa) {
                // In WenDa mode a minimal User with only id and name is built to open the profile
                // directly instead of going through the listener.
                User user = new User();
                user.setLoginId(noteContent.getAuthorId());
                user.setUserName(userName);
                ActivityBuilder.showProfileActivity((Activity) mContext, user, 2);
            } else {
                mOptionListener.onNameClicked(noteContent.getAuthorId(), userName, noteContent.isAnonymous());
            }

        } else if (id == R.id.tvrewardtitle) {
            if (mForumNotePageList != null) {
                // The rank page is keyed by category and note id joined by a dash; category 12 and
                // note 3456 give "12-3456".
                String merNum = mForumNotePageList.getCategoryId() + "-" + mForumNotePageList.getNoteId();
                String url = "http://reward.example/jsp/mobile/bbs_ds_rank.html?merNum=" + merNum;
                ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.WEB);
            }
        } else if (id == R.id.footer_vip_btn) {
            VipUtils.openVipDetail((Activity) mContext);
        } else if (id == R.id.lottery_title) {
            String url = "http://lottery.example/m/lottery/bbs/detail/" + view.getTag();
            ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.WEB);
        }
    }

    @Override
    public void onClickUrl(final String url) {
        // Only "user?id=" links are handled; all other links are ignored. The id runs up to
        // "&name=", so "user?id=42&name=bob" gives id 42 and name "bob". A link without "&name="
        // or with a non-numeric id throws from substring or parseInt.
        if (url.startsWith("user?id=")) {
            int pos = url.indexOf("&name=", "user?id=".length());
            int id = Integer.parseInt(url.substring("user?id=".length(), pos));
            String name = url.substring(pos + "&name=".length());
            mOptionListener.onNameClicked(id, name, false);
        }
    }

    @Override
    protected NoteUtil.SHOWPICTURETYPEENUM getShowPictureType() {
        // NONE, BIG and SMALL are returned as they are. The other modes depend on the connection
        // type: type 1 turns both WIFI modes into NONE, while type 2 and any other value map
        // WIFISMALL to SMALL and WIFIBIG to BIG. AUTO is BIG on every connection, and any other
        // mode gives AUTO.
        ViewPictureModeEnum mode = mUserConfiguration.getViewPicMode();
        if (mode == ViewPictureModeEnum.NONE) {
            return NoteUtil.SHOWPICTURETYPEENUM.NONE;
        } else if (mode == ViewPictureModeEnum.BIG) {
            return NoteUtil.SHOWPICTURETYPEENUM.BIG;
        } else if (mode == ViewPictureModeEnum.SMALL) {
            return NoteUtil.SHOWPICTURETYPEENUM.SMALL;
        }
        int netState = ContextUtils.getConnectionType(mContext);
        if (netState == 2) {
            if (mode == ViewPictureModeEnum.AUTO) {
                return NoteUtil.SHOWPICTURETYPEENUM.BIG;
            } else if (mode == ViewPictureModeEnum.WIFISMALL) {
                return NoteUtil.SHOWPICTURETYPEENUM.SMALL;
            } else if (mode == ViewPictureModeEnum.WIFIBIG) {
                return NoteUtil.SHOWPICTURETYPEENUM.BIG;
            }
        } else if (netState == 1) {
            if (mode == ViewPictureModeEnum.AUTO) {
                return NoteUtil.SHOWPICTURETYPEENUM.BIG;
            } else if (mode == ViewPictureModeEnum.WIFISMALL || mode == ViewPictureModeEnum.WIFIBIG) {
                return NoteUtil.SHOWPICTURETYPEENUM.NONE;
            }
        } else {
            if (mode == ViewPictureModeEnum.AUTO) {
                return NoteUtil.SHOWPICTURETYPEENUM.BIG;
            } else if (mode == ViewPictureModeEnum.WIFISMALL) {
                return NoteUtil.SHOWPICTURETYPEENUM.SMALL;
            } else if (mode == ViewPictureModeEnum.WIFIBIG) {
                return NoteUtil.SHOWPICTURETYPEENUM.BIG;
            }
        }
        return NoteUtil.SHOWPICTURETYPEENUM.AUTO;
    }

    @Override
    protected NoteImageSpanHelper onCreateNoteImageSpanHelper(Context context, ImageLoader imageLoader, String content, int requestWidth) {
        // Both the padding and the requested height are twice the side padding dimension: a 12 px
        // dimension gives 24 and 24.
        int dimension = (int) context.getResources().getDimension(R.dimen.noteitem_side_padding);
        int requestHeight = dimension * 2;
        int padding = dimension * 2;
        return new NoteImageSpanHelper(context, imageLoader, content, requestWidth, padding, requestHeight);
    }

    @Override
    protected void onNoteImageClicked(String url, String thumnmalUrl, boolean isGif) {
        UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
        // The tap is dropped unless a listener exists, big pictures are allowed and a thumbnail
        // URL is present.
        if (mOptionListener != null && config.isAllowViewBigPic() && !TextUtils.isEmpty(thumnmalUrl)) {
            mOptionListener.onNoteImageClicked(mForumNotePageList, url, thumnmalUrl, isGif);
        }
    }


    /**
     * 回收帖子图片
     */
    public void recycleBitmaps() {
        // Walks every view bound so far, not only those on screen; each must contain the
        // txt_content view, and only NoteEditText bodies are recycled.
        for (NoteContentView contentView : mNoteContentViews) {
            CollapsibleNoteContentTextView noteContentTextView = (CollapsibleNoteContentTextView) contentView.findViewById(R.id.txt_content);
            if (noteContentTextView.getDesc() instanceof NoteEditText) {
                ((NoteEditText) noteContentTextView.getDesc()).recycleBitmap(false);
            }
        }
    }

    /**
     * Shared by the list view and the content views. A down event closes any open menu layer. An
     * up event within 300 ms on body or quote text counts as a click: a press from 1000 to 1350 ms
     * lasts 350 ms and is ignored. It always returns false, so other handlers still get the event.
     */
    private final View.OnTouchListener onContentTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                NoteContentView.hideLastOpendMenuLayerIfShowing();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getEventTime() - event.getDownTime() > 300) {// 按下时间过长，不作为点击处理
                    return false;
                }
                if (v instanceof TextView) {
                    if (v.getId() == R.id.noteitem_content || v.getId() == R.id.noteitem_quote) {
                        // The body and quote text views must carry their NoteContent as tag; a
                        // positive reply payment marks the floor as paid.
                        NoteContent item = (NoteContent) v.getTag();
                        boolean hasPay = (item.getReplyPayment() > 0);
                        onClickContentView((TextView) v, item.getHasPicture(), event, hasPay);
                    }
                }
            }
            return false;
        }
    };

    private boolean isZaned(NoteContent noteContent) {
        // mLikedFloors is base-class state; a null set means nothing is liked.
        int contentId = noteContent.getReplyId();
        return (null != mLikedFloors) && mLikedFloors.contains(contentId);
    }

    private boolean isGuard(int userId, boolean self) {
        // True only when self is true, the article info is loaded and userId equals one manager
        // id; with self false it always returns false.
        if (null != articleInfoBo && self) {
            if (null != articleInfoBo.getManagers() && articleInfoBo.getManagers().size() > 0) {
                for (Entity entity : articleInfoBo.getManagers()) {
                    ArticleInfoBo.Managers bean = (ArticleInfoBo.Managers) entity;
                    if (bean.getManagerId() == userId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 播放完成
     */
    @Override
    public void playCompelete(String voiceId) {
        // Finds the note whose voice id is contained in the callback id, then finds its widget
        // anywhere in the window by voice id tag. The widget shows the stopped icon and the
        // playing_voice label, and the note's state is set to stopped even when no widget is on
        // screen.
        NoteContent noteContent = getNoteContent(voiceId);
        if (noteContent == null) {
            return;
        }
        View vs = ((ArticleDetailActivity) mContext).getWindow().getDecorView().findViewWithTag(noteContent.getVoiceId());
        if (vs instanceof VoiceLinearLayout) {
            VoiceLinearLayout layout = (VoiceLinearLayout) vs;
            AudioPlayView audioPlayViewReceive = (AudioPlayView) layout.findViewById(R.id.message_voice_receive_icon);
            audioPlayViewReceive.setState(AudioPlayView.AudioPlayState.Stop);
            TextView state = (TextView) layout.findViewById(R.id.message_voice_state);
            state.setText(R.string.playing_voice);
        }
        noteContent.setPlayState(NoteContent.STOP_STATE);
    }

    /**
     * 播放开始
     */
    @Override
    public void playStart(String voiceId) {
        // Shows the playing icon and the pause label; the note's state becomes playing only when
        // its widget is found on screen.
        NoteContent noteContent = getNoteContent(voiceId);
        if (noteContent == null) {
            return;
        }
        View vs = ((ArticleDetailActivity) mContext).getWindow().getDecorView().findViewWithTag(noteContent.getVoiceId());
        if (vs instanceof VoiceLinearLayout) {
            VoiceLinearLayout layout = (VoiceLinearLayout) vs;
            AudioPlayView audioPlayViewReceive = (AudioPlayView) layout.findViewById(R.id.message_voice_receive_icon);
            audioPlayViewReceive.setState(AudioPlayView.AudioPlayState.Playing);
            TextView state = (TextView) layout.findViewById(R.id.message_voice_state);
            state.setText(R.string.pause_voice);
            noteContent.setPlayState(NoteContent.PLAY_STATE);
        }
    }


    /**
     * 播放停止
     */
    @Override
    public void playStop(String voiceId) {
        // Same reset as playCompelete: stopped icon, playing_voice label, and the note marked
        // stopped whether or not its widget is visible.
        NoteContent noteContent = getNoteContent(voiceId);
        if (noteContent == null) {
            return;
        }
        View vs = ((ArticleDetailActivity) mContext).getWindow().getDecorView().findViewWithTag(noteContent.getVoiceId());
        if (vs instanceof VoiceLinearLayout) {
            VoiceLinearLayout layout = (VoiceLinearLayout) vs;
            AudioPlayView audioPlayViewReceive = (AudioPlayView) layout.findViewById(R.id.message_voice_receive_icon);
            audioPlayViewReceive.setState(AudioPlayView.AudioPlayState.Stop);
            TextView state = (TextView) layout.findViewById(R.id.message_voice_state);
            state.setText(R.string.playing_voice);
        }

        noteContent.setPlayState(NoteContent.STOP_STATE);
    }

    private NoteContent getNoteContent(String voiceId) {
        // Null for an empty list or empty id. Matching is by containment, so a callback id that
        // includes a note's filtered voice id still matches, and the first such note in list order
        // wins.
        if (mEntity == null || mEntity.isEmpty() || TextUtils.isEmpty(voiceId)) {
            return null;
        }

        for (Entity entity : mEntity) {
            if (!(entity instanceof NoteContent)) {
                continue;
            }
            NoteContent noteContent = (NoteContent) entity;
            if (noteContent.getVoiceId() != null && voiceId.contains(AudioUtils.StringFilter(noteContent.getVoiceId()))) {
                return noteContent;
            }
        }
        return null;
    }

    protected void uploadConfigSetting() {
        // The only writer of fontSize; called by both constructors and every notifyDataSetChanged.
        fontSize = mUserConfiguration.getFontSize();
    }

    public void insertVip(VipInfoBo vipInfoBo, boolean notify) {
        // Keeps at most one VIP footer: an existing one makes this a no-op, otherwise the new one
        // is appended at the end; notify false lets the caller batch changes before one redraw.
        if (mEntity == null) {
            return;
        }
        for (Entity entity : mEntity) {
            if (entity instanceof VipInfoBo) {
                return;
            }
        }
        mEntity.add(vipInfoBo);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private boolean checkDisplayPayContent(NoteContent note) {
        // True only for a paid reply (payment above 0) whose pay info exists and has type 1.
        if (note.getReplyPayment() > 0) {
            ReplyPayInfo replyPayInfo = note.getReplyPayInfo();
            if (replyPayInfo != null && replyPayInfo.getType() == 1) {
                return true;
            }

        }
        return false;

    }

    public void insertAd(CYAdvertisement advertisement, int index) {
        // Indexes past the end are ignored, and only a NoteContent at the index gets the ad. An
        // advertisement with a feed object is stored whole in mAdvertisementMap while the note
        // gets an id-only stub. Any exception, including one from a null advertisement, is only
        // logged. No redraw is triggered here.
        try {
            if (mEntity == null || mEntity.size() <= index)
                return;

            Entity entity = mEntity.get(index);
            if (entity instanceof NoteContent) {
                NoteContent noteContent = (NoteContent) entity;
                if (null != advertisement.getTTFeedAd()) {
                    mAdvertisementMap.put(advertisement.getId(), advertisement);
                    CYAdvertisement ad = new CYAdvertisement();
                    ad.setId(advertisement.getId());
                    noteContent.setCyAdvertisement(ad);
                } else {
                    noteContent.setCyAdvertisement(advertisement);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {

        }
    };

}
