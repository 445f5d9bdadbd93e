/*
 * Holds one page of entries from "rows", plus three next-id values read from public_next_id,
 * tech_next_id and city_next_id. There are two factories. ENTITY_CREATOR goes through parse and
 * fills the list with UserArticle objects. REPLY_LIST_CREATOR goes through parseReply and fills it
 * with UserArticleReply objects. The two parsers differ only in the element type they build.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户文集列表实体类
 * 
 */
public final class UserArticleList extends Entity {

    /**
     * Builds a list whose elements are UserArticle objects.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new UserArticleList(object);
        }
    };
    private static final long serialVersionUID = 1L;
    /**
     * Builds an empty list and then runs parseReply on it, so the elements are UserArticleReply
     * objects.
     */
    public static final JsonCreator.EntityJsonCreator REPLY_LIST_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            UserArticleList userArticleList = new UserArticleList();
            userArticleList.parseReply(object);
            return userArticleList;
        }
    };
    /**
     * -1 is passed as the default for each of the three next ids when its key is missing.
     */
    private int cityNextId;
    private List<Entity> list;
    private int publicNextId;
    private int techNextId;

    public UserArticleList() {

    }

    private UserArticleList(JSONObject jsonObj) throws JSONException {
        parse(jsonObj);
    }

    private void parse(JSONObject obj) throws JSONException {
        this.publicNextId = JSONUtil.getInt(obj, "public_next_id", -1);
        this.techNextId = JSONUtil.getInt(obj, "tech_next_id", -1);
        this.cityNextId = JSONUtil.getInt(obj, "city_next_id", -1);
        // The list is reset first, so a missing or JSON-null "rows" leaves it null, while an empty
        // array gives an empty list.
        this.list = null;
        if (obj.has("rows") && !obj.isNull("rows")) {
            JSONArray results = obj.getJSONArray("rows");
            if (results != null) {
                list = new ArrayList<Entity>();
                for (int i = 0; i < results.length(); i++) {
                    // Each element of "rows" must be a JSON object, otherwise getJSONObject throws
                    // and the whole parse fails.
                    JSONObject item = results.getJSONObject(i);
                    // The cast relies on UserArticle.ENTITY_CREATOR always returning a
                    // UserArticle.
                    UserArticle temp = (UserArticle) UserArticle.ENTITY_CREATOR.createFromJSONObject(item);
                    list.add(temp);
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

    private void parseReply(JSONObject obj) throws JSONException {
        this.publicNextId = JSONUtil.getInt(obj, "public_next_id", -1);
        this.techNextId = JSONUtil.getInt(obj, "tech_next_id", -1);
        this.cityNextId = JSONUtil.getInt(obj, "city_next_id", -1);
        // Same reset as in parse: with no usable "rows", the list stays null.
        this.list = null;
        if (obj.has("rows") && !obj.isNull("rows")) {
            JSONArray results = obj.getJSONArray("rows");
            if (results != null) {
                list = new ArrayList<Entity>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    // The cast relies on UserArticleReply.ENTITY_CREATOR returning a
                    // UserArticleReply.
                    UserArticleReply userArticleReply = (UserArticleReply) UserArticleReply.ENTITY_CREATOR.createFromJSONObject(item);
                    list.add(userArticleReply);
                }
            }
        }
    }

    public void setCityNextId(int cityNextId) {
        this.cityNextId = cityNextId;
    }

    /**
     * The list passed in is stored as given, with no check on its element types.
     */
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
