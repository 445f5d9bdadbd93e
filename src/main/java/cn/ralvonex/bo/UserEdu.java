/*
 * Holds one education entry (name, major, start year and type), filled from JSON by the public
 * constructor or field by field through setters; it has no ENTITY_CREATOR, so callers construct it
 * directly.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户教育信息
 */
public final class UserEdu extends Entity {

	private static final long serialVersionUID = 1L;
	private String name;
	private int startYear;
	private int eduType;
	private String professional;

	private void parse(final JSONObject json) throws JSONException {
		// optString gives an empty string and optInt gives 0 for absent keys, so a partial object
		// still parses without throwing.
		name = json.optString("name");
		professional = json.optString("professional");
		startYear = json.optInt("startYear");
		eduType = json.optInt("eduType");
	}

	public int getEduType() {
		return eduType;
	}

	public String getName() {
		return name;
	}

	public String getProfessional() {
		return professional;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setEduType(final int eduType) {
		this.eduType = eduType;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setProfessional(final String professional) {
		this.professional = professional;
	}

	public void setStartYear(final int startYear) {
		this.startYear = startYear;
	}

	public UserEdu() {
	}

	public UserEdu(final JSONObject json) throws JSONException {
		parse(json);
	}
}
