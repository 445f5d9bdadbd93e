/*
 * Shows the list of microbbs categories with a built-in recommended entry at the top, and opens
 * MicroBBSListActivity for the tapped entry. onCreate starts a type-0 LoadDataAsyncTaskEx with
 * this activity as the listener, and onGetAsyncLoadData routes that type to loadMicrobbsData.
 * loadMicrobbsData may publish a cached list and then a network list under MICROBBS_KEY_TYPE.
 * onAsyncLoadUpdateDataProcess hands each published list to updateMicrobbsTypeEntities, which
 * rebuilds mMicrobbsTypeList, the list the adapter reads. The completion and cancel callbacks end
 * the pull-to-refresh state, and a failed server reply is reported.
 */
package cn.ralvonex.light.microbbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsTypeAdapter;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.MicrobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子分类列表
 */
public class MicroBBSTypeListActivity extends ActivityExBase implements
      UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx {
   /**
    * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
    * keeps the same reference.
    */
   private final List<Entity> mMicrobbsTypeList = new ArrayList<Entity>();
   private PullToRefreshListView mMicrobbsTypeListView;
   private MicrobbsTypeAdapter mMicrobbsTypeAdapter;
   private UpbarView mUpbarView;
   /**
    * Recommended entry with id "-2", created once and reused on every rebuild so the same object
    * always heads the list.
    */
   private MicrobbsTag mRecommendMicrobbsTag;
   private Configuration configuration;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.microbbs_list);
      configuration = ApplicationController.getConfiguration(this);
      mMicrobbsTypeListView = (PullToRefreshListView) findViewById(R.id.listview);
      mMicrobbsTypeAdapter = new MicrobbsTypeAdapter(this, mMicrobbsTypeList);
      mMicrobbsTypeListView.setAdapter(mMicrobbsTypeAdapter);
      // Only pulling down from the top refreshes; there is no load-more at the end.
      mMicrobbsTypeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      // A blank 16dp footer adds bottom spacing inside the scrolling list.
      View footerView = new View(this);
      AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ContextUtils.dip2px(this, 16));
      footerView.setLayoutParams(layoutParams);
      mMicrobbsTypeListView.getRefreshableView().addFooterView(footerView);
      mMicrobbsTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition accounts for header and footer views; the footer spacer yields no
            // MicrobbsTag and is skipped by the instanceof check.
            Object obj = parent.getItemAtPosition(position);
            if (obj instanceof MicrobbsTag) {
               MicrobbsTag item = (MicrobbsTag) obj;
               Intent intent = new Intent(MicroBBSTypeListActivity.this, MicroBBSListActivity.class);
               intent.putExtra("constant_data", item);
               startActivity(intent);
               // The statistics event depends on the tag. "-1" and the recommended "-2" entry log
               // fixed string resources, and any other tag logs a formatted string with its name.
               if (item.getId().equals("-1")) {
                  UserEventStatistics.stateBulusEvent(MicroBBSTypeListActivity.this, R.string.onside);
               } else if (item.getId().equals("-2")) {
                  UserEventStatistics.stateBulusEvent(MicroBBSTypeListActivity.this, R.string.recmicrobbs);
               } else {
                  UserEventStatistics.stateBulusEvent(MicroBBSTypeListActivity.this,
                        MicroBBSTypeListActivity.this.getString(R.string.stat_microbbs_laiba_type, item.getName()));
               }
            }
         }
      });
      // Type 0 is the only type onGetAsyncLoadData handles; any other type returns null.
      TaskData taskData = new TaskData(0, null, true);
      new LoadDataAsyncTaskEx(this, configuration, this, taskData, null).execute();
      Intent intent = getIntent();
      // The title comes from the MicrobbsTag that the caller passed under "constant_data", the
      // same key this screen uses when it opens MicroBBSListActivity.
      MicrobbsTag microbbsTag = (MicrobbsTag) intent.getSerializableExtra("constant_data");
      mUpbarView = (UpbarView) findViewById(R.id.top);
      mUpbarView.setUpbarCallbackListener(this);
      mUpbarView.setWindowTitle(microbbsTag.getName());
      mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
      onNightModeChanged();
   }

   /**
    * Key for published progress data; onAsyncLoadUpdateDataProcess accepts a list only when
    * process[0] equals it.
    */
   private static final String MICROBBS_KEY_TYPE = "microbbstype";

   @Override
   public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
      TaskData taskData = (TaskData) data;
      if (taskData.getType() == 0) {
         return loadMicrobbsData(task, taskData.isRefresh());
      }
      return null;
   }

   @Override
   public void onAsyncLoadUpdateDataProcess(Object data, Object... process) {
      TaskData taskData = (TaskData) data;
      Object key = process[0];
      if (taskData.getType() == 0 && MICROBBS_KEY_TYPE.equals(key)) {
         // process[1] is the list published with the key, from either the cache or the network;
         // init true puts the recommended entry ahead of it.
         List<Entity> mv = (List<Entity>) process[1];
         updateMicrobbsTypeEntities(mv, true);
      }
   }

   @Override
   public void onGetAsyncLoadDataCompleted(Object data, Object result) {
      // A null result, returned when only the cache was read or there was no connection, fails
      // this check, so the refresh indicator is not reset and no message is shown. On a failed
      // reply, an error is shown only when the server supplied a message.
      if (result instanceof ClientRecvObject) {
         mMicrobbsTypeListView.OnRefreshSuccess();
         ClientRecvObject clientResp = (ClientRecvObject) result;
         if (clientResp != null && clientResp.isSuccess()) {
            return;
         }
         if (!StringUtils.isEmpty(clientResp.getMessage())) {
            ClientMessageUtils.showErrorMessage(this, clientResp);
         }
      }
   }

   @Override
   public void onGetAsyncLoadDataCanceled(Object data) {
      mMicrobbsTypeListView.OnRefreshSuccess();
   }

   /**
    * Two-stage load. The local tag list is read only while mMicrobbsTypeList holds at most the
    * recommended entry: size 0 on first open reads it, but after a load of 5 tags (size 6) the
    * cache is skipped. The network is queried when the cache gave nothing or fetchFromNet is set,
    * and only with a connection. The screen may therefore update twice, cache first and then
    * network. Returns the server reply, or null when no request was made.
    */
   private Object loadMicrobbsData(IAsyncLoadDataPublishable task, boolean fetchFromNet) {
       ClientRecvObject clientRecvObject = null;
      List<Entity> mirobbsTypeView = null;
      if (mMicrobbsTypeList.size() <= 1) {
         mirobbsTypeView = MicrobbsDBDataManager.getMicrobbsTagList(this);
         if (mirobbsTypeView != null) {
            task.publishProcessData(MICROBBS_KEY_TYPE, mirobbsTypeView);
         }
      }
      if (mirobbsTypeView == null || fetchFromNet) {
         if (ContextUtils.checkNetworkConnection(this)) {
            User user= LoginUserManager.getLoginUser(configuration);
            clientRecvObject = MicrobbsConnector.getMicrobbsTagList(this, user);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
               @SuppressWarnings({"unchecked", "rawtypes"})
               final
               List list = (List) clientRecvObject.getClientData();
               // Published even when null or empty. updateMicrobbsTypeEntities ignores null, but
               // an empty list clears the screen down to the recommended entry.
               task.publishProcessData(MICROBBS_KEY_TYPE, list);
               // Only a non-empty network list is written to the local cache, on a separate
               // thread; an empty reply leaves the cache as it was.
               if (list != null && list.size() > 0) {
                  // 后台线程写入本地缓存
                  new Thread(new Runnable() {
                     @Override
                     public void run() {
                        MicrobbsDBDataManager.updateMicrobbsTag(MicroBBSTypeListActivity.this, list);
                     }
                  }).start();
               }
            }
         }
      }
      return clientRecvObject;
   }

   @Override
   public void onUpbarButtonClick(View view, int button, String data) {
      if (button == TOPBUTTONINDEX_LEFTBUTTON) {
         finish();
      }
   }

   /**
    * Null input leaves the current rows untouched. Otherwise the list is cleared, the recommended
    * entry is prepended when init is true, and entityList is appended; for example, 4 tags with
    * init give 5 rows.
    */
   private void updateMicrobbsTypeEntities(List<Entity> entityList, boolean init) {
      if (entityList == null) {
         return;
      }
      mMicrobbsTypeList.clear();
      if (init) {
         if (mRecommendMicrobbsTag == null) {
            mRecommendMicrobbsTag = new MicrobbsTag();
            String microbbsTitle = this.getString(R.string.recmicrobbs);
            mRecommendMicrobbsTag.setName(microbbsTitle);
            mRecommendMicrobbsTag.setId("-2");
         }
         mMicrobbsTypeList.add(mRecommendMicrobbsTag);
      }
      mMicrobbsTypeList.addAll(entityList);
      if (mMicrobbsTypeAdapter != null) {
         mMicrobbsTypeAdapter.notifyDataSetChanged();
      }
   }
    @Override
   public void onNightModeChanged() {
      pullToRefreshListViewNightModeChanged(mMicrobbsTypeListView, mMicrobbsTypeAdapter);
   }

   /**
    * Restyles the list for the current mode, removes the dividers after EntityListView.initList,
    * and redraws the rows through the adapter if there is one.
    */
   private void pullToRefreshListViewNightModeChanged(PullToRefreshListView listView,
			BaseAdapter baseAdapter) {
		listView.setNightModeChanged();
		EntityListView.initList(listView.getRefreshableView());
		listView.getRefreshableView().setDivider(null);
		if (baseAdapter != null) {
			baseAdapter.notifyDataSetChanged();
		}
	}

}
