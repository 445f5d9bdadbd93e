/*
 * Shows a list of entities handed in by the launching intent and opens the micro-BBS screen for
 * any tapped row whose item is a MicrobbsBo. onCreate reads the list from the "constant_data"
 * extra. initView then binds the list to the ListView through CommonListAdapter, wires the upbar
 * and item listeners, attaches the empty view and applies the current day or night styling. The
 * async-load callbacks are implemented but left empty, since the activity only displays data it
 * was given.
 */
package cn.ralvonex.light.microbbs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.CommonListAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 微吧列表展示
 * 
 */
public class CommonMicroBBSListActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {

    private static final String TAG = "CommonMicroBBSListActivity";

    private UpbarView upbarView;
    private ListView CommonListView;
    private CommonListAdapter mCommonMicrobbsAdapter;
    private View mEmptyView;
    /**
     * Holds the entities shown in the list; the empty list here is only a default that onCreate
     * replaces.
     */
    private List<Entity> mCommonMicrobbsList = new ArrayList<Entity>();
    private EmptyViewHelper mEmptyViewHelper;
    private ConfigurationEx configuration;
    private LinearLayout mMainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_microbbslist_layout);
        // Assigned before initView so the adapter is built over the passed-in list rather than the
        // empty default.
        mCommonMicrobbsList = (List<Entity>) getIntent().getSerializableExtra("constant_data");
        configuration = ApplicationController.getConfiguration(this);
        initView();
    }

    private void initView() {
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        CommonListView = (ListView) findViewById(R.id.lv_main);
        mCommonMicrobbsAdapter = new CommonListAdapter(this, mCommonMicrobbsList);
        CommonListView.setAdapter(mCommonMicrobbsAdapter);
        CommonListView.setOnItemClickListener(this);
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);
        // With the empty view registered, the ListView shows mEmptyView instead of rows whenever
        // the adapter reports no items.
        CommonListView.setEmptyView(mEmptyView);
        // Called last because it styles mMainView, upbarView and CommonListView, all of which are
        // looked up above.
        onNightModeChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition asks the adapter for the row's object; items of any other type are
        // ignored on tap.
        Object source = parent.getItemAtPosition(position);
        if (source instanceof MicrobbsBo) {
            ActivityBuilder.showMicroBBSActivity(this, (MicrobbsBo) source, true);
        }
    }

    /**
     * No load task is started in this class, so these AsyncLoadDataListenerEx callbacks do
     * nothing.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object extra, Object... process) {

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask extra, Object data) {
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object extra) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object extra, Object result) {

    }

    @Override
    public void onNightModeChanged() {
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        upbarView.onNightModeChanged();
        EntityListView.initList(CommonListView);
        // Redraws the existing rows after the list styling changes; the check covers a call made
        // before initView has created the adapter.
        if (mCommonMicrobbsAdapter != null) {
            mCommonMicrobbsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int buttonIndex, String title) {
        // Only the left upbar button is handled, and it closes the screen; other buttons are
        // ignored.
        if (buttonIndex == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        }
    }
}
