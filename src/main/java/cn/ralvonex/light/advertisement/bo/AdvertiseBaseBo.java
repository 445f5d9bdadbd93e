/*
 * Common base for the ad objects: parse and toJson do nothing here, and _local_pic_name, set by
 * callers, is written to no subclass's JSON.
 */
package cn.ralvonex.light.advertisement.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdvertiseBaseBo extends Entity implements JsonParsable {

    private String _local_pic_name;

    public String get_local_pic_name() {
        return _local_pic_name;
    }

    public void set_local_pic_name(String picName) {
        _local_pic_name = picName;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {

    }

    @Override
    public void toJson(JSONObject json) throws JSONException {

    }
}
