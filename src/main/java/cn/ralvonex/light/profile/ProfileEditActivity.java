/*
 * Screen for editing the logged-in user's profile: gender, birthday, province and city, avatar
 * and, for some accounts, the user name. onCreate reads the intent flags and restores saved state.
 * When online, it starts up to three LoadDataAsyncTaskEx requests (fast-register check, city list,
 * user info), each tagged by a TaskData type code and sent back to this activity as listener.
 * onGetAsyncLoadData does the request work for each type code, city data arrives through
 * onAsyncLoadUpdateDataProcess, and onGetAsyncLoadDataCompleted updates the screen. The dialogs
 * write edits into the shared mMyUserBo, the submit task uploads that object, and after a
 * successful submit it goes back to the caller under "constant_data".
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.CityBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.FastRegisterUser;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.my.profile.PhotoEditActivity;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.FriendRecommendActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.TYCityItemPicker;
import cn.ralvonex.light.view.TYDateItemPicker;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One object serves as the listener for async tasks, view clicks and the up-bar buttons, so every
 * request and click comes back through the shared callbacks below.
 */
public class ProfileEditActivity extends ActivityExBase implements
		AsyncLoadDataListenerEx, View.OnClickListener,
		UpbarSimpleListener.OnUpbarButtonClickListener {

	private final static String TAG = ProfileEditActivity.class.getSimpleName();
	/**
	 * Request code for FriendRecommendActivity. It is kept apart from the avatar code 1 and
	 * user-name code 2 used in onActivityResult.
	 */
	private final static int REQUEST_CODE_FOLLOW_RECOMMEND = 100;
	/**
	 * Type codes carried by each TaskData. The async callbacks compare against them to tell the
	 * four requests apart.
	 */
	private final int mLoadUserInfoType = 1;
	private final int mLoadCityType = 2;
	private final int mSubmitType = 3;
	private final int mCheckIsFastRegisterUserType = 4;
	private final int INTRO_NUMLIMIT = 120;
	/**
	 * Activity request codes. These live in a separate namespace from the task type codes above,
	 * so the shared value 1 does not clash.
	 */
	private final int mUpdatedAvatarRequestCode = 1;
	private final int mUpdatedUserNameRequestCode = 2;
	private Configuration mConfiguration;

	private UpbarView mUpbarView;
	private TextView mSubmit;
	private ImageView mAvatarImage;
	private View mAvatarView;
	private TextView mGenderSelecter;
	private EditText mRecentEditText;
	private TextView mBirth;

	private RalvonexUserBo mMyUserBo;

	private AvatarAdapterHelper mImageAdapterHelper = null;

	/**
	 * Province list, filled from the city task or from saved state. It is cleared and refilled on
	 * each city publish, and getProvince finds nothing while it is empty.
	 */
	private final List<CityBo.Province> mProvinceList = new ArrayList<>();
	/**
	 * Seed values for the date picker, used until a parsed birthday or a picker choice replaces
	 * them.
	 */
	private int mSelectedYear = 1990;
	private int mSelectedMonth = 1;
	private int mSelectedDay = 1;
	private User mCurrentUser;
	private boolean mIsNewUser = false;
	/**
	 * Set only after a successful submit. It decides whether back navigation returns mMyUserBo to
	 * the caller.
	 */
	private boolean mEditSuccessed = false;
	private boolean mNewRegister = false;
	private boolean mIsFastRegister = false;
	private View mUserView;
	private View mGroupView;
	private TextView mUserName;
	private TextView mCity;
	private TextView mAvatarTv;
	private TextView mSexTv;
	private TextView mLocationTv;
	private TextView mBirthTv;
	private View mDivider1;
	private View mDivider2;
	private View mDivider3;
	private View mDivider4;
	private View mDivider5;
	private View mDivider6;
	private View mDivider7;
	private View mDivider8;
	private View mMainView;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root is kept in a field so onNightModeChanged can recolour the whole screen
		// background.
		mMainView = LayoutInflater.from(this).inflate(R.layout.edit_profile,
				null);
		setContentView(mMainView);

		// 获得需要编辑的USER信息
		mCurrentUser = (User) getIntent().getSerializableExtra(
				"constant_user");
		// Caller flags: new user, fast-registered user and fresh registration. They steer the
		// username row and what happens after a submit.
		mIsNewUser = getIntent().getBooleanExtra(
				"constant_newuser", false);

		mIsFastRegister = getIntent().getBooleanExtra(
				"fast_register_newuser", false);

		mNewRegister = getIntent().getBooleanExtra(
				"constant_new_register", false);

		mConfiguration = ApplicationController
				.getConfiguration(ProfileEditActivity.this);
		mImageAdapterHelper = new AvatarAdapterHelper(this);

		// Views must be bound before state restore and the tasks below, because displayUserInfo
		// and displayLocation write straight into them.
		initialView();

		// 恢复保存的状态
		if (savedInstanceState != null) {
			// Keys match those written in onSaveInstanceState.
			mEditSuccessed = savedInstanceState
					.getBoolean("instance_state1");
			mMyUserBo = (RalvonexUserBo) savedInstanceState.getSerializable("instance_data");
			@SuppressWarnings("unchecked")
			ArrayList<CityBo.Province> provinceList = (ArrayList<CityBo.Province>) savedInstanceState
					.getSerializable("instance_data2");
			// The list is missing when nothing was saved, so restoring it is conditional.
			if (provinceList != null) {
				mProvinceList.addAll(provinceList);
			}
		}

		// When offline, no task starts. An empty profile defaulting to male is created so the
		// dialogs still have an object to write into.
		if (!ContextUtils.checkNetworkConnection(this)) {
			ContextUtils.showToast(this, this.getString(R.string.noconnection));
			mMyUserBo = new RalvonexUserBo();
			mMyUserBo.setSex(getString(R.string.male));
		} else {
			// The server check is skipped when the caller already marked a fast registration,
			// since initialView has shown the username row in that case.
			if (!mIsFastRegister) {
				checkIsFastRegisterUser();
			}

			// 加载城市数据
			loadCity();

			// A restored profile is shown at once. loadUserInfoData replaces it when the fresh
			// load succeeds.
			if (mMyUserBo != null) {
				displayUserInfo(mMyUserBo);
			}

			loadUserInfoData();
		}

		// Theme colours are applied only after every view field has been bound.
		onNightModeChanged();
	}

	/**
	 * Starts the type-4 check. The username row appears only if the server reports a fast user
	 * whose name can still change.
	 */
	private void checkIsFastRegisterUser() {
		TaskData data = new TaskData(mCheckIsFastRegisterUserType);
		LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, data);
		task.execute();
	}

	/**
	 * 显示个人信息
	 * 
	 * @param userBo
	 *            个人信息
	 */
	private void displayUserInfo(RalvonexUserBo userBo) {
		// 生日
		if (!TextUtils.isEmpty(userBo.getBirthday())) {
			// Date's deprecated getters count years from 1900 and months from 0. For example,
			// getYear 85 with getMonth 6 yields 1985 and month 7.
			Date date = DateUtils.parseSimpleDate(userBo.getBirthday());
			if (date != null) {
				mSelectedYear = date.getYear() + 1900;
				mSelectedMonth = date.getMonth() + 1;
				mSelectedDay = date.getDate();
			}
			// The raw string is shown even when parsing fails, in which case the picker seeds stay
			// unchanged.
			mBirth.setText(userBo.getBirthday());
		} else {
			mBirth.setText("");
		}

		if (mIsFastRegister) {
			mUserName.setText(userBo.getName());
		}

		// Any sex value starting with the female string shows female. Anything else, including
		// null, shows male, and this changes only the label, not the profile.
		if (userBo.getSex() != null && userBo.getSex().startsWith(this.getString(R.string.female))) {
			mGenderSelecter.setText(R.string.female);
		} else {
			mGenderSelecter.setText(R.string.male);
		}
		// displayLocation reads the mMyUserBo field, which both callers have just set to this same
		// object.
		displayLocation();
	}

	private void displayLocation() {
		// Also called after the city list arrives, which may happen before the user info, so a
		// missing profile is skipped.
		if (mMyUserBo == null) {
			return;
		}
		// The stored province is trimmed and matched by exact name. The result is null while the
		// list is empty or when no name matches.
		CityBo.Province province = mMyUserBo.getProvince() != null ? this
				.getProvince(mMyUserBo.getProvince().trim()) : null;
		if (province != null) {
			// The raw stored city is shown first. The loop below replaces it with the matching
			// list entry if one exists.
			showLocation(province.getName(), mMyUserBo.getCity());
		} else {
			showLocation(null, null);
		}

		// 设置province
		mCity.setTag(province);

		// 设置城市
		if (province != null && mMyUserBo.getCity() != null
				&& province.getCities() != null
				&& province.getCities().size() > 0) {
			String city = mMyUserBo.getCity().trim();
			// 长度不少于3时去掉最后一个字（如"市"）再按前缀匹配
			if (city.length() >= 3) {
				// Example: a trimmed city "abcd" becomes "abc", while a two-character "ab" is kept
				// whole.
				city = city.substring(0, city.length() - 1);
			}
			// The first entry in list order that starts with the prefix wins. With no match, the
			// raw value shown above stays.
			for (int i = 0; i < province.getCities().size(); i++) {
				String cityName = province.getCities().get(i);
				if (cityName.startsWith(city)) {
					showLocation(province.getName(), province.getCities()
							.get(i));
					break;
				}
			}
		}
	}

	/**
	 * 根据省份返回城市
	 * 
	 * @param provinceName
	 *            省份名称
	 * @param cityBo
	 *            城市
	 * @return 此省份下的所有城市列表
	 */
	private List<String> getCityByProvince(String provinceName, CityBo cityBo) {
		// Linear search comparing each province name exactly against provinceName.
		List<CityBo.Province> provinceList = cityBo.getProvinceList();

		for (int i = 0; i < provinceList.size(); i++) {
			CityBo.Province province = provinceList.get(i);
			if (province.getName().equals(provinceName)) {
				return province.getCities();
			}
		}
		// A null return means no province matched, so callers must check for null.
		return null;
	}

	/**
	 * 获得省份
	 * 
	 * @param province
	 *            省份名
	 * @return 对应的省份，找不到时返回null
	 */
	private CityBo.Province getProvince(String province) {
		// Empty until the city task publishes data or state is restored. Lookups before that
		// return null, and the location shows placeholders.
		if (mProvinceList.size() == 0) {
			return null;
		}

		for (CityBo.Province p : mProvinceList) {
			if (p.getName().equals(province)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * 初始化界面
	 */
	private void initialView() {
		mUpbarView = (UpbarView) findViewById(R.id.top);
		mGroupView = findViewById(R.id.edit_profile_info);
		mAvatarView = findViewById(R.id.avatar);
		mAvatarImage = (ImageView) findViewById(R.id.avatar_image);
		mGenderSelecter = (TextView) findViewById(R.id.sex_value);
		mAvatarTv = (TextView) findViewById(R.id.tv_avatar);
		mSexTv = (TextView) findViewById(R.id.sex);
		mLocationTv = (TextView) findViewById(R.id.tv_location);
		mBirthTv = (TextView) findViewById(R.id.birth);
		mUserView = findViewById(R.id.user_name);
		mUserName = (TextView) findViewById(R.id.tv_user_name);
		mDivider1 = findViewById(R.id.divider1);
		mDivider2 = findViewById(R.id.divider2);
		mDivider3 = findViewById(R.id.divider3);
		mDivider4 = findViewById(R.id.divider4);
		mDivider5 = findViewById(R.id.divider5);
		mDivider6 = findViewById(R.id.divider6);
		mDivider7 = findViewById(R.id.divider7);
		mDivider8 = findViewById(R.id.divider8);
		mCity = (TextView) findViewById(R.id.city);
		mBirth = (TextView) findViewById(R.id.birthday);

		mRecentEditText = (EditText) findViewById(R.id.recent_content);
		mRecentEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Key events for Enter are consumed so they do not reach the field. Editor
						// actions without an event (null) fall through to default handling.
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
				});
		mSubmit = (TextView) findViewById(R.id.commit);

		// 为控件添加监听器
		mGenderSelecter.setOnClickListener(this);
		mAvatarView.setOnClickListener(this);
		mCity.setOnClickListener(this);
		mBirth.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mUpbarView.setUpbarCallbackListener(this);

		mUserView.setOnClickListener(this);
		// The first avatar load passes false. After an avatar change, onActivityResult passes
		// true.
		loadAvatar(false);
		// At this point the row reflects only the intent flag. checkIsFastRegisterUser may reveal
		// it later.
		updateUserView(mIsFastRegister);
	}

	private void loadAvatar(boolean cacheable) {
		// Always shows the logged-in user's avatar, whatever user came in the intent.
		mImageAdapterHelper.showAvatar(mAvatarImage, LoginUserManager.getLoginedUserId(mConfiguration), cacheable);
	}

	/**
	 * 加载城市
	 */
	private void loadCity() {
		// Each call builds a new task, so repeated calls start separate concurrent loads.
		TaskData data = new TaskData(mLoadCityType);
		LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, data);
		task.execute();
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfoData() {
		TaskData data = new TaskData(mLoadUserInfoType);
		LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, data);
		task.execute();
	}

	/**
	 * Returns the edited profile with RESULT_OK only after a successful submit. Otherwise default
	 * back handling leaves the result untouched.
	 */
	@Override
	public void onBackPressed() {

		// 如果编辑成功并且数据有效，带回编辑后的数据
		if (mEditSuccessed && mMyUserBo != null) {
			Intent intent = new Intent();
			intent.putExtra("constant_data", mMyUserBo);

			ProfileEditActivity.this.setResult(RESULT_OK, intent);
			ProfileEditActivity.this.finish();
			return;
		}

		super.onBackPressed();
	}

	/**
	 * 点击控件处理事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on view id. Only the views registered in initialView reach this method.
		switch (v.getId()) {
		case R.id.sex_value:
			onClickSex();
			break;
		case R.id.avatar:
			// The photo editor gets the new-user flag and the intent user. Its return is handled
			// under request code 1 in onActivityResult.
			Intent intent = new Intent(ProfileEditActivity.this,
					PhotoEditActivity.class);
			intent.putExtra("constant_newuser", mIsNewUser);
			if (mCurrentUser != null) {
				intent.putExtra("constant_user", mCurrentUser);
			}
			startActivityForResult(intent, mUpdatedAvatarRequestCode);
			break;
		case R.id.city:
			onClickLocation();
			break;
		case R.id.birthday:
			onClickBirthDay();
			break;

		case R.id.commit:
			submitInfo();
			break;
			case R.id.user_name:
				// The name editor's RESULT_OK hides the username row in onActivityResult.
				startActivityForResult(new Intent(this,UserNameEditActivity.class), mUpdatedUserNameRequestCode);
				break;
		default:
			break;
		}
	}

	/**
	 * 点击birthday
	 */
	private void onClickBirthDay() {
		// The picker opens on the current selection: parsed birthday, last choice or the
		// 1990-01-01 default.
		final TYDateItemPicker datePicker = new TYDateItemPicker(
				ProfileEditActivity.this, mSelectedYear, mSelectedMonth,
				mSelectedDay);
		final MessageDialog dlg = new MessageDialog(ProfileEditActivity.this);

		dlg.setTitle(R.string.hint_birthdate);

		dlg.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {
			@Override
			public void onDialogCreate(boolean alreadyCreated) {
				// The picker view is attached in the dialog's create callback rather than before
				// show.
				dlg.addCustomView(datePicker);
			}

		});

		dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Button index 1 is treated as confirm. Any other button leaves all state
				// unchanged.
				if (which == 1) {
					// Picker fields that are null fall back to the same 1990/1/1 defaults as the
					// field initialisers.
					mSelectedYear = datePicker.getYear() == null ? 1990
							: Integer.parseInt(datePicker.getYear());
					mSelectedMonth = datePicker.getMonth() == null ? 1
							: Integer.parseInt(datePicker.getMonth());
					mSelectedDay = datePicker.getDay() == null ? 1
							: Integer.parseInt(datePicker.getDay());

					// The selection fields update either way, but the label and profile change
					// only once a profile object exists.
					if (mMyUserBo != null) {
						String date = datePicker.getDate();
						mMyUserBo.setBirthday(date);
						mBirth.setText(date);
					}
				}
			}
		});

		dlg.show();
	}

	/**
	 * 点击性别
	 */
	private void onClickSex() {
		final String[] entries = new String[] { getString(R.string.male),
				getString(R.string.female) };

		SingleListDialog dialog = new SingleListDialog(ProfileEditActivity.this);
		dialog.setTitleVisible(false);
		dialog.setListEntries(entries,
				new OnDialogItemClickListener() {
					@Override
					public void onItemClickListener(int index) {
						// Index 0 maps to male and every other index to female, matching the entry
						// order above.
						String sex = index == 0 ? getString(R.string.male)
								: getString(R.string.female);

						mGenderSelecter.setText(sex);
						// The label changes even with no profile, but then the choice is not kept
						// for submit.
						if (mMyUserBo != null) {
							mMyUserBo.setSex(sex);
						}
					}
				});
		dialog.show();

	}

	/**
	 * 点击现居住地
	 */
	private void onClickLocation() {

		// 已经加载并且解析之后的数据
		if (mProvinceList != null && mProvinceList.size() > 0) {
			// The picker is seeded from the profile's stored province and city, if any.
			final TYCityItemPicker cityPicker = new TYCityItemPicker(
					ProfileEditActivity.this, mProvinceList);
			if (mMyUserBo != null) {
				cityPicker.setProvince(mMyUserBo.getProvince());
				cityPicker.setCity(mMyUserBo.getCity());
			}
			final MessageDialog dlg = new MessageDialog(ProfileEditActivity.this);

			dlg.setTitle(R.string.select_location);

			dlg.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {
				@Override
				public void onDialogCreate(boolean alreadyCreated) {
					dlg.addCustomView(cityPicker);
				}
			});

			dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirm, the picker's values are stored as they are, without the trim and
					// prefix matching done in displayLocation.
					if (which == 1) {
						showLocation(cityPicker.getProvince(),
								cityPicker.getCity());
						if (mMyUserBo != null) {
							mMyUserBo.setProvince(cityPicker.getProvince());
							mMyUserBo.setCity(cityPicker.getCity());
						}
					}
				}
			});

			dlg.show();
		} else {
			// No city list yet. Offline only a toast appears; online the city load is restarted,
			// and the user info too when the profile is missing or has id 0.
			if (!ContextUtils.checkNetworkConnection(this)) {
				ContextUtils.showToast(this,
						this.getString(R.string.noconnection));
			} else {
				// 城市列表还没有加载
				ContextUtils.showToast(this,
						this.getString(R.string.refresh_city_list));
				loadCity();
				// 用户信息还没有获取到时，重新加载
				if (mMyUserBo == null || mMyUserBo.getId() == 0) {
					loadUserInfoData();
				}
			}
		}
	}

	/**
	 * 显示省份以及城市
	 * 
	 * @param province
	 *            省份
	 * @param city
	 *            城市
	 */
	private void showLocation(String province, String city) {
		// Missing parts fall back to placeholder strings. For example, (null, null) gives the
		// province placeholder, "-", then the city placeholder, and ("P", null) gives "P-"
		// followed by the city placeholder.
		String provinceAndcity = province != null ? province
				: this.getString(R.string.province);
		provinceAndcity += "-";
		provinceAndcity += city != null ? city : this.getString(R.string.city);
		mCity.setText(provinceAndcity);
	}

	/**
	 * 提交信息
	 */
	private void submitInfo() {
		// Offline submits are refused before anything else runs.
		if (!ContextUtils.checkNetworkConnection(this)) {
			ContextUtils.showToast(this, this.getString(R.string.noconnection));
			return;
		}

		// A missing profile or id 0 counts as user info not yet loaded. Both loads restart, the
		// user is told, and nothing is sent.
		if (mMyUserBo == null || mMyUserBo.getId() == 0) {
			loadCity();

			ContextUtils.showToast(this,
					this.getString(R.string.refresh_user_info));
			loadUserInfoData();
			return;
		}

		TaskData data = new TaskData(mSubmitType);
		// Only the submit task gets the extra submitting text; the other tasks are built without
		// it.
		LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, data, getString(R.string.submiting));
		task.execute();
		return;
	}

	/**
	 * 异步加载数据
	 */
	@Override
	public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
		// Dispatches on the TaskData type. The returned object arrives as resultObj in
		// onGetAsyncLoadDataCompleted.
		TaskData taskData = (TaskData) data;
		// Requests use the intent user when given, otherwise the logged-in user.
		User user = mCurrentUser;
		if (user == null) {
			user = LoginUserManager.getLoginUser(mConfiguration);
		}
		ClientRecvObject result = null;
		if (taskData.getType() == mLoadUserInfoType) {
			// 编辑性质 的请求，直接从网络获取
			result = RelationConnector.getUserInfoAllCount(this, user,
					user.getLoginId());
		} else if (taskData.getType() == mLoadCityType) {
			// Set when cached data younger than 20 days has already been published, which skips
			// the network fetch.
			boolean isLoadFromCache = false;
			EntityCacheject cacheject = CacheDataManager.getDataFromCache(
					this, "RALVONEX_PROVINCE_CITY");
			// 缓存未超过20天时直接使用缓存
			if (cacheject != null && cacheject.getCacheData() != null) {
				// Example: a cache updated 5 days ago is published directly, while one updated 25
				// days ago leads to a network fetch.
				if (DateUtils.checkExpireByDay(cacheject.getLastUpdateDate(),
						20) == false) {
					task.publishProcessData((CityBo) cacheject.getCacheData());
					isLoadFromCache = true;
				}
			}

			if (!isLoadFromCache) {
				// On success the fresh data is published and written back to the cache. On failure
				// any stale cache is published instead, so the picker still works offline.
				result = UserConnector.getCity(this);
				if (result != null && result.isSuccess()) {
					CityBo cityBo = (CityBo) result.getClientData();
					task.publishProcessData(cityBo);
					CacheDataManager.setDataToCache(this, "RALVONEX_PROVINCE_CITY", cityBo);
				} else {
					if (cacheject != null && cacheject.getCacheData() != null) {
						task.publishProcessData((CityBo) cacheject.getCacheData());
					}
				}
			}
		} else if (taskData.getType() == mSubmitType) {
			if (mMyUserBo == null) {
				// Only reached if the profile is gone by now, since submitInfo already refused a
				// null one.
				mMyUserBo = new RalvonexUserBo();
			}

			// 如果生日为空，设置默认生日
			if (TextUtils.isEmpty(mMyUserBo.getBirthday())) {
				// Empty birthdays are filled in before upload. This changes the same object later
				// returned to the caller.
				mMyUserBo.setBirthday("1960-01-01");
			}
			result = UserConnector.updateUserInfo(this, mMyUserBo, user);

		} else if (taskData.getType() == mCheckIsFastRegisterUserType) {
			// The login id is turned into a string by concatenating it with an empty string.
			result = UserConnector.isFastRegisterUser(this, user.getLoginId() + "", user.getUserName());
		}

		return result;
	}

	/**
	 * 异步加载过程数据
	 */
	@Override
	public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
		TaskData taskData = (TaskData) data;
		// 加载城市的过程
		if (taskData.getType() == mLoadCityType) {
			// Only the city task publishes, and each publish replaces the whole list before
			// displayLocation matches the stored location again.
			mProvinceList.clear();

			CityBo cityBo = (CityBo) values[0];
			List<CityBo.Province> provinceList = cityBo.getProvinceList();
			mProvinceList.addAll(provinceList);
			displayLocation();
		}
	}

	/**
	 * 加载数据完成，处理UI
	 */
	@Override
	public void onGetAsyncLoadDataCompleted(Object data, Object resultObj) {
		TaskData taskData = (TaskData) data;
		ClientRecvObject result = (ClientRecvObject) resultObj;

		// A successful user-info load replaces mMyUserBo entirely, so dialog edits stored in the
		// earlier object are dropped.
		if (taskData.getType() == mLoadUserInfoType) {
			if (result != null && result.isSuccess()) {
				mMyUserBo = (RalvonexUserBo) result.getClientData();
				displayUserInfo(mMyUserBo);
			}
		} else if (taskData.getType() == mSubmitType) {
			// After success, a fresh registration goes on to friend recommendations, a new user
			// returns at once, and anyone else stays on the screen.
			if (result != null && result.isSuccess()) {
				ContextUtils.showToast(this, R.string.edit_success);
				mEditSuccessed = true;

				if (mNewRegister) {
					Intent intent = new Intent(this, FriendRecommendActivity.class);
					startActivityForResult(intent, REQUEST_CODE_FOLLOW_RECOMMEND);
				} else if (mIsNewUser) {
					Intent intent = new Intent();
					intent.putExtra("constant_data", mMyUserBo);
					ProfileEditActivity.this.setResult(RESULT_OK, intent);
					ProfileEditActivity.this.finish();
				}
			} else {
				// Failures, including a null result, go to the shared error-message helper.
				ClientMessageUtils.showErrorMessage(this, result);
			}
		} else if(taskData.getType() == mCheckIsFastRegisterUserType){
			// The row is only ever shown from here, never hidden, whatever the reply.
			if (result != null && result.isSuccess()) {
				FastRegisterUser user = (FastRegisterUser) result.getClientData();
				if (user.isFastUserAndNameChangeable()) {
					updateUserView(true);
				}
			}
		}
	}

	/**
	 * The username row and its first two dividers always toggle together. When shown, the row is
	 * filled from the logged-in user's name.
	 */
	private void updateUserView(boolean isFastRegisterUser) {
		if (isFastRegisterUser) {
			mUserView.setVisibility(View.VISIBLE);
			mDivider1.setVisibility(View.VISIBLE);
			mDivider2.setVisibility(View.VISIBLE);

			User user = LoginUserManager.getLoginUser(mConfiguration);
			mUserName.setText(user.getUserName());
		} else {
			mUserView.setVisibility(View.GONE);
			mDivider1.setVisibility(View.GONE);
			mDivider2.setVisibility(View.GONE);
		}
	}

	/**
	 * 当 异步加载 数据 取消的时候
	 */
	@Override
	public void onGetAsyncLoadDataCanceled(Object data) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 持久的云端数据
		if (mMyUserBo != null) {
			outState.putSerializable("instance_data", mMyUserBo);
		}
		// The cast of mProvinceList holds because the field is created as an ArrayList.
		outState.putBoolean("instance_state1", mEditSuccessed);
		// PROVINCE
		outState.putSerializable("instance_data2",
				(ArrayList<CityBo.Province>) mProvinceList);
	}


	@Override
	public void onUpbarButtonClick(View view, int index, String title) {
		// Index 0 leaves the screen and returns the profile only after a successful submit. Index
		// 1 submits, like the commit view.
		if (index == 0) {

			// 如果编辑成功并且数据有效，带回编辑后的数据
			if (mEditSuccessed && mMyUserBo != null) {
				Intent intent = new Intent();
				intent.putExtra("constant_data", mMyUserBo);
				ProfileEditActivity.this.setResult(RESULT_OK, intent);
			}
			this.finish();
		} else if (index == 1) {
			submitInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than OK and CANCELED are ignored. A cancelled photo edit still purges the
		// avatar caches and reloads.
		if (resultCode != Activity.RESULT_OK  && resultCode != Activity.RESULT_CANCELED){
			return;
		}

		if (requestCode == mUpdatedAvatarRequestCode) {
			if(mIsNewUser){
				// New users reload their profile after an avatar change.
				loadUserInfoData();
			}
			ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(this);

			User user = mCurrentUser;
			if (user == null) {
				user = LoginUserManager.getLoginUser(mConfiguration);
			}

			// The login id is the key for both avatar URLs and the change notification.
			int type = user.getLoginId();

			// 处理更新前的大小头像缓存
			com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AvatarImageUtils.getSmallAvatarUrl(this, type), imageLoader.getMemoryCache()); com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AvatarImageUtils.getSmallAvatarUrl(this, type), imageLoader.getDiskCache());
			com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AvatarImageUtils.getBigAvatarUrl(this, type), imageLoader.getMemoryCache()); com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AvatarImageUtils.getBigAvatarUrl(this, type), imageLoader.getDiskCache());
			// The small and big avatar URLs were evicted from the memory and disk caches above, so
			// this reload cannot show the old image from them.
			loadAvatar(true);

			// Other screens are told of the change both through the event manager and a broadcast.
			EventHandlerManager.getInstance().notifyUserAvatarChanged(type);
			this.sendBroadcast(new Intent(
					"cn.ralvonex.light.refresh.avatar"));
		} else if(requestCode == REQUEST_CODE_FOLLOW_RECOMMEND){
			// New users are returned to the caller once friend recommendation ends, whatever its
			// result code.
			if (mIsNewUser) {
				Intent intent = new Intent();
				intent.putExtra("constant_data", mMyUserBo);
				ProfileEditActivity.this.setResult(RESULT_OK, intent);
				ProfileEditActivity.this.finish();
			}
		} else if(requestCode == mUpdatedUserNameRequestCode){
			// After a successful rename, the row and its dividers are hidden so the name cannot be
			// changed again here.
			if (resultCode == RESULT_OK) {
				mUserView.setVisibility(View.GONE);
				mDivider1.setVisibility(View.GONE);
				mDivider2.setVisibility(View.GONE);
				// 用户名修改后发送广播
				sendBroadcast(new Intent("cn.ralvonex.light.refresh.avatar"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For fast registrations, Back sets RESULT_OK without data and finishes, and the key still
		// goes on to the superclass.
		if (mIsFastRegister && keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		ProfileEditActivity.this.setResult(RESULT_OK);
		ProfileEditActivity.this.finish();
	}

	@Override
	public void onNightModeChanged() {
		// Also run from onCreate, so every view field used here must already be bound.
		mUpbarView.onNightModeChanged();
		UserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils
				.getConfig(this);
		// A null configuration is treated as day mode.
		if (configuration != null
				&& configuration.isNightMode()) {
			mGroupView
					.setBackgroundResource(R.color.transcolor);
		} else {
			mGroupView
					.setBackgroundResource(R.color.white);
		}
		mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
		mAvatarTv.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mSexTv.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mLocationTv.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mBirthTv.setTextColor(getResources().getColor(
				StyleUtils.getMainColorRes(this)));
		mGenderSelecter.setTextColor(getResources().getColor(
				StyleUtils.getSecondaryColorRes(this)));
		mCity.setTextColor(getResources().getColor(
				StyleUtils.getSecondaryColorRes(this)));
		mBirth.setTextColor(getResources().getColor(
				StyleUtils.getSecondaryColorRes(this)));
		mDivider1.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider2.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider3.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider4.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider5.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider6.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider7.setBackgroundResource(StyleUtils.getListDivRes(this));
		mDivider8.setBackgroundResource(StyleUtils.getListDivRes(this));
	}
}
