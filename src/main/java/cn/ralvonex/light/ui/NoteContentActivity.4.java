/*
 * Helpers for the note-reading screen: they drive the paged reply list, the header's related-stock
 * panel, moderator moves, page jumps, ads and reward checks. Scroll callbacks feed onScrollStoped,
 * onPullUp and onScrollToEnd, and the last of these calls tryAppendMoreData only while the
 * controller's page index is below its page count. onScrollToNewPosition rewrites the page labels
 * from the floor number of the visible reply. onClickStockName and resetSelectStocks act on
 * whatever refreshReferToStocks last stored in mReferToStocks. Network work runs through
 * LoadDataAsyncTaskEx, TianyabeiAndShangjinAsyncLoader or a reactive chain, and each reports back
 * through callbacks that toast, refresh or open further dialogs.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.ArticleStockList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.data.PageDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.BannerLiveController;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.ClientRecvErrorException;
import cn.ralvonex.light.util.NetErrorException;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.MessageDialog;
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
import cn.ralvonex.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.b0;
import io.reactivex.c0;
import io.reactivex.disposables.b;
import io.reactivex.observers.d;
import io.reactivex.q0.d.a;
import io.reactivex.z;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主题内容界面
 *
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx,
        CyAdvertisementCallBack,
        NoteReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {

    private NoteListView listView;

    private NoteReplyInputBar mInputBar;

    private NoteContentListAdapterBase mNoteContentListAdapter;

    private NoteContentController mNoteControl;

    // Note being shown; its ids, category, author and responder feed the ad, move and reward calls
    // below.
    private ForumNote noteEntity;

    private View noteHeaderView;

    private TextView mPageNOView;

    // Moderator powers for this note; moveNote reads isNeedsms from it to decide between the
    // prepared mMsgDlg and a plain confirmation dialog.
    private ItemPowerList mItemPowers;

    // Prepared dialog that moveNote shows instead of the move confirmation when the powers say a
    // verification step is needed.
    private MessageDialog mMsgDlg;

    // Handle on the subscription started by requestData, kept so the reward-state request can be
    // referred to after it starts.
    private b mDisposable;

    // Account info from the last successful reward loader callback; stays null until
    // loadTianyabeiAndShangjin gets a non-null result.
    private TybAccountInfoBo mTybb;

    // Stocks linked to the note, held as Entity and cast to ArticleStock when read. The list is
    // final and refreshed in place with clear and addAll, so other holders of the reference see
    // the new contents.
    private final List<Entity> mReferToStocks = new ArrayList<>();

    /**
     * 帖子是否自动向下滚屏
     */
    private boolean mListViewScrollToBottom = true;

    // Set from the scroll callback; onScrollStoped only tries to load the next page while the last
    // item is on screen.
    private boolean mLastItemVisible = false;

    private TextView fPage;

    private BannerLiveController mBLiveController;

    private RelativeLayout mBannerLiveContainer;

    // Hides the search panel, the stock row and their divider together, so an empty or failed
    // stock lookup leaves no blank section in the header.
    private void noShowReferToStocks() {
        this.noteHeaderView.findViewById(R.id.stocks_bbs_search_panel).setVisibility(View.GONE);
        this.noteHeaderView.findViewById(R.id.refer_to_stocks).setVisibility(View.GONE);
        this.noteHeaderView.findViewById(R.id.divider1).setVisibility(View.GONE);
    }

    // Handles a tap on one of the first two stock names; the first is stock_1_name and the second
    // is picked otherwise. With two stocks, tapping stock_1_name selects stock0 and clears stock1,
    // then starts a search for stock0. Tapping a stock that is already selected does nothing. An
    // empty list throws on get(0), and the catch only prints the trace.
    private void onClickStockName(int viewId) {
        try {
            ArticleStock stock0 = (ArticleStock) mReferToStocks.get(0);
            ArticleStock stock1 = null;
            if (mReferToStocks.size() > 1)
                stock1 = (ArticleStock) mReferToStocks.get(1);

            // Any view id other than stock_1_name maps to the second stock, which is null when
            // only one stock exists; the null check below then ends the call.
            ArticleStock t = viewId == R.id.stock_1_name ? stock0 : stock1;

            ArticleStock unSelectedT = viewId == R.id.stock_1_name ? stock1 : stock0;
            if (t == null)
                return;
            if (!t.isSelect()) {
                t.setSelect(true);
            } else {
                return;
            }

            if (unSelectedT != null && unSelectedT.isSelect()) {
                unSelectedT.setSelect(false);
            }
            clickStockNameSearch(t);

        } catch (Exception no) {
            no.printStackTrace();
        }

    }

    // Clears the selection flag on every stored stock and rebinds the views, so no name stays
    // highlighted.
    private void resetSelectStocks() {
        Iterator<Entity> stocks = mReferToStocks.iterator();
        while (stocks.hasNext()) {
            ArticleStock t = (ArticleStock) stocks.next();
            t.setSelect(false);
            bindStocksToView();
        }
    }

    // Takes the result of the stock lookup. Success with a non-empty list replaces the stored
    // stocks and rebinds them. A null result, a failed one, or a null or empty list hides the
    // whole stock section.
    private void refreshReferToStocks(final ClientRecvObject clientObject) {
        if (clientObject != null && clientObject.isSuccess()) {
            List<Entity> list = ((ArticleStockList) clientObject.getClientData()).getList();
            if (list != null && list.size() > 0) {
                mReferToStocks.clear();
                mReferToStocks.addAll(list);
                // The "more" entry only shows when there are at least three stocks; with two it is
                // hidden.
                if (mReferToStocks.size() < 3){
                    this.noteHeaderView.findViewById(R.id.stocks_more).setVisibility(View.GONE);
                }else {
                    this.noteHeaderView.findViewById(R.id.stocks_more).setVisibility(View.VISIBLE);
                }
                bindStocksToView();
            } else {
                noShowReferToStocks();
            }
        } else {
            noShowReferToStocks();
        }
    }

    /**
     * 加载话题广告
     */
    private void loadAd() {
        // Returns before requesting ads when the logged-in user wrote the note, when the page is a
        // blog, or when the note content is hidden.
        if (LoginUserManager.isLogined(mConfiguration) && LoginUserManager
                .getLoginedUserId(mConfiguration) == noteEntity.getAuthorId()) {
            return;
        }
        if (mIsBlog) {
            return;
        }

        if (mIsHideNoteContent) {
            return;
        }

        int[] ids = {10030121, 10030122, 10030123};

        // Without a category id no ad task starts; the task gets this activity as both context and
        // callback, together with the three ids.
        if (noteEntity != null && !TextUtils.isEmpty(noteEntity.getCategoryId())) {
            (new LoadCyAdvertisementTask(this, this, noteEntity.getCategoryId(), this, ids)).execute();
        }
    }

    // Mode 1 creates a controller for the given account and asks it to check the anchor status,
    // with this activity as its callback; any other mode hides the banner container.
    private void loadBannerLive(int bannerMode, int accountId) {
        if (bannerMode == 1) {
            mBLiveController = new BannerLiveController(this, accountId, this);
            mBLiveController.checkAnchorStatus();
        } else {
            mBannerLiveContainer.setVisibility(View.GONE);
        }
    }

    // Reads the saved page info for the note. hasPageInfo is true only for a non-null record with
    // page index 1 or more, and its negation is passed as the fifth initNote argument, so it is
    // true when there is no usable saved page.
    private void loadDehydrationNoteFromLocal() {
        PageDBDataManager.PageInfo pageInfo = PageDBDataManager.getDehydratioNotePageInfo(this, noteEntity);
        boolean hasPageInfo = (pageInfo != null && pageInfo.getPageIndex() >= 1);
        mNoteControl.initNote(null, noteEntity, null, null, !hasPageInfo, false);
    }

    private void loadTianyabeiAndShangjin() {
        // Does nothing for a note without a responder; otherwise loads the account data and, when
        // it arrives, invites the responder against a page list built from the note's id and
        // category.
        if (noteEntity.getResponder() != null) {
            final Responder responder = (Responder) noteEntity.getResponder();

            RewardHelper.loadRalvonexBeiAndShangjin(this, new TianyabeiAndShangjinAsyncLoader.OnLoadFinished() {
                @Override
                public void onLoadFinished(final TybAccountInfoBo tybaccountinfo, ShangJinAccountInfoBo shangJinAccountInfo) {
                    // A null account result is ignored, so mTybb keeps its previous value and no
                    // invite is sent.
                    if (tybaccountinfo != null) {
                        mTybb = tybaccountinfo;

                        ForumNotePageList forumNotePageList = new ForumNotePageList();
                        forumNotePageList.setNoteId(noteEntity.getNoteId());
                        forumNotePageList.setCategoryId(noteEntity.getCategoryId());

                        inviteResponder(tybaccountinfo, forumNotePageList, responder);
                    }
                }
            });
        }
    }

    // Starts a move of the note. When the powers require it, only the prepared dialog is shown;
    // otherwise a confirmation dialog asks first, with its title depending on whether the note is
    // currently in the hidden sub-item.
    private void moveNote() {
        if (mItemPowers.isNeedsms()) {
            mMsgDlg.show();
        } else {
            MessageDialog dlg = new MessageDialog(this);
            if ("本版隐藏".equals(noteEntity.getSubItem())) {
                dlg.setTitle(R.string.alert_move_post2);
            } else {
                dlg.setTitle(R.string.alert_move_post);
            }

            dlg.setEditable(false);
            dlg.setCanceledOnTouchOutside(false);

            dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only button index 1 starts the move; any other button just closes the
                    // dialog.
                    if (which == 1) {
                        // Without a connection the user gets a toast and no task is created.
                        if (!ContextUtils.checkNetworkConnection(NoteContentActivity.this)) {
                            Toast.makeText(getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
                        } else {
                            LoadDataAsyncTaskEx mov = new LoadDataAsyncTaskEx(
                                    getBaseContext(), null,
                                    new AsyncLoadDataListenerEx() {

                                        @Override
                                        public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                                            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                                            // The final flag is true unless the note's sub-item is
                                            // the hidden one, so the same call moves a hidden note
                                            // back and hides a visible one.
                                            return ForumConnector.moveNote(getBaseContext(), loginUser,
                                                    noteEntity.getCategoryId(), noteEntity.getNoteId(), !"本版隐藏".equals(noteEntity.getSubItem()));
                                        }

                                        @Override
                                        public void onGetAsyncLoadDataCompleted(Object param, Object object) {
                                            ClientRecvObject clientObject = (ClientRecvObject) object;
                                            // After a successful move the ads are set up again and
                                            // the step index is reset before the refresh, so the
                                            // reloaded list starts from a clean position; on
                                            // failure the server message is shown.
                                            if (clientObject.isSuccess()) {
                                                Toast.makeText(getBaseContext(), R.string.alert_manage_post_success, Toast.LENGTH_SHORT).show();
                                                initializeAdvertisement();
                                                mNoteControl.resetStepIndex();
                                                // 执行刷新
                                                onRefresh();
                                            } else {
                                                Toast.makeText(getBaseContext(), clientObject.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onAsyncLoadUpdateDataProcess(Object input, Object... values) {
                                        }

                                        @Override
                                        public void onGetAsyncLoadDataCanceled(Object object) {
                                        }
                                    }, new TaskData(0), getString(R.string.hiding));
                            mov.execute();
                        }
                    }
                }
            });
            dlg.show();
        }
    }

    // Opens a numeric page-jump dialog. With no known page count it only shows a toast.
    private void onPressJumpPage() {
        if (mNoteControl.getCurrentPageCount() <= 0) {
            Toast.makeText(this, R.string.cant_jump_page, Toast.LENGTH_SHORT).show();
            return;
        }

        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.nm_jumppage);
        dialog.setEditable(true);
        dialog.setHitText(getString(R.string.nm_jumppage_hit, mNoteControl.getCurrentPageCount()));
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                EditText et = dialog.getEidtText();
                if (which == 1 && et != null) {
                    String spage = et.getText().toString();
                    // Handles the entered text. Empty or non-digit text shows the input-error
                    // toast. A number outside 1 to page count, e.g. 7 or 0 when there are 5 pages,
                    // shows the range toast. A digit string too long for an int fails parseInt and
                    // shows the same range toast.
                    if (!TextUtils.isEmpty(spage) && TextUtils.isDigitsOnly(spage)) {
                        try {
                            int page = Integer.parseInt(spage);
                            if (page <= mNoteControl.getCurrentPageCount() && page > 0) {
                                mNoteControl.refreshNote(page, false);
                            } else {
                                Toast.makeText(dialog.getContext(), R.string.pageinputrand, Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException nbe) {
                            Toast.makeText(dialog.getContext(), R.string.pageinputrand, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(dialog.getContext(), R.string.pageinputerror, Toast.LENGTH_SHORT).show();
                    }
                }
                // The keyboard is hidden after any button, valid input or not.
                ContextUtils.hideSoftInput(NoteContentActivity.this, et);
            }
        });

        dialog.show();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(NoteContentActivity.this, dialog.getEidtText());
            }
        };
        // Shows the keyboard half a second later, after the dialog has had time to show and lay
        // out its edit field.
        dialog.getEidtText().postDelayed(task, 500);
    }

    // Jumps to the first row, but only when the list has rows.
    private void onPressToTop() {
        int num = listView.getCount();
        if (num > 0) {
            listView.setSelection(0);
        }
    }

    // The last visible position has to pass the number of shown entities before the next page is
    // requested; the list can hold rows beyond those entities.
    private void onPullUp() {
        int lastVisiblePosition = listView.getLastVisiblePosition();
        int itemCount = mNoteControl.getNoteShowEntitys().size();
        if (lastVisiblePosition > itemCount) {
            onScrollToEnd();
        }
    }

    // When scrolling stops with the last item visible, the next page is requested unless the list
    // sits at its first row and auto scroll-to-bottom is off.
    private void onScrollStoped() {
        if (mLastItemVisible) {
            int fvPos = listView.getFirstVisiblePosition();
            if (fvPos != 0 || mListViewScrollToBottom) {
                onScrollToEnd();
            }
        }
    }

    /***
     * 滚到最下
     */
    private void onScrollToEnd() {
        if (mNoteControl != null) {
            // Next page is one past the current index and is only loaded while it is within the
            // page count; e.g. with index 3 and count 3 nothing is loaded.
            int nextPage = mNoteControl.getCurrentPageIndex() + 1;
            if (nextPage <= mNoteControl.getCurrentPageCount()) {
                tryAppendMoreData(false);
            }
        }
    }

    // Updates the page labels from the reply at the given 1-based position. Positions of 0 or
    // less, and dehydrated notes, are skipped, as are positions past the shown entities.
    private void onScrollToNewPosition(int orginalPos) {
        if (orginalPos <= 0 || mNoteControl.isDehydration()) {
            return;
        }
        if (mNoteControl.getNoteShowEntitys().size() > 0 && orginalPos <= (mNoteControl.getNoteShowEntitys().size())) {
            // 取得该位置的数据，以此来定位当前页
            Entity entity = (Entity) mNoteControl.getNoteShowEntitys().get(orginalPos - 1);
            // 判断如果是内容则抓取页数，并改变当前页数
            if (entity != null && entity instanceof NoteContent) {
                NoteContent noteContent = (NoteContent) entity;
                int step = noteContent.getStepNumber();
                // Floors with step 0 or less are not reply floors and leave the labels unchanged.
                if (step > 0) {
                    int pageCount = mNoteControl.getCurrentPageCount();
                    // 每页100楼
                    int pageIndex = Math.min(((step + 99) / 100),
                            mNoteControl.getCurrentPageIndex());

                    // The same page pair is written to the footer, the compact page label and the
                    // input bar, and bottomBtnStatus gets the page so the buttons can follow it.
                    fPage.setText(getString(R.string.notefooter_page, pageIndex, pageCount));
                    mPageNOView.setText(pageIndex + "/" + pageCount);
                    bottomBtnStatus(pageIndex);
                    final TextView textViewpageInfo = (TextView) mInputBar.findViewById(
                            R.id.textViewPageInfo);
                    if (textViewpageInfo != null) {
                        textViewpageInfo.setText(String.format(getString(R.string.note_footer_page_info), pageIndex, pageCount));
                    }
                }
            }
        }
    }

    // Returns true when the draft confirmation is shown and the screen stays open; otherwise the
    // finish steps run at once and false is returned.
    private boolean openSaveDraftDlg() {
        if (isContentNeedSaveToDraft()) {
            // 改变了内容，显示dlg
            comfirmSaveToDraft();
            return true;
        } else {
            onReadyToFinish();
            return false;
        }
    }

    // Only the concrete NoteContentListAdapter has bitmaps to recycle; any other adapter is left
    // alone.
    private void recycleGifs() {
        if (mNoteContentListAdapter instanceof NoteContentListAdapter) {
            NoteContentListAdapter adapter = (NoteContentListAdapter) mNoteContentListAdapter;
            adapter.recycleBitmaps();
        }
    }

    private void requestData() {
        // Builds the reward-state request. The subscribe body emits an error without a connection,
        // and an error on a null or failed result; on success it emits the result and completes.
        // The order id comes from the controller's page list.
        mDisposable = z.p1(new c0<RewardResultBo>() {
            @Override
            public void subscribe(final b0<RewardResultBo> subscriber) throws Exception {
                final User loginUser = LoginUserManager.getLoginUser(getConfiguration());
                if (ContextUtils.checkNetworkConnection(NoteContentActivity.this)) {
                    ClientRecvObject clientObject = RewardConnector.rewardState(NoteContentActivity.this,
                            loginUser, mNoteControl.getForumNotePageList().getOrderId());
                    if (clientObject != null && clientObject.isSuccess()) {
                        RewardResultBo rewardResultBo = (RewardResultBo) clientObject.getClientData();
                        subscriber.onNext(rewardResultBo);
                        subscriber.onComplete();
                    } else {
                        subscriber.onError(new ClientRecvErrorException());
                    }
                } else {
                    subscriber.onError(new NetErrorException());
                }
            }
        }).H5(io.reactivex.w0.b.d())
                .q0(LoadingTransformer.applyLoading(NoteContentActivity.this, getString(R.string.loading)))
                .Z3(a.c())
                .I5(new d<RewardResultBo>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Connection and server failures get their own toasts; any other error
                        // type is dropped without telling the user.
                        if (e instanceof ClientRecvErrorException) {
                            ContextUtils.showToast(NoteContentActivity.this, R.string.wrongconnectionremind);
                        } else if (e instanceof NetErrorException) {
                            ContextUtils.showToast(NoteContentActivity.this, R.string.noconnectionremind);
                        }

                    }

                    @Override
                    public void onNext(@NonNull RewardResultBo rewardResultBo) {
                        if (rewardResultBo != null) {
                            // A remaining count other than zero opens the reward flow with 1; zero
                            // shows a toast that no more rewards can be added.
                            if (rewardResultBo.getLimitRemainCount() != 0) {
                                onClickReward(1);
                            } else {
                                ToastUtil.showToast(NoteContentActivity.this, "追加悬赏已超7次，不可再追加");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 恢复导航选择项索引
     */
    private void resetNavigationItem() {
        // Restores the saved navigation selection; without an action bar nothing happens.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(mResetItemSelectedIndex);
        }
    }
}
