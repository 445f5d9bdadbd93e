/*
 * Collects the search hot words found in a JSON object's "tag" array. Each one is built as a
 * SearchHotword through its ENTITY_CREATOR and stored, in order, in _list.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图说搜索热词列表
 */
public final class TushuoSearchHotwordList extends Entity {
    private static final long serialVersionUID = 1L;
    private List<Entity> _list;
    
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TushuoSearchHotwordList(json);
        }
    };
    
    private void parse(JSONObject obj) throws JSONException {
        // Without a "tag" key, _list stays null, as it does after the no-arg constructor, so
        // getList can return null rather than an empty list.
        if (obj.has("tag")) {
            JSONArray jsonArr = obj.getJSONArray("tag");
            if (jsonArr != null) {
                _list = new ArrayList<Entity>();
                for (int i=0;i<jsonArr.length();i++) {
                    // An element that is not an object makes getJSONObject throw JSONException.
                    JSONObject json = jsonArr.getJSONObject(i);
                    // The cast throws ClassCastException if the creator returns any Entity type
                    // other than SearchHotword.
                    SearchHotword word = (SearchHotword)SearchHotword.ENTITY_CREATOR.createFromJSONObject(json);
                    _list.add(word);            
                }
            }  
        }
    }

    public List<Entity> getList() {
        return _list;
    }

    public void setList(List<Entity> _list) {
        this._list = _list;
    }

    private TushuoSearchHotwordList(JSONObject obj) throws JSONException {
        parse(obj);
    }

    public TushuoSearchHotwordList() {
        super();
    }
}
