/*
 * Shows a paged list of one user's articles, fed by an RxJava stream that may first replay a
 * cached first page and then replaces it with the network result. onCreateView picks the user,
 * either from the arguments or the logged-in user, builds a per-user cache key, wires the views
 * and starts the first load. refreshData and the pull gestures call loadData, which fetches one
 * page off the main thread. The result lands in bindData, which resets or extends the list the
 * adapter shows and advances pageNo. The empty view shows the no-network, error or "no articles"
 * state, and tapping an item opens it as a ForumNote.
 */
package cn.ralvonex.light.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.QingApplication;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.TyUserProfileArticleAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.IssueArticleActivity;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TyUserProfileArticleFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    PullToRefreshListView listView;
    EmptyViewHelper emptyViewHelper;
    View contentView;
    User loginUser;
    User user;
    /**
     * Next page to request; refreshData resets it to 1, and bindData moves it past a page only
     * when that page held at least one entity.
     */
    int pageNo = 1;
    TyUserProfileArticleAdapter adapter;
    /**
     * True when the shown profile is the logged-in user's; this enables the "create article"
     * button and picks the empty-list wording.
     */
    boolean isLoginUser;
    private ConfigurationEx configuration;
    /**
     * Per-user key, so each profile reads and writes its own cached first page.
     */
    String articleCacheKey;
    CompositeDisposable disposeables = new CompositeDisposable();
    /**
     * The adapter is handed this list instance; bindData clears and appends to it in place and
     * then notifies, so it must never be reassigned.
     */
    List<Entity> artilceList = new ArrayList<>();

    /**
     * A null user is allowed here; onCreateView then falls back to the logged-in user.
     */
    public static TyUserProfileArticleFragment newInstance(User loginUser) {
        TyUserProfileArticleFragment fragment = new TyUserProfileArticleFragment();
        Bundle args = new Bundle();
        args.putSerializable("constant_user", loginUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 参数传递了 User对象
        user = (User) getArguments().getSerializable("constant_user");
        // 如果 User为空，默认是当前登录用户
        if (user == null) {
            user = LoginUserManager.getLoginUser(configuration);
        }
        // 当前用户是否是登录用户
        isLoginUser = user.getLoginId() == LoginUserManager.getLoginedUserId(configuration);
        contentView = inflater.inflate(R.layout.fragment_ty_user_profile_article, container, false);
        loginUser = LoginUserManager.getLoginUser(configuration);
        articleCacheKey = "ty_user_profile_article_list_cache_" + user.getLoginId();
        // initialView must run before onNightModeChanged, because that method dereferences
        // emptyViewHelper, listView and adapter, which initialView creates.
        initialView();
        onNightModeChanged();
        refreshData(false);
        return contentView;
    }

    /**
     * The retry button reloads with a progress overlay; the tip button is wired only on the user's
     * own profile, in initialView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                refreshData(true);
                break;
            case R.id.btn_tip:
                startActivity(new Intent(getActivity(), IssueArticleActivity.class));
                break;
        }
    }

    private void initialView() {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        View emptyView = contentView.findViewById(R.id.empty);
        emptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        emptyView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        if (isLoginUser) {
            // Other users' profiles leave this button without a listener, so only the owner can
            // jump to writing an article.
            emptyView.findViewById(R.id.btn_tip).setOnClickListener(this);
        }
        emptyViewHelper.hideEmptyView(listView);
        listView.setAdapter(adapter = new TyUserProfileArticleAdapter(getContext(), artilceList));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the page in the pageNo field, which is the page after the last
                // non-empty one loaded; with no connection it just stops the indicator and shows a
                // toast.
                if (ContextUtils.checkNetworkConnection(QingApplication.getsContext())) {
                    loadData(pageNo, false);
                } else {
                    listView.onRefreshComplete();
                    ContextUtils.showToast(QingApplication.getsContext(), R.string.noconnectionremind);
                }
            }
        });
    }

    /**
     * Restarts from page 1: with no connection it shows the no-network empty view and returns
     * without touching the list; otherwise it hides the empty view and starts the load.
     */
    public void refreshData(boolean isShowProgress) {
        pageNo = 1;
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            emptyViewHelper.setNoNetworkEmptyView(true);
            emptyViewHelper.showEmptyView(listView);
            return;
        }
        emptyViewHelper.setNoNetworkEmptyView(false);
        emptyViewHelper.hideEmptyView(listView);
        loadData(pageNo, isShowProgress);
        listView.resetOriginMode();
    }

    /**
     * The pageNo parameter shadows the field, so the emitter and the subscriber both see the page
     * that was requested, not whatever the field holds later.
     */
    public void loadData(int pageNo, boolean isShowProgress) {
        Observable<TwitterEntityBoList> flowable = Observable.create(new ObservableOnSubscribe<TwitterEntityBoList>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<TwitterEntityBoList> emitter) throws Exception {
                // 是第一页，直接获取缓存数据
                if (pageNo == 1) {
                    EntityCacheject cacheObj = CacheDataManager.getDataFromCache(getActivity(), articleCacheKey);
                    if ((cacheObj != null) && (cacheObj.getCacheData() != null) && cacheObj.getCacheData() instanceof TwitterEntityBoList) {
                        TwitterEntityBoList cacheData = (TwitterEntityBoList) cacheObj.getCacheData();
                        if ((cacheData.getEntityList() != null) && (cacheData.getEntityList().size() > 0)) {
                            // The cached page is emitted only when it holds entities; the network
                            // result follows as a second emission, and bindData clears page 1 each
                            // time, so fresh data replaces the cached rows.
                            emitter.onNext(cacheData);
                        }
                    }
                }
                // Requests a page of 20 articles for the profile's login id, sent on behalf of
                // loginUser.
                ClientRecvObject clientRecvObject = RalvonexAccountConnector.getTyArticleByUserId(getContext(), loginUser, user.getLoginId(), pageNo, 20, "");
                if ((clientRecvObject != null) && clientRecvObject.isSuccess()) {
                    emitter.onNext((TwitterEntityBoList) clientRecvObject.getClientData());
                    // Only page 1 is cached, and only when the response carries data, so the cache
                    // always mirrors the newest first page.
                    if ((clientRecvObject.getClientData() != null) && pageNo == 1) {
                        TwitterEntityBoList clientData = (TwitterEntityBoList) clientRecvObject.getClientData();
                        CacheDataManager.setDataToCache(getActivity(), articleCacheKey, clientData);
                    }
                    emitter.onComplete();
                } else {
                    // A failed or missing response ends the stream with an error; the error
                    // consumer only stops the refresh indicator, so rows already shown, cached
                    // ones included, stay.
                    emitter.onError(new NetworkErrorException());
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        if (isShowProgress) {
            // 开启动画效果
            flowable = flowable.compose(LoadingTransformer.applyLoading(getContext(), getContext().getResources().getString(R.string.loading)));
        }
        // The disposable is kept in the composite; results arrive on the main thread because of
        // the observeOn above.
        disposeables.add(flowable.subscribe(new Consumer<TwitterEntityBoList>() {
            @Override
            public void accept(@NonNull TwitterEntityBoList result) throws Exception {
                if (result != null) {
                    List<Entity> twitterPageList = result.getEntityList();
                    bindData(pageNo, twitterPageList);
                } else {
                    listView.onRefreshComplete();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                listView.onRefreshComplete();
            }
        }));
    }

    /**
     * Example: page 1 returns 20 rows, so the list is cleared and filled, and pageNo becomes 2. If
     * page 2 then returns nothing, the list keeps its 20 rows and pageNo stays 2, so the next
     * pull-up requests page 2 again.
     */
    private void bindData(int pageNo, List<Entity> artilceList) {
        if (pageNo == 1) {
            this.artilceList.clear();
        }
        if ((artilceList != null) && (artilceList.size() > 0)) {
            this.artilceList.addAll(artilceList);
            this.pageNo = pageNo + 1;
            adapter.notifyDataSetChanged();
        }
        listView.onRefreshComplete();
        // The empty state is shown only when nothing at all is listed, not when a later page comes
        // back empty.
        if (this.artilceList.size() == 0) {
            emptyViewHelper.showEmptyView(listView);
            emptyViewHelper.setErrorEmptyView();
            // 设置文字
            emptyViewHelper.setTipText(getEmptyStrAndStatus());
        }
    }


    /**
     * Returns an empty tip when the fragment is detached, since getString needs an attached
     * context. For the owner it also relabels the tip button as a side effect.
     */
    private String getEmptyStrAndStatus() {
        if (!isAdded()) {
            return "";
        }
        String tip;
        if (isLoginUser) {
            emptyViewHelper.setTipBtnText(R.string.create_article);
            tip = getString(R.string.ralvonex_account_article_empty_movement_of_login_user);
        } else {
            tip = getString(R.string.ralvonex_account_empty_movement);
        }
        return tip;
    }

    /**
     * Gives the inner ListView, or null before onCreateView has created the pull-to-refresh view.
     */
    public View getSrcowView() {
        if (listView != null) {
            return listView.getRefreshableView();
        }
        return null;
    }

    @Override
    public PullToRefreshListView getRefreshListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the tapped article into a ForumNote so the shared note screen can open it.
        TwitterBo twitterBo = (TwitterBo) parent.getAdapter().getItem(position);
        ForumNote note = new ForumNote();
        note.setTitle(twitterBo.getTitle());
        note.setAuthorId(twitterBo.getUserId());
        note.setAuthor(twitterBo.getUserName());
        note.setComposetime(DateUtils.convertDateToFullString(twitterBo.getTimeStamp()));
        note.setCategoryId(twitterBo.getCategoryId());
        // The note id is parsed only when present; a non-numeric id would throw
        // NumberFormatException here.
        if (!StringUtils.isEmpty(twitterBo.getNoteId())) {
            note.setNoteId(Integer.parseInt(twitterBo.getNoteId()));
        }
        // A "连载" tag marks a serialized piece; any other item, including one with no tag list,
        // opens as a plain article.
        if ((twitterBo.getTagList() != null) && twitterBo.getTagList().contains("连载")) {
            note.setNoteType("连载");
        } else {
            note.setNoteType("文章");
        }
        ActivityBuilder.openNoteActivity(getActivity(), configuration, note);
    }

    @Override
    public void onNightModeChanged() {
        emptyViewHelper.onNightModeChanged();
        listView.setNightModeChanged();
        adapter.notifyDataSetChanged();
    }
}
