/*
 * Wallet home screen: a pull-to-refresh list with no rows whose header holds the login user's
 * avatar, name, wallet number, balance, VIP line, action rows and an auto-withdraw check box.
 * onCreate builds the presenter and login user, wires the list and header, applies theme colors
 * and starts a load. WalletLoadCallback fetches wallet, mobile, balance and VIP data in the
 * background and passes it to WalletManager. walletListener then redraws the header through
 * updateWalletState. Screens that can change the wallet are started with request code 100, and a
 * result with that code triggers a reload.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.light.bo.UserMobile;
import cn.ralvonex.light.bo.WalletUserInfo;
import cn.ralvonex.light.network.VipConnector;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.async.WalletLoadTask;
import cn.ralvonex.light.data.RequestOptions;
import cn.ralvonex.light.data.WalletInfo;
import cn.ralvonex.light.presenter.Presenter;
import cn.ralvonex.light.presenter.impl.ActivityPresenter;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.ThemeUtil;
import cn.ralvonex.light.util.ViewUtils;
import cn.ralvonex.light.util.WalletManager;
import cn.ralvonex.light.util.WalletUpdateListener;
import cn.ralvonex.twitter.image.avatar.AvatarLoader;
import cn.ralvonex.user.LoginUserManager;

/**
 * 钱包首页
 * 
 */
public class WalletMainActivity extends ActionBarActivityBase {
	PullToRefreshListView listView;
	private View headerView;
	Presenter presenter;
	TextView nameView;
	TextView balanceView;
	CheckBox autoCheckBox;
	private TextView vipTextView;
	private View vipView;
	User user;
	WalletManager walletManager;
	/**
	 * Copied from WalletManager in updateWalletState; true when a mobile is bound.
	 */
	private boolean isBound;
	/**
	 * True only for an opened wallet that belongs to the current login user; set in
	 * updateWalletState.
	 */
	private boolean hasWallet;

	/**
	 * Passed to WalletManager.updateWallet on every load, so the header is redrawn once the
	 * manager has stored the new state.
	 */
	final WalletUpdateListener walletListener = new LoadListener(this);

	private final View.OnClickListener clickListener = new ToolbarClickListener(this);
	BaseAdapter adapter = new WalletAdapter(this);

