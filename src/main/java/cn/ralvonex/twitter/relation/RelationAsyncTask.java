/*
 * Follows or unfollows one user in the background for the logged-in user. The constructor can show
 * a dialog that cannot be cancelled. doInBackground calls RelationConnector to add or delete the
 * following and pads the call so it takes at least two seconds. onPostExecute then dismisses the
 * dialog, updates the local follow list, shows a toast and calls the listener's success or failure
 * method. Only a type equal to "follow" (ignoring case) adds a following; every other value
 * removes it.
 */
package cn.ralvonex.twitter.relation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.twitter.R;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

public class RelationAsyncTask extends AsyncTask<Object, Void, ClientRecvObject> {

    private static final String TAG = RelationAsyncTask.class.getSimpleName();

    public static final String RELATION_TYPE_FOLLOW = "follow";

    public static final String RELATION_TYPE_UNFOLLOW = "unfollow";

    public static final int RELATION_TYPE = R.string.follow_successfully;

    private final Activity mActivity;

    private final String type;

    private final User loginedUser;

    private final int userId;

    private final RelationAsyncTaskDealtListener listener;

    private final View mView;

    /**
     * Stays null when no message was given or the factory returns null; dismissLoadingProgress
     * checks for that.
     */
    private Dialog progressDialog = null;

    public RelationAsyncTask(Activity activity, User user, int userId,
            RelationAsyncTaskDealtListener lis, String type) {
        // Passes a null message and view, so no dialog is shown and onTaskDealtFailed receives
        // null.
        this(activity, user, userId, lis, type, null, null);
    }

    private void dismissLoadingProgress() {
        if (progressDialog != null) {
            // An exception from dismiss is printed and swallowed so the result handling in
            // onPostExecute still runs.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showLoadingProgress(Activity activity, String message) {
        // A subclass can override the factory and return null to show no dialog.
        progressDialog = onCreateProgressDialog(activity, message);
        if (progressDialog != null) {
            // Neither the back key nor an outside touch closes the dialog; it is closed only in
            // onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                progressDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overridable factory for the loading dialog; the default is an AlertDialog that shows only
     * the message.
     */
    protected Dialog onCreateProgressDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message).create();
    }

    public RelationAsyncTask(Activity activity, User user, int userId,
            RelationAsyncTaskDealtListener lis, String type, String message, View view) {
        mActivity = activity;
        this.type = type;
        loginedUser = user;
        this.userId = userId;
        listener = lis;
        this.mView = view;
        // The dialog is shown at construction, before execute, and is dismissed only in
        // onPostExecute, so it stays up until the task has run and finished.
        try {
            if (!TextUtils.isEmpty(message)) {
                showLoadingProgress(activity, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected ClientRecvObject doInBackground(Object... parameters) {
        long time = System.currentTimeMillis();
        ClientRecvObject obj = null;
        // Any type other than "follow" takes the delete branch.
        boolean isFollow = type.equalsIgnoreCase(RELATION_TYPE_FOLLOW);

        if (isFollow) {
            obj = RelationConnector.addFollowing(mActivity, loginedUser, userId);
        } else {
            obj = RelationConnector.delFollowing(mActivity, loginedUser, userId);
        }
        // 保证至少耗时2秒
        long deltaTime = System.currentTimeMillis() - time;
        // Example: if the request took 500 ms, the thread sleeps 1500 ms; if it took 2500 ms, it
        // does not sleep. An interrupt only prints the trace and returns early.
        if (deltaTime < 2000) {
            try {
                Thread.sleep(2000 - deltaTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    @Override
    protected void onPostExecute(ClientRecvObject result) {
        dismissLoadingProgress();
        // A null result counts as a failure, just like an unsuccessful one.
        if ((null != result) && result.isSuccess()) {
            if (type.equalsIgnoreCase(RELATION_TYPE_FOLLOW)) {
                // The local follow list changes only after the server reports success.
                RelationUserHelper.addToFollowList(mActivity, loginedUser, userId);
                ContextUtils.showToast(mActivity, R.string.follow_successfully);
                // The listener is called without a null check, so callers must always supply one.
                listener.onFollowTaskDealtSuccess();
            } else {
                RelationUserHelper.deleteFromFollowList(mActivity, loginedUser, userId);
                ContextUtils.showToast(mActivity, R.string.unfollow_successfully);
                listener.onUnfollowTaskDealtSuccess(userId);
            }
        } else {
            // The failure callback gets the view supplied at construction, before the error
            // message is shown.
            listener.onTaskDealtFailed(mView);
            ClientMessageUtils.showErrorMessage(mActivity, result);
        }

    }

}
