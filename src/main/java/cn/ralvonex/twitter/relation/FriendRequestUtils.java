/*
 * Accepts or ignores a friend request for the logged-in user. requestAccept stores the listener in
 * a field and starts a background task; the task calls RelationConnector according to the type
 * string and refreshes the local relation data when the call succeeds. Back on the UI thread, it
 * shows a toast and notifies the listener, or shows an error message. Because the listener is a
 * field shared by all tasks, a second call before the first task finishes replaces the listener
 * the first task will notify. onSayHi looks up the cached relation data to test whether the
 * receiver is already a friend.
 */
package cn.ralvonex.twitter.relation;

import android.app.Activity;
import android.os.AsyncTask;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.twitter.R;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

/**
 * 好友关系相关操作封装类
 */
public final class FriendRequestUtils {
    private final Activity mActivity;
    private final User mLoginedUser;
    /**
     * Overwritten on every requestAccept call and read later in onPostExecute, so it holds only
     * the most recent caller's listener.
     */
    private AsyncTaskDealtListener friendRequestListener;
    /**
     * Matched ignoring case in doInBackground; a type that equals neither constant leaves the
     * result null, which is handled as a failure.
     */
    private static String REQUEST_TYPE_ACCEPT = "accept";
    private static String REQUEST_TYPE_IGNORE = "ignore";

    public FriendRequestUtils(Activity activity, User user) {
        mActivity = activity;
        // The user is required at construction because every network call and relation refresh
        // below passes it.
        if (user == null) {
            throw new IllegalStateException("user==null");
        } else {
            mLoginedUser = user;
        }
    }

    /**
     * 发送信息前执行的方法，根据是否为好友进行判断
     * 
     * @param receiver 接收者
     */
    public void onSayHi(User receiver) {
        // The friend check first guards against a missing relation object and a null or empty
        // list, then looks for the receiver's login id.
        RelationBo relationBo = RelationUserHelper.getAndSetUserRelationReference(mActivity, mLoginedUser);
        // 判断是否已为好友
        boolean isFriend = relationBo != null && relationBo.getFriendList() != null
                && relationBo.getFriendList().size() > 0
                && relationBo.getFriendList().contains(receiver.getLoginId());
        if (!isFriend) {
            mLoginedUser.getLoginId();
            receiver.getLoginId();
        }
    }

    /**
     * 同意好友
     */
    public void requestAccept(FriendRequestBo friendRequest, String requestType, AsyncTaskDealtListener listener) {
        friendRequestListener = listener;
        RequestDealAsyncTask asyncTask = new RequestDealAsyncTask(friendRequest, requestType);
        asyncTask.execute();
    }

    private class RequestDealAsyncTask extends AsyncTask<Object, Void, ClientRecvObject> {
        private final FriendRequestBo friendRequest;
        private final String requestType;

        public RequestDealAsyncTask(FriendRequestBo friendRequest, String requestType) {
            this.friendRequest = friendRequest;
            this.requestType = requestType;
        }

        @Override
        protected ClientRecvObject doInBackground(Object... params) {

            ClientRecvObject returnObj = null;

            // Only "accept" and "ignore" are handled; any other type skips the network call.
            if (requestType.equalsIgnoreCase(REQUEST_TYPE_ACCEPT)) {

                // Accepting also sends the requester's user id, while ignoring sends only the
                // request id.
                returnObj = RelationConnector.acceptFriendRequest(mActivity, friendRequest.getId(),
                        friendRequest.getUserId(), mLoginedUser);
            } else if (requestType.equalsIgnoreCase(REQUEST_TYPE_IGNORE)) {

                returnObj = RelationConnector.ignoreFriendRequest(mActivity, friendRequest.getId(), mLoginedUser);
            }

            // The refresh runs on the background thread before the result is returned, so the
            // local data is already updated when the listener is called.
            if (null != returnObj && returnObj.isSuccess()) {
                // 刷新本地的用户关系数据
                RelationUserHelper.updateUserRelationReference(mActivity, mLoginedUser);
            }

            return returnObj;
        }

        @Override
        protected void onPostExecute(ClientRecvObject result) {

            // A null result from an unknown type or a failed call falls to the error branch and is
            // passed to showErrorMessage as is.
            if (result != null && result.isSuccess()) {
                ContextUtils.showToast(mActivity, R.string.operation_success);
                if (null != friendRequestListener) {
                    // The original request object and type are handed back so the listener can
                    // tell which request was handled and how.
                    friendRequestListener.onTaskDealtSuccess(friendRequest, requestType);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, result);
            }
        }
    }
}
