/*
 * Parses one page of account articles. The constructor walks the JSON "list" array and turns every
 * element into a RalvonexAccountArticleBo through that class's ENTITY_CREATOR, keeping them in
 * array order.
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
 * 天涯号栏目的文章列表（一页）
 */
public class RalvonexAccountArticleListBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RalvonexAccountArticleListBo(json);
        }
    };


    /**
     * Typed as Entity so callers can handle it generically. The list is final and getArticleList
     * returns it directly, so every caller shares this one list.
     */
    private final List<Entity> articleList = new ArrayList<>();

    public RalvonexAccountArticleListBo() {
    }

    public RalvonexAccountArticleListBo(JSONObject json) throws JSONException {
        // A missing or non-array "list" leaves the page empty instead of failing. A non-object
        // element makes getJSONObject throw JSONException, which aborts the whole page.
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                articleList.add(RalvonexAccountArticleBo.ENTITY_CREATOR.createFromJSONObject(array.getJSONObject(i)));
            }
        }
    }

    public List<Entity> getArticleList() {
        return articleList;
    }
}
