/*
 * Pairs two entities as a left item and a right item. Both start null and are set independently
 * through setters.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

/**
 * 左右两边的对象
 * <p/>
 */
public class ListTwoBo extends Entity {

    private Entity mLeftBo;

    private Entity mRightBo;

    public Entity getLeftBo() {
        return mLeftBo;
    }

    public Entity getRightBo() {
        return mRightBo;
    }

    public void setLeftBo(Entity leftBo) {
        this.mLeftBo = leftBo;
    }

    public void setRightBo(Entity rightBo) {
        this.mRightBo = rightBo;
    }
}
