/*
 * Callback that receives the entity and its request type after a friend-request task succeeds.
 */
package cn.ralvonex.twitter.relation;

import cn.ralvonex.bo.Entity;

public interface AsyncTaskDealtListener {
    /**
     * 任务成功
     */
    void onTaskDealtSuccess(Entity obj, String type);
}
