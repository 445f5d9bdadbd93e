/*
 * Wraps RelationAsyncTask with a listener that routes its outcomes. A follow success calls
 * onActionToggled, an unfollow success calls onActionReverted, and a failure passes the reported
 * view to failureListener. The type, message and view go to RelationAsyncTask unchanged, so type
 * decides which change runs.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.view.View;

import cn.ralvonex.bo.User;
import cn.ralvonex.twitter.callback.TwitterCallback;
import cn.ralvonex.twitter.relation.RelationAsyncTask;
import cn.ralvonex.twitter.relation.RelationAsyncTaskDealtListener;

/**
 * 关注用户：the login user follows userId ("follow") or stops following ("unfollow"). A follow
 * that succeeded is told to the callback as onActionToggled, an unfollow as onActionReverted; a
 * failure goes to the failure listener with the view the task started from.
 */
public class FollowTask extends RelationAsyncTask {

    public FollowTask(Activity activity, final TwitterCallback callback, User loginUser, int userId,
            final TaskFailureListener failureListener, String type, String message, View view) {
        // The anonymous listener captures callback and failureListener, which must be non-null
        // when an outcome arrives; the userId given to onUnfollowTaskDealtSuccess is not used.
        super(activity, loginUser, userId, new RelationAsyncTaskDealtListener() {
            @Override
            public void onFollowTaskDealtSuccess() {
                callback.onActionToggled();
            }

            @Override
            public void onUnfollowTaskDealtSuccess(int userId) {
                callback.onActionReverted();
            }

            @Override
            public void onTaskDealtFailed(View view) {
                failureListener.onTaskDealtFailed(view);
            }
        }, type, message, view);
    }
}
