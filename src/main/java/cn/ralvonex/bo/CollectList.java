package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类CollectList.java的实现描述：收藏列表Bo类
 */
public final class CollectList extends Entity {

    /**
     * <p>Getter for the field <code>ENTITY_CREATOR</code>.</p>
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new CollectList(json);
		}
    	
    };

    /**
     * 总数
     */
    private int totalCount;

    /**
     * 分页数据
     */
    private List<Entity> list;

    /**
     * 页索引
     */
    private int pageIndex;

    /**
     * 页大小
     */
    private int pageSize;

    /**
     * 总页数
     */
    private int pageCount;

    /**
     * <p>Setter for the field <code>list</code>.</p>
     *
     * @param list a {@link java.util.List} object.
     */
    public void setList(List<Entity> list) {
        this.list = list;
    }

    /**
     * <p>Getter for the field <code>list</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<Entity> getList() {
        return list;
    }

    /**
     * <p>Setter for the field <code>pageCount</code>.</p>
     *
     * @param pageCount a int.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * <p>Getter for the field <code>pageCount</code>.</p>
     *
     * @return a int.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * <p>Setter for the field <code>pageIndex</code>.</p>
     *
     * @param pageIndex a int.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * <p>Getter for the field <code>pageIndex</code>.</p>
     *
     * @return a int.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * <p>Setter for the field <code>pageSize</code>.</p>
     *
     * @param pageSize a int.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * <p>Getter for the field <code>pageSize</code>.</p>
     *
     * @return a int.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * <p>Setter for the field <code>totalCount</code>.</p>
     *
     * @param totalCount a int.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * <p>Getter for the field <code>totalCount</code>.</p>
     *
     * @return a int.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * <p>parse.</p>
     *
     * @param jsonObj a {@link org.json.JSONObject} object.
     * @throws org.json.JSONException if any.
     */
    private void parse(JSONObject jsonObj) throws JSONException {
        // The JSON keys differ from the field names: total, pageSize and pageNo. All three are
        // required, and a missing one throws JSONException.
        this.totalCount = jsonObj.getInt("total");
        this.pageSize = jsonObj.getInt("pageSize");
        this.pageIndex = jsonObj.getInt("pageNo");

        // pageCount is total divided by pageSize, rounded up. For example, total 45 with pageSize
        // 20 gives 2 with remainder 5, so 3. It stays 0 when total is 0 or negative. pageSize 0
        // with total above 0 throws ArithmeticException.
        this.pageCount = 0;
        if (this.totalCount > 0) {
            pageCount = this.totalCount / this.pageSize;
            if (this.totalCount % this.pageSize > 0) {
                pageCount++;
            }
        }

        // list is null when "list" is absent or JSON null, and empty (not null) when the array is
        // empty.
        this.list = null;
        if (!jsonObj.isNull("list")) {
            JSONArray jsonarray = jsonObj.getJSONArray("list");
            if (null != jsonarray) {
                list = new ArrayList<Entity>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);
                    // Each element goes through CollectBo's creator, so one element missing a
                    // required key makes the whole list fail with JSONException.
                    CollectBo entity = (CollectBo) CollectBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                    list.add(entity);
                }
            }
        }
    }

    /**
     * <p>Constructor for CollectList.</p>
     */
    public CollectList() {
    }

    /**
     * <p>Constructor for CollectList.</p>
     *
     * @param jsonObj a {@link org.json.JSONObject} object.
     * @throws org.json.JSONException if any.
     */
    private CollectList(JSONObject jsonObj) throws JSONException {
        parse(jsonObj);
    }
}
