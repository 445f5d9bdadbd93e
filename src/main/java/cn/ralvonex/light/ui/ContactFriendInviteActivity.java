/*
 * Shows the phone's contacts so the user can invite one by SMS. onCreate sets up the list and
 * starts GetContactsTask, which shows a loading dialog and then reads the phone contacts on a
 * background thread into mContactBookList. Entries are de-duplicated by name and number as they
 * are read. onPostExecute then binds that same list to the adapter and switches to the empty view
 * if it has no entries. Tapping a row opens an SMS invite dialog carrying the signed-in user's
 * name and id from the "constant_data" intent extra.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ContactFriendInviteAdapter;
import cn.ralvonex.light.bo.ContactBookInfo;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.ContactFriendInviteSendSmsDialog;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 邀请通讯录好友界面
 */
public class ContactFriendInviteActivity extends ActivityExBase
		implements UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Column order here must match the index constants below (0 to 4); reordering either one
	 * without the other makes the cursor reads return the wrong fields.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID,
			Phone.SORT_KEY_PRIMARY };

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	/** 头像ID **/
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	/** 联系人的ID **/
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/** 联系人排序键 **/
	private static final int PHONES_ORT_KEY_PRIMARY_INDEX = 4;

	/** 联系人界面 **/
	private ListView mContactListView;

	/**
	 * Kept disabled while contacts load so the "no contact" tip cannot flash before the query
	 * finishes.
	 */
	private EmptyViewHelper mEmptyViewHelper;

	/** 联系人列表的适配器实例 **/
	private ContactFriendInviteAdapter mCFIAdapter;

	/** 联系人信息列容器声明 **/
	private List<ContactBookInfo> mContactBookList = new ArrayList<ContactBookInfo>();

	private UpbarView mUpbarView;

	/**
	 * Source of the nickname and id passed to the invite dialog; read from the intent in onCreate,
	 * so clicks assume onCreate has run.
	 */
	private MicrobbsBo mMicrobbsBo;

	
	/**
	 * 联系人去重复
	 * @param contactBookList
	 */
	private List<ContactBookInfo> filterContactBookList(List<ContactBookInfo> contactBookList){
		
		// Keeps the first entry for each exact name+number pair and preserves input order; each
		// entry is checked against every kept one. Example: [A/111, A/111, A/222] becomes [A/111,
		// A/222].
		List<ContactBookInfo> filteredList = new ArrayList<ContactBookInfo>();
		
		String contactName;
		String contactPhone;
		boolean isFound = false;
		
		for(ContactBookInfo contactBookInfo : contactBookList){
			
			contactName = contactBookInfo.getContactName();
			contactPhone = contactBookInfo.getContactNumber();
			
			isFound = false;
			
			for(ContactBookInfo filteredContactBookInfo : filteredList){
				
				// Both fields must match, so the same name with two numbers stays as two rows.
				if(filteredContactBookInfo.getContactName().equals(contactName) && filteredContactBookInfo.getContactNumber().equals(contactPhone)){
					
					isFound = true;
					break;
				}
			}
			
			if(!isFound){
				
				filteredList.add(contactBookInfo);
			}
		}
		
		return filteredList;
		
	}

	
	/**
	 * 得到手机通讯录联系人信息
	 **/
	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, Phone.SORT_KEY_PRIMARY);

		// A null cursor leaves mContactBookList unchanged, which later shows the empty view.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// 得到联系人头像Bitamp
				Bitmap contactPhoto = null;

				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					// The photo URI is built from the contact id; the photo id only decides
					// whether a photo exists.
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
					InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					// Contacts without a photo get the placeholder drawable, so every entry from
					// this method carries a bitmap.
					contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.picloaddefault);
				}
				
				String sortKey = phoneCursor.getString(PHONES_ORT_KEY_PRIMARY_INDEX);

				ContactBookInfo contactBookInfo = new ContactBookInfo();
				contactBookInfo.setContactName(contactName);
				contactBookInfo.setContactNumber(phoneNumber);
				contactBookInfo.setContactPhoto(contactPhoto);
				contactBookInfo.setContactSortKey(sortKey);
				
				// The whole list is re-filtered after each append and the field is replaced with
				// the new list, so it never holds duplicates between rows.
				mContactBookList.add(contactBookInfo);
				mContactBookList = filterContactBookList(mContactBookList);
				

			}

			// Closed only when the query returned a cursor; the rows are fully copied by then.
			phoneCursor.close();
		}
	}

	/**
	 * 得到手机SIM卡联系人信息
	 **/
	@SuppressWarnings("unused")
	private void getSIMContacts() {
		ContentResolver resolver = this.getContentResolver();

		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// Reuses the phone projection on the SIM provider; only the name and number are read, so
		// these entries get no photo or sort key.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				ContactBookInfo contactBookInfo = new ContactBookInfo();
				contactBookInfo.setContactName(contactName);
				contactBookInfo.setContactNumber(phoneNumber);

				mContactBookList.add(contactBookInfo);
				mContactBookList = filterContactBookList(mContactBookList);
				
			}

			phoneCursor.close();
		}
	}

	/**
	 * Loading is asynchronous; the list is empty and the adapter null until onPostExecute runs.
	 */
	private void loadContacts() {
		GetContactsTask task = new GetContactsTask();
		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendinvite);
		// Assumes the launching intent always carries extras with this key.
		mMicrobbsBo = (MicrobbsBo) getIntent().getExtras().getSerializable("constant_data");
		// 获取风格切换的需要视图句柄
		mUpbarView = (UpbarView) findViewById(R.id.top);
		mUpbarView.setWindowTitle(R.string.contactinvitetitle);
		mUpbarView.setUpbarCallbackListener(this);
		findViewById(R.id.topline).setVisibility(View.GONE);

		mContactListView = (ListView) findViewById(R.id.lv_main);

		mContactListView.setOnItemClickListener(this);

		View emptyView = findViewById(android.R.id.empty);

		mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
		mContactListView.setEmptyView(emptyView);
		// Hidden here and only turned into an error tip by onPostExecute when nothing was found.
		mEmptyViewHelper.setViewEnabled(false);
		// 更改模式显示
		onNightModeChanged();
		loadContacts();
	}

	/**
	 * The position indexes mContactBookList directly, which works because the adapter was built
	 * from that same list in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 得到选中联系人的信息
		ContactBookInfo contactBookInfo = mContactBookList.get(position);
		// 当前选中条目的信息
		String phone = contactBookInfo.getContactNumber();
		
		
		
		// 用户
		String userNickName = mMicrobbsBo.getName();
		String userId = mMicrobbsBo.getId();
		
		
		// The dialog receives the raw number from the contact plus the user's nickname and id.
		new ContactFriendInviteSendSmsDialog(this, phone, userNickName, userId).show();;

	}

	/**
	 * Shows a loading dialog, fills mContactBookList off the UI thread, then binds it to the list
	 * on the UI thread.
	 */
	public class GetContactsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set in onPreExecute and dismissed in onPostExecute; stays null when no dialog could be
		 * created.
		 */
		private Dialog progressDialog = null;

		protected Dialog onCreateProgressDialog(final Context context, final String message) {
			Dialog dialog = null;

			// Only an Activity context gets a dialog; any other context returns null and the task
			// runs without one.
			if (context instanceof Activity) {
				dialog = new LoadDataAsyncTaskDialog(context, message);
			}

			return dialog;
		}

		/**
		 * A dismiss failure is printed and ignored so the list is still bound afterwards.
		 */
		private void dismissLoadingProgress() {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void showLoadingProgress(final Context context, final String message) {
			progressDialog = onCreateProgressDialog(context, message);

			if (progressDialog != null) {
				// If the dialog is cancelled, it is dismissed only when the task could still be
				// cancelled; a task that already finished leaves it to dismissLoadingProgress.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							// 调用cancel只会回调onCancelled
							if (GetContactsTask.this.cancel(true)) {
								dialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The dialog is not cancellable, so the back key cannot cancel it; the listener
				// only runs if something calls cancel() on the dialog.
				progressDialog.setCancelable(false);

				try {
					progressDialog.show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 显示加载提示
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Called on the UI thread before doInBackground, so the dialog is up before the
			// contact query begins.
			showLoadingProgress(ContactFriendInviteActivity.this, getString(R.string.loading));
		}

		/**
		 * 获取通讯录列表里的信息
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Only phone-stored contacts are loaded here; SIM entries are not merged in.
			getPhoneContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void noUse) {

			dismissLoadingProgress();

			// A new adapter is created on every completion and wraps the de-duplicated list that
			// onItemClick also reads.
			mCFIAdapter = new ContactFriendInviteAdapter(ContactFriendInviteActivity.this, mContactBookList);
			mContactListView.setAdapter(mCFIAdapter);
			// 判断是否为空
			if (mContactBookList.size() <= 0) {// 没有数据
				// 无数据
				mEmptyViewHelper.setErrorEmptyView();
				// Reached when the query found no rows with a non-empty number or returned no
				// cursor.
				mEmptyViewHelper.setTipText(R.string.no_contact);
			} else {
				// With data present, the empty view stays hidden and the ListView shows the rows.
				mEmptyViewHelper.setViewEnabled(false);
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Never triggered, since doInBackground publishes no progress.
			super.onProgressUpdate(values);
		}

	}

	@Override
	public void onNightModeChanged() {
		// Restyles the bar, the list background and the divider; the adapter and empty view
		// refresh only once they exist.
		mUpbarView.onNightModeChanged();
		mContactListView.setBackgroundResource(StyleUtils.getMicrobbsItemBg(this));
		mContactListView.setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
		// Set again on every mode change because replacing the divider drawable can reset its
		// height.
		mContactListView.setDividerHeight(1);
		if (mCFIAdapter != null) {
			mCFIAdapter.notifyDataSetChanged();
		}
		if (mEmptyViewHelper != null) {
			mEmptyViewHelper.onNightModeChanged();
		}
	}

	@Override
	public void onUpbarButtonClick(View view, int btnIcon, String action) {
		// Icon value 0 closes the screen; any other icon value or action is ignored.
		if (btnIcon == 0) {
			finish();
		}
	}
}
