/*
 * Shows a list of users handed in by the starting Intent and opens a profile screen for the tapped
 * user. onCreate reads the list from the "constant_data" extra and creates the presenter.
 * initViews then builds the FriendAdapter over that list and the login user, and wires the upbar,
 * empty view and item clicks. The OnDataCallback methods do nothing, so nothing is fetched here. A
 * night-mode change recolors the page and redraws the rows.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.TopicRequest;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FriendAdapter;
import cn.ralvonex.light.module.UpbarCallback;
import cn.ralvonex.light.presenter.Presenter;
import cn.ralvonex.light.presenter.impl.ActivityPresenter;
import cn.ralvonex.light.profile.ProfileActivity;
import cn.ralvonex.light.util.ThemeUtil;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.DataRequest;
import cn.ralvonex.task.OnDataCallback;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 共同好友
 * 
 */
public class CommonFriendsListActivity extends ActivityExBase implements AdapterView.OnItemClickListener, OnDataCallback,
		UpbarCallback {
	private LinearLayout containerLayout;
	private Presenter presenter;
	// view
	private UpbarView upbarView;
	private FriendAdapter adapter;
	private ListView listView;
	private View emptyView;
	/**
	 * Wraps the list's empty view; the list shows it by itself once setEmptyView is called.
	 */
	private EmptyViewHelper emptyViewHelper;
	// list
	private List friends = new ArrayList();

	private void initViews() {
		// 基础容器
		containerLayout = (LinearLayout) findViewById(R.id.container);

		// 标题栏
		upbarView = (UpbarView) findViewById(R.id.upbar_view);
		upbarView.setUpbarCallbackListener(this);

		listView = (ListView) findViewById(R.id.list_view);
		// presenter must already exist, because the login user is read from its configuration;
		// onCreate assigns it just before calling initViews.
		adapter = new FriendAdapter(this, LoginUserManager.getLoginUser(presenter.getConfiguration()), friends, new AvatarAdapterHelper(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		emptyView = findViewById(android.R.id.empty);
		emptyViewHelper = new EmptyViewHelper(this, emptyView);
		emptyViewHelper.hideEmptyView(listView);
		listView.setEmptyView(emptyView);
		// Runs last because onNightModeChanged dereferences containerLayout, upbarView and
		// listView, which must all be assigned by now.
		onNightModeChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_friend_list_layout);

		Intent intent = getIntent();
		// Replaces the empty list created at field initialization. A missing extra makes
		// getSerializableExtra return null, and that null is what the adapter then receives.
		friends = (List) intent.getSerializableExtra("constant_data");
		presenter = new ActivityPresenter(this);
		initViews();
	}

	@Override
	public Object runBackgroundTask(DataRequest request, Object result) {
		return null;
	}

	@Override
	public void onTaskStarted(Object result) {
	}

	@Override
	public void onTaskFinished(Object result, Object sourceData) {
	}

	@Override
	public void onTaskProgress(Object result, Object... args) {
	}

	@Override
	public void onUpbarClick(View view, int position, String tag) {
		// Only upbar position 0 closes the screen; other positions are ignored.
		if (position == 0) {
			finish();
		}
	}

	@Override
	public void onNightModeChanged() {
		containerLayout.setBackgroundColor(ThemeUtil.getPageBackgroundColor(this));
		upbarView.onNightModeChanged();
		// The list styling is reapplied on every theme change, and the adapter is then told to
		// redraw its rows in the new colors.
		EntityListView.initList(listView);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Only RalvonexUserBo items open a profile. Their id and name are copied into a
		// TopicRequest, which is sent as the "constant_user" extra.
		if (obj instanceof RalvonexUserBo) {
			RalvonexUserBo friend = (RalvonexUserBo) obj;
			TopicRequest topic = new TopicRequest();
			topic.setId(friend.getId());
			topic.setName(friend.getName());
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("constant_user", topic);
			startActivity(intent);
		}
	}
}
