/*
 * Holds one recommended tribe picture parsed from JSON, with all three values kept as strings.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部落推荐图：部落 id、图片与标题
 */
public class MicrobbsRecPic extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsRecPic(json);
        }
    };

    private String categoryId;
    private String pic;
    private String title;

    public MicrobbsRecPic() {
    }

    public MicrobbsRecPic(JSONObject json) throws JSONException {
        // Each key is read through JSONUtil with an empty string passed as the default. The no-arg
        // constructor leaves all three null, so callers may see either an empty string or null.
        categoryId = JSONUtil.getString(json, "categoryId", "");
        pic = JSONUtil.getString(json, "pic", "");
        title = JSONUtil.getString(json, "title", "");
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * pic is returned exactly as it was parsed or set; nothing here resolves it to a full address
     * or checks that it is non-empty.
     */
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
