/*
 * Stores a geographic position: coordinates, country, province, city and district names, a point
 * of interest, and the time it was last updated. parse fills it and toJson writes it back under
 * the same keys. Two locations count as equal when their city and province match, whatever the
 * other fields hold.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置信息.
 */
public final class LocationBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;

    private String city;

    private String country;

    private String district;

    private Double latitude;

    private Double longitude;

    /**
     * Null means no update time was recorded; parse maps a stored 0 or negative value to null.
     */
    private Date mLastUpdateTime;

    private String poi;

    private String province;

    public LocationBo() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocationBo) {
            LocationBo bo = (LocationBo) o;
            // Requires this object's city and province to be non-null, which parse ensures with
            // its empty-string defaults; on a default-constructed instance this line throws
            // NullPointerException.
            if (this.city.equals(bo.getCity()) && this.province.equals(bo.getProvince())) {
                return true;
            }
        }
        return false;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDistrict() {
        return district;
    }

    public Date getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPoi() {
        return poi;
    }

    public String getProvince() {
        return province;
    }

    public void parse(JSONObject jsonObject) throws JSONException {
        latitude = JSONUtil.getDouble(jsonObject, "latitude", 0.0);
        longitude = JSONUtil.getDouble(jsonObject, "longitude", 0.0);
        country = JSONUtil.getString(jsonObject, "country", "");
        province = JSONUtil.getString(jsonObject, "province", "");
        city = JSONUtil.getString(jsonObject, "city", "");
        district = JSONUtil.getString(jsonObject, "district", "");
        poi = JSONUtil.getString(jsonObject, "poi", "");
        // The key is "LastUpdateTime" with a capital L, matching toJson; values are epoch
        // milliseconds, so 1000 becomes new Date(1000).
        long lastUpdateTime = JSONUtil.getLong(jsonObject, "LastUpdateTime", 0L);
        mLastUpdateTime = lastUpdateTime > 0 ? new Date(lastUpdateTime) : null;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLastUpdateTime(Date mLastUpdateTime) {
        this.mLastUpdateTime = mLastUpdateTime;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        // A null latitude or longitude writes no key, because JSONObject.put with null removes the
        // mapping, and parse then falls back to 0.0.
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("country", country);
        jsonObject.put("province", province);
        jsonObject.put("city", city);
        jsonObject.put("district", district);
        jsonObject.put("poi", poi);
        // Written as epoch milliseconds so parse restores the same Date; a Date at epoch 0 is
        // written as 0 but read back as null.
        if (mLastUpdateTime != null)
            jsonObject.put("LastUpdateTime", mLastUpdateTime.getTime());
    }

    public LocationBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

}
