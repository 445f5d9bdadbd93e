/*
 * Minimal user record with id, name and a pingYing string, built from JSON, from a Parcel or by
 * hand. pingYing is filled only by its setter or from a Parcel, never by parse. equals and
 * hashCode use userId only, and the same id is exposed through IUserIdReable.
 */
package cn.ralvonex.bo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ralvonex.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleUser extends Entity implements IUserIdReable, Parcelable, Serializable  {

	private static final long serialVersionUID = 1L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new SimpleUser(jsonObject);
		}
	};

	/**
	 * Android Parcelable factory; each instance is rebuilt through the Parcel constructor.
	 */
	public static final Creator<SimpleUser> CREATOR = new Creator<SimpleUser>() {

		@Override
		public SimpleUser createFromParcel(Parcel source) {
			return new SimpleUser(source);
		}

		@Override
		public SimpleUser[] newArray(int size) {
			return new SimpleUser[size];
		}

	};


	private String pingYing;

	/**用户Id*/
	private int userId;

	/**用户Name*/
	private String userName;

	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException
	{
		// Accepts either "userName" or "name": when both are present userName wins, and when
		// neither is, "" is passed as the default.
		userId = JSONUtil.getInt(js, "userId",0);
		if (js.has("userName")) {
			userName = JSONUtil.getString(js, "userName","");
		}
		else {
			userName = JSONUtil.getString(js, "name","");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
		{
			return true;
		}
		else if (!(o instanceof SimpleUser))
		{
			return false;
		}
		else
		{
		    SimpleUser user = (SimpleUser) o;
			// Only userId decides equality, so SimpleUser(3, "a") equals SimpleUser(3, "b").
			return user.userId == this.userId;
		}
	}

	public String getPingYing() {
		return pingYing;
	}
	@Override
	public int getUserId()
	{
		return userId;
	}
	
	
	/**
	 * @return userName
	 */
	
	public String getUserName()
	{
		return userName;
	}
	@Override
	public int hashCode() {
	    // Matches equals, which compares userId alone.
	    return this.userId;
	}

	/**
	 * Reads int, String, String in the order writeToParcel writes them, including pingYing, which
	 * JSON parsing never sets.
	 */
	protected void readFromParcel(Parcel source) {
		userId = source.readInt();
		userName = source.readString();
		pingYing = source.readString();
	}

	public void setPingYing(String pingying) {
		this.pingYing = pingying;
	}
	
	
	/**
	 * @param userId
	 *            要设置的 userId
	 */
	
	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	
	/**
	 * @param userName
	 *            要设置的 userName
	 */
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(userName);
		dest.writeString(pingYing);
	}

	public SimpleUser() {

	}

	public SimpleUser(final Parcel source) {
		readFromParcel(source);
	}

	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	public SimpleUser(final JSONObject js) throws JSONException {
		parse(js);
	}

	/**
	 * Builds without JSON; pingYing stays null.
	 */
	public SimpleUser(final int userId,final String userName) {
		this.userId = userId;
		this.userName = userName;
	}
}
