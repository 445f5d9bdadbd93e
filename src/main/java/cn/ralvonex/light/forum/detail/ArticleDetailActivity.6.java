package cn.ralvonex.light.forum.detail;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.ReplyPayInfo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.ui.RechargeTybActivity;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.Pay2ReadConnector;
import cn.ralvonex.note.HideContentController;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase
        implements NoteControlCallback, AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener,
        BannerLiveCallback, SinaWeiboResponse, CyAdDspCallBack, CyAdvertisementCallBack {

    private NoteContentController mNoteControl;
    // Number of folded replies. It feeds the hidden-content header and is returned to the caller
    // from the hidden view.
    private int mFoldCount = 0;
    private ArticleDetailActivityHelper mNoteContentActivityHelper;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private NoteReplyInputBar mInputBar;
    private ArticleReplyHelper mNoteReplyHelper;
    private boolean mIsQA;
    private Draft mDraft;
    private ImageView mContinue;
    private TextView mTitle;
    private TextView mChannelView;
    private TextView mClickedCountView;
    private TextView mReplyCountView;
    private TextView mPageNOView;
    private TextView mPage;
    private TextView mToast;
    private View mNoteHeaderView;
    private View mNoteHideHeaderView;
    // Dialog shown by valueNote when the item's powers require SMS verification.
    private MessageDialog mMsgDlg = null;
    private ForumNote mDetailEntity;
    private ItemPowerList mItemPowers;
    private AudioLocalManager mNoteListAudioLocalManager;
    private AudioManager mAudioManager;
    // Database id of the loaded draft, handed to the reply helper so saving updates that draft.
    private String mDraftDatabaseId = null;
    boolean isFirstEntry;

    private void updateChannelEnabled() {
        int _tmpCategoryId = 0;
        try {
            // If the category id is missing or not numeric, it stays 0, which still passes the <=
            // 50000 check below.
            _tmpCategoryId = Integer.parseInt(mDetailEntity.getCategoryId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean enabled = !mIsSeretMicrobbs && !mIsLaibaChannel && !mIsBlog && _tmpCategoryId <= 50000;
        mChannelView.setEnabled(enabled);
        Drawable drawable = getResources().getDrawable(enabled ? R.drawable.gotonext : R.drawable.ic_note_channel);
        // Enabled puts the gotonext arrow on the right. Disabled puts the channel icon on the
        // left.
        mChannelView.setCompoundDrawablesWithIntrinsicBounds(enabled ? null : drawable, null, enabled ? drawable : null, null);
        if (enabled) {
            mChannelView.setTextColor(getResources().getColor(R.color.color_aaaaaa));
        } else {
            setNoteOthersColor(mChannelView);
        }
    }

    private void updateFooter(int pageNo, int pageCount, boolean isHistory) {
        mPage.setText(getString(R.string.notefooter_page, pageNo, pageCount));
        mToast.setText(R.string.notefooter_append_toast);
        if (isHistory && mNoteControl != null) {
            mNoteControl.getNoteShowEntitys();
            // This is treated as a single page only when there is at most one page and at most one
            // shown entity. Footer mode 3 is that single page, 2 is the end of paging, and 0 is
            // anything else.
            boolean _tmpOnePage = mNoteControl.getCurrentPageCount() > 1 || mNoteControl.getNoteShowEntitys().size() > 1 ? false : true;
            showFooter(_tmpOnePage ? 3 : isPageEnd() ? 2 : 0);
        }
        // The fold count is only captured from a normal content view. The hidden-content view
        // reads it in its header and returns it to the caller on exit.
        if (!mIsHideNoteContent && mNoteControl != null) {
            mFoldCount = mNoteControl.getFoldCount();
        }
    }

    private void updateHeaderAndFooter(String noteId, String channelId, String noteTitle, int clickedCount, int replyCount,
                                       int currPageNo, int currPageCount, boolean canReply, String grade, String state, boolean showPkRight) {
        if (noteTitle != null && noteTitle.contains("Fiona")) {
            noteTitle = StringUtils.ToDBC(noteTitle);
        }
        // A quiz-grade post, unless showPkRight is set, gets its title through setQuizIcon instead
        // of mTitle. It also switches the input bar to answer mode.
        if (getResources().getString(R.string.quiz).equals(grade) && !showPkRight) {
            setQuizIcon(noteTitle);
            mInputBar.setReplyText(getResources().getString(R.string.quiz_answer));
            mInputBar.setIsQuizAnswer(true);
            mIsQA = true;
        } else {
            if ("连载".equals(state)) {
                // The serial marker is only ever made visible here and is never hidden again.
                mContinue.setVisibility(View.VISIBLE);
            }
            mTitle.setText(noteTitle);
            mIsQA = false;
        }
        if (!TextUtils.isEmpty(channelId)) {
            mChannelView.setVisibility(View.VISIBLE);
            mChannelView.setText(channelId);
        }
        mClickedCountView.setText(clickedCount + "阅读");
        mReplyCountView.setText(replyCount + "回复");
        mPageNOView.setText(currPageNo + "/" + currPageCount);
        // A page count of 0 is shown as 1, so page 1 of 0 reads "1/1".
        if (currPageCount == 0) {
            mPageNOView.setText(currPageNo + "/1");
        }
        updateFooter(currPageNo, currPageCount, canReply);
        mNoteHeaderView.setVisibility(View.VISIBLE);
    }

    private void updateNoteIsLaiBa() {
        mNoteReplyHelper.setLaibaChannel(mIsLaibaChannel);
        mNoteContentActivityHelper.setLaibaChannel(mIsLaibaChannel);
        if (mIsLaibaChannel) {
            // The audio objects are created once. A single AudioLocalManager is shared by the list
            // adapter and the input bar, and the adapter must be a NoteContentListAdapter for this
            // cast.
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            mNoteReplyHelper.setAudioTrue();
            if (mNoteListAudioLocalManager == null) {
                mNoteListAudioLocalManager = new AudioLocalManager(this);
                ((NoteContentListAdapter) mNoteContentListAdapter).setAudioLocalManager(mNoteListAudioLocalManager);
                mInputBar.setContentAudioLocalManager(mNoteListAudioLocalManager);
            }
        }
        updateChannelEnabled();
        //加载草稿
        if (mDraft != null) {
            mNoteReplyHelper.setDraftDBItemId(mDraftDatabaseId);
            String _tmpObj = mDraft.getContent();
            String _tmpContent = null;
            // Draft content may be a JSON array of objects, and the first object with a "content"
            // key supplies the text. If parsing fails or no such key exists, the raw string is
            // used as the reply text.
            if (!TextUtils.isEmpty(_tmpObj)) {
                try {
                    JSONArray jsonObject = new JSONArray(_tmpObj);
                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject json = jsonObject.getJSONObject(i);
                        if (json.has("content")) {
                            _tmpContent = json.optString("content");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            _tmpContent = !TextUtils.isEmpty(_tmpContent) ? _tmpContent : _tmpObj;
            mNoteReplyHelper.setText(_tmpContent);
            String _tmpImagePath = mDraft.getImagepath();
            String _tmpAudioPath = mDraft.getVoicepath();
            mNoteReplyHelper.setPayInfo(mDraft.getPayNum());
            int _tmpAudioLength = mDraft.getVoiceTime();
            if (!TextUtils.isEmpty(_tmpImagePath)) {
                String[] _tmpImages = _tmpImagePath.split(",");
                List<IssueImageEntity> imageEntities = new ArrayList<IssueImageEntity>();
                for (String image : _tmpImages) {
                    if (!TextUtils.isEmpty(image)) {
                        IssueImageEntity entity = new IssueImageEntity(5);
                        if (image.startsWith("file://")) {
                            entity.setLocalFileUri(image); // image文件
                        } else {
                            PhotoBo photoBo = new PhotoBo();
                            String[] images = image.split("-");
                            if (images.length > 0) {
                                for (int i = 0; i < images.length; i++) {
                                    String _image = images[i];
                                    if (i == 0) {
                                        photoBo.setLargeUrl(_image);
                                        if (images.length == 1) {
                                            photoBo.setMiddleurl(_image);
                                            photoBo.setSmallUrl(_image);
                                        }
                                    }
                                    if (i == 1) {
                                        photoBo.setMiddleurl(_image);
                                        if (images.length == 2)
                                            photoBo.setSmallUrl(_image);
                                    }
                                    if (i == 2) {
                                        photoBo.setSmallUrl(images[i]);
                                    }
                                }
                            }
                            entity.setPhotoBo(photoBo);
                        }
                        imageEntities.add(entity);
                    }
                }
                mNoteReplyHelper.setPictureList(imageEntities);
            }
            if (!TextUtils.isEmpty(_tmpAudioPath)) {
                mNoteReplyHelper.setRecordStatus(true);
                mNoteReplyHelper.setVoiceInfo(_tmpAudioPath, _tmpAudioLength);
            }

            // Draft type 14 is a reply to a specific reply. That reply is looked up again by id
            // and re-attached to the input helper, with the quote flag off.
            if (mDraft.getType() == 14) {
                NoteContent noteContent = mNoteControl.getNoteContentByReplyId(mDraft.getReplyid());
                mInputBar.setIsReplyQuote(false);
                mNoteReplyHelper.setReplyNoteContent(noteContent);
            }
        }
    }


    private void updateNoteTitle(final String newTitle) {
        // With no connection, only a toast is shown and no request is sent.
        if (!ContextUtils.checkNetworkConnection(this)) {
            Toast.makeText(this.getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
        } else {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, null, new AsyncLoadDataListenerEx() {
                @Override
                public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object extra) {
                    User user = LoginUserManager.getLoginUser(mConfiguration);
                    return ForumConnector.updateNoteTitle(getBaseContext(), user, mDetailEntity.getCategoryId(),
                            mDetailEntity.getNoteId(), Utils.encodeURL(newTitle));
                }

                @Override
                public void onAsyncLoadUpdateDataProcess(Object extra, Object... values) {
                }

                @Override
                public void onGetAsyncLoadDataCompleted(Object extra, Object data) {
                    ClientRecvObject clientRecvObject = (ClientRecvObject) data;
                    if (clientRecvObject.isSuccess()) {
                        Toast.makeText(getBaseContext(), R.string.alert_update_title_success, Toast.LENGTH_SHORT).show();
                        loadBannerAd();
                        // On success, the step index is reset before refreshing, so the reload
                        // starts from the beginning.
                        mNoteControl.resetStepIndex();
                        onRefresh();
                    } else {
                        Toast.makeText(getBaseContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onGetAsyncLoadDataCanceled(Object extra) {
                }
            }, new TaskData(0), this.getString(R.string.saving));
            task.execute();
        }
    }


    private void valueNote() {
        // When SMS verification is required, the prepared mMsgDlg is shown instead, so it must
        // already exist.
        if (mItemPowers.isNeedsms()) {
            mMsgDlg.show();
        } else {
            MessageDialog msgDlg = new MessageDialog(this);
            if ("红脸".equals(mDetailEntity.getGrade())) {
                msgDlg.setTitle(R.string.alert_value_post2);
            } else {
                msgDlg.setTitle(R.string.alert_value_post);
            }
            msgDlg.setEditable(false);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Button 1 is the confirm action. Network connectivity is checked only after
                    // the user confirms.
                    if (which == 1) {
                        if (!ContextUtils.checkNetworkConnection(ArticleDetailActivity.this)) {
                            Toast.makeText(getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getBaseContext(), null, new AsyncLoadDataListenerEx() {
                            @Override
                            public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object extra) {
                                User user = LoginUserManager.getLoginUser(mConfiguration);
                                // The value sent depends on the current grade: 0 when it is "红脸",
                                // otherwise 1.
                                return ForumConnector.valueNote(getBaseContext(), user, mDetailEntity.getCategoryId(),
                                        mDetailEntity.getNoteId(), ("红脸".equals(mDetailEntity.getGrade()) ? 0 : 1));
                            }

                            @Override
                            public void onAsyncLoadUpdateDataProcess(Object extra, Object... values) {
                            }

                            @Override
                            public void onGetAsyncLoadDataCompleted(Object extra, Object data) {
                                ClientRecvObject recvObject = (ClientRecvObject) data;
                                if (recvObject.isSuccess()) {
                                    Toast.makeText(getBaseContext(), R.string.alert_manage_post_success, Toast.LENGTH_SHORT).show();
                                    loadBannerAd();
                                    mNoteControl.resetStepIndex();
                                    onRefresh();
                                } else {
                                    Toast.makeText(getBaseContext(), recvObject.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onGetAsyncLoadDataCanceled(Object extra) {
                            }
                        }, new TaskData(0), getString(R.string.hiding));
                        task.execute();
                    }
                }
            });
            msgDlg.show();
        }
    }

    @Override
    public void addVip(List<Entity> entityList) {
        // Inserts at most one VipInfoBo, and only on the first note entry. It is skipped for local
        // VIP users, secret microbbs and laiba posts, a null list, or a list that already holds
        // one. Clearing the configuration flag stops it from being added on later entries.
        if (VipUtils.checkVipUserLocal(this) || !getConfiguration().isFirstEntryNote()) {
            return;
        }
        if (mIsSeretMicrobbs || mIsLaibaChannel) {
            return;
        }
        if (entityList == null) {
            return;
        }
        for (Entity entity : entityList) {
            if (entity instanceof VipInfoBo) {
                return;
            }
        }

        VipInfoBo vipInfoBo = new VipInfoBo();
        entityList.add(vipInfoBo);
        getConfiguration().setFirstEntryNote(false);
        isFirstEntry = true;
    }

    @Override
    public void backToFinish() {
        // The hidden-content view returns its fold count to the caller with result code 108 and
        // skips the draft prompt.
        if (mIsHideNoteContent) {
            Intent intent = new Intent();
            intent.putExtra("constant_fold_count", mFoldCount);
            setResult(108, intent);
            finish();
        } else {
            if (isContentNeedSaveToDraft()) {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setTitle(R.string.issue_save_infomation);
                // Any button closes the screen, but the draft is saved only for which == 1.
                messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            saveDraft(true);
                        }
                        // When started by ribao, closing goes to MainActivity instead of running
                        // onReadyToFinish.
                        if (!mIsStartedByRibao) {
                            onReadyToFinish();
                            if (getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } else {
                            startActivity(new Intent(ArticleDetailActivity.this, MainActivity.class));
                        }
                        finish();
                    }
                });
                messageDialog.show();
            } else {
                if (!mIsStartedByRibao) {
                    onReadyToFinish();
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    startActivity(new Intent(ArticleDetailActivity.this, MainActivity.class));
                }
                finish();
                // The forum module is opened only on the path without a draft prompt, and not for
                // the "me" category.
                if (mIsFromIssue && !"me".equals(mDetailEntity.getCategoryId())) {
                    startForumModuleActivity();
                }
            }
        }
        // This runs on every path, including before the user answers the draft dialog.
        recycleGifs();
    }

    @Override
    protected ArticleDetailActivityHelper getNoteContentActivityHelper() {
        return mNoteContentActivityHelper;
    }

    // Callback from a pay request. Toasts and dialogs go through runOnUiThread, and the success
    // branch calls getPaidNoteContent, which sleeps, so callers are expected to be on a background
    // thread.
    public void getNoteContentAtferPay(final ClientRecvObject clientRecvObject, final NoteContent content, final String paynum) {
        if (clientRecvObject == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(ArticleDetailActivity.this, R.string.note_pay_failed);
                }
            });
            // A null response counts as a failed payment. State 3 takes the item out of the
            // loading state so the list can redraw it.
            content.setPayContentLoadState(3);
            if (mNoteControl != null) {
                mNoteControl.notifyDataSetChanged();
            }
        } else if (clientRecvObject.isSuccess() && clientRecvObject.getErrorCode() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(ArticleDetailActivity.this, R.string.note_pay_success);
                }
            });
            getPaidNoteContent(content, paynum, 1500);
        } else if (clientRecvObject.getErrorCode() == -1 && clientRecvObject.getMessage().contains("余额不足")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new RewardMessageDialog(ArticleDetailActivity.this).setTitleResId(R.string.live_gift_tyb_insufficient)
                            .setSubmitTextResId(R.string.wallet_list_recharge)
                            .setSubmitOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ArticleDetailActivity.this, RechargeTybActivity.class);
                                    startActivity(intent);
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(ArticleDetailActivity.this, clientRecvObject.getMessage());
                }
            });
            content.setPayContentLoadState(3);
            if (mNoteControl != null) {
                mNoteControl.notifyDataSetChanged();
            }
        }
    }

    protected NoteContentController getNoteContentController(NoteListView listView, ForumNote note) {
        ConfigurationEx config = getConfiguration();
        NoteContentController mNoteControl;
        // The controller is chosen in priority order: secret microbbs or laiba, then blog, then
        // hidden content, then the default. The local variable shadows the field, so the caller
        // must store the result itself.
        if (mIsSeretMicrobbs || mIsLaibaChannel) {
            mNoteControl = new BuluoContentController(this, config, listView, note, this);
            mNoteControl.setSecretMicrobbs(mIsSeretMicrobbs);
            mNoteControl.setmIsFromBuLuo(true);
            mInputBar.setIsFromMicrobbs(true);
        } else if ((mIsBlog)) {
            mNoteControl = new BlogContentController(this, config, listView, note, this);
        } else if (mIsHideNoteContent) {
            mNoteControl = new HideContentController(this, config, listView, note, this);
            ((TextView) mNoteHideHeaderView.findViewById(R.id.msg)).setText(getString(R.string.notecontent_head_hide_tips, mFoldCount));
            listView.removeHeaderView(mNoteHeaderView);
            listView.addHeaderView(mNoteHideHeaderView);
            listView.setHeaderDividersEnabled(false);
        } else {
            mNoteControl = new NoteContentController(this, config, listView, note, this);
        }
        return mNoteControl;
    }

    @Override
    protected INoteController getNoteController() {
        return this.mNoteControl;
    }


    // Marks the content as loading, then blocks the calling thread for delay milliseconds before
    // the network fetch, so this must never run on the UI thread. An interrupt during the wait is
    // swallowed and the fetch still goes ahead. Load state 1 means loading, 3 means the paid info
    // is attached, and -1 means the load failed.
    public void getPaidNoteContent(final NoteContent content, final String paynum, final int delay) {
        content.setPayContentLoadState(1);
        if (null != mNoteControl) {
            mNoteControl.notifyDataSetChanged();
        }
        // 延迟
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ClientRecvObject recvObject2 = Pay2ReadConnector.getPayInfo(this, paynum, LoginUserManager.getLoginUser(mConfiguration));
        if (recvObject2 != null && recvObject2.isSuccess()) {
            // Only the first ReplyPayInfo in the returned list is used.
            List<ReplyPayInfo> result = (List<ReplyPayInfo>) recvObject2.getClientData();
            ReplyPayInfo replyPayInfo = result.get(0);
            if (replyPayInfo != null && mNoteControl != null) {
                content.setPayContentLoadState(3);
                content.setReplyPayInfo(replyPayInfo);
                if (null != mNoteControl) {
                    mNoteControl.notifyDataSetChanged();
                }
            } else if (replyPayInfo != null && replyPayInfo.getType() == 0) {// 加载失败
                content.setPayContentLoadState(-1);
                if (null != mNoteControl) {
                    mNoteControl.notifyDataSetChanged();
                }
            }
        } else {
            content.setPayContentLoadState(-1);
            if (null != mNoteControl) {
                mNoteControl.notifyDataSetChanged();
            }
        }
    }

}
