/*
 * Parses a page of reward stocks: each element of the list array becomes an ArticleStock, and the
 * total field is turned into a page count at 50 items per page. Instances come only from
 * ENTITY_CREATOR, since the constructor is private.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章打赏过的股票列表
 */
public class ArticleStockList extends Entity implements JsonParsable {

    private static final long      serialVersionUID = 1563051888433178609L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR   = new JsonCreator.EntityJsonCreator() {

                                                               @Override
                                                               public Entity createFromJSONObject(JSONObject json)
                                                                       throws JSONException {

                                                                   return new ArticleStockList(json);
                                                               }
                                                           };

    /**
     * 股票列表
     */
    private List<Entity>                   list;

    private int                 pageCount;

    public List<Entity> getList() {

        return list;
    }

    public int getPageCount() {

        return pageCount;
    }

	@Override
    public void parse(JSONObject json) throws JSONException {

        // list stays null when the key is absent or JSON null, so callers must check for null
        // before iterating.
        if (json.has("list") && !json.isNull("list")) {
            JSONArray articleJsonArray = json.getJSONArray("list");
            if (articleJsonArray != null) {
                list = new ArrayList<Entity>();
                for (int i = 0; i < articleJsonArray.length(); i++) {
                    JSONObject articleJson = articleJsonArray.getJSONObject(i);
                    // ArticleStock swallows its own parse errors, but getJSONObject above still
                    // throws when an element is not an object.
                    ArticleStock article = new ArticleStock(articleJson);
                    list.add(article);
                }
            }
        }
        if (json.has("total")) {
        	// Ceiling division: total 120 gives 120/50 = 2 with remainder 20, so 3 pages; total
        	// 100 gives exactly 2; total 0 gives 0. Without a total key pageCount keeps 0.
        	int total = json.getInt("total");
        	// 每页50条
        	pageCount = total / 50;
        	if(total % 50 != 0) {
        		pageCount++;
        	}
        }
    }

    private ArticleStockList(JSONObject json) throws JSONException {
		parse(json);
	}

    @Override
    public void toJson(JSONObject json) throws JSONException {

        // 不需要

    }

}
