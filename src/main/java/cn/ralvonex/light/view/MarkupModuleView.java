/*
 * Shows the user's collected forum modules in a pull-to-refresh list with an empty-state view.
 * init(list, listener) wraps each entity in a MarkupModuleInfo and appends a trailing null entry
 * when the list is not empty. It builds the list views on its first call and then picks the
 * network or empty state. A pull or the refresh button asks the ForumView to reload. Tapping a
 * non-null entry opens that module's screen.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MarkupModuleAdapter;
import cn.ralvonex.light.bo.MarkupModuleInfo;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏模块视图
 */
public class MarkupModuleView extends LinearLayout implements AdapterView.OnItemClickListener {
    private static String TAG = "MarkupModuleView";
    private final Context mContext;
    private final ForumView mForumView;
    private Button mRefreshButton;
    private List<Entity> mMarkupCategoryList;
    private MarkupModuleAdapter modulesListAdapter;
    private EmptyViewHelper mEmptyViewHelper;
    private PullToRefreshListView mListView;
    private final TextView tipGuideBtn;
    private MarkModuleListener markModuleListener;

    public MarkupModuleView(Context context, ForumView forumView) {
        super(context);
        mContext = context;
        mForumView = forumView;
        // Inflates markup_fragment into this view, so later findViewById calls search that layout.
        // The guide button stays hidden until init finds nothing to show.
        LayoutInflater.from(context).inflate(R.layout.markup_fragment, this);
        tipGuideBtn = (TextView) findViewById(R.id.btn_guide);
        tipGuideBtn.setVisibility(View.GONE);
    }

    private void gotoMoreContentActivity() {
        ActivityBuilder.showWebActivity(mContext, mContext.getResources().getString(R.string.forumview_recommend_tag_url), WebViewActivity.WebViewEnum.WEB);
    }

    /**
     * Runs only on the first init, so the adapter gets the list and listener of that call.
     * onNightModeChanged comes last because it needs mListView.
     */
    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mListView.setOnNetworkErrorListener(new PullToRefreshBase.OnNetworkErrorListener() {

            @Override
            public void onNetworkError() {
                // Shows the no-network empty view only when there is no connection, and clears it
                // otherwise.
                if (!ContextUtils.checkNetworkConnection(mContext)) {
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mForumView.loadCollectedForumModules(false, false);
                // The refresh indicator closes right after the reload request, without waiting for
                // data.
                mListView.onRefreshComplete();
            }
        });

        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(mContext, emptyView);
        mListView.setEmptyView(emptyView);
        modulesListAdapter = new MarkupModuleAdapter(mContext, mMarkupCategoryList, markModuleListener);
        mListView.setAdapter(modulesListAdapter);
        mEmptyViewHelper.setViewEnabled(false);

        mRefreshButton = (Button) findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast is shown; the refresh state is closed in
                // either case.
                if (ContextUtils.checkNetworkConnection(getContext())) {
                    mForumView.loadCollectedForumModules(false, false);
                } else {
                    ContextUtils.showToast(mContext, R.string.noconnectionremind);
                }
                mListView.onRefreshComplete();
            }
        });
        onNightModeChanged();
    }

    /**
     * Each entity must be a ForumModule, or the cast fails. The same list object is cleared and
     * refilled on every call: three modules give four entries, the last one null, and an empty
     * input gives none. The listener reaches the adapter only on the first call, when the adapter
     * is built.
     */
    public void init(List<Entity> forumModuleList, MarkModuleListener listChangeListener) {
        if (mMarkupCategoryList == null) {
            mMarkupCategoryList = new ArrayList<Entity>();
        }
        mMarkupCategoryList.clear();
        for (Entity entity : forumModuleList) {
            MarkupModuleInfo module = new MarkupModuleInfo((ForumModule) entity);
            mMarkupCategoryList.add(module);
        }
        if (mMarkupCategoryList.size() > 0) {
            mMarkupCategoryList.add(null);
        }
        this.markModuleListener = listChangeListener;
        init();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Skips the trailing null entry; the context must be an Activity for the cast.
        MarkupModuleInfo info = (MarkupModuleInfo) adapterView.getItemAtPosition(position);
        if (info != null) {
            ActivityBuilder.showForumModuleActivity((Activity) mContext, info);
        }
    }

    /**
     * Needs mListView, so it only works after init has run once.
     */
    public void onNightModeChanged() {
        EntityListView.initList(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        mListView.setNightModeChanged();
        if (null != modulesListAdapter) {
            modulesListAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        this.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
    }

    private void init() {
        // The first call builds the views first; the network and empty checks run on every call.
        if (mListView == null) {
            initView();
        }
        modulesListAdapter.notifyDataSetChanged();
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnectionremind);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            return;
        }
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        // With a connection but no items, shows the empty message and a guide button that opens
        // the recommended-content web page; the no-network path returns before this.
        if (modulesListAdapter.getCount() <= 0) {
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.empty_markup_forum);
            tipGuideBtn.setText(R.string.like_goto_content_text);
            tipGuideBtn.setVisibility(View.VISIBLE);
            tipGuideBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMoreContentActivity();
                }
            });
        }
    }
}
