/*
 * Parses one account column: its title, cover image URL and link, plus the column's items. Each
 * item is turned into a RalvonexAccountColumnBo by that class's ENTITY_CREATOR, in array order.
 * The item list starts empty and only the JSON constructor fills it, so the no-argument
 * constructor gives a column with no items.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯号栏目：标题、封面、链接与栏目下的各项
 */
public class RalvonexAccountColumnListBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RalvonexAccountColumnListBo(json);
        }
    };

    private String title;
    private String imgUrl;
    private String articleLink;

    /**
     * Final, and getEntitiesList hands it out as is, so a caller that adds or removes items
     * changes this column.
     */
    private final List<Entity> entitiesList = new ArrayList<>();

    public RalvonexAccountColumnListBo() {
    }

    public RalvonexAccountColumnListBo(JSONObject json) throws JSONException {
        title = JSONUtil.getString(json, "title", "");
        imgUrl = JSONUtil.getString(json, "imgUrl", "");
        articleLink = JSONUtil.getString(json, "articleLink", "");
        // A missing "list" key leaves entitiesList empty. A non-object element makes getJSONObject
        // throw, which aborts the whole column parse.
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                entitiesList.add(RalvonexAccountColumnBo.ENTITY_CREATOR.createFromJSONObject(array.getJSONObject(i)));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public List<Entity> getEntitiesList() {
        return entitiesList;
    }
}
