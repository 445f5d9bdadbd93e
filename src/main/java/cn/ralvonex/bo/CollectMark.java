package cn.ralvonex.bo;

/**
 * "收藏" 标识 （用于分页加载数据时用到）
 */
public final class CollectMark {

    /**
     * 收藏对象
     */
    private final Entity entity;

    /**
     * The only mutable part. entity is fixed at construction, while nextId starts null and is set
     * later.
     */
    private String nextId;

    /**
     * 构造函数
     *
     * @param entity a {@link cn.ralvonex.bo.Entity} object.
     */
    public CollectMark(Entity entity) {
        this.entity = entity;
    }

    /**
     * <p>getCollectMark.</p>
     *
     * @param entity a {@link cn.ralvonex.bo.Entity} object.
     * @return a {@link cn.ralvonex.bo.CollectMark} object.
     */
    public static CollectMark getCollectMark(Entity entity) {
        // Same as the constructor; every call returns a new instance.
        return new CollectMark(entity);
    }

    /**
     * <p>Getter for the field <code>entity</code>.</p>
     *
     * @return a {@link cn.ralvonex.bo.Entity} object.
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * <p>Getter for the field <code>nextId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getNextId() {
        return nextId;
    }

    /**
     * <p>Setter for the field <code>nextId</code>.</p>
     *
     * @param nextId a {@link java.lang.String} object.
     */
    public void setNextId(String nextId) {
        this.nextId = nextId;
    }
}
