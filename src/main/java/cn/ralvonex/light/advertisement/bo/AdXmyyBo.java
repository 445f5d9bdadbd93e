/*
 * Parses an ad response envelope: a request id, click and show report URLs, and an "ads" array
 * whose elements are each turned into AdXmyyOneAdBo objects through that class's ENTITY_CREATOR.
 * parse stores the whole list and caches its first element for getXmyyOneAdBo, so callers that
 * need one ad don't index the list. The report URL setters let callers replace parsed values
 * before toJson writes them back.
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

public class AdXmyyBo extends AdvertiseBaseBo {
    private String _request_id;
    private String _report_click_url;
    private String _report_show_url;
    private List<Entity> _adsList;
    private String _ad_id;
    private AdXmyyOneAdBo _xmyyOneAdBo;

    /**
     * Returns null, not an empty list, when "ads" is absent or empty; json itself must be non-null
     * because has is called on it directly.
     */
    private List<Entity> getAdsList(JSONObject json) throws JSONException {
        if (json.has("ads")) {
            JSONArray jsonArray = json.getJSONArray("ads");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<Entity> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectAd = jsonArray.getJSONObject(i);
                    list.add(AdXmyyOneAdBo.ENTITY_CREATOR
                            .createFromJSONObject(jsonObjectAd));
                }
                return list;
            }
        }
        return null;
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AdXmyyBo(json);
        }
    };

    public String getReportClickUrl() {
        return _report_click_url;
    }

    public String getReportShowUrl() {
        return _report_show_url;
    }

    public String getRequestId() {
        return _request_id;
    }

    public AdXmyyBo() {
    }

    public AdXmyyOneAdBo getXmyyOneAdBo() {
        return _xmyyOneAdBo;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        _request_id = JSONUtil.getString(json, "request_id", "");
        _report_click_url = JSONUtil.getString(json, "reportClick", "");
        _report_show_url = JSONUtil.getString(json, "reportShow", "");
        _adsList = getAdsList(json);
        if (_adsList != null && _adsList.size() > 0) {
            // The cast holds because every element comes from AdXmyyOneAdBo.ENTITY_CREATOR; with
            // no ads this field keeps its previous value, null on a fresh object.
            _xmyyOneAdBo = (AdXmyyOneAdBo) _adsList.get(0);
        }
    }

    public void setReportClickUrl(String reportClickUrl) {
        _report_click_url = reportClickUrl;
    }

    public void setReportShowUrl(String reportShowUrl) {
        _report_show_url = reportShowUrl;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("request_id", _request_id);
        json.put("reportClick", _report_click_url);
        json.put("reportShow", _report_show_url);
        // Writes the stored list under "ads"; a null list makes org.json omit the key.
        json.put("ads", _adsList);
    }

    @Override
    public String toString() {
        // Leaves out the ads, so the string shows only the envelope fields.
        return "request_id = " + _request_id + "; "
                + "reportClick = " + _report_click_url + "; "
                + "reportShow = " + _report_show_url;
    }

    public AdXmyyBo(JSONObject json) throws JSONException {
        parse(json);
    }

}
