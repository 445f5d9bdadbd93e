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

import cn.ralvonex.bo.TopicRequest;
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
import cn.ralvonex.user.UserManager;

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
	TopicRequest user;
	WalletManager walletManager;
	private boolean isBound;
	private boolean hasWallet;

	final WalletUpdateListener walletListener = new LoadListener(this);

	private final View.OnClickListener clickListener = new ToolbarClickListener(this);
	BaseAdapter adapter = new WalletAdapter(this);

	private void initListView() {
		((ListView) listView.getRefreshableView()).addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListener(this));
	}

	private void fetchWalletData(String password, boolean withdraw) {
		// Same load as loadWallet but without a loading message; the callback carries the password
		// and withdraw flag.
		WalletLoadTask loadTask = new WalletLoadTask(this, presenter, new WalletTaskCallback(this, password, withdraw),
				new RequestOptions(0), null);
		loadTask.execute();
	}

	/**
	 * Always returns true. The loading text is shown only when showMessage is true.
	 */
	private boolean loadWallet(boolean showMessage) {
		WalletLoadTask loadTask = new WalletLoadTask(this, presenter, new WalletLoadCallback(this),
				new RequestOptions(0), showMessage ? getString(R.string.loading) : null);
		loadTask.execute();
		return true;
	}

	private void initHeaderViews() {
		ImageView imageView = (ImageView) headerView.findViewById(R.id.usericon);
		new AvatarLoader(this).loadAvatar(imageView, user.getId(), true);

		((TextView) headerView.findViewById(R.id.user_name)).setText(user.getDisplayName());
		nameView = (TextView) headerView.findViewById(R.id.wallet_number);

		balanceView = (TextView) headerView.findViewById(R.id.wallet_balance);

		ViewUtils.setClickListener(headerView, new int[] { R.id.text_deposit, R.id.text_withdraw, R.id.text_history, R.id.help_auto,
				R.id.set_password }, clickListener);

		// 钱包自动提现勾选框
		autoCheckBox = (CheckBox) findViewById(R.id.auto_withdraw);
		// Looked up in the activity's view tree, unlike the other header views.
		autoCheckBox.setChecked(WalletManager.isAutoWithdraw());
		autoCheckBox.setOnClickListener(new CheckBoxClickListener(this));

		vipTextView = (TextView) headerView.findViewById(R.id.txt_vip_info);
		vipView = headerView.findViewById(R.id.vip_layout);
		TextView protocolView = (TextView) headerView.findViewById(R.id.txt_protocol);

		String address = getString(R.string.ralvonex_wallet_account);
		// The same string resource is used as both the link target and its text;
		// LinkMovementMethod makes the link clickable.
		protocolView.setText(Html.fromHtml(getString(R.string.ralvonex_wallet_protocol_1) + "<a href='" + address
				+ "'>" + address + "</a>" + getString(R.string.ralvonex_wallet_protocol_2)));
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
		updateWalletState();
	}

	final void updateWalletState() {
		WalletInfo walletInfo = WalletManager.getWalletInfo();
		// 查询的钱包数据是否为当前用户的
		hasWallet = walletInfo != null && user.getId() == walletInfo.getUser().getId() ? walletInfo.isOpened() ? true : false : false;
		isBound = WalletManager.isBound();
		if (hasWallet) {
			vipTextView.setText(getString(R.string.is_vip, walletInfo.getVipName()));
		}
		// The VIP row shows only for an opened and bound wallet. Otherwise the empty area shows,
		// with the bind-mobile prompt if a wallet exists and the register prompt if not.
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
		applyActionBarStyle(actionBar);
	}

	@Override
	public void applyTheme() {
		applyActionBarTheme();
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
		// Only results for request code 100 reload the wallet; the header state is redrawn for
		// every result.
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
		// user must be set before initHeaderViews, which reads its id and display name.
		user = UserManager.getLoginUser(presenter);
		walletManager = new WalletManager();
		listView = (PullToRefreshListView) findViewById(R.id.wallet_list_view);
		headerView = LayoutInflater.from(this).inflate(R.layout.fragment_wallet_header, null);

		// Order matters: the header is added to the list before its views are wired, and
		// applyTheme needs both listView and headerView.
		initListView();
		initHeaderViews();
		applyTheme();
		loadWallet(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any open options menu is closed first. Every item, including home, still goes to the
		// superclass.
		if (getOptionsMenu() != null) {
			getOptionsMenu().close();
		}

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
