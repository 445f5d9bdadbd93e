/*
 * Holds the introduction of a subscription account: title, id, rank, description, subscriber
 * count, admin list, a money figure and whether the user is subscribed. parse reads most fields
 * from the nested "bloginfo" object. When that object carries a non-null "admin", parse builds a
 * BlogAdminList from it and takes mMoney from the first admin's balance. The subscription flag
 * comes from the top-level "isSub" key.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅号的介绍信息
 *
 */
public class BlogDetailInfo extends Entity {
	private int mRankId;
	private String mCategoryId;
	private String mTitle;
	private String mDescription;
	private int mSubscriptions;
	private int mMoney;
	private boolean mAttention = false;
	private BlogAdminList mAdminList;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new BlogDetailInfo(jsonObject);
		}
	};

	private void parse(JSONObject jsonObject) throws JSONException {
		// Without "bloginfo", every field except mAttention keeps its default: null strings, zero
		// ints and a null admin list.
		if (jsonObject.has("bloginfo")) {
			JSONObject bloginfoObject = jsonObject.getJSONObject("bloginfo");
			mTitle = HtmlUtils.filterTitleHtml(JSONUtil.getString(bloginfoObject, "blogTitle", "").trim());
			// "blogId" is required inside bloginfo, and a missing key throws JSONException.
			mCategoryId = bloginfoObject.getString("blogId");
			if (bloginfoObject.has("rankId")) {
				mRankId = bloginfoObject.getInt("rankId");
			}
			mDescription = HtmlUtils.filterTitleHtml(JSONUtil.getString(bloginfoObject, "blogDesc", "").trim());
			mSubscriptions = JSONUtil.getInt(bloginfoObject, "subcribeCount", 0);

			if (bloginfoObject.has("admin") && !bloginfoObject.isNull("admin")) {
				// The whole bloginfo object is passed because BlogAdminList looks up its own
				// "admin" key. The same has/isNull check there guarantees the list returned here
				// is non-null.
				mAdminList = (BlogAdminList) BlogAdminList.ENTITY_CREATOR.createFromJSONObject(bloginfoObject);
				if (mAdminList.getAdminList().size() > 0) {
					// Only the first admin's balance counts. For example, admins with balances 50
					// and 30 give mMoney 50.
					mMoney = ((BlogAdminInfo) mAdminList.getAdminList().get(0)).getBalance();
				} else {
					mMoney = 0;
				}
			}
		}

		if (jsonObject.has("isSub")) {
			// Only a non-null value equal to 1 counts as subscribed, so 0, 2 or JSON null give
			// false. A missing key leaves the default false.
			mAttention = !jsonObject.isNull("isSub") && jsonObject.getInt("isSub") == 1;
		}
	}

	public BlogAdminList getAdminList() {
		return mAdminList;
	}

	public String getCategoryId() {
		return mCategoryId;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getMoney() {
		return mMoney;
	}

	public int getRank() {
		return mRankId;
	}

	public int getSubscriptions() {
		return mSubscriptions;
	}

	public String getTitle() {
		// Writes the trimmed title back into the field, which also covers an untrimmed title set
		// through setTitle.
		mTitle = (!TextUtils.isEmpty(mTitle)) ? mTitle.trim() : mTitle;
		return mTitle;
	}

	public boolean isAttention() {
		return mAttention;
	}

	public void setAttention(boolean attention) {
		mAttention = attention;
	}

	public void setCategoryId(String categoryId) {
		this.mCategoryId = categoryId;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setRank(int rank) {
		mRankId = rank;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	private BlogDetailInfo(JSONObject jsonObject) throws JSONException {
		parse(jsonObject);
	}

}
