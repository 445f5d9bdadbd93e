/*
 * Parses a search-defaults payload into two independent lists: hot words built as SearchHotword
 * entities and accounts built as OfficialSubscribeBo entities. ENTITY_CREATOR calls the private
 * JSON constructor, which runs parse once. The no-arg constructor and the setters let callers
 * assemble an instance by hand, with both lists null until set.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.SearchHotword;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 默认关键字的实体对象
 */
public final class SearchHotwordAndTyAccountList extends Entity {
    private static final long serialVersionUID = 1L;
    //热词的列表
    private List<Entity> hotwordList;
    private List<Entity> tyAccountList;
    //定义类的创建生成器类
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new SearchHotwordAndTyAccountList(json);
        }
    };

    /**
     * The hotword and ralvonexHao objects are required, and getJSONObject throws when either is
     * absent. Inside each one, list may be absent or JSON null, and then that list stays null, so
     * callers must check both getters for null.
     */
    private void parse(JSONObject json) throws JSONException {
        JSONObject hotwordObject = json.getJSONObject("hotword");
        JSONObject tyAccountObject = json.getJSONObject("ralvonexHao");
        // tyAccountList has no matching reset; it starts null in the constructor, the only caller
        // of parse.
        hotwordList = null;
        // isNull is true both for an absent key and for JSON null, so either case skips the loop;
        // a present value that is not an array makes getJSONArray throw.
        if (!hotwordObject.isNull("list")) {
            JSONArray jsonArray = hotwordObject.getJSONArray("list");
            if (jsonArray != null) {
                hotwordList = new ArrayList<Entity>();
                // Elements keep their array order; an element that is not a JSON object makes
                // getJSONObject throw and ends the whole parse.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SearchHotword searchHotword = (SearchHotword) SearchHotword.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                    hotwordList.add(searchHotword);
                }
            }
        }

        if (!tyAccountObject.isNull("list"))  {
            JSONArray jsonArray = tyAccountObject.getJSONArray("list");
            if (jsonArray != null) {
                tyAccountList = new ArrayList<Entity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The factory returns an Entity, which is cast here so that each account row
                    // is stored as an OfficialSubscribeBo.
                    OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) OfficialSubscribeBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                    tyAccountList.add(officialSubscribeBo);
                }
            }
        }
    }

    public List<Entity> getHotwordList() {
        return hotwordList;
    }

    public List<Entity> getTyAccountList() {
        return tyAccountList;
    }

    public void setHotwordList(List<Entity> list) {
        this.hotwordList = list;
    }

    public void setTyAccountList(List<Entity> list) {
        this.tyAccountList = list;
    }

    public SearchHotwordAndTyAccountList() {

    }

    private SearchHotwordAndTyAccountList(JSONObject json) throws JSONException {
        parse(json);
    }
}
