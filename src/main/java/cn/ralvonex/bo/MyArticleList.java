/*
 * Parses one page of the user's own posts into three next-id cursors, one per board type, and a
 * list of ForumNote entries built through ForumNote.ENTITY_CREATOR. A cursor of -1 means the
 * response carried no value for that board. A null list means no list was sent.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发帖列表
 */
public final class MyArticleList extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * 主版发帖中最小的Id
     */
    private int publicNextId;

    /**
     * 副版发帖中最小的Id
     */
    private int techNextId;

    /**
     * 城市发帖中最小的Id
     */
    private int cityNextId;

    /**
     * 帖子列表
     */
    private List<Entity> list;

    public MyArticleList() {

    }

    private MyArticleList(final JSONObject json) throws JSONException {
        parse(json);
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jso) throws JSONException {
            return new MyArticleList(jso);
        }

    };

    /**
     * The cursors reset to -1 first, so a key that is absent or JSON null leaves -1, since isNull
     * is true in both cases; a present but non-numeric value makes getInt throw.
     */
    private void parse(final JSONObject json) throws JSONException {
        this.publicNextId = -1;
        this.techNextId = -1;
        this.cityNextId = -1;

        if (!json.isNull("publicNextId")) {
            this.publicNextId = json.getInt("publicNextId");
        }
        if (!json.isNull("techNextId")) {
            this.techNextId = json.getInt("techNextId");
        }
        if (!json.isNull("cityNextId")) {
            this.cityNextId = json.getInt("cityNextId");
        }

        // Reset so that reparsing an object without a list does not keep an earlier list.
        list = null;
        if (json.has("list") && !json.isNull("list")) {
            JSONArray jsArray = json.getJSONArray("list");
            if (jsArray != null) {
                list = new ArrayList<Entity>();
                for (int i = 0; i < jsArray.length(); ++i) {
                    JSONObject subJso = jsArray.getJSONObject(i);
                    // The cast requires ForumNote's creator to return a ForumNote; each element
                    // must be a JSON object, or getJSONObject throws.
                    ForumNote subObj = (ForumNote) ForumNote.ENTITY_CREATOR.createFromJSONObject(subJso);
                    list.add(subObj);
                }
            }
        }

    }

    public int getCityNextId() {
        return cityNextId;
    }

    public List<Entity> getList() {
        return list;
    }

    public int getPublicNextId() {
        return publicNextId;
    }

    public int getTechNextId() {
        return techNextId;
    }

    public void setCityNextId(int cityNextId) {
        this.cityNextId = cityNextId;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public void setPublicNextId(int publicNextId) {
        this.publicNextId = publicNextId;
    }

    public void setTechNextId(int techNextId) {
        this.techNextId = techNextId;
    }

}
