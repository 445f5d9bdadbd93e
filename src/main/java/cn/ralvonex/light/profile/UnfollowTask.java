/*
 * Adds nothing to FollowTask: every argument, type included, is passed on unchanged, so the
 * caller's type decides which relation change runs.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.view.View;

import cn.ralvonex.bo.User;
import cn.ralvonex.twitter.callback.TwitterCallback;

/**
 * 取消关注用户 (type "unfollow"); see FollowTask.
 */
public class UnfollowTask extends FollowTask {

    public UnfollowTask(Activity activity, TwitterCallback callback, User loginUser, int userId,
            TaskFailureListener failureListener, String type, String message, View view) {
        super(activity, callback, loginUser, userId, failureListener, type, message, view);
    }
}
