/*
 * Holds one page of notices: the total page count and the parsed NoticeBo rows. parse requires
 * page_count, then builds rows from the optional rows array and skips elements that fail to parse.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒列表
 */
public final class NoticeList extends Entity {

    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new NoticeList(jsonObject);
        }
    };
    private int pageCount;
    /**
     * Null when the JSON had no rows key; otherwise a list that may be shorter than the source
     * array.
     */
    private List<Entity> rows;

    /**
     * 构造函数
     */
    public NoticeList() {
    }

    /**
     * 构造函数
     */
    private NoticeList(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) throws JSONException {
        // getInt throws JSONException when page_count is missing, so the whole parse fails before
        // any rows are read.
        pageCount = jsonObject.getInt("page_count");
        rows = null;
        if (jsonObject.has("rows")) {
            // A rows value that is not an array throws here, outside the per-element try, and ends
            // the parse.
            JSONArray array = jsonObject.getJSONArray("rows");
            if (array != null) {
                rows = new ArrayList<Entity>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // The try covers one element only. A bad row is printed and skipped and the
                    // loop goes on; for example, 5 rows with one malformed give a list of 4.
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        NoticeBo bo = (NoticeBo) NoticeBo.ENTITY_CREATOR.createFromJSONObject(obj);
                        rows.add(bo);
                    } catch (JSONException ne) {
                        ne.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * getList
     */
    public List<Entity> getList() {
        return rows;
    }

    /**
     * getPageCount
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * setList
     */
    public void setList(List<Entity> rows) {
        this.rows = rows;
    }

    /**
     * setPageCount
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

}
