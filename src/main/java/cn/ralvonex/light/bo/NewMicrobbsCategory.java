/*
 * Holds one category with an id, a name, an icon resource and a count. It is built either directly
 * through the four-argument constructor or from JSON through CREATOR, whose constructor calls
 * parse. The JSON constructor catches JSONException and only prints it, so a malformed object
 * yields a partly filled instance rather than a failure.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMicrobbsCategory extends Entity {

    private static final long serialVersionUID = -5909732389886393786L;
    public static final JsonCreator.EntityJsonCreator CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new NewMicrobbsCategory(json);
        }
    };

    /**
     * parse never sets this, so categories built from JSON keep 0 unless setIconResId is called.
     */
    private int               iconResId;

    public NewMicrobbsCategory(String name, String id, int iconResId, int blogNumber) {
        this.name = name;
        this.id = id;
        this.iconResId = iconResId;
        this.blogNumber = blogNumber;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private void parse(JSONObject json) throws JSONException {
        // Missing keys fall back to the defaults passed here: "" for id and name, 0 for the count.
        id = JSONUtil.getString(json, "categoryId", "");
        name = JSONUtil.getString(json, "categoryName", "");
        blogNumber = JSONUtil.getInt(json, "categoryNum", 0);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getBlogNumber() {
        return blogNumber;
    }

    public void setBlogNumber(int blogNumber) {
        this.blogNumber = blogNumber;
    }

    private int    blogNumber;                                  // 该分类下的微吧数
    private String id;
    private String name;

    /**
     * The exception is caught rather than declared, so CREATOR never receives a parse failure from
     * here.
     */
    public NewMicrobbsCategory(JSONObject json) {
        super();
        try {
            parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
