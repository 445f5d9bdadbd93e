/*
 * Represents one user who gave a reward: their id, name and amount. Instances come from JSON
 * through ENTITY_CREATOR or the public JSON constructor, and they travel between Android
 * components as a Parcelable through CREATOR. Identity rests on doUserId alone, which also backs
 * getUserId for IUserIdReable.
 */
package cn.ralvonex.bo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ralvonex.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShangUser extends Entity implements IUserIdReable, Parcelable, Serializable  {

	private static final long serialVersionUID = 1L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new ShangUser(jsonObject);
		}

	};

	/**
	 * Parcelable factory required by Android; createFromParcel reads the fields back in the order
	 * writeToParcel wrote them.
	 */
	public static final Creator<ShangUser> CREATOR = new Creator<ShangUser>() {

		@Override
		public ShangUser createFromParcel(Parcel source) {
			return new ShangUser(source);
		}

		@Override
		public ShangUser[] newArray(int size) {
			return new ShangUser[size];
		}

	};

	/**打赏用户的name*/
	private String doUserName;

	/**打赏用户id*/
	private int doUserId;

	/**打赏金额*/
	private double shang;

	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException {
		// Passes id 0, an empty name and amount 0.0 as the defaults for these keys.
		doUserId = JSONUtil.getInt(js,"doUserId",0);
		doUserName = JSONUtil.getString(js,"doUserName","");
		shang = JSONUtil.getDouble(js,"shang",0.0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof ShangUser)) {
			return false;
		} else {
		    ShangUser user = (ShangUser) o;
			// Only doUserId is compared, so two entries for user 7 with different amounts are
			// equal, and a HashSet keeps just one of them.
			return user.doUserId == this.doUserId;
		}
	}

	@Override
	public int hashCode() {
		// Returns doUserId to stay consistent with equals.
		return doUserId;
	}

	/**
	 * @return doUserId
	 */

	public int getDoUserId() {
		return doUserId;
	}


	/**
	 * @return doUserName
	 */

	public String getDoUserName() {
		return doUserName;
	}

	/**打赏金额*/
	public double getShang() {
		return shang;
	}
	@Override
	public int getUserId() {
		return doUserId;
	}


	/**
	 * Must read int, String, double in the same order writeToParcel writes them; reordering either
	 * side shifts every later field.
	 */
	protected void readFromParcel(Parcel source) {
		doUserId = source.readInt();
		doUserName = source.readString();
		shang = source.readDouble();
	}


	/**
	 * @param doUserId
	 *            要设置的 doUserId
	 */

	public void setDoUserId(int doUserId) {
		this.doUserId = doUserId;
	}


	/**
	 * @param doUserName
	 *            要设置的 doUserName
	 */

	public void setDoUserName(String doUserName) {
		this.doUserName = doUserName;
	}

	/**打赏金额*/
	public void setShang(double shang) {
		this.shang = shang;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(doUserId);
		dest.writeString(doUserName);
		dest.writeDouble(shang);
	}

	public ShangUser() {

	}

	public ShangUser(final Parcel source) {
		readFromParcel(source);
	}

	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	public ShangUser(final JSONObject js) throws JSONException {
		parse(js);
	}


}
