/*
 * Shows a list of hot search topics and returns the one the user taps to the caller as "#name#"
 * under "constant_hottopic". The topics come from SearchConnector inside onGetAsyncLoadData, which
 * passes them on through task.publishProcessData and returns null. onAsyncLoadUpdateDataProcess
 * then binds them to the list, and the completion callback does nothing.
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SearchHotword;
import cn.ralvonex.bo.TushuoSearchHotwordList;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HottopicListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.SearchConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.List;

public class HottopicSelectActivity extends ActivityExBase
        implements AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = HottopicSelectActivity.class.getSimpleName();
    private ConfigurationEx configuration;
    private ListView mListView;
    private UpbarView upbarView;
    private HottopicListAdapter listAdapter;

    private void initUpbarView() {
        upbarView = (UpbarView) this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setWindowTitle("");
        upbarView.setCenterButtonText(R.string.hot_topic_title);
    }

    private void initViews() {
        mListView = (ListView) this.findViewById(R.id.topic_list);
        mListView.setOnItemClickListener(this);
        // Sets the default result, so leaving by back or by upbar button 0 reports RESULT_CANCELED
        // to the caller.
        setResult(RESULT_CANCELED);
    }

    private void loadData(boolean isRefresh) {
        String message = getString(R.string.loading);
        // The refresh flag goes to the task as its parameter, but onGetAsyncLoadData does not read
        // it.
        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, configuration, this, Boolean.valueOf(isRefresh), message);
        asyncTask.execute();

    }

    @Override
    public synchronized void onAsyncLoadUpdateDataProcess(Object task, Object... data) {
        // Accepts either a TushuoSearchHotwordList, such as the one onGetAsyncLoadData publishes,
        // or a plain entity list.
        List<Entity> list = null;
        if (data[0] instanceof TushuoSearchHotwordList) {
            list = ((TushuoSearchHotwordList) data[0]).getList();
        } else {
            list = (List<Entity>) data[0];
        }

        // The adapter is built from the first published list and attached once; later calls only
        // ask it to redraw.
        if (listAdapter == null) {
            listAdapter = new HottopicListAdapter(HottopicSelectActivity.this, list, this);
            mListView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.hottopic_select_main);
        this.configuration = ApplicationController.getConfiguration(this);
        initUpbarView();
        initViews();
        loadData(false);
        onNightModeChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        EntityListView.initList(mListView);
        mListView.setDivider(StyleUtils.getDrawable(this, R.drawable.list_divider_day, R.drawable.list_divider_night));
        mListView.setDividerHeight(1);
        onNightModeChangedCoverView();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置actionBar回调函数
     */
    @Override
    public void onUpbarButtonClick(View view, int buttonId, String data) {
        if (buttonId == 0) {
            finish();
        }
    }

    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask task, Object params) {

        // On a failed or null response nothing is published, so the list view stays without an
        // adapter.
        ClientRecvObject clientRecvObject = SearchConnector.getSearchHotword(this);

        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            Object data = clientRecvObject.getClientData();

            TushuoSearchHotwordList tushuoSearchHotwordList = new TushuoSearchHotwordList();
            // Normalizes the reply: a plain hot-word list is wrapped in a TushuoSearchHotwordList
            // and stored back into the response, so only one type is published.
            if (data instanceof TushuoSearchHotwordList) {
                tushuoSearchHotwordList = ((TushuoSearchHotwordList) data);
            } else {
                List<SearchHotword> list = (List<SearchHotword>) clientRecvObject.getClientData();
                tushuoSearchHotwordList.getList().addAll(list);
                clientRecvObject.setClientData(tushuoSearchHotwordList);
            }
            // The list reaches the screen only through this publish step; the null returned below
            // leaves the completion callback nothing to handle.
            task.publishProcessData(tushuoSearchHotwordList);

        }

        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        SearchHotword hotword = (SearchHotword) listAdapter.getItem(position);
        // Wraps the tag name in hash marks, e.g. a tag named "travel" is returned as "#travel#".
        String tag = "#" + hotword.getTagName() + "#";

        Intent data = new Intent();
        data.putExtra("constant_hottopic", tag);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Left empty because the topics were already shown when they were published.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object exception, Object data) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object exception) {

    }

}
