package cn.ralvonex.light.forum.detail;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MicrobbsReplyContent;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.NoteContentNull;
import cn.ralvonex.bo.NoticeBo;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.bo.UserArticleBo;
import cn.ralvonex.bo.UserReplyBo;
import cn.ralvonex.data.HistoryUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ReplyRemindBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Date;

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback, AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, SinaWeiboResponse, CyAdDspCallBack, CyAdvertisementCallBack {

    private MessageDialog mMsgDlg = null;
    private NoteContentController mNoteControl;
    private LinearLayout mFooterContainer;
    private TextView mPage;
    private TextView mToast;
    private boolean mIsFromModule;
    private ItemPowerList mItemPowers;
    private EditText mDehydrationSearchKeyTv;
    private TextView mChooseStartDateTv;
    private TextView mChooseEndDateTv;
    private ForumNote mDetailEntity;

    // Maps any entity that can open a post onto a ForumNote. A ForumNote is returned as the same
    // instance. Every other type gets a new ForumNote holding only the fields it carries. Unknown
    // types, a null entity and non-BBS TwitterBo items all yield null, so callers must check for
    // null.
    public static ForumNote getNoteEntity(Entity entity) {
        if (entity instanceof ForumNote) {
            return (ForumNote) entity;
        }
        if (entity instanceof MarkBo) {
            MarkBo markBo = (MarkBo) entity;
            ForumNote forumNote = new ForumNote();
            forumNote.setAuthor(markBo.getAuthor());
            forumNote.setAuthorId(markBo.getUserId());
            forumNote.setCategoryId(markBo.getCategoryId());
            forumNote.setCategoryName(markBo.getCategoryName());
            forumNote.setNoteId(markBo.getNoteId());
            forumNote.setTitle(markBo.getTitle());
            // Mark-based notes always get this fixed source path. Notes from replies and other
            // sources get their own or none.
            String str = "v/q/mark/bbsMarkSelect";
            forumNote.setSource(str);
            forumNote.setMarkResId(markBo.getMarkResId());
            forumNote.setMarkFloorId(markBo.getMarkFloorId());
            forumNote.setUpdateFloorId(markBo.getUpdateFloorId());
            // ForumNote keeps the page as text, so the mark's numeric page index is turned into a
            // string, e.g. 3 becomes "3".
            forumNote.setPageValue(String.valueOf(markBo.getMarkPageIndex()));
            forumNote.setForwardURL(markBo.getForwardURL());
            forumNote.setNoteType(markBo.getNoteType());
            return forumNote;
        } else if (entity instanceof MicrobbsReplyContent) {
            MicrobbsReplyContent microbbsReplyContent = (MicrobbsReplyContent) entity;
            ForumNote forumNote2 = new ForumNote();
            forumNote2.setAuthor(microbbsReplyContent.getAuthor());
            forumNote2.setAuthorId(microbbsReplyContent.getAuthorId());
            forumNote2.setCategoryId(microbbsReplyContent.getCategoryId());
            forumNote2.setNoteId(microbbsReplyContent.getArticleId());
            forumNote2.setTitle(microbbsReplyContent.getTitle());
            forumNote2.setSource("forumStand/getLastReplyList");
            return forumNote2;
        } else if (entity instanceof TwitterBo) {
            TwitterBo twitterBo = (TwitterBo) entity;
            // Only BBS tweets map to a post; anything else has no note to open.
            if (!twitterBo.isBBS()) {
                return null;
            }
            ForumNote forumNote3 = new ForumNote();
            forumNote3.setAuthor(twitterBo.getUserName());
            forumNote3.setCategoryId(twitterBo.getCategoryId());
            // An empty note id leaves the id unset. A non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            if (!StringUtils.isEmpty(twitterBo.getNoteId())) {
                forumNote3.setNoteId(Integer.parseInt(twitterBo.getNoteId()));
                return forumNote3;
            }
            return forumNote3;
        } else if (entity instanceof UserArticle) {
            UserArticle userArticle = (UserArticle) entity;
            ForumNote forumNote4 = new ForumNote();
            forumNote4.setAuthor(userArticle.getAuthor());
            forumNote4.setCategoryId(userArticle.getCategoryId());
            forumNote4.setAuthorId(userArticle.getAuthorId());
            forumNote4.setNoteId(userArticle.getNoteId());
            forumNote4.setTitle(userArticle.getTitle());
            forumNote4.setForwardURL(userArticle.getForwardURL());
            return forumNote4;
        } else if (entity instanceof UserArticleBo) {
            UserArticleBo userArticleBo = (UserArticleBo) entity;
            ForumNote forumNote5 = new ForumNote();
            forumNote5.setAuthor(userArticleBo.getUserName());
            forumNote5.setCategoryId(userArticleBo.getItem());
            forumNote5.setAuthorId(userArticleBo.getId());
            forumNote5.setNoteId(userArticleBo.getArtId());
            forumNote5.setTitle(userArticleBo.getTitle());
            return forumNote5;
        } else if (entity instanceof UserReplyBo) {
            UserReplyBo userReplyBo = (UserReplyBo) entity;
            ForumNote forumNote6 = new ForumNote();
            forumNote6.setAuthor(userReplyBo.getUser_name());
            forumNote6.setCategoryId(userReplyBo.getItem());
            forumNote6.setAuthorId(userReplyBo.getId());
            forumNote6.setNoteId(userReplyBo.getArt_id());
            forumNote6.setTitle(userReplyBo.getTitle());
            return forumNote6;
        } else if (entity instanceof ReplyRemindBo) {
            ReplyRemindBo replyRemindBo = (ReplyRemindBo) entity;
            ForumNote forumNote7 = new ForumNote();
            forumNote7.setCategoryId(replyRemindBo.getCategoryId());
            forumNote7.setNoteId(replyRemindBo.getNoteId());
            forumNote7.setTitle(replyRemindBo.getTitle());
            forumNote7.setForwardURL(replyRemindBo.getForwardURL());
            return forumNote7;
        } else if (!(entity instanceof NoticeBo)) {
            return null;
        } else {
            NoticeBo noticeBo = (NoticeBo) entity;
            ForumNote forumNote8 = new ForumNote();
            forumNote8.setCategoryId(noticeBo.getItem());
            forumNote8.setNoteId(noticeBo.getArticleId());
            forumNote8.setTitle(noticeBo.getTitle());
            forumNote8.setAuthorId(noticeBo.getAuthorId());
            forumNote8.setNoteType(noticeBo.getNoteType());
            return forumNote8;
        }
    }

    // The footer view starts hidden, and 8 is View.GONE. The container centers its children, and
    // 17 is Gravity.CENTER.
    @SuppressLint("ResourceType")
    private void initNoteFooter() {
        View inflate = View.inflate(this, R.layout.notecontent_footer, null);
        this.mPage = (TextView) inflate.findViewById(R.id.pageinfo);
        this.mToast = (TextView) inflate.findViewById(R.id.toastinfo);
        inflate.setVisibility(8);
        this.mFooterContainer = new LinearLayout(this);
        this.mFooterContainer.setOrientation(LinearLayout.VERTICAL);
        this.mFooterContainer.setGravity(17);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
        this.mFooterContainer.setLayoutParams(layoutParams);
    }

    // finish() does not return here. The module screen is still opened after this one is closed.
    private void clickChannel() {
        if (this.mIsFromModule) {
            finish();
        }
        ForumModule forumModule = new ForumModule();
        forumModule.setId(this.mDetailEntity.getCategoryId());
        forumModule.setName(this.mDetailEntity.getCategoryName());
        // 536870912 is 0x20000000, the value of Intent.FLAG_ACTIVITY_SINGLE_TOP.
        ActivityBuilder.showForumModuleActivity(this, forumModule, true, 536870912);
    }

    private void closeNote() {
        // When SMS verification is required, the prepared mMsgDlg is shown instead and nothing is
        // sent.
        if (this.mItemPowers.isNeedsms()) {
            this.mMsgDlg.show();
            return;
        }
        MessageDialog messageDialog = new MessageDialog(this);
        if (this.mDetailEntity.isAllowReply()) {
            messageDialog.setTitle(R.string.alert_close_post);
        } else {
            messageDialog.setTitle(R.string.alert_close_post2);
        }
        messageDialog.setEditable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only button index 1 starts the request. Other indexes do nothing here.
                if (i == 1) {
                    // Checking the connection first avoids starting a task that cannot reach the
                    // server.
                    if (!ContextUtils.checkNetworkConnection(ArticleDetailActivity.this)) {
                        Toast.makeText(ArticleDetailActivity.this.getBaseContext(), R.string.noconnectionremind, 0).show();
                        return;
                    }
                    new LoadDataAsyncTaskEx(ArticleDetailActivity.this.getBaseContext(), null, new AsyncLoadDataListenerEx() {

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public void onGetAsyncLoadDataCanceled(Object obj) {
                        }

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public void onAsyncLoadUpdateDataProcess(Object obj, Object... objArr) {
                        }

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object obj) {
                            // The current allow-reply flag is sent with the request and also picks
                            // the dialog title above.
                            return ForumConnector.closeNote(ArticleDetailActivity.this.getBaseContext(), LoginUserManager.getLoginUser(ArticleDetailActivity.this.mConfiguration), ArticleDetailActivity.this.mDetailEntity.getCategoryId(), ArticleDetailActivity.this.mDetailEntity.getNoteId(), ArticleDetailActivity.this.mDetailEntity.isAllowReply());
                        }

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public void onGetAsyncLoadDataCompleted(Object obj, Object obj2) {
                            ClientRecvObject clientRecvObject = (ClientRecvObject) obj2;
                            if (clientRecvObject.isSuccess()) {
                                Toast.makeText(ArticleDetailActivity.this.getBaseContext(), R.string.alert_manage_post_success, 0).show();
                                ArticleDetailActivity.this.loadBannerAd();
                                // The step index is reset before onRefresh so the reload does not
                                // reuse the old index.
                                ArticleDetailActivity.this.mNoteControl.resetStepIndex();
                                ArticleDetailActivity.this.onRefresh();
                                return;
                            }
                            Toast.makeText(ArticleDetailActivity.this.getBaseContext(), clientRecvObject.getMessage(), 0).show();
                        }
                    }, new TaskData(0), ArticleDetailActivity.this.getString(R.string.hiding)).execute();
                }
            }
        });
        messageDialog.show();
    }

    // Either button ends the screen. Only button 1 saves the draft first, and onReadyToFinish
    // always runs before finish().
    private void confirmSaveToDraft() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(R.string.issue_save_infomation);
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 1) {
                    ArticleDetailActivity.this.saveDraft(true);
                }
                ArticleDetailActivity.this.onReadyToFinish();
                ArticleDetailActivity.this.finish();
            }
        });
        messageDialog.show();
    }

    // Resolves the post to show. A Serializable Entity extra wins over the intent URI. Returns
    // null when neither is present or the URI lacks the needed parameters.
    private Entity createParamEntity(Serializable serializable) {
        Uri data = getIntent().getData();
        if (serializable == null && data == null) {
            return null;
        }
        if (serializable instanceof Entity) {
            return (Entity) serializable;
        }
        if (data != null) {
            String host = data.getHost();
            // A "noteDetail" link needs a numeric noteId. A missing or non-numeric value makes
            // parseInt throw.
            if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase("noteDetail")) {
                String queryParameter = data.getQueryParameter("categoryId");
                String queryParameter2 = data.getQueryParameter("noteId");
                ForumNote forumNote = new ForumNote();
                forumNote.setCategoryId(queryParameter);
                forumNote.setNoteId(Integer.parseInt(queryParameter2));
                // The login screen is launched, but the entity is still returned. The post loads
                // whether or not the user logs in.
                if (!LoginUserManager.isLogined(getConfiguration())) {
                    ActivityBuilder.showLoginActivityForResult(this, 5, 2108);
                }
                return forumNote;
            }
            // These query keys must match the incoming links exactly, including the "aticleid"
            // spelling.
            String queryParameter3 = data.getQueryParameter("catid");
            String queryParameter4 = data.getQueryParameter("aticleid");
            if (queryParameter3 == null || queryParameter4 == null || !TextUtils.isDigitsOnly(queryParameter4)) {
                return null;
            }
            // The page defaults to 1 when the "page" parameter is absent or not all digits.
            int i = 1;
            String queryParameter5 = data.getQueryParameter("page");
            if (queryParameter5 != null && TextUtils.isDigitsOnly(queryParameter5)) {
                i = Integer.parseInt(queryParameter5);
            }
            MarkBo markBo = new MarkBo();
            markBo.setCategoryId(queryParameter3);
            markBo.setNoteId(Integer.parseInt(queryParameter4));
            markBo.setMarkPageIndex(i);
            String queryParameter6 = data.getQueryParameter("checklogin");
            // Only links carrying checklogin=1 set the reply and floor anchors. They also mark the
            // start as mIsStartedByRibao. replyId and stepIndex are parsed without a digit check.
            if (queryParameter6 != null && queryParameter6.equals("1")) {
                String queryParameter7 = data.getQueryParameter("stepIndex");
                String queryParameter8 = data.getQueryParameter("replyId");
                if (queryParameter8 != null) {
                    markBo.setMarkResId(Integer.parseInt(queryParameter8));
                }
                if (queryParameter7 != null) {
                    markBo.setMarkFloorId(Integer.parseInt(queryParameter7));
                }
                this.mIsStartedByRibao = true;
                if (!LoginUserManager.isLogined(getConfiguration())) {
                    ActivityBuilder.showLoginActivityForResult(this, 5, 2108);
                }
            }
            return markBo;
        }
        return null;
    }

    // Only the four fixed face names map to a drawable. An empty, null or other name yields null.
    private SpannableString detectorFace(String str, String str2) {
        if (!TextUtils.isEmpty(str)) {
            str.hashCode();
            switch (str) {
                case "红脸":
                    return buildFace(R.drawable.face_red, str, str2);
                case "绿脸":
                    return buildFace(R.drawable.face_green, str, str2);
                case "蓝脸":
                    return buildFace(R.drawable.face_blue, str, str2);
                case "黑脸":
                    return buildFace(R.drawable.face_black, str, str2);
                default:
                    break;
            }
        }
        return null;
    }

    private void doGradHongBao() {
        // Task code 2222 is answered by this activity's own listener callbacks. checkVip uses code
        // 1 the same way.
        new LoadDataAsyncTaskEx(this, getConfiguration(), this, new TaskData(2222), null).execute();
    }

    // Shows an editable dialog seeded with the current title. Empty input is rejected with a
    // toast. The keyboard is hidden whichever button is pressed.
    private void editTitle() {
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(R.string.nm_edittitle);
        messageDialog.setEditable(true);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText eidtText = messageDialog.getEidtText();
                if (i == 1 && eidtText != null) {
                    String obj = eidtText.getText().toString();
                    if (TextUtils.isEmpty(obj)) {
                        Toast.makeText(messageDialog.getContext(), R.string.alert_edit_title_empty, 0).show();
                    } else {
                        ArticleDetailActivity.this.updateNoteTitle(obj);
                    }
                }
                ContextUtils.hideSoftInput(ArticleDetailActivity.this, eidtText);
            }
        });
        messageDialog.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {

            @Override // cn.ralvonex.light.widget.RalvoNexCustomDialog.OnDialogCreateListener
            public void onDialogCreate(boolean z) {
                messageDialog.getEidtText().setSingleLine();
                messageDialog.getEidtText().setText(ArticleDetailActivity.this.mDetailEntity.getTitle());
                messageDialog.getEidtText().setSelection(ArticleDetailActivity.this.mDetailEntity.getTitle().length());
            }
        });
        messageDialog.show();
        final Runnable showInput = new Runnable() {

            @Override // java.lang.Runnable
            public void run() {
                ContextUtils.showSoftInput(ArticleDetailActivity.this, messageDialog.getEidtText());
            }
        };
        // The edit text is fetched after show(), and the null checks cover a dialog whose edit
        // text was not created.
        EditText eidtText = messageDialog.getEidtText();
        if (eidtText != null) {
            // Titles are capped at 40 characters.
            NoteUtil.setEditTextLimitedLength(eidtText, 40);
        }
        EditText eidtText2 = messageDialog.getEidtText();
        if (eidtText2 != null) {
            // The keyboard is requested 500 ms later, on the edit text's own queue, so the dialog
            // window is up first.
            eidtText2.postDelayed(showInput, 500);
        }
    }

    // Builds a local reply for the logged-in user, timestamped now. Step number -1 means it has no
    // server-assigned floor. The voice fields are set only when a voice message is attached.
    private NoteContent getNoteContentFromIssueReply(String str, MessageBo.MessageVoice messageVoice) {
        NoteContent noteContent = new NoteContent();
        noteContent.setAuthor(LoginUserManager.getLoginUserName(getConfiguration()));
        noteContent.setAuthorId(LoginUserManager.getLoginedUserId(getConfiguration()));
        noteContent.setTime(new Date());
        noteContent.setStepNumber(-1);
        if (messageVoice != null) {
            noteContent.setVoiceId(messageVoice.getId());
            noteContent.setVoiceTime(messageVoice.getTime());
        }
        noteContent.setContent(str);
        // The picture flag is derived from the content text itself.
        noteContent.setHasPicture(NoteContentUtils.hasContentImage(str));
        return noteContent;
    }

    // Returns -1 when there is no action bar. Paging treats index 2 as the dehydrated view.
    private int getSelectedIndex() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            return supportActionBar.getSelectedNavigationIndex();
        }
        return -1;
    }

    private void hideNote() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(R.string.alert_hide_post);
        messageDialog.setEditable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 1) {
                    if (!ContextUtils.checkNetworkConnection(ArticleDetailActivity.this)) {
                        Toast.makeText(ArticleDetailActivity.this.getBaseContext(), R.string.noconnectionremind, 0).show();
                        return;
                    }
                    new LoadDataAsyncTaskEx(ArticleDetailActivity.this.getBaseContext(), null, new AsyncLoadDataListenerEx() {

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public void onGetAsyncLoadDataCanceled(Object obj) {
                        }

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public void onAsyncLoadUpdateDataProcess(Object obj, Object... objArr) {
                        }

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object obj) {
                            return ForumConnector.hideNote(ArticleDetailActivity.this.getBaseContext(), LoginUserManager.getLoginUser(ArticleDetailActivity.this.mConfiguration), ArticleDetailActivity.this.mDetailEntity.getCategoryId(), ArticleDetailActivity.this.mDetailEntity.getNoteId());
                        }

                        @Override // cn.ralvonex.task.AsyncLoadDataListenerEx
                        public void onGetAsyncLoadDataCompleted(Object obj, Object obj2) {
                            ClientRecvObject clientRecvObject = (ClientRecvObject) obj2;
                            if (clientRecvObject.isSuccess()) {
                                Toast.makeText(ArticleDetailActivity.this.getBaseContext(), R.string.alert_hide_post_success, 0).show();
                                ArticleDetailActivity.this.loadBannerAd();
                                ArticleDetailActivity.this.mNoteControl.resetStepIndex();
                                ArticleDetailActivity.this.onRefresh();
                                return;
                            }
                            Toast.makeText(ArticleDetailActivity.this.getBaseContext(), clientRecvObject.getMessage(), 0).show();
                        }
                    }, new TaskData(0), ArticleDetailActivity.this.getString(R.string.hiding)).execute();
                }
            }
        });
        messageDialog.show();
    }

    // Only a NoteContentNull placeholder in the last position is removed. Footer state 4 is then
    // shown for the current page. An empty list is left untouched.
    private void checkNullNoteItems() {
        if (this.mNoteControl.getNoteShowEntitys().size() > 0 && this.mNoteControl.getNoteShowEntitys().get(this.mNoteControl.getNoteShowEntitys().size() - 1) instanceof NoteContentNull) {
            NoteContentController noteContentController = this.mNoteControl;
            noteContentController.removeNoteEntitys(noteContentController.getNoteShowEntitys().size() - 1);
            showFooter(4, this.mNoteControl.getCurrentPageIndex());
        }
    }

    // Resets the time selection and the on-screen fields together with the controller's search
    // state, so the UI and the query stay in step.
    private void clearSearchParams() {
        initSelectTime();
        this.mDehydrationSearchKeyTv.setText("");
        this.mChooseStartDateTv.setText("");
        this.mChooseEndDateTv.setText("");
        this.mNoteControl.clearSearchParams();
    }

    // Opens a live player only for URLs with the fixed share prefix. What follows the prefix must
    // parse as an integer id. Otherwise, or on a parse failure, the screen stays open.
    private void gotoLive(NoteContentList noteContentList) {
        String forwardURL = noteContentList.getForwardURL();
        if (!TextUtils.isEmpty(forwardURL)) {
            // A logged-out user is sent to login, and no live screen opens.
            if (!LoginUserManager.isLogined(this.mConfiguration)) {
                ActivityBuilder.showLoginActivity(this, 2);
                return;
            }
            try {
                // If decoding fails, the still-encoded URL is used for the prefix check.
                forwardURL = URLDecoder.decode(forwardURL, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (forwardURL.startsWith("http://www.sample-forum.example/m/show/share/")) {
                String replace = forwardURL.replace("http://www.sample-forum.example/m/show/share/", "");
                try {
                    ActivityBuilder.showLivePlayerActivtiy(this, Integer.parseInt(replace), -1);
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId(noteContentList.getCategoryId());
                    forumModule.setName(noteContentList.getCategoryName());
                    // The module is recorded in history before this screen closes.
                    HistoryUtils.addModuleToHistory(this, forumModule, LoginUserManager.getLoginedUserId(this.mConfiguration), 0);
                    finish();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void clickStockNameSearch(ArticleStock articleStock) {
        bindStocksToView();
        // The search key is "name,code", e.g. a stock named A with code 600000 gives "A,600000".
        this.mDehydrationSearchKeyTv.setText(articleStock.getStockName() + "," + articleStock.getStockCode());
        searchNoteContent();
    }

    private void checkVip() {
        new LoadDataAsyncTaskEx(this, getConfiguration(), this, new TaskData(1), null).execute();
    }

    // Moves one page forward. At page 3 of 5 this loads page 4. At page 5 of 5 the target is 6, so
    // only the last-page toast shows.
    private void clickedNotePageNext(View view) {
        if (this.mNoteControl != null) {
            int currentPageIndex = this.mNoteControl.getCurrentPageIndex() + 1;
            int currentPageCount = this.mNoteControl.getCurrentPageCount();
            if (currentPageIndex > currentPageCount) {
                Toast.makeText(this, R.string.toast_lasttpage, 0).show();
                return;
            }
            // Index 2 pages through the dehydrated post. Every other index, including -1 for no
            // action bar, pages the full post.
            if (getSelectedIndex() == 2) {
                this.mNoteControl.refreshDehydrationNote(Math.min(currentPageIndex, currentPageCount), true);
            } else {
                this.mNoteControl.refreshNote(Math.min(currentPageIndex, currentPageCount), true);
            }
            UserEventStatistics.stateNoteEvent(this, R.string.bde_note_nextpage);
        }
    }
}
