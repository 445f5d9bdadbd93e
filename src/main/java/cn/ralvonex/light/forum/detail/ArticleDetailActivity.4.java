package cn.ralvonex.light.forum.detail;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.ArticleStockList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.ClientRecvErrorException;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.light.util.NetErrorException;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 帖子详情界面
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback, AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, SinaWeiboResponse,
        CyAdDspCallBack, CyAdvertisementCallBack {

    public static final String TAG = ArticleDetailActivity.class.getSimpleName() + "_1"; //$NON-NLS-1$

    private NoteListView listView;

    private NoteContentController mNoteControl;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private ArticleReplyHelper mNoteReplyHelper;

    private TextView mPage;
    private TextView mPageNOView;

    // 底部工具条相关.
    private NoteReplyInputBar mInputBar;

    private ForumNote mDetailEntity;
    private final List<Entity> mReferToStocks = new ArrayList<>();
    private View mNoteHeaderView;

    private final SparseArray<String> mUserTrueNameList = new SparseArray<>();

    private boolean mListViewScrollToBottom = true;

    private ItemPowerList mItemPowers;

    private MessageDialog mMsgDlg = null;
    private String mDraftDatabaseId = null; // 从草稿箱读取下来的数据库ID

    private boolean mLastItemVisible = false;
    private TybAccountInfoBo mTybb;
    private Disposable mDisposable;

    private void loadFollowAd1(){
        // Both the feed-ad switch and a non-empty category id are required. The three ids are
        // passed unchanged as click parameters.
        if(!shouldShowFeedAd()){
            return;
        }
        int[] cyClickParamIds = {10030121 , 10030122, 10030123};
        if(mDetailEntity == null || TextUtils.isEmpty(mDetailEntity.getCategoryId())){
            return;
        }
        Log.d(TAG, "loadFollowAd: 10030121/10030122/10030123");
        new LoadCyAdvertisementTask(this, this, mDetailEntity.getCategoryId(), this, cyClickParamIds).execute();
    }

    private void loadTianyabeiAndShangjin() {
        // Nothing is loaded for a note without a responder.
        if(mDetailEntity.getResponder() == null){
            return;
        }
        Responder responder =(Responder) mDetailEntity.getResponder();
        RewardHelper.loadRalvonexBeiAndShangjin(this, new TianyabeiAndShangjinAsyncLoader.OnLoadFinished() {
            @Override
            public void onLoadFinished(TybAccountInfoBo tybb, ShangJinAccountInfoBo shangJinAccountInfoBo) {
                // A null account result leaves mTybb unchanged and skips the invitation.
                if(tybb != null) {
                    mTybb = tybb;
                    // 初始化邀请楼主的数据
                    ForumNotePageList forumNotePageList = new ForumNotePageList();
                    forumNotePageList.setNoteId(mDetailEntity.getNoteId());
                    forumNotePageList.setCategoryId(mDetailEntity.getCategoryId());
                    inviteResponder(tybb, forumNotePageList, responder);
                }
            }
        });
    }

    /**
     * 移动帖子的功能.
     */
    private void moveNote() {
        // When the power list demands SMS, the prepared mMsgDlg is shown instead and no move
        // request is made here.
        if (mItemPowers.isNeedsms()) {
            mMsgDlg.show();
        } else {
            final MessageDialog dialog = new MessageDialog(ArticleDetailActivity.this);

            // The same "本版隐藏" check picks the title here and the flag sent below, so one action
            // switches between the two states.
            if ("本版隐藏".equals(mDetailEntity.getSubItem())) {
                dialog.setTitle(R.string.alert_move_post2);
            } else {
                dialog.setTitle(R.string.alert_move_post);
            }

            dialog.setEditable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only which == 1 sends the request; any other button just closes the dialog.
                    if (which == 1) {
                        if (!ContextUtils.checkNetworkConnection(ArticleDetailActivity.this)) {
                            Toast.makeText(
                                    getBaseContext(),
                                    R.string.noconnectionremind,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 请求服务器移动或者撤销.
                        final AsyncLoadDataListenerEx listener = new AsyncLoadDataListenerEx() {
                            @Override
                            public Object onGetAsyncLoadData(LoadDataAsyncTask arg0,
                                    Object arg1) {
                                User user = LoginUserManager.getLoginUser(mConfiguration);
                                // The last argument is true unless the note's sub-item is "本版隐藏".
                                return ForumConnector.moveNote(
                                        getBaseContext(),
                                        user,
                                        mDetailEntity.getCategoryId(),
                                        mDetailEntity.getNoteId(),
                                        !"本版隐藏".equals(mDetailEntity.getSubItem()));
                            }

                            @Override
                            public void onGetAsyncLoadDataCompleted(
                                    Object arg0, Object objectData) {
                                ClientRecvObject recvObject = (ClientRecvObject) objectData;
                                if (recvObject.isSuccess()) {
                                    Toast.makeText(
                                            getBaseContext(),
                                            R.string.alert_manage_post_success,
                                            Toast.LENGTH_SHORT).show();
                                    // After success the banner ad is reloaded and the step index
                                    // is reset before the refresh.
                                    loadBannerAd();
                                    mNoteControl.resetStepIndex();
                                    onRefresh();
                                } else {
                                    Toast.makeText(
                                            getBaseContext(),
                                            recvObject.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onGetAsyncLoadDataCanceled(Object arg0) {
                            }

                            @Override
                            public void onAsyncLoadUpdateDataProcess(Object arg0,
                                    Object[] arg1) {
                            }
                        };

                        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(getBaseContext(), null, listener, new TaskData(0), getString(R.string.hiding));
                        asyncTask.execute();
                    }
                }
            });
            dialog.show();
        }
    }

    private void noShowReferToStocks() {
        mNoteHeaderView.findViewById(R.id.stocks_bbs_search_panel).setVisibility(View.GONE);
        mNoteHeaderView.findViewById(R.id.refer_to_stocks).setVisibility(View.GONE);
        mNoteHeaderView.findViewById(R.id.divider1).setVisibility(View.GONE);
    }

    /**
     * 点击了股票名称
     */
    private void onClickStockName(int viewId) {
        try {
            // An empty list makes get(0) throw, and the catch below turns that into a no-op. Only
            // the first two stocks are used.
            ArticleStock stock1 = (ArticleStock) mReferToStocks.get(0);
            ArticleStock stock2 = null;
            if (mReferToStocks.size() > 1) {
                stock2 = (ArticleStock) mReferToStocks.get(1);
            }

            ArticleStock stock = null;
            if (viewId == R.id.stock_1_name) {
                stock = stock1;
            } else {
                // Any view other than stock_1_name maps to the second stock, which is null when
                // only one exists.
                stock = stock2;
            }

            // stock1 此后指未被点击的另一只股票
            if (viewId == R.id.stock_1_name) {
                stock1 = stock2;
            }

            // Clicking a stock that is already selected does nothing. Selecting one clears the
            // other, so at most one stock is selected and searched.
            if (stock != null && !stock.isSelect()) {
                stock.setSelect(true);
                if (stock1 != null &&  stock1.isSelect()) {
                    stock1.setSelect(false);
                }
                clickStockNameSearch(stock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPressJumpPage() {
        // With no known page count there is nothing to jump to, so no dialog is opened.
        if (mNoteControl.getCurrentPageCount() <= 0) {
            Toast.makeText(ArticleDetailActivity.this, R.string.cant_jump_page, Toast.LENGTH_SHORT).show();
            return;
        }
        final MessageDialog dialog = new MessageDialog(ArticleDetailActivity.this);
        dialog.setTitle(R.string.nm_jumppage);
        dialog.setEditable(true);
        dialog.setHitText(getString(R.string.nm_jumppage_hit, mNoteControl.getCurrentPageCount()));
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        EditText eidtText = dialog.getEidtText();
                        if (which == 1 && eidtText != null) {
                            String value = eidtText.getText().toString();
                            // The field is numeric, but empty or non-digit text is still rejected
                            // here, with its own message.
                            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                                try {
                                    int i = Integer.parseInt(value);
                                    // Only 1..page count is accepted; any other number gets the
                                    // range toast.
                                    if (i <= mNoteControl.getCurrentPageCount() && i > 0) {
                                        mNoteControl.refreshNote(i, false);
                                    } else {
                                        Toast.makeText(dialog.getContext(), R.string.pageinputrand,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (NumberFormatException e) {
                                    // Digits-only text can still exceed the int range, e.g.
                                    // "99999999999". It lands here with the same range message.
                                    Toast.makeText(dialog.getContext(), R.string.pageinputrand,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(dialog.getContext(), R.string.pageinputerror,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        // This runs for every button, including cancel, so the keyboard is hidden
                        // however the dialog closes.
                        ContextUtils.hideSoftInput(ArticleDetailActivity.this, eidtText);
                    }
                });
        dialog.show();

        final Runnable showInputRunnable = new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(ArticleDetailActivity.this, dialog.getEidtText());
            }
        };
        // The keyboard is requested 500 ms after show(), not directly.
        dialog.getEidtText().postDelayed(showInputRunnable, 500);
    }

    // 滑动相关的响应.
    /**
     * 点击ListView上移到第一项.
     */
    private void onPressToTop() {
        if (listView.getCount() > 0) {
            // An empty list has no row 0 to select.
            listView.setSelection(0);
        }
    }

    /**
     * 用户拉动列表的时候是否可以触发到底部独处事件
     */
    private void onPullUp() {
        // 触发滚动翻页
        if (listView.getLastVisiblePosition() > mNoteControl.getNoteShowEntitys().size()) {
            // Entries sit at positions 1..size, so this runs only when a row past the last entry
            // is visible.
            onScrollToEnd();
        }
    }

    /**
     * 滑动停止后当前页如果不在第一页,因为底部翻页,所以滑动后可能出现加载新页面,所以做最下面的标记.
     */
    private void onScrollStoped() {
        // More data is loaded only when the last row is visible once scrolling stops. The list
        // must also be away from the top, or mListViewScrollToBottom must be set.
        if (mLastItemVisible && (listView.getFirstVisiblePosition() != 0 || mListViewScrollToBottom)) {
            onScrollToEnd();
        }
    }

    /**
     * 列表滑到底部时,若还有下一页则尝试追加数据.
     */
    private void onScrollToEnd() {
        // Stops on the last page: on page 3 of 3, 3 + 1 > 3. A null controller also stops here.
        if (mNoteControl == null || mNoteControl.getCurrentPageIndex() + 1 > mNoteControl.getCurrentPageCount()) {
            return;
        }
        tryAppendMoreData(false);
    }

    /**
     * 根据当前可见的楼层更新页码显示
     */
    private void onScrollToNewPosition(int firstIndex) {
        // Position 0 and dehydration mode leave the page label unchanged.
        if (firstIndex <= 0 || mNoteControl.isDehydration()) {
            return;
        }

        if (mNoteControl.getNoteShowEntitys().size() <= 0 || firstIndex > mNoteControl.getNoteShowEntitys().size()) {
            return;
        }

        // List positions are one ahead of getNoteShowEntitys(). Position n reads entry n - 1, and
        // the checks above keep that index within 0..size-1.
        Entity noteContent = (Entity) mNoteControl.getNoteShowEntitys().get(firstIndex - 1);
        if (noteContent instanceof NoteContent) {
            int stepIndex = ((NoteContent) noteContent).getStepNumber();
            // Floors without a positive step number also leave the label as it is.
            if(stepIndex <= 0) {
                return;
            }
            int currentPageTotal = mNoteControl.getCurrentPageCount();
            // Floors are numbered from 1 with 100 per page, so this is a ceiling division: step
            // 100 gives page 1, step 101 gives page 2, step 250 gives page 3. The result is capped
            // at getCurrentPageIndex(), so the label never goes past it.
            int realCurrentIndex = Math.min(((stepIndex + 99) / 100), mNoteControl.getCurrentPageIndex());
            mPage.setText(getString(R.string.notefooter_page, realCurrentIndex, currentPageTotal));
            mPageNOView.setText(realCurrentIndex + "/" + currentPageTotal);
            bottomBtnStatus(realCurrentIndex);

            TextView pageInfoTextView = (TextView) mInputBar.findViewById(R.id.textViewPageInfo);
            if (pageInfoTextView != null) {
                pageInfoTextView.setText(String.format(getString(R.string.note_footer_page_info),
                        realCurrentIndex, currentPageTotal));
            }
        }
    }

    // True means the save confirmation is shown and the activity stays open. False means finishing
    // has already begun.
    private boolean openSaveDraftDlg() {
        if (isContentNeedSaveToDraft()) {
            confirmSaveToDraft();
            return true;
        } else {
            onReadyToFinish();
            return false;
        }
    }

    private void recycleGifs() {
        // Only a NoteContentListAdapter has bitmaps recycled; other adapters are left as they are.
        if (mNoteContentListAdapter instanceof NoteContentListAdapter) {
            ((NoteContentListAdapter) mNoteContentListAdapter).recycleBitmaps();
        }
    }

    private void refreshReferToStocks(ClientRecvObject result) {
        // A failed or missing result hides the stock panel, the list and the divider.
        if (result == null || !result.isSuccess()) {
            noShowReferToStocks();
            return;
        }

        ArticleStockList tempNoteList = (ArticleStockList) result.getClientData();
        List<Entity> tempEntityList = tempNoteList.getList();

        if (tempEntityList == null || tempEntityList.size() == 0) {
            noShowReferToStocks();
            return;
        } else {
            // The held list is replaced, not appended to.
            mReferToStocks.clear();
            mReferToStocks.addAll(tempEntityList);

            // The "more" entry shows only from three stocks up: two stocks hide it, three show it.
            if (mReferToStocks.size() < 3) {
                mNoteHeaderView.findViewById(R.id.stocks_more).setVisibility(View.GONE);
            } else {
                mNoteHeaderView.findViewById(R.id.stocks_more).setVisibility(View.VISIBLE);
            }
        }

        // 展示相应的股票数据。
        bindStocksToView();
    }

    private void resetNavigationItem() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // With no action bar the selection reset is skipped.
            actionBar.setSelectedNavigationItem(mResetItemSelectedIndex);
        }
    }

    private void requestData(){
        Observable<RewardResultBo> observable;

        // The request runs on the io scheduler and delivers on the main thread, with a loading
        // indicator applied around it.
        observable = Observable.create(new ObservableOnSubscribe<RewardResultBo>() {
            @Override
            public void subscribe(@NotNull final ObservableEmitter<RewardResultBo> e) {
                final User currentLoginUser = LoginUserManager.getLoginUser(getConfiguration());
                if (ContextUtils.checkNetworkConnection(ArticleDetailActivity.this)) {
                    // 读取相应信息
                    ClientRecvObject clientRecvObject = RewardConnector.rewardState(ArticleDetailActivity.this, currentLoginUser, mNoteControl.getForumNotePageList()
                            .getOrderId());
                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        e.onNext((RewardResultBo) clientRecvObject.getClientData());
                        e.onComplete();
                    } else {
                        // A failed or null response and a missing network raise different
                        // exceptions, so onError can pick the toast.
                        e.onError(new ClientRecvErrorException());
                    }
                } else {
                    e.onError(new NetErrorException());
                }
            }
        }).subscribeOn(Schedulers.io()).compose(LoadingTransformer.applyLoading(this, getString(R.string.loading)))
                .observeOn(AndroidSchedulers.mainThread());

        DisposableObserver observer = new DisposableObserver<RewardResultBo>(){

            @Override
            public void onError(@NonNull Throwable e) {
                // Only these two exception types produce a toast; any other error passes silently.
                if (e instanceof ClientRecvErrorException) {
                    ContextUtils.showToast(ArticleDetailActivity.this, R.string.wrongconnectionremind);
                }

                if (e instanceof NetErrorException) {
                    ContextUtils.showToast(ArticleDetailActivity.this, R.string.noconnectionremind);
                }
            }

            @Override
            public void onNext(@NonNull RewardResultBo rewardResultBo) {
                // A zero remaining count blocks further additions. Any other value, including a
                // negative one, opens the reward flow.
                if (rewardResultBo.getLimitRemainCount() != 0) {
                    onClickReward(1);
                } else {
                    ToastUtil.showToast(ArticleDetailActivity.this, "追加悬赏已超7次，不可再追加");
                }
            }

            @Override
            public void onComplete() {

            }

        };

        observable.subscribe(observer);

        // Subscribing has already started the request; the observer is kept as its disposable.
        mDisposable = (Disposable) observer;
    }

    private void resetSelectStocks() {
        for (Entity temp : mReferToStocks) {
            ((ArticleStock) temp).setSelect(false);
            bindStocksToView();
        }
    }

    private void saveDraft(final boolean showHint) {
        String text ;
        if (mNoteReplyHelper != null) {
            text = mNoteReplyHelper.getReplyContentText();
        } else {
            text = "";
        }
        // A draft needs at least one of text, a picture or a voice file; with none, only a toast
        // is shown.
        if (TextUtils.isEmpty(text) && (mNoteReplyHelper == null || mNoteReplyHelper.getPictureCount() <= 0)
                && (mNoteReplyHelper == null || TextUtils.isEmpty(mNoteReplyHelper.getVoiceFilePath()))) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }
        final String text2Save = text;
        // Saving runs off the main thread, and both result toasts are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //存草稿.
                Draft draft = new Draft();

                StringBuilder imagePath = new StringBuilder();
                if(mNoteReplyHelper != null) {
                    List<IssueImageEntity> reImageUris = mNoteReplyHelper.getPictureList();
                    if (reImageUris != null) {
                        int size = reImageUris.size();
                        if (size > 0) {
                            for (int i = 0; i < size; ++i) {
                                IssueImageEntity issueImageEntity = reImageUris.get(i);
                                if (!TextUtils.isEmpty(issueImageEntity.getLocalFileUri())) {
                                    // Each image adds its local uri and, if it has a PhotoBo,
                                    // "large-middle-small", each followed by a comma, e.g.
                                    // "a.jpg,L-M-S,". The trailing comma is kept.
                                    imagePath.append(issueImageEntity.getLocalFileUri()).append(",");
                                }

                                // 存在草稿中，需保存已经上传的图片
                                if (issueImageEntity.getPhotoBo() != null) {
                                    PhotoBo photoBo = issueImageEntity.getPhotoBo();
                                    imagePath.append(photoBo.getLargeUrl()).append("-").append(photoBo.getMiddleurl()).append("-").append(photoBo.getSmallUrl()).append(",");
                                }
                            }
                        }
                    }
                }

                draft.setTitle("");

                draft.setContent(text2Save);
                draft.setPayNum(mNoteReplyHelper.getPayNum()); // 设置打赏金额
                draft.setImagepath(imagePath.toString());
                if(mNoteReplyHelper != null) {
                    draft.setVoicepath(mNoteReplyHelper.getVoiceFilePath());
                    draft.setVoiceTime(mNoteReplyHelper.getVoiceTime());
                }

                if (mDetailEntity != null) {
                    // Type stays 13 when the input bar is in quote mode, where the quoted text is
                    // put before the content. Otherwise it becomes 14 and stores the replied
                    // floor's reply id.
                    draft.setType(13);
                    draft.setCategoryid(mDetailEntity.getCategoryId());
                    // The category field holds the note id as a string; the category id has its
                    // own field.
                    draft.setCategory(String.valueOf(mDetailEntity.getNoteId()));
                    String categoryName = mNoteControl.getForumNotePageList().getCategoryName();
                    // The name from the loaded page list wins, and the note's own category name is
                    // used only when that is empty.
                    draft.setName(TextUtils.isEmpty(categoryName) ? mDetailEntity.getCategoryName() : categoryName);

                    // 1 when mIsSeretMicrobbs, 2 when mIsLaibaChannel, 0 otherwise.
                    // mIsSeretMicrobbs wins if both are set.
                    if (mIsSeretMicrobbs) {
                        draft.setIsSecretbuluo(1);
                    } else if (mIsLaibaChannel) { // 是否是来吧频道
                        draft.setIsSecretbuluo(2);
                    } else {
                        draft.setIsSecretbuluo(0);
                    }

                    if (!mInputBar.isReplyQuote()) {
                        draft.setType(14);

                        NoteContent noteContent = mNoteReplyHelper.getReplyNoteContent();

                        if (noteContent != null) {
                            draft.setReplyid(noteContent.getReplyId());
                        }
                    } else {
                        NoteContent noteContent = mNoteReplyHelper.getReplyNoteContent();
                        if (noteContent != null) {
                            String noteContentWithHotList = NoteContentUtils.getReplyContent(ArticleDetailActivity.this, noteContent, mUserTrueNameList, 200,
                                    DeviceUtils.isNoteAlterMode());
                            if (noteContentWithHotList != null) {
                                // When the quote text is null, the content set above is kept
                                // unchanged.
                                draft.setContent(noteContentWithHotList + text2Save);
                            }
                        }
                    }
                }

                String userId = LoginUserManager.getLoginedUserId(getConfiguration());
                boolean saveSuccess = DraftDataManager.addDraft(getApplicationContext(), userId, draft, mDraftDatabaseId);
                // The id read after the save is passed to the next addDraft call from this screen.
                mDraftDatabaseId = DraftDataManager.getCurrentId();
                // Without showHint the save gives no feedback, whether it worked or not.
                if (showHint) {
                    if (saveSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ArticleDetailActivity.this, getString(R.string.draft_save_successed), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ArticleDetailActivity.this, getString(R.string.draft_save_failed), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
