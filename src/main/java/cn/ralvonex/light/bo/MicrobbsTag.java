/*
 * Holds a tag id and name read from the JSON keys "categoryId" and "categoryName", along with
 * column-name constants for storing tags. The id is kept as a string even though the JSON carries
 * an int.
 */
package cn.ralvonex.light.bo;

import android.provider.BaseColumns;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MicrobbsTag extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * String constants, the same type that getId returns. Both are negative, so they differ from
     * any non-negative parsed id.
     */
    public static final String TAG_ID_ONSIDE = "-1";
    public static final String TAG_ID_RECOMMEND = "-2";

    public static class MicrobbsTagColumnItems implements BaseColumns {
        public static final String TAGID = "TAGID";
        public static final String TAGNAME = "TAGNAME";

        private MicrobbsTagColumnItems() {
        }
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsTag(json);
        }
    };

    private String tagid;
    private String tagname;

    private void parse(JSONObject json) throws JSONException {
        // The int becomes a decimal string: categoryId 15 gives "15", and the 0 fallback passed to
        // JSONUtil gives "0".
        tagid = ""+JSONUtil.getInt(json, "categoryId", 0);
        tagname = JSONUtil.getString(json, "categoryName", "");

    }

    public String getId() {
        return tagid;
    }

    public String getName() {
        return tagname;
    }

    public void setId(String tagid) {
        this.tagid = tagid;
    }

    public void setName(String tagname) {
        this.tagname = tagname;
    }

    public MicrobbsTag() {
    }

    private MicrobbsTag(JSONObject json) throws JSONException {
        parse(json);
    }

}
