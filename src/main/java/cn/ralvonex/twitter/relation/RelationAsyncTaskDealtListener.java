/*
 * Callbacks from RelationAsyncTask for follow success, unfollow success, and failure.
 */
package cn.ralvonex.twitter.relation;

import android.view.View;

public interface RelationAsyncTaskDealtListener {
    void onFollowTaskDealtSuccess();

    void onUnfollowTaskDealtSuccess(int userId);

    void onTaskDealtFailed(View view);
}
