/*
 * Runs the two network jobs behind the add-friend screen as LoadDataAsyncTaskEx tasks and reports
 * their outcomes to a UserAddFriendCallback. Each task carries only a TaskData type, so addFriend
 * first copies its arguments into fields that onGetAsyncLoadData reads later. A verify-code load
 * publishes the returned UserRegCode as progress data, which onAsyncLoadUpdateDataProcess forwards
 * to onShowPicVerifyCode; the completion step then only reports errors for that task. An
 * add-friend task is judged entirely in the completion step.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.network.RelationConnector;

public class UserAddFriendController implements AsyncLoadDataListenerEx {
    private static final String TAG = UserAddFriendController.class.getSimpleName();
    /**
     * These values are both the TaskData type that routes each callback and the requestType handed
     * to onErrorMessage, so the activity compares against the same numbers.
     */
    public static final int TASK_LOAD_VERIFY_CODE = 0;
    public static final int TASK_ADD_FRIEND = 1;
    private final ConfigurationEx mConfiguration;
    private final Activity mActivity;
    /**
     * Request values for the pending add-friend task; a later addFriend call overwrites them.
     */
    private String mContent;
    private int mFriendId;
    private User mLoginUser;
    private String mRegCode;
    private String mVk;
    private final UserAddFriendCallback mCallback;

    public UserAddFriendController(Activity activity, ConfigurationEx configuration,
                                   UserAddFriendCallback callback) {
        mActivity = activity;
        mConfiguration = configuration;
        mCallback = callback;
    }

    public void addFriend(String content, int friendId, User loginUser,
                          String regCode,
                          String verificationKey) {
        mContent = content;
        mFriendId = friendId;
        mLoginUser = loginUser;
        mRegCode = regCode;
        mVk = verificationKey;
        // Only this task gets a progress message string; the verify-code task is created without
        // one.
        LoadDataAsyncTaskEx dataTask = new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, new TaskData(TASK_ADD_FRIEND),
                mActivity.getString(R.string.submiting));
        dataTask.execute();
    }

    public void loadPicVerifyCode() {
        LoadDataAsyncTaskEx dataTask = new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, new TaskData(TASK_LOAD_VERIFY_CODE));
        dataTask.execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... processData) {
        TaskData taskData = (TaskData) data;
        int taskType = taskData.getType();
        Log.d(TAG, "profile.... UpdateProcess .. start to update type = " + taskType);
        switch (taskType) {
            case TASK_LOAD_VERIFY_CODE:
                // processData[0] is the UserRegCode published in onGetAsyncLoadData, which
                // publishes only when the response succeeded.
                UserRegCode userRegCode = (UserRegCode) processData[0];
                mCallback.onShowPicVerifyCode(userRegCode);
                break;
            default:
                break;
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        TaskData taskData = (TaskData) data;
        int taskType = taskData.getType();
        Log.d(TAG, "profile.... onGet.. start to load type = " + taskType);
        ClientRecvObject clientRecvObject = null;
        switch (taskType) {
            case TASK_ADD_FRIEND:
                Log.d(TAG, "profile....onGet..."
                        + "addfriend, content = " + mContent
                        + "; friendId = " + mFriendId
                        + "; user = " + mLoginUser
                        + "; regCode = " + mRegCode
                        + "; vk = " + mVk
                );
                // The returned ClientRecvObject, which may be null, arrives as loadedObject in
                // onGetAsyncLoadDataCompleted.
                clientRecvObject = RelationConnector.addFriendRequest(mActivity, mContent, mFriendId, mLoginUser);
                break;
            case TASK_LOAD_VERIFY_CODE:
                clientRecvObject = UserConnector.getRegPictureCodeAddFriend(mActivity);
                // Because the code is published only on success, the callback never receives a
                // code from a failed response; failures surface in the completion step instead.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    loadDataAsyncTask.publishProcessData((UserRegCode) clientRecvObject.getClientData());
                }
                break;
            default:
                break;
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object loadedObject) {
        TaskData taskData = (TaskData) data;
        int taskType = taskData.getType();
        switch (taskType) {
            case TASK_ADD_FRIEND:
                // A null result means no response object came back and is reported with error code
                // -1 and an empty message; a failed response passes on the server's own code and
                // message.
                if (loadedObject == null) {
                    mCallback.onErrorMessage(TASK_ADD_FRIEND, -1, "");
                } else {
                    ClientRecvObject cro = (ClientRecvObject) loadedObject;
                    if (cro.isSuccess()) {
                        mCallback.showAddFriendMsg(true);
                    } else {
                        mCallback.onErrorMessage(taskType, cro.getErrorCode(), cro.getMessage());
                    }
                }
                break;

            case TASK_LOAD_VERIFY_CODE:
                if (loadedObject == null) {
                    mCallback.onErrorMessage(TASK_LOAD_VERIFY_CODE, -1, "");
                } else {
                    ClientRecvObject picCodeCro = (ClientRecvObject) loadedObject;
                    // Success needs no handling here because the code was already delivered
                    // through the progress update. Any failure is reported as -1 with no message,
                    // so the activity shows the failure image.
                    if (!picCodeCro.isSuccess()) {
                        mCallback.onErrorMessage(TASK_LOAD_VERIFY_CODE, -1, "");
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }
}
