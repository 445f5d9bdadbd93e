/*
 * Immutable triple of type, entity and index, all fixed in the constructor; only getEntity exposes
 * a value.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

/**
 * 列表中的一个版块项：类型（分组标识，-1 为无内容的分隔项）、版块实体与在所属列表中的位置。
 */
public class ModuleEntityObject {

    private final int type;

    private final Entity entity;

    private final int index;

    public ModuleEntityObject(int type, Entity entity, int index) {
        this.type = type;
        this.entity = entity;
        this.index = index;
    }

    public Entity getEntity() {
        return entity;
    }
}
