/*
 * Holds the startup plan read from JSON: festival and update flags, registration type, an optional
 * software version and a list of splash images. parse can run again on an existing instance. On
 * each call it reuses the current VersionBo, resets the flags, and replaces the image list only
 * when "pic" is present.
 */
package cn.ralvonex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动的方案
 *
 *
 */
public final class SplashPlan extends Entity implements Serializable, JsonParsable {

	private static final long serialVersionUID = 1L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new SplashPlan(jsonObject);
		}

	};

	private boolean festival; // 1:节日模式 0:关闭模式

	private List<SplashPlanImage> images;
    
	/** 缺省为 true */
	private boolean ngbEnable;
	
    /** 注册的类型, 缺省为 "0" */
    private String regType;
	
	private VersionBo softVersion;
	private boolean updateSoft; // 1:提醒更新 0:不提醒更新

	/**
	 * 启动图片
	 * @return
	 */
	public List<SplashPlanImage> getImages() {
		return images;
	}

    public String getRegType() {
        return regType;
    }

	public VersionBo getSoftVersion() {
		return softVersion;
	}


	public boolean isFestival() {
		return festival;
	}


	public boolean isNgbEnable() {
		return ngbEnable;
	}

	public boolean isUpdateSoft() {
		return updateSoft;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		// Flags are true only for the exact value 1, so {"festival": 2} and a missing key both
		// give false.
		festival = json.has("festival") && (json.getInt("festival") == 1);
		updateSoft = json.has("updateSoft") && (json.getInt("updateSoft") == 1);
		regType = json.has("regType") ? json.getString("regType") : "0";
	    // Unlike the other flags, ngbEnable is true when the key is absent; {"ngbEnable": 0} turns
	    // it off.
	    ngbEnable = json.has("ngbEnable") ? json.getInt("ngbEnable") == 1 : true;
		if (json.has("soft")) {
			JSONObject vJson = json.getJSONObject("soft");
			// On a repeat parse the existing VersionBo is updated in place, so callers holding it
			// see the new values; a payload without "soft" drops it to null.
			if (softVersion == null) {
				softVersion = (VersionBo)VersionBo.ENTITY_CREATOR.createFromJSONObject(vJson);
			} else {
				softVersion.parse(vJson);
			}
		} else {
			softVersion = null;
		}
		if(json.has("pic")) {
			JSONArray picList = json.getJSONArray("pic");
			if(picList != null) {
				List<SplashPlanImage> plans = new ArrayList<SplashPlanImage>(picList.length());
				// Each element is cast to JSONObject, so a non-object entry throws
				// ClassCastException; sub-keys absent from an element leave that SplashPlanImage
				// field unset.
				for(int i=0;i<picList.length();++i) {
					JSONObject pic = (JSONObject) picList.get(i);
					SplashPlanImage plansImage = new SplashPlanImage();
					if(pic.has("endTime")) {
						plansImage.setEndTime(pic.getString("endTime"));
					}
					if(pic.has("beginTime")) {
						plansImage.setBeginTime(pic.getString("beginTime"));
					}
					if(pic.has("pic")) {
						plansImage.setImageUrl(pic.getString("pic"));
					}
					if(pic.has("festivalId")) {
						plansImage.setFestivalId(pic.getString("festivalId"));
					}
					plans.add(plansImage);
				}
				// images is swapped in only after the whole array parses, so an exception partway
				// through keeps the previous list.
				images = plans;
			}
		}
	}
	public void setFestival(boolean festival) {
		this.festival = festival;
	}

	public void setImages(List<SplashPlanImage> images) {
		this.images = images;
	}

	public void setRegType(String regType) {
		this.regType = regType;
	}

	public void setSoftVersion(VersionBo softVersion) {
		this.softVersion = softVersion;
	}

	public void setUpdateSoft(boolean updateSoft) {
		this.updateSoft = updateSoft;
	}


	public SplashPlan() {

	}

	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	private SplashPlan(final JSONObject js) throws JSONException {
		parse(js);
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
	}
}
