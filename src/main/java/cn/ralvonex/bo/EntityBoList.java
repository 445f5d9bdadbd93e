/*
 * Holds one page of entities with paging metadata: an id, total, page index and count, and a
 * timestamp. ENTITY_CREATOR builds one from a JSON object, but parse fills only total and the
 * timestamp. The list, id and paging fields are left for callers to fill through the setters,
 * getEntityList or copyFrom.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityBoList extends Entity {

    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(final JSONObject data) throws JSONException {
            return new EntityBoList(data);
        }
    };
    private final List<Entity> entityList = new ArrayList<Entity>();
    private int id;
    private int pageCount;
    private int pageIndex;
    private String timeStamp;
    private int total;

    public EntityBoList() {
    }

    /**
     * The list object itself is kept and only its contents are replaced, so references from
     * getEntityList stay valid; the elements are shared with other, not cloned.
     */
    public void copyFrom(final EntityBoList other) {
        id = other.id;
        total = other.total;
        pageIndex = other.pageIndex;
        pageCount = other.pageCount;
        timeStamp = other.timeStamp;
        entityList.clear();
        entityList.addAll(other.entityList);
    }

    /**
     * Returns the live list, so callers that change it change this object.
     */
    public List<Entity> getEntityList() {
        return entityList;
    }

    public int getId() {
        return id;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Total falls back to 0. The timestamp is read from "time", and from "currentTime" only when
     * "time" gives null or an empty string.
     */
    protected void parse(final JSONObject data) throws JSONException {
        total = JSONUtil.getInt(data, "total", 0);

        timeStamp = JSONUtil.getString(data, "time", null);
        if (TextUtils.isEmpty(timeStamp)) {
            timeStamp = JSONUtil.getString(data, "currentTime", null);
        }
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTimeStamp(final String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    /**
     * parse is protected and is called from here, so an override runs before a subclass's own
     * field initializers.
     */
    protected EntityBoList(final JSONObject data) throws JSONException {
        this();
        this.parse(data);
    }
}
