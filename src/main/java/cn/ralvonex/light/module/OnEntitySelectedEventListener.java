/*
 * Callback reporting a selected Entity together with its sender object.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.Entity;

public interface OnEntitySelectedEventListener {
    public void onEntitySelected(Object sender, Entity entity);
}
