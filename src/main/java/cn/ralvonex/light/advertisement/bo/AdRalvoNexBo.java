/*
 * Holds one ad response: request metadata plus a list of AdRalvoNexItemBo items, read from and
 * written to org.json objects. parse reads each scalar through JSONUtil with a fallback of "" or
 * 0, then builds one item per element of the "ads" array by calling the item's parsing
 * constructor. toJson writes the same top-level keys back and delegates each item to the item's
 * own toJson. ENTITY_CREATOR lets JsonCreator callers reach the parsing constructor.
 */
package cn.ralvonex.light.advertisement.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯广告bo类
 */
public class AdRalvoNexBo extends AdvertiseBaseBo {

    /**
     * 广告请求id
     */
    private String requestId;
    /**
     * 广告来源
     */
    private String adSource;
    /**
     * 广告Id
     */
    private String slotId;
    /**
     * 广告失效时长
     */
    private int expirationTime;
    /**
     * 广告primary展示后上报地址
     */
    private String reportShowUrl;
    /**
     * 广告primary点击实时上报地址
     */
    private String reportClickUrl;

    /**
     * 请求广告respo处理耗时
     */
    private int processingTime;

    /**
     * 请求广告respo状态吗
     */
    private int statusCode;

    /**
     * 广告集合
     */
    private List<AdRalvoNexItemBo> adList;

    /**
     * Leaves adList null, so toJson writes an empty ads array until setAdList runs.
     */
    public AdRalvoNexBo() {
    }

    /**
     * Fills every field through parse; a JSONException from this object or from any item
     * propagates, so no partly built object is returned.
     */
    public AdRalvoNexBo(JSONObject object) throws JSONException {
        parse(object);
    }

    public List<AdRalvoNexItemBo> getAdList() {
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

    @Override
    public void parse(JSONObject object) throws JSONException {
        // A missing key falls back to the third argument: "" for text fields and 0 for
        // request_id's numeric neighbours such as expiration_time, processing_time_ms and
        // status_code.
        requestId = JSONUtil.getString(object, "request_id", "");
        adSource = JSONUtil.getString(object, "source", "");
        slotId = JSONUtil.getString(object, "slotId", "");
        expirationTime = JSONUtil.getInt(object, "expiration_time", 0);
        reportClickUrl = JSONUtil.getString(object, "reportClick", "");
        reportShowUrl = JSONUtil.getString(object, "reportShow", "");
        processingTime = JSONUtil.getInt(object, "processing_time_ms", 0);
        statusCode = JSONUtil.getInt(object, "status_code", 0);

        // adList is assigned only when "ads" holds at least one element; an absent or empty array
        // leaves adList unchanged, which is null on a freshly built object. A present "ads" that
        // is not an array makes getJSONArray throw.
        if (object.has("ads")) {
            JSONArray adsArray = object.getJSONArray("ads");
            if (adsArray != null && adsArray.length() > 0) {
                adList = new ArrayList<AdRalvoNexItemBo>();
                for (int i = 0; i < adsArray.length(); i++) {
                    // Each element must be a JSONObject or getJSONObject throws and the whole
                    // parse fails; items keep the array's order.
                    AdRalvoNexItemBo adRalvoNexItemBo = new AdRalvoNexItemBo(adsArray.getJSONObject(i));
                    adList.add(adRalvoNexItemBo);
                }
            }
        }
    }

    public void setAdList(List<AdRalvoNexItemBo> adList) {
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

    @Override
    public void toJson(JSONObject object) throws JSONException {
        // These keys match the ones parse reads, but org.json's put removes a key when the value
        // is null, so string fields never set are omitted rather than written as null.
        object.put("request_id", requestId);
        object.put("source", adSource);
        object.put("slotId", slotId);
        object.put("expiration_time", expirationTime);
        object.put("reportClick", reportClickUrl);
        object.put("reportShow", reportShowUrl);
        object.put("processing_time_ms", processingTime);
        object.put("status_code", statusCode);

        JSONArray adsArray = new JSONArray();
        JSONObject itemObject;
        // The null test sits in the loop condition, so a null adList yields an empty "ads" array
        // instead of a NullPointerException.
        for (int i = 0; adList != null && i < adList.size(); i++) {
            itemObject = new JSONObject();
            // Each item writes into its own fresh object; the item's toJson emits only part of
            // what its parse reads.
            adList.get(i).toJson(itemObject);
            // Because i starts at 0 and rises by one, put(i, …) fills the array in list order with
            // no gaps.
            adsArray.put(i, itemObject);
        }
        object.put("ads", adsArray);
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
     * Passes the JSON straight to the parsing constructor, so any JSONException reaches the caller
     * of createFromJSONObject.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AdRalvoNexBo(json);
        }

    };

}
