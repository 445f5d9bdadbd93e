/*
 * Callback fired for a comment action on an Entity.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.Entity;

public interface OnCommentListener {
    void onCommentClick(Entity entity);
}
