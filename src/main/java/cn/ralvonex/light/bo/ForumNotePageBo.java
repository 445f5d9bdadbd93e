/*
 * Carries four next-page ids that parse reads from a JSON object, and the constructor runs parse.
 * Setters let callers replace any of the ids afterwards.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class ForumNotePageBo extends Entity implements Serializable {

    /**
     * 本地id
     */
    private String cityNextId;

    /**
     * 科技id
     */
    private String techNextId;

    /**
     * 公共id
     */
    private String publicNextId;

    /**
     * 推荐,关注等id
     */
    private String nextId;

    public ForumNotePageBo(JSONObject object) {
        parse(object);
    }

    public String getCityNextId() {
        return cityNextId;
    }

    public String getNextId() {
        return nextId;
    }

    public String getPublicNextId() {
        return publicNextId;
    }

    public String getTechNextId() {
        return techNextId;
    }

    /**
     * Each read passes an empty string to JSONUtil.getString as the fallback value. Calling parse
     * again replaces all four ids together, so earlier values set through the setters are lost.
     */
    public void parse(JSONObject jobj) {
        cityNextId = JSONUtil.getString(jobj, "cityNextId", "");
        techNextId = JSONUtil.getString(jobj, "techNextId", "");
        publicNextId = JSONUtil.getString(jobj, "publicNextId", "");
        nextId = JSONUtil.getString(jobj, "nextId", "");
    }

    public void setCityNextId(String cityNextId) {
        this.cityNextId = cityNextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public void setPublicNextId(String publicNextId) {
        this.publicNextId = publicNextId;
    }

    public void setTechNextId(String techNextId) {
        this.techNextId = techNextId;
    }
}
