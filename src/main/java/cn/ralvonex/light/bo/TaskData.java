/*
 * Bundles a load request: a fixed type, a refresh flag and a payload object set at construction,
 * plus mutable paging, ordering, first-load and extra data. Every shorter constructor delegates to
 * the three-argument one.
 */
package cn.ralvonex.light.bo;

public class TaskData {
    public static final int LOADTYPE_LOADDATA = 0;
    private final int type;
    private final boolean refresh;
    private final Object objectData;
    private Object extData;
    private int pageIndex;
    private int orderBy;
    private boolean isFirstLoad;

    public TaskData(int type) {
        this(type, null, false);
    }

    public Object getExtData() {
        return extData;
    }

    public Object getObjectData() {
        return objectData;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getType() {
        return type;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setExtData(Object data) {
        this.extData = data;
    }

    public void setFirstLoad(boolean value) {
        this.isFirstLoad = value;
    }

    public void setOrderBy(int value) {
        this.orderBy = value;
    }

    public void setPageIndex(int value) {
        this.pageIndex = value;
    }

    public TaskData(int type, Object objectData) {
        this(type, objectData, false);
    }

    /**
     * Uses LOADTYPE_LOADDATA, so type is 0; for example new TaskData(list, true) yields type 0,
     * that list as payload and refresh true.
     */
    public TaskData(Object objectData, boolean refresh) {
        this(LOADTYPE_LOADDATA, objectData, refresh);
    }

    /**
     * Only here are the final fields set; pageIndex and orderBy start at 0 and isFirstLoad at
     * false until their setters run.
     */
    public TaskData(int type, Object objectData, boolean refresh) {
        this.type = type;
        this.objectData = objectData;
        this.refresh = refresh;
    }
}
