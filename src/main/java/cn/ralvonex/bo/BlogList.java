/*
 * Holds one page of Blog entries together with the next-page and previous-page strings. It is
 * built from JSON only via ENTITY_CREATOR and the private constructor. Each element of the JSON
 * list is turned into a Blog by Blog.ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlogList extends Entity{

	public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject obj) throws JSONException {
            return new BlogList(obj);
        }
    };

	private ArrayList<Entity> list; 

    private String pageNext;    //下一页

    private String pageLast;      //上一页


    public ArrayList<Entity> getList() {
        return list;
    }

    public String getPageLast() {
        return pageLast;
    }

    public String getPageNext() {
        return pageNext;
    }

    protected void parse(JSONObject obj) throws JSONException {
        // A missing key gives an empty string rather than null.
        pageNext = obj.has("pageNext") ? obj.getString("pageNext") : "";
        pageLast = obj.has("pageLast") ? obj.getString("pageLast") : "";

        // When list is absent or JSON null, the field keeps its current value, which is null for a
        // freshly built object.
        if (obj.has("list") && !obj.isNull("list")) {
            list = new ArrayList<Entity>();
            JSONArray jsonArrayTopic = obj.getJSONArray("list");
            for (int i = 0; i < jsonArrayTopic.length(); i++) {
            	JSONObject json = jsonArrayTopic.getJSONObject(i);
            	
            	// The cast holds because Blog.ENTITY_CREATOR constructs a Blog; a non-object
            	// element makes getJSONObject throw first.
            	Blog blog = (Blog)Blog.ENTITY_CREATOR.createFromJSONObject(json);
                list.add(blog);
            }
        }
    }

    public void setList(ArrayList<Entity> list) {
        this.list = list;
    }

    public void setPageLast(String lastPageNewer) {
        this.pageLast = lastPageNewer;
    }

    public void setPageNext(String pageNext) {
        this.pageNext = pageNext;
    }

    private BlogList(JSONObject obj) throws JSONException {
        parse(obj);
    }

}
