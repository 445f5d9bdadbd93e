/*
 * Holds one page of sliding-gallery pictures together with its paging info. parse reads an
 * optional page object for the total, page number and page size. It then turns each element of an
 * optional list array into a NoteSlidePicture through that class's ENTITY_CREATOR. picIndex is
 * never read from JSON and is set only through its setter.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记事滑动图片列表
 *
 * 
 */
public final class NoteSlidePictureList extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new NoteSlidePictureList(object);
        }
    };
    private int pageNo;
    private int pageSize;
    private int total;
    private int picIndex;
    /**
     * Stays null when the JSON has no list or a null list, so callers must tell null apart from an
     * empty page.
     */
    private List<Entity> list = null;

    /**
     * 构造函数
     */
    public NoteSlidePictureList() {
    }

    /**
     * 构造函数
     *
     * @param jsonObject JSONObject 对象
     * @throws JSONException JSONException 异常
     */
    private NoteSlidePictureList(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) throws JSONException {
        // Using has together with isNull makes a page key that holds JSON null behave the same as
        // a missing key.
        if (jsonObject.has("page") && !jsonObject.isNull("page")) {
            JSONObject pageObj = jsonObject.getJSONObject("page");
            // total is optional and stays 0 when absent. pageNo and pageSize use getInt, which
            // throws JSONException if the page object lacks them.
            if (pageObj.has("total")) {
                total = pageObj.getInt("total");
            }
            pageNo = pageObj.getInt("pageNo");
            pageSize = pageObj.getInt("pageSize");
        }

        if (jsonObject.has("list") && !jsonObject.isNull("list")) {
            JSONArray array = jsonObject.getJSONArray("list");
            if (array != null) {
                list = new ArrayList<Entity>();
                // A malformed element is not skipped: any JSONException from getJSONObject or from
                // the picture parser ends the whole parse.
                for (int index = 0; index < array.length(); index++) {
                    JSONObject jobj = array.getJSONObject(index);
                    // The cast holds because NoteSlidePicture.ENTITY_CREATOR always returns a
                    // NoteSlidePicture.
                    NoteSlidePicture bo = (NoteSlidePicture) NoteSlidePicture.ENTITY_CREATOR.createFromJSONObject(jobj);
                    list.add(bo);
                }
            }
        }
    }

    /**
     * @return the list
     */
    public List<Entity> getList() {
        return list;
    }

    /**
     * @return the pageNo
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return the picIndex
     */
    public int getPicIndex() {
        return picIndex;
    }

    /**
     * @return the total
     */
    public int getTotal() {
        return total;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @param picIndex the picIndex to set
     */
    public void setPicIndex(int picIndex) {
        this.picIndex = picIndex;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
