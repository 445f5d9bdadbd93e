/*
 * Handles part of a forum post reading screen. It saves the reply being composed as a local draft
 * on a worker thread, builds a screenshot for a share screen, and runs a date-and-keyword search
 * through mNoteControl. It also styles the title, toggles the hongbao and crowd-funding views that
 * share one container (mFundingLayoutView), and shows tip popups and dialogs. Most methods read or
 * write shared fields such as mNoteReplyHelper, mInputBar, noteEntity, mNoteControl and
 * mDraftDatabaseId, so those must be set up before these methods run.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HongBaoContent;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.ResultOfGradHongBao;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.view.VerticalImageSpan;
import cn.ralvonex.light.widget.OpenVipDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.PictureUtils;
import java.util.List;

/**
 * 论坛帖子阅读
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase
        implements NoteControlCallback, AdapterView.OnItemClickListener,
        EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, CyAdvertisementCallBack,
        NoteReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback,
        CyAdDspCallBack, SinaWeiboResponse {

    // Used as the tag for the debug log lines written in showHongBaoResult.
    private String TAG = "NoteContentActivity";
    private RelativeLayout mRoot;
    private TextView hTitle;
    private TextView mChooseStartdateTv;
    private TextView mChooseEnddateTv;
    private EditText mDehydrationSearchKeyTv;
    private NoteContentController mNoteControl;
    private View mHongBaoView;
    private HongBaoContent mHongbao;
    private View mCrowdFundingView;
    private TextView mTvAmount;
    private TextView mTvSuccessTip1;
    private TextView mTvSuccessTip2;
    private TextView mTvCheckWallet;
    private TextView mTvFailTip;
    private TextView mTvFailTip1;
    private View mResultView;
    private View mFundingLayoutView;
    private NoteReplyInputBar mInputBar;
    // Starts null and is replaced by DraftDataManager.getCurrentId() after every save attempt,
    // then passed back to addDraft on the next save; it is written from the worker thread in
    // saveDraft.
    private String mDraftDatabaseId = null; // 草稿ID
    private NoteReplyHelper mNoteReplyHelper;
    // Passed to NoteContentUtils.getReplyContent when a quoted reply is prefixed to the draft
    // content.
    private final SparseArray<String> userTrueNamelist = new SparseArray<>();
    // The post being read; its id, title and category feed both the draft and the screenshot
    // extras.
    private ForumNote noteEntity;
    private TextView mTvSuccessTyb;

    // saveHint only decides whether a success or failure toast follows the save; with nothing to
    // save, the contentrequest toast is shown whatever saveHint is.
    private void saveDraft(final boolean saveHint) {

        final String text;
        if (mNoteReplyHelper != null) {
            text = mNoteReplyHelper.getReplyContentText();
        } else {
            text = "";
        }

        // A draft is written when there is reply text, at least one picture, or a recorded voice
        // file; any one of the three is enough.
        if (!TextUtils.isEmpty(text) || (mNoteReplyHelper != null && mNoteReplyHelper.getPictureCount() > 0)
                || (mNoteReplyHelper != null && !TextUtils.isEmpty(mNoteReplyHelper.getVoiceFilePath()))) {
            // The reply text is captured on the calling thread, but the pictures, pay number,
            // voice data and reply target are read from the helper inside the worker thread, at
            // the moment it runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Draft draft = new Draft();
                    // Each picture adds "localUri," when it has a local file and
                    // "large-middle-small," when it has a PhotoBo, so one picture can add two
                    // entries; for example, a single local file "a.jpg" gives "a.jpg," and the
                    // trailing comma is kept.
                    StringBuilder imageSb = new StringBuilder("");
                    if (mNoteReplyHelper != null) {
                        List<IssueImageEntity> list = mNoteReplyHelper.getPictureList();
                        if (list != null) {
                            int cnt = list.size();
                            if (cnt > 0) {
                                for (int i = 0; i < cnt; i++) {
                                    IssueImageEntity item = list.get(i);
                                    if (!TextUtils.isEmpty(item.getLocalFileUri())) {
                                        imageSb.append(item.getLocalFileUri());
                                        imageSb.append(",");
                                    }
                                    if (item.getPhotoBo() != null) {
                                        PhotoBo photoBo = item.getPhotoBo();
                                        imageSb.append(photoBo.getLargeUrl());
                                        imageSb.append("-");
                                        imageSb.append(photoBo.getMiddleurl());
                                        imageSb.append("-");
                                        imageSb.append(photoBo.getSmallUrl());
                                        imageSb.append(",");
                                    }
                                }
                            }
                        }
                    }

                    draft.setTitle("");
                    draft.setContent(text);
                    draft.setPayNum(mNoteReplyHelper.getPayNum());
                    draft.setImagepath(imageSb.toString());
                    if (mNoteReplyHelper != null) {
                        draft.setVoicepath(mNoteReplyHelper.getVoiceFilePath());
                        draft.setVoiceTime(mNoteReplyHelper.getVoiceTime());
                    }
                    // noteEntity is declared as ForumNote, so this check only excludes null; with
                    // no post loaded, the draft keeps its default type and gets no category
                    // fields.
                    if (noteEntity instanceof ForumNote) {
                        // Type 13 is kept in quote mode; outside quote mode it becomes 14 below
                        // and the id of the reply being answered is stored.
                        draft.setType(13);
                        draft.setCategoryid(noteEntity.getCategoryId());
                        draft.setCategory(String.valueOf(noteEntity.getNoteId()));
                        String categoryName = mNoteControl.getForumNotePageList().getCategoryName();
                        // The category name from the controller's page list is preferred; the
                        // post's own category name is the fallback when that is empty.
                        draft.setName(TextUtils.isEmpty(categoryName) ? noteEntity.getCategoryName() : categoryName);
                        // Yields 1 for a secret microbbs, 2 for a laiba channel and 0 otherwise;
                        // if both flags are set, 1 wins.
                        draft.setIsSecretbuluo(mIsSeretMicrobbs ? 1 : mIsLaibaChannel ? 2 : 0);
                        if (!mInputBar.isReplyQuote()) {
                            draft.setType(14);
                            NoteContent replyNoteContent = mNoteReplyHelper.getReplyNoteContent();
                            if (replyNoteContent != null) {
                                draft.setReplyid(replyNoteContent.getReplyId());
                            }
                        } else {
                            NoteContent replyNoteContent = mNoteReplyHelper.getReplyNoteContent();
                            if (replyNoteContent != null) {
                                // In quote mode the quoted reply text, built with the limit 200
                                // and the current alter mode, is put in front of the typed text;
                                // if it comes back null, the content stays as the plain text.
                                String replyContent = NoteContentUtils.getReplyContent(NoteContentActivity.this,
                                        replyNoteContent, userTrueNamelist, 200,
                                        DeviceUtils.isNoteAlterMode());
                                if (replyContent != null) {
                                    draft.setContent(replyContent + text);
                                }
                            }
                        }
                    }
                    final boolean addSuccess = DraftDataManager.addDraft(getApplicationContext(),
                            LoginUserManager.getLoginedUserId(getConfiguration()), draft, mDraftDatabaseId);
                    // The current id is read right after addDraft whether it succeeded or not, so
                    // the next save targets that row.
                    mDraftDatabaseId = DraftDataManager.getCurrentId();

                    // Toasts go through runOnUiThread because this code runs on the worker thread,
                    // and a Toast needs a thread with a Looper.
                    if (saveHint) {
                        if (addSuccess) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NoteContentActivity.this, getString(R.string.draft_save_successed), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NoteContentActivity.this, getString(R.string.draft_save_failed), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                    }
                }
            }).start();

        } else {
            ContextUtils.showToast(NoteContentActivity.this, R.string.contentrequest);
        }
    }

    // Captures the screen, writes it to a file named after the note id, and opens
    // ScreenShotActivity with the file path, note id and title; the result returns under request
    // code 2110.
    private void screenshot() {
        Bitmap bitmap = PictureUtils.takeScreenShot(NoteContentActivity.this, 0.67F);

        String filePath = PictureUtils.downLoadImage(this, bitmap, String.valueOf(noteEntity.getNoteId()), 50);
        Intent intent = new Intent(this, ScreenShotActivity.class);
        intent.putExtra("constant_value", filePath);
        intent.putExtra("constant_data", String.valueOf(noteEntity.getNoteId()));
        intent.putExtra("constant_title", noteEntity.getTitle());
        startActivityForResult(intent, 2110);
        // Records a screenshot-share statistics event after the share screen has been started.
        UserEventStatistics.stateForumEvent(this, R.string.stat_screenshot_share);
    }

    /**
     * 发起搜索请求
     */
    private void searchNoteContent() {
        // The dehydration-search flag is set before any validation, so it stays set even when the
        // request is rejected by one of the toasts below.
        super.onReadyToFinish();
        mNoteControl.setIsSearchDehydration(true);
        String startDate = mChooseStartdateTv.getText().toString();
        String endDate = mChooseEnddateTv.getText().toString();
        String searchKey = mDehydrationSearchKeyTv.getText().toString().trim();
        // Despite its name, true here means the two dates are in an acceptable order, which is the
        // only case that searches.
        boolean isBigger = isStarDateSmallerThanEndDate(startDate, endDate);

        if (isBigger) {
            // A search needs at least one of the keyword, start date or end date; all three empty
            // only shows a toast.
            if (TextUtils.isEmpty(searchKey) && TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                ContextUtils.showToast(NoteContentActivity.this, R.string.all_search_key_is_empty);
                return;
            }
            mNoteControl.setSearchParams(startDate, endDate, searchKey);
            // Parameters are pushed into the controller first, because refreshDehydrationNote runs
            // the query from the stored values.
            mNoteControl.refreshDehydrationNote(true);
        } else {
            ContextUtils.showToast(NoteContentActivity.this, R.string.reward_query_starttime_warning);
        }
    }

    // Starts a LoadDataAsyncTaskEx for TaskData(2); this activity is passed as the
    // AsyncLoadDataListenerEx, so the result comes back through its listener callbacks.
    private void selectArticleStock() {
        TaskData taskData = new TaskData(2);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, getConfiguration(), this, taskData, null);
        task.execute();
    }

    // Picks a secondary text color from the user's night-mode setting; it is read anew on each
    // call, so calling again after a theme switch updates the view.
    private void setNoteOthersColor(TextView tv) {
        if (((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(NoteContentActivity.this)).isNightMode()) {
            tv.setTextColor(getResources().getColor(R.color.color_8e8e8e));
        } else {
            tv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
        }
    }

    // Same night-mode switch as setNoteOthersColor, applied to the title view with its own pair of
    // colors.
    private void setNoteTitleColor() {
        if (((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(NoteContentActivity.this)).isNightMode()) {
            hTitle.setTextColor(getResources().getColor(R.color.color_afafaf));
        } else {
            hTitle.setTextColor(getResources().getColor(R.color.notehead_title));
        }
    }

    // Prefixes the title with the placeholder "quizIcon " and covers its first 8 characters
    // (indices 0 to 7, the word quizIcon) with the image span; the space at index 8 stays as a gap
    // before the title.
    private void setQuizIcon(String title) {
        Drawable drawable = getResources().getDrawable(R.drawable.quiz);
        //这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
        SpannableString spannable = new SpannableString("quizIcon " + title);
        spannable.setSpan(new VerticalImageSpan(drawable),
                0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hTitle.setText(spannable);
    }

    // Shorthand that passes 0L as the second argument of the two-argument showFooter.
    private void showFooter(int page) {
        showFooter(page, 0L);
    }

    /**
     * @param clientObject 检测红包是否抢到
     */
    private void showHongBaoResult(ClientRecvObject clientObject) {
        // The result view is always shown, with three outcomes. A success with a non-empty subject
        // shows the amount, the success tips and the wallet link. A success with an empty subject
        // hides all of those. A failed or null result shows the fail tips but keeps the wallet
        // link visible. INVISIBLE keeps each hidden view's layout space.
        mResultView.setVisibility(View.VISIBLE);

        if (clientObject != null && clientObject.isSuccess()) {
            // When the result is a success, the client data is cast directly, so it must be a
            // ResultOfGradHongBao.
            ResultOfGradHongBao resultOfGradHongBao = (ResultOfGradHongBao) clientObject.getClientData();
            Log.d(TAG, "zzzz 抢到红包 resultOfGradHongBao.getStatus() = " + resultOfGradHongBao.getStatus());
            Log.d(TAG, "zzzz 抢到红包 resultOfGradHongBao.getCount() = " + resultOfGradHongBao.getCount());
            Log.d(TAG, "zzzz 抢到红包 resultOfGradHongBao.getMsg() = " + resultOfGradHongBao.getMsg());
            Log.d(TAG, "zzzz 抢到红包 resultOfGradHongBao.getSubject() = " + resultOfGradHongBao.getSubject());

            if (!TextUtils.isEmpty(resultOfGradHongBao.getSubject())) {
                mTvAmount.setText(String.valueOf(resultOfGradHongBao.getSubject()));
                mTvAmount.setVisibility(View.VISIBLE);
                mTvSuccessTip1.setVisibility(View.VISIBLE);
                mTvSuccessTip2.setVisibility(View.VISIBLE);
                mTvSuccessTyb.setVisibility(View.VISIBLE);
                mTvCheckWallet.setVisibility(View.VISIBLE);
                mTvFailTip.setVisibility(View.INVISIBLE);
                mTvFailTip1.setVisibility(View.INVISIBLE);
            } else {
                mTvAmount.setVisibility(View.INVISIBLE);
                mTvSuccessTip1.setVisibility(View.INVISIBLE);
                mTvSuccessTip2.setVisibility(View.INVISIBLE);
                mTvSuccessTyb.setVisibility(View.INVISIBLE);
                mTvCheckWallet.setVisibility(View.INVISIBLE);
                mTvFailTip.setVisibility(View.VISIBLE);
                mTvFailTip1.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "zzzz 没抢到红包");
            mTvAmount.setVisibility(View.INVISIBLE);
            mTvSuccessTip1.setVisibility(View.INVISIBLE);
            mTvSuccessTip2.setVisibility(View.INVISIBLE);
            mTvSuccessTyb.setVisibility(View.INVISIBLE);
            mTvCheckWallet.setVisibility(View.VISIBLE);
            mTvFailTip.setVisibility(View.VISIBLE);
            mTvFailTip1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param clientObject 展示红包
     */
    private void showHongbao(ClientRecvObject clientObject) {

        // In dehydration mode the banners are left untouched, keeping whatever state they had.
        if (mNoteControl.isDehydration()) {
            return;
        }

        // clientObject must be non-null here; only a null payload is tolerated, and it returns
        // without changes.
        NoteContentList noteContentList = (NoteContentList) clientObject.getClientData();

        if (noteContentList == null) return;

        List<Entity> list = noteContentList.getHongbaoList();

        boolean folderVisibility = false;

        // Only the first hongbao entry is kept in mHongbao; showOrHideHongbao later relies on it
        // being non-null to reshow the view.
        if (list != null && list.size() > 0) {
            folderVisibility = true;

            mHongbao = (HongBaoContent) list.get(0);
            mHongBaoView.setVisibility(View.VISIBLE);
        } else {
            mHongbao = null;
            mHongBaoView.setVisibility(View.GONE);
        }

        if (noteContentList.isCrowdFunding()) {
            folderVisibility = true;
            mCrowdFundingView.setVisibility(View.VISIBLE);
        } else {
            mCrowdFundingView.setVisibility(View.GONE);
        }

        // The shared container is shown when either the hongbao or the crowd-funding view is
        // visible, and it is GONE when neither is.
        mFundingLayoutView.setVisibility(folderVisibility ? View.VISIBLE : View.GONE);
    }

    // Button 1 starts the VIP payment and leaves the dialog open; any other button resets the
    // navigation item and dismisses the dialog. Cancelling the dialog also resets the navigation
    // item.
    private void showOpenVipDialog() {
        final OpenVipDialog dlg = new OpenVipDialog(NoteContentActivity.this);
        dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    VipUtils.OpenVipPay(NoteContentActivity.this);
                } else {
                    resetNavigationItem();
                    dlg.dismiss();
                }
            }
        });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetNavigationItem();
            }
        });

        dlg.show();
    }

    // Does nothing until the hongbao view exists; mCrowdFundingView is read without a check, so it
    // must be set up together with the hongbao view.
    private void showOrHideHongbao(boolean isShow) {
        if (mHongBaoView == null) {
            return;
        }

        // The container starts as visible if crowd funding is visible, so hiding the hongbao never
        // hides an active crowd-funding view.
        boolean folderVisibility = mCrowdFundingView.getVisibility() == View.VISIBLE;

        if (isShow && mHongbao != null) {
            mHongBaoView.setVisibility(View.VISIBLE);
            folderVisibility = true;
        } else {
            mHongBaoView.setVisibility(View.GONE);
        }

        mFundingLayoutView.setVisibility(folderVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * @descrip showPopMenu : 显示顶部右侧popmenu.
     *
     */
    private void showPopMenu() {
        // Dims the window to half alpha before showing the menu at the right edge; the alpha is
        // not restored here.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        View view = getWindow().getDecorView();
        mMenuPopWnd.showAtLocation(view, Gravity.RIGHT, 0, 0);
    }

    // Starts null, so it must be assigned before showPopMenu is called.
    PopupWindow mMenuPopWnd = null;

    // The context parameter only supplies the empty content layout; sizing and positioning use
    // this activity's window and action bar.
    private void showPopWindow(Context context) {
        LinearLayout llOpensClearLayout = new LinearLayout(context);
        PopupWindow popWnd = new PopupWindow(llOpensClearLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Rect viewRect = new Rect();

        // Despite the name, this is a horizontal offset of 2dp from the right edge, not the screen
        // width.
        int screenWidth = ContextUtils.dip2px(this, 2);

        getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect);
        int statusBarHeight = viewRect.top;

        int actionbarHeight = getSupportActionBar().getHeight();
        // The y offset is status bar height plus action bar height, which places the tip just
        // under the action bar; for example, a visible frame top of 72 px and an action bar of 168
        // px give 240 px.
        int screenHeight = statusBarHeight + actionbarHeight;
        popWnd.setTouchable(false);
        popWnd.setOutsideTouchable(true);
        popWnd.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip));
        popWnd.showAtLocation(mRoot, Gravity.TOP | Gravity.RIGHT, screenWidth, screenHeight);
        final AndroidConfiguration configuration = (AndroidConfiguration) mConfiguration;
        // The flag is saved before the first tip is dismissed, so the author tip is chained only
        // on the first call ever, and later calls show just the first tip.
        if (!configuration.isNoteContentMenuTipShowd()) {
            configuration.setNoteContentMenuTipShowd(true);
            popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    LinearLayout llOpensClearLayout1 = new LinearLayout(NoteContentActivity.this);
                    PopupWindow popWnd1 = new PopupWindow(llOpensClearLayout1,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    Rect viewRect1 = new Rect();

                    int screenWidth1 = ContextUtils.dip2px(NoteContentActivity.this, 2);

                    getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect1);
                    int statusBarHeight1 = viewRect1.top;

                    int actionbarHeight1 = getSupportActionBar().getHeight();
                    int screenHeight1 = statusBarHeight1 + actionbarHeight1;
                    popWnd1.setTouchable(false);
                    popWnd1.setOutsideTouchable(true);
                    popWnd1.setBackgroundDrawable(getResources().getDrawable(R.drawable.note_cnt_author_tip));
                    popWnd1.showAtLocation(mRoot, Gravity.TOP | Gravity.RIGHT, screenWidth1, screenHeight1);
                }
            });
        }

    }

    // Only for screens started from Ribao, it replaces the action bar with a full-width custom
    // back button whose clicks go to this activity's click handler; nothing happens when there is
    // no action bar.
    private void showRibaoBack() {
        if (mIsStartedByRibao) {
            LinearLayout layout = (LinearLayout) View.inflate(NoteContentActivity.this, R.layout.ribao_back_button, null);
            layout.findViewById(R.id.ribao_back_bt).setOnClickListener(this);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

}
