/*
 * Holds a user's career name and category, read from the careerName and careerCategory keys of a
 * JSON object by the public constructor.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职业信息
 */
public final class UserJob extends Entity {

	private static final long serialVersionUID = 1L;
	private String careerName;
	private String careerCategory;

	private void parse(final JSONObject json) throws JSONException {
		// optString returns an empty string for an absent key, so neither field is null after
		// parsing.
		careerName = json.optString("careerName");
		careerCategory = json.optString("careerCategory");
	}

	public String getCareerCategory() {
		return careerCategory;
	}

	public String getCareerName() {
		return careerName;
	}

	public void setCareerCategory(final String careerCategory) {
		this.careerCategory = careerCategory;
	}

	public void setCareerName(final String careerName) {
		this.careerName = careerName;
	}

	public UserJob() {
	}

	public UserJob(final JSONObject json) throws JSONException {
		parse(json);
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
