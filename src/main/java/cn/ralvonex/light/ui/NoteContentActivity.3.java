/*
 * Drives part of the note reading screen: it builds the header and footer views, sets up the
 * per-note reading record, and loads and places advertisements. It also inserts a reply the user
 * just posted into the list, invites responders, decides whether an unfinished reply must be saved
 * as a draft, and checks date ranges. Header setup reads mIsStockCategory and mIsHideNoteContent,
 * so those flags must be set before initNoteHeader runs. Hiding a note and loading ads both run
 * through background tasks. Their completion callbacks feed back into initializeAdvertisement,
 * insertAd and the controller's refresh.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.bo.CyAdvertisement;
import cn.ralvonex.light.bo.InviteResultBo;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.data.UserActionForNoteDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 阅读话题的详细内容。
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener,
        BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {
    // The note being read; its category id, note id and author id key the hide request, the ad
    // request and the reading record.
    private ForumNote noteEntity;
    private NoteContentController mNoteControl;
    private NoteReplyHelper mNoteReplyHelper;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private View noteHeaderView;
    private View noteHideHeaderView;
    private View noteFooterView;
    private NoteListView listView;
    private TextView mClickedCountView;
    private TextView mReplyCountView;
    private TextView mPageNOView;
    private TextView mTxtReward;
    private TextView fPage;
    private TextView fToast;
    private View mDiver0View;
    private TextView mChannelView;
    private TextView mChooseStartdateTv;
    private TextView mChooseEnddateTv;
    private TextView hTitle;
    private EditText mDehydrationSearchKeyTv;
    private ImageView mContinue;
    private View mDehydrationHeaderPanel;
    private View mBottomSpacePanel;
    private View splitLine;
    // Placeholder values; initSelectTime overwrites all six fields with the current time before a
    // date is picked.
    private int mSelectedYear = 2014;
    // Month is stored 1-based (1 to 12), unlike Calendar.MONTH.
    private int mSelectedMonth = 1; // start form 1
    private int mSelectedDay = 1; // start from 1;
    private int mSelectedHour = 0;
    private int mSelectedMinute = 0;
    private int mSelectedSecond = 0;
    private RelativeLayout adBannerContainer;
    private RelativeLayout mLayoutWendaXS;
    private RelativeLayout mLayoutWendaXStimer;
    private RelativeLayout mLayoutWendaXSclose;
    private RelativeLayout mBannerLiveContainer;
    private TextView mTxtCountDown;
    private TextView mTxtXSInfo;
    private TextView mTxtXSCloseInfo;
    // Chooses whether initNoteHeader hides the related-stocks panel or fills it.
    private boolean mIsStockCategory;
    // When true, initUserActionForNote forces read mode 0 and skips saving the reading record.
    private boolean mIsFromCommentRemind = false;
    // For blog, secret or channel notes, forces read mode 1 even when the owner-only setting is
    // off.
    private boolean mIsfromMarkupUpdate = false;
    // Null means the reply was not opened from a draft; otherwise it is parsed with
    // Integer.valueOf, so it must hold a decimal integer.
    private String mDraftDatabaseId = null;
    // Holds exactly three tag views, filled from tag1, tag2 and tag3 in initNoteHeader.
    private TextView[] mTextTags;
    private TextView stock1Name;
    private TextView stock1Count;
    private TextView stock1Time;

    private TextView stock2Name;
    private TextView stock2Count;
    private TextView stock2Time;

    private LinearLayout mFooterContainer;

    // Reading record for this note: category id, note id and read mode 0 or 1, set by
    // initUserActionForNote.
    private UserActionForNote mUserActionForNote;

    private String TAG = "NoteContentActivity";

    // Asks for confirmation, then hides the note on the server and reloads the page on success.
    private void hideNote() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(R.string.alert_hide_post);
        messageDialog.setEditable(false);
        messageDialog.setCanceledOnTouchOutside(false);

        messageDialog
                .setOnDialogClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only button value 1 starts the request; any other button just closes the
                        // dialog with nothing sent.
                        if (which == 1) {
                            // Checked before the task is created, so with no network only a toast
                            // appears and no progress text is shown.
                            if (!ContextUtils.checkNetworkConnection(NoteContentActivity.this)) {
                                Toast.makeText(NoteContentActivity.this.getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            LoadDataAsyncTaskEx hideNoteTask = new LoadDataAsyncTaskEx(NoteContentActivity.this.getBaseContext(), null, new AsyncLoadDataListenerEx() {

                                @Override
                                public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                                    // Runs on the background thread and returns the server reply,
                                    // which arrives as result in onGetAsyncLoadDataCompleted.
                                    User loginUser = LoginUserManager.getLoginUser(
                                            NoteContentActivity.this.mConfiguration);
                                    return ForumConnector.hideNote(
                                            NoteContentActivity.this.getBaseContext(), loginUser,
                                            NoteContentActivity.this.noteEntity.getCategoryId(),
                                            NoteContentActivity.this.noteEntity.getNoteId());
                                }

                                @Override
                                public void onAsyncLoadUpdateDataProcess(Object param, Object... paramVarArgs) {
                                }

                                @Override
                                public void onGetAsyncLoadDataCanceled(Object parma) {
                                }

                                @Override
                                public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                                    ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                                    // On success the page is rebuilt: ads are requested again, the
                                    // controller's step index is reset, and onRefresh reloads from
                                    // the start. On failure the server's message is shown instead.
                                    if (clientRecvObject.isSuccess()) {
                                        Toast.makeText(NoteContentActivity.this.getBaseContext(),
                                                R.string.alert_hide_post_success, Toast.LENGTH_SHORT).show();
                                        initializeAdvertisement();
                                        mNoteControl.resetStepIndex();
                                        onRefresh();
                                    } else {
                                        Toast.makeText(NoteContentActivity.this.getBaseContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new TaskData(0), NoteContentActivity.this.getString(R.string.hiding));
                            hideNoteTask.execute();
                        }
                    }
                });
        messageDialog.show();
    }

    // Builds the page footer and a vertical container for footer content; both exist before the
    // list is populated.
    @SuppressLint("ResourceType")
    private void initNoteFooter() {
        noteFooterView = View.inflate(this, R.layout.notecontent_footer, null);
        fPage = (TextView) noteFooterView.findViewById(R.id.pageinfo);
        fToast = (TextView) noteFooterView.findViewById(R.id.toastinfo);
        // The footer starts hidden and stays out of sight until page and toast text are shown.
        noteFooterView.setVisibility(View.GONE);

        mFooterContainer = new LinearLayout(this);
        mFooterContainer.setOrientation(LinearLayout.VERTICAL);
        mFooterContainer.setGravity(Gravity.CENTER);
        // AbsListView.LayoutParams is the type list rows use; the container spans the full width
        // and is as tall as its content.
        AbsListView.LayoutParams layoutParameters = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFooterContainer.setLayoutParams(layoutParameters);
    }

    // Inflates the note header and wires its click targets to this activity, which dispatches by
    // view id.
    private void initNoteHeader() {
        // The hidden-content header is only inflated when the note content is hidden; otherwise
        // noteHideHeaderView keeps its previous value.
        if (mIsHideNoteContent) {
            noteHideHeaderView = getLayoutInflater().inflate(R.layout.listview_header_hidecontent, null);
        }

        noteHeaderView = View.inflate(this, R.layout.notecontent_header, null);
        splitLine = (View) noteHeaderView.findViewById(R.id.note_content_split);
        adBannerContainer = (RelativeLayout) noteHeaderView.findViewById(R.id.adbanner);

        //直播banner
        mBannerLiveContainer = (RelativeLayout) noteHeaderView.findViewById(R.id.banner_live_status);

        mDehydrationHeaderPanel = noteHeaderView.findViewById(R.id.dehydration_header_panel);
        mBottomSpacePanel = noteHeaderView.findViewById(R.id.bottom_space);
        mDiver0View = noteHeaderView.findViewById(R.id.divider0);
        mChooseStartdateTv = (TextView) noteHeaderView.findViewById(R.id.choose_startdate);
        mContinue = (ImageView) noteHeaderView.findViewById(R.id.ic_lz);
        // Each date field gets its own ChooseDateOnClickedListener instance.
        mChooseStartdateTv.setOnClickListener(new ChooseDateOnClickedListener());
        mChooseEnddateTv = (TextView) noteHeaderView.findViewById(R.id.choose_enddate);
        mChooseEnddateTv.setOnClickListener(new ChooseDateOnClickedListener());
        noteHeaderView.findViewById(R.id.search_dehydration_btn).setOnClickListener(this);

        stock1Name = (TextView) noteHeaderView.findViewById(R.id.stock_1_name);
        stock1Name.setOnClickListener(this);
        stock1Count = (TextView) noteHeaderView.findViewById(R.id.stock_1_counts);
        stock1Time = (TextView) noteHeaderView.findViewById(R.id.stock_1_time);
        stock2Name = (TextView) noteHeaderView.findViewById(R.id.stock_2_name);
        stock2Name.setOnClickListener(this);
        stock2Count = (TextView) noteHeaderView.findViewById(R.id.stock_2_counts);
        stock2Time = (TextView) noteHeaderView.findViewById(R.id.stock_2_time);
        noteHeaderView.findViewById(R.id.stocks_more).setOnClickListener(this);
        mTextTags = new TextView[3];
        mTextTags[0] = (TextView) noteHeaderView.findViewById(R.id.tag1);
        mTextTags[1] = (TextView) noteHeaderView.findViewById(R.id.tag2);
        mTextTags[2] = (TextView) noteHeaderView.findViewById(R.id.tag3);
        // Non-stock notes hide the stock panel. Stock notes fetch related stocks only for a
        // locally known VIP user; a stock note read by a non-VIP user gets neither call.
        if (!mIsStockCategory) {
            noShowReferToStocks();
        } else {
            if (VipUtils.checkVipUserLocal(this)) {
                selectArticleStock();
            }
        }

        mDehydrationSearchKeyTv = (EditText) noteHeaderView.findViewById(R.id.dehydration_search_text);

        hTitle = (TextView) noteHeaderView.findViewById(R.id.nh_title);
        hTitle.setOnClickListener(this);

        mChannelView = (TextView) noteHeaderView.findViewById(R.id.channelView);
        mClickedCountView = (TextView) noteHeaderView.findViewById(R.id.clickedCountView);
        mReplyCountView = (TextView) noteHeaderView.findViewById(R.id.replyCountView);
        mPageNOView = (TextView) noteHeaderView.findViewById(R.id.pageNOView);
        // The page number and the whole header start hidden, so nothing partial shows before note
        // data arrives.
        mPageNOView.setVisibility(View.GONE);

        noteHeaderView.setVisibility(View.GONE);

        BitmapUtils.makeViewSensitiveOnTouch(mChannelView);
        mChannelView.setOnClickListener(this);
        mLayoutWendaXSclose = (RelativeLayout) noteHeaderView.findViewById(R.id.layout_wenda_xs_close);
        mLayoutWendaXSclose.setOnClickListener(this);

        mLayoutWendaXS = (RelativeLayout) noteHeaderView.findViewById(R.id.layout_wenda_xs);
        mLayoutWendaXS.setOnClickListener(this);

        mLayoutWendaXStimer = (RelativeLayout) noteHeaderView.findViewById(R.id.layout_wenda_xs_timer);
        mLayoutWendaXStimer.setOnClickListener(this);
        mTxtCountDown = (TextView) noteHeaderView.findViewById(R.id.txtCountDown);
        mTxtXSInfo = (TextView) noteHeaderView.findViewById(R.id.txtXSInfo);
        mTxtReward = (TextView) noteHeaderView.findViewById(R.id.txtXSReward);
        mTxtReward.setOnClickListener(this);

        mTxtXSCloseInfo = (TextView) noteHeaderView.findViewById(R.id.txtXSCloseInfo);
        // Called last because it needs mChannelView, which is assigned above.
        updateChannelEnabled();
    }

    /**
     * 初始化选中的时间为当前时间
     */
    private void initSelectTime() {
        // Calendar.MONTH is 0-based, so the month gets +1; a month field of 2 becomes 3.
        // HOUR_OF_DAY gives 0 to 23.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        mSelectedYear = calendar.get(Calendar.YEAR);
        mSelectedMonth = calendar.get(Calendar.MONTH) + 1;// 月份是从0开始
        mSelectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        mSelectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        mSelectedMinute = calendar.get(Calendar.MINUTE);
        mSelectedSecond = calendar.get(Calendar.SECOND);

        Log.d(TAG, "zzzz initSelectTime mSelectedYear = " + mSelectedYear);
        Log.d(TAG, "zzzz initSelectTime mSelectedMonth = " + mSelectedMonth);
        Log.d(TAG, "zzzz initSelectTime mSelectedDay = " + mSelectedDay);
        Log.d(TAG, "zzzz initSelectTime mSelectedHour = " + mSelectedHour);
        Log.d(TAG, "zzzz initSelectTime mSelectedMinute = " + mSelectedMinute);
        Log.d(TAG, "zzzz initSelectTime mSelectedSecond = " + mSelectedSecond);

    }

    /**
     * 初始化帖子阅读记录
     */
    private void initUserActionForNote() {
        // Blog, secret and channel notes get a fresh in-memory record that is never written to the
        // database.
        if (mIsBlog || mIsSeretMicrobbs || mIsLaibaChannel) {
            // Read mode 1 is chosen when the owner-only setting is on or the page came from a
            // markup update; otherwise it is 0.
            int readModel = (isShowOwnerOnly() || mIsfromMarkupUpdate) ? 1 : 0;
            mUserActionForNote = new UserActionForNote(noteEntity.getCategoryId(), noteEntity.getNoteId(), readModel);
        } else {
            boolean isInsert = false;
            // For other notes, a logged-in user's stored record is looked up first. Without a
            // login no lookup happens.
            User user = LoginUserManager.getLoginUser(getConfiguration());
            if (user != null) {
                mUserActionForNote = UserActionForNoteDBDataManager.query(this, user, noteEntity.getCategoryId(), noteEntity.getNoteId());
            }

            // No stored record means a new one is built from the owner-only setting and marked for
            // insertion.
            if (mUserActionForNote == null) {
                int readModel = isShowOwnerOnly() ? 1 : 0;
                mUserActionForNote = new UserActionForNote(noteEntity.getCategoryId(), noteEntity.getNoteId(), readModel);
                isInsert = true;
            }

            // Applies to stored records too, so arriving from a comment reminder always reads in
            // mode 0 and never writes the new record.
            if (mIsFromCommentRemind) {// 从评论提醒进入时不使用"只看楼主"模式，且不保存记录
                mUserActionForNote.setReadMode(0);
                isInsert = false;
            }

            // Only a newly built record for a logged-in user is inserted; an existing record is
            // left unchanged here.
            if (isInsert && user != null) {
                UserActionForNoteDBDataManager.insertOrUpdate(this, mUserActionForNote, user);
            }
        }
    }

    // Requests the banner ad for this note's category; the result reaches insertAd through the
    // advertisement callbacks.
    private void initializeAdvertisement() {
        // The author reading their own note gets no ads, and neither does a reader with no
        // network.
        if (LoginUserManager.isLogined(mConfiguration)) {
            long authorId = LoginUserManager.getLoginedUserId(mConfiguration);
            if (authorId == noteEntity.getAuthorId()) {
                return;
            }
        }

        if (!ContextUtils.checkNetworkConnection(this)) {
            return;
        }

        if (!mIsBlog) {
            if (noteEntity != null && !TextUtils.isEmpty(noteEntity.getCategoryId())) {
                // Only slot 10030103 is requested here, which insertAd places in the header banner
                // container.
                int[] advertisements = {10030103};
                LoadCyAdvertisementTask task = new LoadCyAdvertisementTask(this, this, noteEntity.getCategoryId(), this, advertisements);
                task.execute();
            }
        }
    }

    // Places an ad by its id. Any id other than the four listed is ignored.
    private void insertAd(CyAdvertisement cyAdvertisement) {
        if (cyAdvertisement.getId() == 10030103) {
            // The container is cleared first, so reloading ads, for example after a note is
            // hidden, replaces the banner instead of stacking a second one.
            adBannerContainer.removeAllViews();
            CyAdvertisementManager cyAdvertisementManager = new CyAdvertisementManager(this, adBannerContainer, getConfiguration(), cyAdvertisement, 10030103);
            if (noteEntity != null && !TextUtils.isEmpty(noteEntity.getCategoryId())) {
                cyAdvertisementManager.setCategoryId(noteEntity.getCategoryId());
            }
            cyAdvertisementManager.loadAd();
        } else if (cyAdvertisement.getId() == 10030121) {
            ((NoteContentListAdapter) mNoteContentListAdapter).insertAd(cyAdvertisement, 3);
        } else if (cyAdvertisement.getId() == 10030122) {
            ((NoteContentListAdapter) mNoteContentListAdapter).insertAd(cyAdvertisement, 9);
        } else if (cyAdvertisement.getId() == 10030123) {
            ((NoteContentListAdapter) mNoteContentListAdapter).insertAd(cyAdvertisement, 15);
        }
    }

    // Builds a local copy of a reply that was just posted and inserts it into the list through the
    // controller without waiting for a reload.
    private void insertNoteContent(IssueReplyService.IssueData issueData, String message) {
        NoteContent noteContent = getNoteContentFromIssueReply(message, issueData != null ? issueData.getVoiceBo() : null);
        boolean isVipUser = VipUtils.checkVipUserLocal(this);
        if (isVipUser) {
            noteContent.setIsVar(1);
        }

        // VIP replies are flagged with setIsVar(1), and every reply carries the user's genius
        // info, so it looks like a server-rendered reply.
        noteContent.setGeniusInfoList(VipUtils.getUserGeniusInfo(this));

        // A known step from the reply data is used with the flag true. Otherwise the reply goes at
        // the first visible row with the flag false: if that row is 7, it goes at 7, and row 0 is
        // replaced by 1.
        if (issueData != null && issueData.getStep() != -1) {
            mNoteControl.insertTemplateNoteContent(noteContent, issueData.getStep(), true);
        } else {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            if (firstVisiblePosition != 0) {
                mNoteControl.insertTemplateNoteContent(noteContent, firstVisiblePosition, false);
            } else {
                mNoteControl.insertTemplateNoteContent(noteContent, 1, false);
            }
        }
    }

    // Sends an invite to a responder; success shows one of two dialogs depending on the fee.
    private void inviteResponder(TybAccountInfoBo tybb, ForumNotePageList pageList, Responder responder) {
        QuestionUtils.inviteResponder(this, responder, new RxUtils.OnFinishListener<InviteResultBo>() {
            @Override
            public boolean onError(Throwable e) {
                // On error the helper may report a price change. The fee is then updated and
                // inviteResponder calls itself, so each price change sends one more invite at the
                // new price.
                QuestionUtils.handleInviteError(NoteContentActivity.this, e, false, new QuestionUtils.OnInvitePriceChangeListener() {
                    @Override
                    public void onChange(ClientRecvObject object, boolean isVip) {
                        // 邀请价格变化后按新价格重新邀请
                        InviteResultBo bo = (InviteResultBo) object.getClientData();
                        responder.setInviteFee(bo.getPrice());
                        inviteResponder(tybb, pageList, responder);
                    }
                }, noteEntity.getCategoryId(), 623);
                // Returning false leaves further error handling to the caller.
                return false;
            }

            @Override
            public void onNext(InviteResultBo inviteResultBo) {
                // A free invite only shows the success dialog; a paid one shows the paid dialog
                // with the server's result.
                if (responder.getInviteFee() == 0) {
                    QuestionUtils.showInviteSuccessDialog(NoteContentActivity.this);
                } else {
                    QuestionUtils.showInvitePaidDialog(NoteContentActivity.this, responder, tybb, pageList, inviteResultBo.getResult());
                }
            }
        }, mDisposables, pageList);
    }

    // Decides whether the reply being typed differs enough from what is saved to need storing as a
    // draft.
    private boolean isContentNeedSaveToDraft() {
        String content = "";
        if (mNoteReplyHelper != null) {
            content = mNoteReplyHelper.getReplyContentText();
        }

        boolean haveContent = false;
        // Non-blank text, at least one picture, or a voice file counts as content. Whitespace-only
        // text alone is not content.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            haveContent = true;
        } else if (mNoteReplyHelper != null && mNoteReplyHelper.getPictureCount() > 0) {
            haveContent = true;
        } else if (mNoteReplyHelper != null && !TextUtils.isEmpty(mNoteReplyHelper.getVoiceFilePath())) {
            haveContent = true;
        }

        // With no content, or with mNoteReplyHelper null (which leaves content empty), nothing is
        // saved. This also means the final check never runs with a null helper.
        if (!haveContent) {
            return false;
        }

        // A reply not opened from a draft always needs saving once it has content.
        if (mDraftDatabaseId == null) {// 不是从草稿里打开
            return true;
        }

        Draft draft = DraftDataManager.getDraft(this, Integer.valueOf(mDraftDatabaseId));
        // The source draft no longer being in the database is treated as nothing to save.
        if (draft == null) {
            return false;
        }

        // Rebuilds the image string in the form the draft stores. Each local URI is followed by a
        // comma, and each uploaded photo appears as large-middle-small urls followed by a comma.
        // One image with local URI a and no photo gives "a,".
        StringBuilder sb = new StringBuilder("");
        String imagePath = "";
        if (mNoteReplyHelper != null) {
            List<IssueImageEntity> imageList = mNoteReplyHelper.getPictureList();
            if (null != imageList) {
                int count = imageList.size();
                if (0 < count) {
                    for (int index = 0; index < count; index++) {
                        IssueImageEntity entity = imageList.get(index);
                        if (!TextUtils.isEmpty(entity.getLocalFileUri())) {
                            sb.append(entity.getLocalFileUri());
                            sb.append(",");
                        }
                        if (entity.getPhotoBo() != null) {
                            PhotoBo bo = entity.getPhotoBo();
                            sb.append(bo.getLargeUrl());
                            sb.append("-");
                            sb.append(bo.getMiddleurl());
                            sb.append("-");
                            sb.append(bo.getSmallUrl());
                            sb.append(",");
                        }
                    }
                }
            }
            imagePath = sb.toString();
        }

        String path = "";
        boolean hasVoice = false;
        if (mNoteReplyHelper != null) {
            String voiceFilePath = mNoteReplyHelper.getVoiceFilePath();
            // With no current voice file, hasVoice follows whether the draft had one, and path
            // stays empty. A draft voice path of x.amr against an empty path then counts as a
            // change and forces a save.
            if (voiceFilePath == null) {
                if (draft.getVoicepath() == null) {
                    hasVoice = false;
                } else {
                    hasVoice = true;
                }
            } else {
                path = voiceFilePath;
                hasVoice = true;
            }
        }

        // Any difference in text, image string, voice path (only checked when voice is involved)
        // or pay amount means the draft is out of date.
        return !content.equals(draft.getContent())
                || !imagePath.equals(draft.getImagepath())
                || (hasVoice && !path.equals(draft.getVoicepath()))
                || mNoteReplyHelper.getPayNum() != draft.getPayNum();
    }

    // True once the current page index reaches the page count; index 5 of 5 pages gives true.
    private boolean isPageEnd() {
        return mNoteControl.getCurrentPageIndex() >= mNoteControl.getCurrentPageCount();
    }

    // Read from user configuration on every call, so a changed setting takes effect immediately.
    private boolean isShowOwnerOnly() {
        return UserConfigurationUtils.getConfig(this).isShowOwnerOnly();
    }

    // Checks that the start date is not after the end date; equal dates pass.
    private boolean isStarDateSmallerThanEndDate(String startDate, String endDate) {

        // A missing start or end date means there is no range to check, so it passes.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            return true;
        }

        long startTime = 0;
        long endTime = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // A parse failure leaves the timestamp at 0. If only the end date fails to parse, start is
        // greater than 0, so the result is false.
        try {
            startTime = df.parse(startDate).getTime();
            endTime = df.parse(endDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A start one day after the end gives false; any start at or before the end gives true.
        if (startTime > endTime) {
            return false;
        } else {
            return true;
        }
    }
}