	private void initListView() {
		((ListView) listView.getRefreshableView()).addHeaderView(headerView);
		// The header is added before setAdapter, because on older Android releases ListView
		// rejects headers added after an adapter is set.
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListener(this));
	}

	/**
	 * Runs the same load as loadWallet but through WalletTaskCallback, so that a withdraw request
	 * can open the withdraw screen after the load. No loading message is shown.
	 */
	private void fetchWalletData(String password, boolean withdraw) {
		WalletLoadTask loadTask = new WalletLoadTask(this, presenter, new WalletTaskCallback(this, password, withdraw),
				new RequestOptions(0), null);
		loadTask.execute();
	}

	/**
	 * showMessage only decides whether the task gets the loading text or null. The method returns
	 * true in every case.
	 */
	private boolean loadWallet(boolean showMessage) {
		WalletLoadTask loadTask = new WalletLoadTask(this, presenter, new WalletLoadCallback(this),
				new RequestOptions(0), showMessage ? getString(R.string.loading) : null);
		loadTask.execute();
		return true;
	}

	/**
	 * Needs user and headerView to be set, which onCreate does first. It ends with
	 * updateWalletState, so the header reflects whatever WalletManager already holds before the
	 * first load finishes.
	 */
	private void initHeaderViews() {
		ImageView imageView = (ImageView) headerView.findViewById(R.id.usericon);
		new AvatarLoader(this).loadAvatar(imageView, user.getLoginId(), true);

		((TextView) headerView.findViewById(R.id.user_name)).setText(user.getUserName());
		nameView = (TextView) headerView.findViewById(R.id.wallet_number);

		balanceView = (TextView) headerView.findViewById(R.id.wallet_balance);

		ViewUtils.setClickListener(headerView, new int[] { R.id.text_deposit, R.id.text_withdraw, R.id.text_history, R.id.help_auto,
				R.id.set_password }, clickListener);

		// 钱包自动提现勾选框
		autoCheckBox = (CheckBox) findViewById(R.id.auto_withdraw);
		// The box starts from the stored auto-withdraw setting, and each click writes the new
		// state back through CheckBoxClickListener.
		autoCheckBox.setChecked(WalletManager.isAutoWithdraw());
		autoCheckBox.setOnClickListener(new CheckBoxClickListener(this));

		vipTextView = (TextView) headerView.findViewById(R.id.txt_vip_info);
		vipView = headerView.findViewById(R.id.vip_layout);
		TextView protocolView = (TextView) headerView.findViewById(R.id.txt_protocol);

		String address = getString(R.string.ralvonex_wallet_account);
		// The wallet account string serves as both the link target and the link text, and
		// LinkMovementMethod makes the link tappable.
		protocolView.setText(Html.fromHtml(getString(R.string.ralvonex_wallet_protocol_1) + "<a href='" + address
				+ "'>" + address + "</a>" + getString(R.string.ralvonex_wallet_protocol_2)));
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
		updateWalletState();
	}

	final void updateWalletState() {
		// hasWallet needs all of these: stored info, the same login id as this user, and an opened
		// wallet. Info loaded for another account therefore leaves it false.
		WalletInfo walletInfo = WalletManager.getWalletInfo();
		// 查询的钱包数据是否为当前用户的
		hasWallet = walletInfo != null && user.getLoginId() == walletInfo.getUser().getLoginId() ? walletInfo.isOpened() ? true : false : false;
		isBound = WalletManager.isBound();
		if (hasWallet) {
			vipTextView.setText(getString(R.string.is_vip, walletInfo.getVipName()));
		}
		// The VIP row shows and the empty block hides only when the wallet is opened and a mobile
		// is bound. Otherwise the empty block shows the bind-mobile image if a wallet exists, or
		// the register image if not. For example, hasWallet true with isBound false shows
		// img_bind_mobile.
		if (hasWallet && isBound) {
			vipView.setVisibility(View.VISIBLE);
			ViewUtils.hideView(headerView, android.R.id.empty);
		} else {
			vipView.setVisibility(View.GONE);
			ViewUtils.showView(headerView, android.R.id.empty);
			int imgId = hasWallet ? R.id.img_bind_mobile : R.id.img_regist;
			ViewUtils.showView(headerView, imgId);
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.title_wallet));
		displayActionBack(actionBar);
	}

	/**
	 * Recolors the list background, the header's row backgrounds, and the label and title text
	 * from ThemeUtil. It needs listView and headerView, so onCreate calls it after both exist.
	 */
	public void applyTheme() {
		applyThemeWithConfigArg();
		listView.setBackgroundColor(getResources().getColor(ThemeUtil.getListBackgroundColorRes(this)));
		ViewUtils.applyItemBackground(headerView, new int[] { R.id.text_deposit, R.id.text_withdraw,
				R.id.text_history, R.id.help_auto,
				2131362097, 2131363386,
				2131363389 }, ThemeUtil.getItemBackground(this));
		ViewUtils.applyLabelColor(
				this,
				new int[] { R.id.txt_deposit, R.id.img_deposit_right, R.id.txt_withdraw, R.id.img_withdraw_right,
						R.id.txt_auto_withdraw, R.id.txt_help, R.id.txt_set_password, R.id.txt_password_right, 2131363050,
						2131363059, R.id.text_wallet_number, 2131363391, 2131363394 },
				ThemeUtil.getLabelColor(this));
		ViewUtils.applyTitleColor(
				this,
				new int[] { R.id.user_name, R.id.wallet_balance, R.id.txt_too_much, R.id.txt_only_support, R.id.confirm_withdraw,
						R.id.txt_upbound, R.id.txt_no_support },
				ThemeUtil.getTitleColor(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 100 trigger a reload, but every result redraws the header
		// from the state WalletManager currently holds.
		if (requestCode == 100) {
			loadWallet(false);
		}

		updateWalletState();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wallet_main);
		presenter = new ActivityPresenter(this);
		user = LoginUserManager.getLoginUser(presenter.getConfiguration());
		walletManager = new WalletManager();
		listView = (PullToRefreshListView) findViewById(R.id.wallet_list_view);
		headerView = LayoutInflater.from(this).inflate(R.layout.fragment_wallet_header, null);

		// The header and list are wired before the first load, so its callback finds nameView,
		// balanceView and the other header views already assigned.
		initListView();
		initHeaderViews();
		applyTheme();
		loadWallet(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any open options menu is closed before the item is handled.
		if (getOptionMenu() != null) {
			getOptionMenu().close();
		}

		int itemId = item.getItemId();
		// Home finishes the screen, and the item is still passed on to super.
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Redraws the header once the wallet state has been updated.
	 */
	static class LoadListener implements WalletUpdateListener {
		private final WalletMainActivity activity;

		LoadListener(WalletMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onWalletUpdated(WalletInfo walletInfo) {
			// The redraw is skipped once the activity is finishing, since a load can complete
			// after the user has left.
			if (!activity.isFinishing()) {
				activity.updateWalletState();
			}
		}
	}

	/**
	 * The header's rows: deposit, withdraw, history, the auto-withdraw row and the wallet password.
	 * Screens that change the wallet are started with request code 100, so it is reloaded on return.
	 */
	static class ToolbarClickListener implements View.OnClickListener {
		private final WalletMainActivity activity;

		ToolbarClickListener(WalletMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_deposit:
				activity.startActivityForResult(new Intent(activity, RechargeTybActivity.class), 100);
				break;
			case R.id.text_withdraw:
				Intent intent = new Intent(activity, TybAndRewardActivity.class);
				// The withdraw screen gets isReward set to true; WalletTaskCallback opens it with
				// the same extra.
				intent.putExtra("isReward", true);
				activity.startActivityForResult(intent, 100);
				break;
			case R.id.text_history:
				activity.startActivity(new Intent(activity, WalletQueryActivity.class));
				break;
			case R.id.help_auto:
				// The row holds the auto-withdraw check box; a click on the row toggles it.
				activity.autoCheckBox.performClick();
				break;
			case R.id.set_password:
				// The password row opens the modify screen when WalletHelper reports an existing
				// password, which the last load sets. Otherwise it opens the first-time setup
				// screen.
				Class<?> target = WalletHelper.getInstance().hasWalletPw() ? WalletModifyPwActivity.class
						: WalletPwSettingActivity.class;
				activity.startActivityForResult(new Intent(activity, target), 100);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The list below the header; the header carries the wallet, the list holds no rows of its own.
	 */
	static class WalletAdapter extends BaseAdapter {
		private final WalletMainActivity activity;

		WalletAdapter(WalletMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// With a count of 0, getView is never asked for a row, so only the header is visible.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			return convertView != null ? convertView : new View(activity);
		}
	}

	/**
	 * Pulling the list down reloads the wallet without the loading message.
	 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final WalletMainActivity activity;

		RefreshListener(WalletMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadWallet(false);
		}
	}

	/**
	 * Saves the auto-withdraw choice.
	 */
	static class CheckBoxClickListener implements View.OnClickListener {
		private final WalletMainActivity activity;

		CheckBoxClickListener(WalletMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A click listener runs after the box has toggled, so isChecked already gives the new
			// state to save.
			WalletManager.setAutoWithdraw(activity.autoCheckBox.isChecked());
		}
	}

	/**
	 * What one wallet load found.
	 */
	static class WalletLoadResult {
		WalletInfo walletInfo;
		/**
		 * This stays false, and mobile and balance stay null, when their requests fail; the
		 * completion step supplies fallbacks for mobile and balance.
		 */
		boolean bound;
		String mobile;
		String balance;
	}

	/**
	 * Loads the login user's wallet: its set-up info (whether it is opened), the bound mobile, the
	 * balance and the VIP state. On completion the state goes to the WalletManager, which tells
	 * walletListener, and the number and balance are shown.
	 */
	static class WalletLoadCallback implements AsyncLoadDataListener {
		final WalletMainActivity activity;

		WalletLoadCallback(WalletMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
			// A null login user gives a null result, and the completion step then only ends the
			// refresh.
			User loginUser = activity.user;
			if (loginUser == null) {
				return null;
			}
			WalletLoadResult result = new WalletLoadResult();
			// opened stays false unless the wallet call succeeds with code 1, -3 or -4; a failed
			// call or any other code counts as no opened wallet.
			boolean opened = false;
			ClientRecvObject walletRecv = WalletConnector.getWalletUserIfo(activity, loginUser);
			if (walletRecv != null && walletRecv.isSuccess()) {
				// Codes 1 and -3: the wallet has a password; -4: it has none yet (as WalletHelper reads them).
				if (walletRecv.getErrorCode() == 1 || walletRecv.getErrorCode() == -3) {
					opened = true;
					WalletHelper.getInstance().setHasWalletPw(true);
					WalletHelper.getInstance().setWallet((WalletUserInfo) walletRecv.getClientData());
				} else if (walletRecv.getErrorCode() == -4) {
					opened = true;
					WalletHelper.getInstance().setHasWalletPw(false);
				}
			}
			// The four requests run one after another on the background thread. Each failure only
			// leaves its own part of the result empty and does not abort the load.
			ClientRecvObject mobileRecv = UserConnector.checkUserMobile(activity, loginUser, UserMobile.ENTITY_CREATOR);
			if (mobileRecv != null && mobileRecv.isSuccess() && mobileRecv.getClientData() instanceof UserMobile) {
				UserMobile userMobile = (UserMobile) mobileRecv.getClientData();
				result.bound = userMobile.isMobile();
				result.mobile = userMobile.getMobile();
			}
			ClientRecvObject balanceRecv = WalletConnector.getBalance(activity, loginUser);
			if (balanceRecv != null && balanceRecv.isSuccess() && balanceRecv.getClientData() instanceof SimpleStringParse) {
				result.balance = ((SimpleStringParse) balanceRecv.getClientData()).getSimpleStr();
			}
			String vipName = null;
			ClientRecvObject vipRecv = VipConnector.isVipUser(activity, loginUser);
			if (vipRecv != null && vipRecv.isSuccess() && vipRecv.getClientData() instanceof VipInfoBo) {
				VipInfoBo vipInfo = (VipInfoBo) vipRecv.getClientData();
				// A VIP name is set only for an active VIP that has not expired. It holds the
				// user's name, which updateWalletState puts into the is_vip text.
				if (vipInfo.isVip() && !vipInfo.isOver()) {
					vipName = loginUser.getUserName();
				}
			}
			result.walletInfo = new WalletInfo(loginUser, opened, vipName);
			return result;
		}

		@Override
		public void onGetAsyncLoadDataCanceled(Object data) {
			// A cancelled load still ends the pull-to-refresh spinner, so the list does not stay
			// stuck refreshing.
			activity.listView.onRefreshComplete();
		}

		@Override
		public void onGetAsyncLoadDataCompleted(Object data, Object result) {
			// The refresh is ended before the result is checked, so a null or foreign result still
			// stops the spinner.
			activity.listView.onRefreshComplete();
			if (!(result instanceof WalletLoadResult)) {
				return;
			}
			WalletLoadResult loadResult = (WalletLoadResult) result;
			activity.walletManager.updateWallet(loadResult.walletInfo, loadResult.bound, activity.walletListener);
			// The wallet number shows the bound mobile, or the login id when no mobile came back;
			// for example, no mobile and id 12345 shows "12345". The balance falls back to "0".
			activity.nameView.setText(loadResult.mobile != null ? loadResult.mobile : String.valueOf(activity.user.getLoginId()));
			activity.balanceView.setText(loadResult.balance != null ? loadResult.balance : "0");
			activity.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The same load, for a withdraw: once the wallet is loaded and opened, the withdraw screen opens.
	 * The password is kept with the request it was entered for.
	 */
	static class WalletTaskCallback extends WalletLoadCallback {
		final String password;
		final boolean withdraw;

		WalletTaskCallback(WalletMainActivity activity, String password, boolean withdraw) {
			super(activity);
			this.password = password;
			this.withdraw = withdraw;
		}

		@Override
		public void onGetAsyncLoadDataCompleted(Object data, Object result) {
			// super runs first, so WalletManager already holds the new info when it is read back
			// here. The withdraw screen opens only when a withdraw was requested, the wallet is
			// opened and the activity is not finishing.
			super.onGetAsyncLoadDataCompleted(data, result);
			WalletInfo walletInfo = WalletManager.getWalletInfo();
			if (withdraw && walletInfo != null && walletInfo.isOpened() && !activity.isFinishing()) {
				Intent intent = new Intent(activity, TybAndRewardActivity.class);
				intent.putExtra("isReward", true);
				activity.startActivityForResult(intent, 100);
			}
		}
	}
}
