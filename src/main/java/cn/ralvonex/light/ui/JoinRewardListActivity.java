/*
 * Shows the users who joined a reward task, page by page, for a task id passed in the intent.
 * getServerData fetches a page on the io scheduler behind a loading dialog. Results arrive on the
 * main thread, where they are appended to mList, which the adapter shares, and the upbar shows the
 * server's total. Pulling up from the list end asks for the page after the last one delivered. The
 * refresh button clears the list and reloads the first page. The current subscription is disposed
 * in onDestroy.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.JoinRewardUserAdapter;
import cn.ralvonex.light.bo.JoinRewardBo;
import cn.ralvonex.light.bo.JoinRewardListBo;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.QuestionConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.ClientRecvErrorException;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.DefaultDisposableObserver;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class JoinRewardListActivity extends ActionBarActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Marks why a page was requested. Only TYPE_LOAD_MORE shows the "no more data" footer when the
     * page comes back empty, so an empty first load leaves the empty view showing.
     */
    private static final int TYPE_LOAD_DATA = 1;
    private static final int TYPE_LOAD_MORE = 2;

    private Context mContext;
    private String mTaskId;
    private TextView mFooterView;
    private UpbarView mUpbarView;
    private JoinRewardListBo mJoinRewardListBo;
    /**
     * mTotal holds the server's participant count shown in the upbar. mCurrentPageNo is the last
     * page actually delivered, which pull-up uses to pick the next page.
     */
    private int mTotal, mCurrentPageNo;
    private EmptyViewHelper mEmptyViewHelper;
    private JoinRewardUserAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private List<JoinRewardBo> mList = new ArrayList<>();
    private Button mRefreshButton;
    private Disposable mDisposable;
    /**
     * mPageNo stays 1 and is used for the first load and for refresh. Every request asks for 20
     * rows.
     */
    private int mPageNo = 1, mPageSize = 20;
    private AvatarAdapterHelper mAvatarAdapterHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_reward);
        mContext = this;
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);
        // The task id must be read before the first request, because subscribe sends it to the
        // server.
        mTaskId = getIntent().getStringExtra(Constants.TASK_ID);
        // The views must exist before loading, because the observer writes to the adapter, footer,
        // upbar and empty view.
        initView();
        getServerData(mPageNo, TYPE_LOAD_DATA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops callbacks from touching views after the activity is gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * Requests page pageNo. The type only affects what an empty page does to the footer.
     */
    private void getServerData(final int pageNo, final int type) {
        // The work runs on the io scheduler and results are observed on the main thread, so the
        // observer can update views directly.
        Observable observable = Observable.create(new ObservableOnSubscribe<JoinRewardListBo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<JoinRewardListBo> e) throws Exception {
                // Without a connection it fails fast with NetworkErrorException. onError turns
                // this into a message and the no-network empty view.
                if (!ContextUtils.checkNetworkConnection(JoinRewardListActivity.this)) {
                    e.onError(new NetworkErrorException());
                    return;
                }
                ClientRecvObject clientRecvObject = QuestionConnector.getRewardJoinList(JoinRewardListActivity.this, mTaskId, pageNo, mPageSize);
                // A missing or unsuccessful response becomes ClientRecvErrorException. For this,
                // onError only ends the refresh animation.
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    e.onError(new ClientRecvErrorException());
                    return;
                }
                // The parsed page is kept in a field as well as emitted. If it is null, nothing is
                // emitted.
                mJoinRewardListBo = (JoinRewardListBo) clientRecvObject.getClientData();
                if (mJoinRewardListBo != null) {
                    e.onNext(mJoinRewardListBo);
                    e.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).compose(LoadingTransformer.applyLoading(JoinRewardListActivity.this, getString(R.string.loading)))
                .observeOn(AndroidSchedulers.mainThread());


        DefaultDisposableObserver<JoinRewardListBo> observer = new DefaultDisposableObserver<JoinRewardListBo>() {
            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                mPullToRefreshListView.onRefreshComplete();
                if (e instanceof NetworkErrorException) {
                    ContextUtils.showNetErrorMessage(mContext);
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                }
            }
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onNext(@NonNull JoinRewardListBo joinRewardListBo) {
                super.onNext(joinRewardListBo);
                // This is set only on success, so a failed pull-up retries the same page. For
                // example, with current page 2 the pull-up asks for 3, fails, and the next pull-up
                // asks for 3 again.
                mCurrentPageNo = pageNo;

                if (joinRewardListBo != null) {
                    mTotal = joinRewardListBo.getTotal();
                    // The total is formatted into the reward_join_members string on the center
                    // button.
                    mUpbarView.setCenterButtonText(mContext.getString(R.string.reward_join_members, mTotal));
                    List<JoinRewardBo> joinList = joinRewardListBo.getJoinList();
                    if (joinList == null || joinList.size() == 0) {
                        if (type == TYPE_LOAD_MORE)
                            mFooterView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyViewHelper.setNoNetworkEmptyView(false);
                        // Pages are appended, not replaced. This is why the refresh button clears
                        // mList before reloading page 1.
                        mList.addAll(joinRewardListBo.getJoinList());
                        mAdapter.notifyDataSetChanged();
                        mFooterView.setVisibility(View.GONE);
                    }
                    // The refresh view is completed only when a pull-up started it. An initial
                    // load does not put it in refreshing state.
                    if (mPullToRefreshListView.isRefreshing()) {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }
            }
        };
        observable.subscribeWith(observer);
        // The observer is also the Disposable that onDestroy releases.
        mDisposable = observer;
    }

    private void initView() {
        mUpbarView = findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        // The title is left blank. The center button carries the participant count instead.
        mUpbarView.setWindowTitle("");
        View mEmptyView = findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mRefreshButton = findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list is cleared and the adapter notified before reloading, so the first page
                // is not appended after rows already shown.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                getServerData(mPageNo, TYPE_LOAD_DATA);
            }
        });
        // The footer is inflated without a parent and added below the list rows. It stays hidden
        // until a load-more returns no rows.
        View footerView = View.inflate(mContext, R.layout.reward_listview_footer_info, null);
        mFooterView = footerView.findViewById(R.id.textViewInfo);
        mFooterView.setText(R.string.note_footer_no_more_data);
        mFooterView.setVisibility(View.GONE);
        mPullToRefreshListView = findViewById(R.id.join_listview);
        mAdapter = new JoinRewardUserAdapter(this, mList, mAvatarAdapterHelper);
        mPullToRefreshListView.setAdapter(mAdapter);
        // Only pulling from the end is enabled, so the pull-down callback below is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setEmptyView(mEmptyView);
        mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This asks for the page after the last delivered one, not after mPageNo.
                getServerData(mCurrentPageNo + 1, TYPE_LOAD_MORE);
            }
        });
    }

    @Override
    public void onUpbarButtonClick(View button, int buttonId, String buttonText) {
        // Button id 0 closes the screen. Other upbar buttons do nothing here.
        switch (buttonId) {
            case 0:
                finish();
                break;

        }
    }

    @Override
    public void onNightModeChanged() {
        if (this.mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        if (this.mPullToRefreshListView != null) {
            // The list is restyled for the new mode, then the adapter is notified so visible rows
            // rebind with the new theme.
            EntityListView.initList(this.mPullToRefreshListView.getRefreshableView());
            this.mPullToRefreshListView.setNightModeChanged();
            if (this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
            }
            // The divider is cleared after initList and setNightModeChanged, so the list keeps
            // showing no divider after the restyle.
            this.mPullToRefreshListView.getRefreshableView().setDivider(null);
        }
    }
}
