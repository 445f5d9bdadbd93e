/*
 * Shows a screen for sending a reward with props: the user picks a prop type, a count and one of
 * two balances to pay from, named "tyb" and "shang". A background load fetches both balances and
 * the prop list. Each result is published to the UI thread under a key and fed into the update
 * methods. All balance, price and count changes go through updateTotalInfo, which recomputes
 * mPayNum and sets isLeftNumEnough. The bottom button reads that flag and opens either the confirm
 * screen or the recharge screen; a good result from either screen triggers a reload.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RewardPropTypeAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;

/**
 * 打赏的activity
 */
public class RewardActivity extends ActivityExBase implements View.OnClickListener,
		UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx, TextWatcher,
        android.widget.AdapterView.OnItemClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the recharge screen's
	 * result from the confirm screen's result by these values.
	 */
	private static final int REQUESTCODE_RECHARGE = 100;
	private static final int REQUESTCODE_REWARD = 101;
	/**
	 * TaskData type for a reload; the first load uses type 0, and only type 0 gets the account
	 * status toasts in onGetAsyncLoadDataCompleted.
	 */
	private static final int TASK_CODE_REFRESH = 10;
    /**
     * Upper bound for the increase button only; a typed count is not capped here.
     */
    private static final int MAXPROPNUM = 9999;
	private static final String KEY_TYB = "key_tyb"; // 贴元宝
	private static final String KEY_REWAED = "key_reward"; // 打赏
	private static final String KEY_DAOJU = "key_daoju"; // 道具

	private ConfigurationEx mConfiguration = null;
	private GridView mPropTypeView; // 道具类型选择
	private TextView mRewardTotalNumTip; // 打赏应付:
	private TextView mRewardTotalNumShow;// 打赏总额显示处
	/**
	 * Starts true and is changed only by updateTotalInfo, when a count is present and mPayType is
	 * "tyb" or "shang"; the bottom button uses it to pick confirm or recharge.
	 */
	private boolean isLeftNumEnough = true; // 余额是否足够
	private RewardPropTypeAdapter mPropTypeAdapter;
	private TextView mMessageTip; // 描述：
	private TextView mPropNumTip; // 道具数量：
	private TextView mPropTypeDescTip; // 道具描述：
	private TextView mPropTypePrice;// 道具单价
	private ImageView mDecrease; // 打赏数量减少
	private ImageView mIncrease; // 打赏数量增加
	private EditText mEditPropNum; // 道具数量编辑框
	private EditText mEditMessage; // 编辑框
	private LinearLayout mBtnLayout; // 点击跳转到付款页面按钮
	private Entity mRewardEntity;
	/**
	 * Balance taken as is from the account object and compared directly with mPayNum.
	 */
	private double mRewardLeftNum; // 通过打赏余额
	/**
	 * After updateTybInfo returns this holds whole units, for example 12.5; during parsing it
	 * briefly holds hundredths.
	 */
	private double mTybLeftNum; // 天涯元宝余额
	/**
	 * The "tyb" balance in hundredths, for example 1250 for "12.5", compared directly with mPayNum
	 * when paying by "tyb".
	 */
	private double mTybChangeToShangLeftNum; // 元宝兑换成上金币
	/**
	 * Count times unit price, computed in long; sent to the confirm screen as "constant_value".
	 */
	private long mPayNum; // 打赏总额
	private String mMsgContent; // 打赏留言内容
	/**
	 * Either "tyb" or "shang"; set in onCreate before initView, because updateTotalInfo calls
	 * equals on it without a null check.
	 */
	private String mPayType;
	private TextView mNotEnoughTip; // 余额不足时，跳转到充值界面的提示
	private TextView mGoToNext; // 余额不足时，跳转到充值界面的提示
	private TextView mRewardPayType; // 打赏支付方式（通过金版币购买）
	private TextView mRewardLeftNumShow; // 打赏余额显示处
	private RelativeLayout mRewardPayTpyeItem; // 选择道具打赏支付方式
	private ImageView mRewardPayTypeChecked; // 是否选择道具方式
	private ImageView mTybPayTypeChecked; // 是否选择通过元宝支付
	private TextView mTybPayType; // 打赏支付方式（天涯元宝）
	private TextView mTybLeftNumShow; // 元宝余额显示处
	private RelativeLayout mTybPayTypeItem; // 选择通过元宝支付
	private UpbarView upbarView; // 顶部
	private LinearLayout mMainView; // activity最外层
	/**
	 * Backing list owned by the grid adapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	private final ArrayList<Entity> mDaoJuBoList = new ArrayList<Entity>();
	private int mPropId; // 道具id
	private int mPropPrice; // 道具单价
	private int mPropNum; // 道具个数
	private LinearLayout mGridViewLayout;
	private View mDivider1;
	private View mDivider2;
	private View mDivider3;
	private View mDivider4;
	private View mDivider5;
	private View mDivider6;
	private View mDivider7;
	private View mDivider8;
	private View mDivider9;
	private View mDivider10;
	private View mDivider11;
	private LinearLayout mBottom_layout;
	private LinearLayout mChangePropNumLayout;
	private TextView mChoosePayTypeItemTip;

	/**
	 * Sets the grid to 4 columns with 10 px gaps and returns one column's width. For a 1080 px
	 * screen: (1080 - 50) / 4 = 257, where 50 covers the two 10 px side paddings plus three 10 px
	 * gaps.
	 */
	private int getGridItemWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		mPropTypeView.setNumColumns(4);
		mPropTypeView.setHorizontalSpacing(10);
		mPropTypeView.setVerticalSpacing(10);
		int columnWidth = (width - 50) / 4;// 减去边距与列间距后均分为4列
		return columnWidth;
	}

	/**
	 * Looks up every view and wires the listeners; it needs mPropNum set beforehand, since it
	 * writes that value into the count box.
	 */
	private void initView() {
		mMainView = (LinearLayout) findViewById(R.id.mainview);
		upbarView = (UpbarView) findViewById(R.id.toptitle);
		upbarView.setUpbarCallbackListener(this);
		mChoosePayTypeItemTip = (TextView) findViewById(R.id.tv_choosepaytype);
		mTybPayTypeItem = (RelativeLayout) findViewById(R.id.reward_type_tyb_item);
		mTybPayTypeItem.setOnClickListener(this);
		mTybPayType = (TextView) findViewById(R.id.tyb);
		mTybLeftNumShow = (TextView) findViewById(R.id.tyb_leftnum);
		mTybLeftNumShow.setText(getString(R.string.reward_leftnumdesc_tyb, 0));
		mTybPayTypeChecked = (ImageView) findViewById(R.id.tyb_checked);
		mRewardPayTpyeItem = (RelativeLayout) findViewById(R.id.reward_type_reward_item);
		mRewardPayTpyeItem.setOnClickListener(this);
		mRewardPayType = (TextView) findViewById(R.id.reward);
		mRewardLeftNumShow = (TextView) findViewById(R.id.reward_leftnum);
		mRewardLeftNumShow.setText(getString(
				R.string.reward_leftnumdesc_reward, 0));
		mRewardPayTypeChecked = (ImageView) findViewById(R.id.reward_checked);
		mPropTypeDescTip = (TextView) findViewById(R.id.tv_prop_type_desc_tip);
		mPropTypePrice = (TextView) findViewById(R.id.reward_prop_type_price);
		mPropNumTip = (TextView) findViewById(R.id.tv_reward_prop_num);
		mGridViewLayout = (LinearLayout) findViewById(R.id.ll_gridview);
		mPropTypeView = (GridView) findViewById(R.id.gv_prop_type);
		int width = getGridItemWidth(); // item宽度
		// Height fits two rows of items plus three 10 px gaps: 257 * 2 + 30 = 544 for the 1080 px
		// example.
		mGridViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, width * 2 + 10 * 3));
		mGridViewLayout.setPadding(10, 10, 10, 10);
		// Starts with the empty mDaoJuBoList; the KEY_DAOJU callback fills it later.
		mPropTypeAdapter = new RewardPropTypeAdapter(this, mDaoJuBoList, RewardPropTypeAdapter.PropType.NOTE);
		mPropTypeView.setAdapter(mPropTypeAdapter);
		// 设置默认为0
		mPropTypeAdapter.setSeclection(0);
		mPropTypeView.setOnItemClickListener(this);
		mChangePropNumLayout = (LinearLayout) findViewById(R.id.ll_change_prop_num);
		mMessageTip = (TextView) findViewById(R.id.reward_messagetip);
		mRewardTotalNumTip = (TextView) findViewById(R.id.reward_total_tip);
		mDecrease = (ImageView) findViewById(R.id.iv_decrease);
		mDecrease.setOnClickListener(this);
		mIncrease = (ImageView) findViewById(R.id.iv_increase);
		mIncrease.setOnClickListener(this);
		mEditPropNum = (EditText) findViewById(R.id.et_prop_num);
		mEditPropNum.setText(mPropNum + "");
		mEditPropNum.setSelection(mEditPropNum.getText().length());
		// The watcher is added after the first setText, so that text does not trigger
		// updateTotalInfo before mRewardTotalNumShow and the button views further down are looked
		// up.
		mEditPropNum.addTextChangedListener(this);
		mEditMessage = (EditText) findViewById(R.id.edit_message);
		mEditMessage.setSelection(mEditMessage.getText().length());
		mRewardTotalNumShow = (TextView) findViewById(R.id.reward_total_num);
		mBtnLayout = (LinearLayout) findViewById(R.id.btn_layout);
		mBtnLayout.setBackgroundResource(R.drawable.btn_blue);
		mBtnLayout.setOnClickListener(this);
		mNotEnoughTip = (TextView) findViewById(R.id.tv_numnot_enough);
		mGoToNext = (TextView) findViewById(R.id.tv_goto_recharge);
		mNotEnoughTip.setVisibility(View.GONE);
		mGoToNext.setText(R.string.reward);// 默认是去打赏
		mDivider1 = findViewById(R.id.divider1);
		mDivider2 = findViewById(R.id.divider2);
		mDivider3 = findViewById(R.id.divider3);
		mDivider4 = findViewById(R.id.divider4);
		mDivider5 = findViewById(R.id.divider5);
		mDivider6 = findViewById(R.id.divider6);
		mDivider7 = findViewById(R.id.divider7);
		mDivider8 = findViewById(R.id.divider8);
		mDivider9 = findViewById(R.id.divider9);
		mDivider10 = findViewById(R.id.divider10);
		mDivider11 = findViewById(R.id.divider11);
		mBottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
	}

	/**
	 * Read by the bottom button in onClick; the value is whatever the last updateTotalInfo left.
	 */
	private boolean isLeftNumEnough() {
		return isLeftNumEnough;
	}

	/**
	 * Starts the background load; refresh picks the task type, and clearData decides whether a
	 * loading message is passed to the task. Always returns true.
	 */
	private boolean loadData(boolean refresh, boolean clearData) {
		TaskData taskData = null;
		if (refresh) {
			taskData = new TaskData(TASK_CODE_REFRESH);
		} else {
			taskData = new TaskData(0);
		}

		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTaskEx(this,
				mConfiguration, this, taskData, clearData ? getString(R.string.loading) : null);
		loadDataAsyncTask.execute();
		return true;
	}

    /**
     * Stores the chosen prop and its price first, because updateTotalInfo reads mPropPrice to
     * recompute the total.
     */
    private void updatePropPrice(String name, int price, int propId) {
        // 显示道具单价
        mPropId = propId;
        mPropPrice = price;
        mPropTypePrice.setText(name
                + "，" + mPropPrice + getString(R.string.walletqueryreward));
        // 更新打赏显示的总额
        updateTotalInfo();
    }

	/**
	 * 更新打赏余额
	 * 
	 * @param shangAccountInfo
	 */
	private void updateRewardInfo(ShangJinAccountInfoBo shangAccountInfo) {
		mRewardLeftNum = shangAccountInfo.getBalance();
		updateRewardLeftNumDisplay(mRewardLeftNum);
	}

	/**
	 * 更新通过打赏可支付的余额显示
	 * 
	 * @param rewardleftnum
	 */
	private void updateRewardLeftNumDisplay(double rewardleftnum) {
		// A zero balance greys out the "shang" option and disables its row, so it cannot be
		// clicked.
		if (rewardleftnum == 0) { // 如果余额为0，不可点击
			mRewardLeftNumShow.setText(getString(
					R.string.reward_leftnumdesc_reward, 0));
			// 字体颜色不可点击
			mRewardLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));
			// 支付方式字体颜色
			mRewardPayType.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));
			// 选择道具支付item不可点击
			mRewardPayTpyeItem.setEnabled(false);
			mRewardPayTypeChecked.setVisibility(View.GONE);
		} else {
			mRewardPayTpyeItem.setEnabled(true);
			// When "tyb" is already zero, "shang" becomes the selected payment. This relies on the
			// "tyb" callback having run first, since both are published in that order.
			if (mTybLeftNum == 0) { // 可以点击时，判断元宝是否能点击；元宝不能点击则默认选择打赏方式
				mPayType = "shang";// 默认去打赏
				mTybPayTypeChecked.setVisibility(View.GONE);
				mRewardPayTypeChecked.setVisibility(View.VISIBLE);
			}
			mRewardLeftNumShow.setText(getString(
					R.string.reward_leftnumdesc_reward, rewardleftnum));
			mRewardPayType.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));// 支付方式字体颜色
			mRewardLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));
		}
		// 更新打赏显示的总额
		updateTotalInfo();
	}

	/**
	 * 更新打赏余额总额信息
	 */
	private void updateTotalInfo() {
		// Re-parses the count box on every call, so mPropNum follows what is typed. When the box
		// is empty, the flag, the button and the tip keep their last state.
		String propNum = mEditPropNum.getText().toString();
		if (!TextUtils.isEmpty(propNum)) {
			mPropNum = Integer.parseInt(propNum);
			// The long cast keeps the product from overflowing int; for example 3 props at price
			// 20 give 60.
			mPayNum = ((long) mPropNum) * mPropPrice;
			mRewardTotalNumShow.setText(getString(R.string.reward_total_num,
					mPayNum));// 显示道具总额
			// 判断余额是否足够以及选择的是金版币还是充值
			if (mPayType.equals("tyb")) { // 判断通过天涯元宝打赏
				if (mTybChangeToShangLeftNum < mPayNum) {// 如果元宝余额不足
					mBtnLayout.setBackgroundResource(R.drawable.btn_corners_orange_selector);
					mNotEnoughTip.setVisibility(View.VISIBLE);//余额不足
					mGoToNext.setText(R.string.reward_gotorecharge);//转到充值
					isLeftNumEnough = false;
				} else { // 如果元宝够。去打赏
					mBtnLayout.setBackgroundResource(R.drawable.btn_blue);
					mNotEnoughTip.setVisibility(View.GONE);
					mGoToNext.setText(R.string.reward);
					isLeftNumEnough = true;
				}
			} else if (mPayType.equals("shang")) { // 判断通过打赏余额
				if (mRewardLeftNum < mPayNum) { // 如果打赏余额不足
					mBtnLayout.setBackgroundResource(R.drawable.btn_corners_orange_selector);
					mNotEnoughTip.setVisibility(View.VISIBLE);
					mGoToNext.setText(R.string.reward_gotorecharge);
					isLeftNumEnough = false;
				} else { // 打赏余额足够
					mBtnLayout.setBackgroundResource(R.drawable.btn_blue);
					mNotEnoughTip.setVisibility(View.GONE);
					mGoToNext.setText(R.string.reward);
					isLeftNumEnough = true;
				}
			}
		} else {
			// An empty count shows a prompt instead of a total; mPayNum keeps its previous value.
			mRewardTotalNumShow.setText(R.string.reward_notiputporpnumtip);
		}
	}

	/**
	 * 更新天涯元宝余额
	 * 
	 * @param tybAccountInfo
	 */
	private void updateTybInfo(TybAccountInfoBo tybAccountInfo) {
		// Turns a decimal balance string into hundredths without floating point, then stores both
		// the hundredths value and the unit value.
		String tybBalance = tybAccountInfo.getTybBalance();
		if (TextUtils.isEmpty(tybBalance)) {
			return;
		}
		// 根据http返回的余额拼出当前元宝数量
		int pointIntPosition = tybBalance.indexOf(".");
		// Needs at least one digit before the point. A string such as ".5" falls to the else
		// branch, fails the digits-only check and returns without changing anything.
		if (pointIntPosition > 0) {
			// For "12.5": index 2, so 12 * 100 = 1200.
			mTybLeftNum = Integer.parseInt(tybBalance.substring(0,
					pointIntPosition)) * 100;
			if (tybBalance.length() > pointIntPosition + 1) {
				String pointLaterPostion = tybBalance
						.substring(pointIntPosition + 1);
				if (TextUtils.isDigitsOnly(pointLaterPostion)) {
					// Pads then cuts to two digits: "5" gives "500", cut to "50", so 1200 + 50 =
					// 1250; "125" gives "12". "12." skips this step and stays 1200.
					mTybLeftNum += Integer.parseInt((pointLaterPostion + "00").substring(0, 2));
				}
			}
		} else {
			if (!TextUtils.isDigitsOnly(tybBalance)) {
				return;
			} else {
				mTybLeftNum = Integer.parseInt(tybBalance) * 100;
			}
		}
		// Keeps the hundredths figure before the division below turns mTybLeftNum into units: 1250
		// becomes 12.5.
		mTybChangeToShangLeftNum = mTybLeftNum;
		if (mTybLeftNum != 0) {
			mTybLeftNum = mTybLeftNum / 100.0;
		}
		updateTybLeftNumDisplay(mTybLeftNum);
	}

	/**
	 * 更新元宝余额显示
	 * 
	 * @param leftnum
	 */
	private void updateTybLeftNumDisplay(double leftnum) {
		// Same greying rule as the "shang" row: a zero "tyb" balance disables its row.
		if (leftnum == 0) {
			mTybLeftNumShow.setText(getString(R.string.reward_leftnumdesc_tyb,
					0));
			mTybLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));

			mTybPayType.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));

			mTybPayTypeItem.setEnabled(false);
			mTybPayTypeChecked.setVisibility(View.GONE);
		} else {
			mTybPayTypeItem.setEnabled(true);
			// A nonzero "tyb" balance always takes the check mark from the "shang" row; mPayType
			// itself is not changed here, and stays "tyb" from onCreate unless a later callback or
			// click changes it.
			mTybPayTypeChecked.setVisibility(View.VISIBLE);
			mRewardPayTypeChecked.setVisibility(View.GONE);
			// 更新余额显示
			mTybLeftNumShow.setText(getString(R.string.reward_leftnumdesc_tyb,
					leftnum));
			mTybPayType.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));
			// 更新余额显示
			mTybLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));
		}
		// 更新打赏显示的总额
		updateTotalInfo();
	}

	/**
	 * Empty text sets mPropNum to 0, which makes the bottom button show a toast instead of going
	 * to the confirm screen.
	 */
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {
			mPropNum = 0;
		}
		updateTotalInfo();

	}

	/**
	 * Required by TextWatcher; recalculation happens only in afterTextChanged.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 充值成功刷新
		if (requestCode == REQUESTCODE_RECHARGE && resultCode == RESULT_OK) {
			loadData(true, false);
		}
		// 打赏成功刷新，退出
		if (requestCode == REQUESTCODE_REWARD && resultCode == RESULT_OK) {
			loadData(true, false);
			finish();
		}
	}

	/**
	 * Runs on the UI thread for each publishProcessData call; result[0] is the key, and result[1]
	 * is the object fetched for that key.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onAsyncLoadUpdateDataProcess(Object loadArgs, Object... result) {
		// Both the first load (type 0) and a refresh (TASK_CODE_REFRESH) apply the published
		// balances and props.
		if (((TaskData) loadArgs).getType() == 0
				|| ((TaskData) loadArgs).getType() == TASK_CODE_REFRESH) {
			// One call carries one key, so at most one branch below runs each time.
			Object key = result[0];
			if (KEY_TYB.equals(key)) { // 请求元宝余额回调
				TybAccountInfoBo tybAccountinfo = (TybAccountInfoBo) result[1];
				if (tybAccountinfo.isOpenAcctount()) { // 元宝账户正常
					updateTybInfo(tybAccountinfo);
				}
			}
			if (KEY_REWAED.equals(key)) { // 请求打赏余额回调
				ShangJinAccountInfoBo shangAccountInfo = (ShangJinAccountInfoBo) result[1];
				updateRewardInfo(shangAccountInfo);
			}

			if (KEY_DAOJU.equals(key)) { // 道具信息控件初始化
				ArrayList<DaoJuBo> daoJuBos = (ArrayList<DaoJuBo>) result[1];
				// An empty or null prop list leaves the earlier list and the current selection
				// untouched.
				if (daoJuBos == null || daoJuBos.size() <= 0) {
					return;
				}
				mDaoJuBoList.clear();
				mDaoJuBoList.addAll(daoJuBos);
				mPropTypeAdapter.notifyDataSetChanged();
				if (mDaoJuBoList.size() > 0) {
					DaoJuBo daoJuBo = (DaoJuBo) mDaoJuBoList.get(0);
                    mPropId = daoJuBo.getPropId();
					// 显示道具单价
                    mPropPrice = (int) daoJuBo.getPrice();
                    updatePropPrice(daoJuBo.getPropName(), mPropPrice, mPropId);
					// 更新打赏显示的总额
					mPayNum = ((long) mPropNum) * mPropPrice;
                    mPropTypeAdapter.setSeclection(0);//默认选中第一个
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Refreshes mPropNum from the box before any branch, so the count steps and the button
		// work from what is typed.
		String propNum = mEditPropNum.getText().toString();
		if (!TextUtils.isEmpty(propNum)) {
			mPropNum = Integer.parseInt(propNum);
		} else {
			mPropNum = 0;// 输入的道具数量是空
		}
		switch (id) {
		case R.id.reward_type_tyb_item: // 选择天涯元宝支付方式
			mPayType = "tyb";
			mTybPayTypeChecked.setVisibility(View.VISIBLE);
			mRewardPayTypeChecked.setVisibility(View.GONE);
			updateTotalInfo();
			break;
		case R.id.reward_type_reward_item: // 选择打赏余额支付方式
			mPayType = "shang";
			mRewardPayTypeChecked.setVisibility(View.VISIBLE);
			mTybPayTypeChecked.setVisibility(View.GONE);
			updateTotalInfo();
			break;
		case R.id.iv_increase: // 道具数量增加
			int increaseProp = mPropNum;
			// For example, 9998 goes to 9999; at 9999 the click does nothing.
			if (increaseProp < MAXPROPNUM) {
				increaseProp++;
				mPropNum = increaseProp;
				// setText fires afterTextChanged, which already runs updateTotalInfo; the explicit
				// call below runs it a second time.
				mEditPropNum.setText(mPropNum + "");//EditText赋值
				mEditPropNum.setSelection(mEditPropNum.getText().length());//指定光标位置
				updateTotalInfo();
			}
			break;
		case R.id.iv_decrease: // 道具数量减少
			int decreaseProp = mPropNum;
			// The decrease button stops at 1; only clearing the box gives 0.
			if (decreaseProp > 1) {
				decreaseProp--;
				mPropNum = decreaseProp;
				mEditPropNum.setText(mPropNum + "");
				mEditPropNum.setSelection(mEditPropNum.getText().length());
				updateTotalInfo();
			}
			break;
		// 余额充足跳转到打赏
		case R.id.btn_layout:
			if (isLeftNumEnough()) { // 跳转到打赏页面
				// With an enough balance, a zero count is still blocked here, because a count of 0
				// gives mPayNum 0, which any balance covers.
				if (mPropNum == 0) {
					ContextUtils.showToast(this,R.string.reward_notiputporpnumtip);
					return;
				}
				Intent intent = new Intent(this, RewardConfirmActivity.class);
				intent.putExtra("constant_data", mRewardEntity);// 打赏的实体
				intent.putExtra("constant_type", mPayType);// 打赏方式
				intent.putExtra("constant_value", mPayNum);// 打赏的数量
				intent.putExtra("prop_id", mPropId);// 道具id
				intent.putExtra("prop_num", mPropNum);// 道具个数
				mMsgContent = mEditMessage.getText().toString();
				// An empty message is replaced by the hint text, so the confirm screen always
				// receives a message string.
				if (TextUtils.isEmpty(mMsgContent)) {
					mMsgContent = getString(R.string.reward_messagehint);
				}
				intent.putExtra("constant_pushdata", mMsgContent);
				startActivityForResult(intent, REQUESTCODE_REWARD);
			} else { // 跳转到充值页面
				// Used for either payment type when the balance is short.
				startActivityForResult(new Intent(this,
						RechargeTybActivity.class), REQUESTCODE_RECHARGE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward);
		// 获得传递过来的Entity
		mRewardEntity = (Entity) getIntent().getSerializableExtra(
				"constant_data");
		mConfiguration = ApplicationController.getConfiguration(this);
		// 页面默认支付方式，天涯元宝
		mPayType = "tyb";
		// 初始道具默认为1
		mPropNum = 1;

		// 初始化UI
		initView();

		// Shows a total of 0 until the prop list loads and sets a price.
		mRewardTotalNumShow.setText(getString(R.string.reward_total_num,
				mPayNum));

		// Applies the current theme after initView, because it colours views looked up there.
		onNightModeChanged();
		// The first load uses type 0 with a loading message.
		loadData(false, true);

	}

	@Override
	public void onGetAsyncLoadDataCompleted(Object loadArgs, Object result) {
		int type = ((TaskData) loadArgs).getType();
		ClientRecvObject clientRecvObject = (ClientRecvObject) result;
		// Only the first load reports the "tyb" account's frozen or not-opened status. The result
		// here is the "tyb" query returned by onGetAsyncLoadData.
		if (type == 0) {
			if (clientRecvObject != null && clientRecvObject.isSuccess()) {
				TybAccountInfoBo tybAccountinfo = (TybAccountInfoBo) clientRecvObject
						.getClientData();
				if (tybAccountinfo.isFreezed()) {// 判断元宝账户状态是否冻结
					ContextUtils.showToast(this, R.string.tyb_freesed);
				} else if (tybAccountinfo.isNotOpenAcctount()) { // 判断是否开通
					ContextUtils.showToast(this, R.string.tyb_noopened);
				}
			} else {
				ClientMessageUtils.showErrorMessage(this, clientRecvObject);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// The adapter's items are the DaoJuBo objects copied into mDaoJuBoList.
		DaoJuBo daoJuBo = (DaoJuBo) adapterView.getItemAtPosition(position);
		updatePropPrice(daoJuBo.getPropName(), (int)(daoJuBo.getPrice()), daoJuBo.getPropId());
		mPropTypeAdapter.setSeclection(position);
		mPropTypeAdapter.notifyDataSetChanged();
	}


	@Override
	public void onNightModeChanged() {
		upbarView.onNightModeChanged();
		mMainView.setBackgroundColor(StyleUtils
				.getAppBackgroundColor(this));
		mBottom_layout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
		mChoosePayTypeItemTip.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mPropTypeDescTip.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mPropTypePrice.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mPropNumTip.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mEditPropNum.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mChangePropNumLayout.setBackgroundResource(StyleUtils.getLayoutBgRes(this));
		// Balance colours follow the same rule as the display methods: main colour above zero,
		// greyed at zero.
		if (mTybLeftNum > 0) {
			mTybPayType.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));
			mTybLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));
		} else {
			mTybPayType.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));
			mTybLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));
		}
		if (mRewardLeftNum > 0) {
			mRewardPayType.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));
			mRewardLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getMainColorRes(this)));
		} else {
			mRewardPayType.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));
			mRewardLeftNumShow.setTextColor(getResources().getColor(
					StyleUtils.getIsReadedColorRes(this)));
		}
		mMessageTip.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mEditMessage.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mRewardTotalNumTip.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
	
		mDivider1.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider2.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider3.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider4.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider5.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider6.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider7.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider8.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider9.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider10.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider11.setBackgroundResource(StyleUtils.getListDivRes(this));
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onUpbarButtonClick(View view, int flag, String extra) {
		// Flag 0 closes the screen; flag 1 reloads with a loading message. Other flags are
		// ignored.
		if (flag == 0) { // 返回
			finish();
		} else if (flag == 1) { // 刷新
			loadData(true, true);
		}
	}

	@Override
	public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object loadArgs) {

		int type = ((TaskData) loadArgs).getType();

		// Runs off the UI thread: results go out through publishProcessData, and view work is
		// posted with runOnUiThread.
		User loginUser = LoginUserManager.getLoginUser(mConfiguration);

		if (type == 0 || type == TASK_CODE_REFRESH) {
			// 查询当前用户的元宝账户信息
			ClientRecvObject clientRecvObject = TybConnector.getTybAccountInfo(
					this, loginUser);
			if (clientRecvObject != null && clientRecvObject.isSuccess()) {
				task.publishProcessData(KEY_TYB, (TybAccountInfoBo) clientRecvObject.getClientData());
			}
			//获取打赏余额
			ClientRecvObject rewardRecvObject = RewardConnector.getAccountInfoByUserId(
					this, loginUser.getLoginId(), loginUser);
			if (rewardRecvObject != null && rewardRecvObject.isSuccess()) {
				task.publishProcessData(KEY_REWAED, (ShangJinAccountInfoBo) rewardRecvObject.getClientData());
			}else{
				// When the "shang" query fails, the last known balance is shown again, so the row
				// still gets its greyed or enabled state.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateRewardLeftNumDisplay(mRewardLeftNum);
					}
				});
			}
			//获取道具信息
			ClientRecvObject daoJuRecvObject = RewardConnector.getDaoJuFromNote(
					this, loginUser);
			if (daoJuRecvObject != null && daoJuRecvObject.isSuccess()) {
				task.publishProcessData(KEY_DAOJU, (ArrayList<DaoJuBo>) daoJuRecvObject.getClientData());
			}
			// The "shang" and prop results are delivered only through publishProcessData; this
			// return value feeds the status toasts in onGetAsyncLoadDataCompleted.
			return clientRecvObject; // 元宝账户结果，用于callback判断
		}
		// Any other task type loads nothing.
		return null;
	}

	@Override
	public void onGetAsyncLoadDataCanceled(Object loadArgs) {

	}

}
