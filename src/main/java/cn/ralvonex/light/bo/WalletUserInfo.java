/*
 * Holds two wallet settings read from JSON: a no-password flag and a per-payment limit.
 * ENTITY_CREATOR calls the public JSON constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletUserInfo extends Entity {

	private static final long serialVersionUID = 1L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {

			return new WalletUserInfo(json);
		}
	};

	private int noPwdFlag;

	private int eachLimits;

	public WalletUserInfo() {
		super();
	}

	public int getEachLimits() {
		return eachLimits;
	}

	public boolean hasNoPwdFlag() {
		// Only the value 1 counts as set; 0 or any other value returns false.
		return noPwdFlag == 1;
	}

	public void sethasNoPwdFlag(int value) {
		this.noPwdFlag = value;
	}

	public WalletUserInfo(JSONObject json) throws JSONException {
		// optInt leaves both fields at 0 when their keys are missing or not numbers.
		noPwdFlag = json.optInt("no_pwd_flag");
		eachLimits = json.optInt("each_limits");
	}
}
