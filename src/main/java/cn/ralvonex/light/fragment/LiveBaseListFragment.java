/*
 * Template for pull-to-refresh list pages. onCreateView inflates a fixed layout and wires the
 * empty view and an optional refresh button. It then lets the subclass decorate the list in
 * initListView, attaches the adapter from initAdapter, reads the configuration, applies night mode
 * and finally calls loadData. Subclasses supply the loading and the adapter, and mDisposables is
 * cleared when the fragment is destroyed.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.widget.EmptyViewHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * 直播列表模版
 */
public abstract class LiveBaseListFragment extends BaseFragment {
    /**
     * Data that LiveBaseListAdapter reads for its count, items and ids.
     */
    protected  ArrayList<Entity> mList = new ArrayList<>();
    protected Activity mAct;
    protected  PullToRefreshListView mListView;
    protected EmptyViewHelper mEmptyViewHelper;
    protected ConfigurationEx mConfiguration;
    protected View root;
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAct = getActivity();
        root = inflater.inflate(R.layout.fragment_liverewardranklist,null);
        mListView = (PullToRefreshListView) root.findViewById(R.id.listview);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setDividerHeight(0);
        View emptyView = root.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mListView.setEmptyView(emptyView);
        mEmptyViewHelper.setNotnetworkEmptyViewBackgroundColor(mAct.getResources().getColor(R.color.application_bg));


        // The button is optional in the layout. When it is present, it reruns loadData, which lets
        // the user retry after a failed load.
        Button mRefreshBtn = (Button)root.findViewById(R.id.refresh_btn);
        if (mRefreshBtn!=null) {
            mRefreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }


        // Runs before setAdapter so subclasses can add header and footer views before the adapter
        // is attached.
        initListView();
        mListView.setAdapter(initAdapter());
        // Fetched after initAdapter but before loadData, because both subclass loaders pass
        // mConfiguration to their background tasks.
        mConfiguration = ApplicationController.getConfiguration(mAct);
        onNightModeChanged();
        loadData();

        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposables.clear();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();


    }

    /**
     * 加载数据
     */
    protected void loadData() {

    }

    protected abstract BaseAdapter initAdapter();


    protected void initListView() {
    }


    /**
     * Adapter base over mList. Item ids are just positions, so an id moves with its row when the
     * list order changes.
     */
    protected abstract class LiveBaseListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
