/*
 * Parses an ad response envelope: top-level request metadata plus an "ads" array, with each
 * element turned into an AdItem by that class's parsing constructor. toJson writes the metadata
 * back and serializes each AdItem through its own toJson, so nested items keep only the fields
 * AdItem writes. You can construct it with a JSONObject, which parses at once. Or use the no-arg
 * constructor and fill the object through setters or a later parse call.
 */
package cn.ralvonex.ad.common;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParse extends ParseBase {
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AdItem(json);
        }
    };
    private String requestId;
    private String adSource;

    private String slotId;
    private int expirationTime;
    private String reportShowUrl;
    private String reportClickUrl;
    /**
     * Null when the response had no ads key or an empty ads array; parse never leaves it as an
     * empty list.
     */
    private List<AdItem> adList;
    private int processingTime;
    private int statusCode;

    public List<AdItem> getAdList() {
        return adList;
    }

    public String getAdSource() {
        return adSource;
    }

    public int getExpirationTime() {
        return expirationTime;
    }

    public int getProcessingTime() {
        return processingTime;
    }

    public String getReportClickUrl() {
        return reportClickUrl;
    }

    public String getReportShowUrl() {
        return reportShowUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The JSON keys differ from the field names for several values: source, reportClick,
     * reportShow and processing_time_ms. All metadata is assigned before the ads. So a
     * JSONException from a bad ad element leaves the new metadata in place, together with a partly
     * filled adList.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        requestId = JSONUtil.getString(json, "request_id", "");
        adSource = JSONUtil.getString(json, "source", "");
        slotId = JSONUtil.getString(json, "slotId", "");
        expirationTime = JSONUtil.getInt(json, "expiration_time", 0);
        reportClickUrl = JSONUtil.getString(json, "reportClick", "");
        reportShowUrl = JSONUtil.getString(json, "reportShow", "");
        processingTime = JSONUtil.getInt(json, "processing_time_ms", 0);
        statusCode = JSONUtil.getInt(json, "status_code", 0);
        if (json.has("ads")) {
            JSONArray adJsonArray = json.getJSONArray("ads");
            if (adJsonArray != null && adJsonArray.length() > 0) {
                adList = new ArrayList<AdItem>();
                for (int i = 0; i < adJsonArray.length(); i++) {
                    // getJSONObject throws JSONException when an element is not an object, and a
                    // strict read inside AdItem.parse can throw too; either one stops this loop.
                    AdItem adItem = new AdItem(adJsonArray.getJSONObject(i));
                    adList.add(adItem);
                }
            }
        }
    }

    public void setAdList(List<AdItem> adList) {
        this.adList = adList;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setProcessingTime(int processingTime) {
        this.processingTime = processingTime;
    }

    public void setReportClickUrl(String reportClickUrl) {
        this.reportClickUrl = reportClickUrl;
    }

    public void setReportShowUrl(String reportShowUrl) {
        this.reportShowUrl = reportShowUrl;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Always writes an ads array, empty when adList is null; parsing that output then leaves
     * adList null again, since parse builds a list only for a non-empty array.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("request_id", requestId);
        json.put("source", adSource);
        json.put("slotId", slotId);
        json.put("expiration_time", expirationTime);
        json.put("reportClick", reportClickUrl);
        json.put("reportShow", reportShowUrl);
        json.put("processing_time_ms", processingTime);
        json.put("status_code", statusCode);
        JSONArray jsonArray = new JSONArray();
        JSONObject object;
        // Each AdItem writes into its own fresh JSONObject, which is stored at the same index it
        // has in adList.
        for (int i = 0; adList != null && i < adList.size(); i++) {
            object = new JSONObject();
            AdItem adRalvoNexItemBo = adList.get(i);
            adRalvoNexItemBo.toJson(object);
            jsonArray.put(i, object);
        }
        json.put("ads", jsonArray);
    }


    @Override
    public String toString() {
        return "AdRalvoNexBo{" +
                "requestId='" + requestId + '\'' +
                ", adSource='" + adSource + '\'' +
                ", slotId='" + slotId + '\'' +
                ", expirationTime=" + expirationTime +
                ", reportShowUrl='" + reportShowUrl + '\'' +
                ", reportClickUrl='" + reportClickUrl + '\'' +
                ", adList=" + adList +
                ", processingTime=" + processingTime +
                ", statusCode=" + statusCode +
                '}';
    }

    /**
     * Leaves the strings and adList null and the ints 0 until setters or parse fill them.
     */
    public AdParse() {

    }

    public AdParse(JSONObject json) throws JSONException {
        parse(json);
    }
}
