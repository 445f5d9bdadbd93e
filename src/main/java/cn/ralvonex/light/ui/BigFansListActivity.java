/*
 * Lists the users who gave a bounty on one note, one page at a time. onCreate reads the
 * ForumNotePageList from "constant_value", binds an adapter to a list it shares with this class,
 * and loads page 1. Pulling from the end of the list loads the next page. Each load advances
 * pageNo, fetches that page through WalletConnector, appends only entries whose isBigFan is true,
 * and refreshes the adapter.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.BigFanListAdapter;
import cn.ralvonex.light.bo.BigFanBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase.Mode;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;

/**
 * 赏金人列表
 */
public class BigFansListActivity extends ActionBarCenterTitleActivityBase {

    private PullToRefreshListView listview;
    private ForumNotePageList mForumNotePageList;
    private BigFanListAdapter adapter;
    /**
     * Shared with the adapter through setBigFanList. It grows across pages and is never cleared.
     */
    private ArrayList<BigFanBo> bigFanList;
    /**
     * The last page requested. It is 0 before the first load, so the first request asks for page
     * 1.
     */
    private int pageNo;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBarTitleTv.setText(R.string.reward_bigfan_list_title);
        displayActionBack(actionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigfanlist_root);
        mForumNotePageList = (ForumNotePageList) (getIntent().getSerializableExtra("constant_value"));
        bigFanList = new ArrayList<BigFanBo>();

        adapter = new BigFanListAdapter(this);
        adapter.setBigFanList(bigFanList);

        listview = (PullToRefreshListView) findViewById(R.id.listview);

        initListViewData();
        listview.setAdapter(adapter);
        pageNo = 0;
        loadData();

        onNightModeChanged();
    }

    private void initListViewData() {
        // Only pulling at the end of the list is enabled, and that pull loads the next page.
        listview.setMode(Mode.PULL_FROM_END);
        // 最后增加16dp的空白
        View paddingView = new View(this);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContextUtils.dip2px(this, 16));
        paddingView.setLayoutParams(param);
        // A 16dp blank footer under the last row.
        listview.getRefreshableView().addFooterView(paddingView);
        listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull indicator is dismissed at once, before the load finishes.
                listview.onRefreshComplete();
                loadData();
            }
        });
    }

    private void loadData() {
        final ConfigurationEx conf = ApplicationController.getConfiguration(this);
        // The page number goes up even when a request fails. For example, if page 2 fails, the
        // next pull asks for page 3.
        pageNo++;
        new LoadDataAsyncTaskEx(this, conf, new AsyncLoadDataListenerEx() {
            @Override
            public void onAsyncLoadUpdateDataProcess(Object caller, Object... progress) {
            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object caller) {

                // Reads the pageNo field when this callback runs, not a copy taken when the task
                // was created.
                return WalletConnector.getBigFanList(BigFansListActivity.this, mForumNotePageList.getCategoryId(),
                        mForumNotePageList.getNoteId(), pageNo);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object caller) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object caller, Object obj) {
                ClientRecvObject object = (ClientRecvObject) obj;
                if (null != object && object.isSuccess()) {
                    ArrayList<BigFanBo> tempList = (ArrayList<BigFanBo>) object.getClientData();
                    // An empty or null page leaves the list alone and skips the redraw, but pageNo
                    // has already moved on.
                    if (null != tempList && tempList.size() > 0) {
                        for (BigFanBo bigFan : tempList) {
                            // Entries whose isBigFan is false are dropped, so one page can add
                            // fewer rows than it returned.
                            if (bigFan.isBigFan()) {
                                bigFanList.add(bigFan);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ClientMessageUtils.showErrorMessage(BigFansListActivity.this, object);
                }
            }
        }, new TaskData(0), null).execute();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onNightModeChanged() {
        super.onNightModeChanged();

        WidgetUtils.setMainViewBg(this, R.color.application_bg_night, R.color.reward_normal_bg);

        Drawable deDrawable = getResources().getDrawable(
                StyleUtils.getColorOrDrawable(this, R.drawable.listview_divider_reward_night, R.drawable.listview_divider_reward));

        listview.getRefreshableView().setDivider(deDrawable);
        // Set after setDivider, because that call resets the height to the drawable's own height.
        listview.getRefreshableView().setDividerHeight(1);

        int[] text1 = { R.id.text1 };
        WidgetUtils.setTextColor(this, null, text1, R.color.white, R.color.black);
    }

}
