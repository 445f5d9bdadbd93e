/*
 * Entity base whose parse and toJson do nothing, so subclasses override whichever they need. It
 * only adds a local picture file name with a getter and setter.
 */
package cn.ralvonex.ad.common;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParseBase extends Entity implements JsonParsable {

    public String get_local_pic_name() {
        return _local_pic_name;
    }

    public void set_local_pic_name(String local_pic_name) {
        this._local_pic_name = local_pic_name;
    }

    private String _local_pic_name;

    @Override
    public void parse(JSONObject json) throws JSONException {

    }

    @Override
    public void toJson(JSONObject json) throws JSONException {

    }
}
