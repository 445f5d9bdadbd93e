/*
 * Fetches one page of a user's videos through VideoConnector and reports the result to the UseCase
 * callback. RequestValues carries the user id, cookie, page number and page size, and
 * executeUseCase passes them to the connector. A null reply becomes a network-busy error, and a
 * failed reply becomes its error code and message. A successful reply becomes a ResponseValue
 * holding the total and the entities cast to LiveVideoEntity. The Context is needed to resolve
 * string resources for the error texts.
 */
package cn.ralvonex.light.video.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.light.R;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.light.video.entity.LiveVideoEntity;
import cn.ralvonex.light.video.service.VideoConnector;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoCase extends UseCase<LiveVideoCase.RequestValues, LiveVideoCase.ResponseValue> {

    private Context mContext;

    public LiveVideoCase(Context context) {
        mContext = context;
    }

    @Override
    protected void executeUseCase(LiveVideoCase.RequestValues values) {
        ClientRecvObject clientRecvObject = VideoConnector.getUserVideoList(mContext, values.userId, values.cookie, values.pageNo, values.pageSize);
        if (clientRecvObject == null) {
            // A null reply is taken as a network failure and reported with code -1 and the
            // localized network-busy text.
            getUseCaseCallback().onError(-1, mContext.getString(R.string.network_busy_try_again));
        } else {
            if (!clientRecvObject.isSuccess()) {
                String message = clientRecvObject.getMessage();
                // An empty server message falls back to a localized string that ClientUtil picks
                // from the error code, so onError always gets a message.
                if (TextUtils.isEmpty(message)) {
                    message = mContext.getString(ClientUtil.getErrorMessageRes(clientRecvObject.getErrorCode()));
                }
                getUseCaseCallback().onError(clientRecvObject.getErrorCode(), message);
            } else {
                // Success assumes the client data is an EntityBoList; any other type would throw
                // ClassCastException here.
                EntityBoList dataList = (EntityBoList) clientRecvObject.getClientData();
                List<LiveVideoEntity> videoList = new ArrayList<>();
                for (Entity entity : dataList.getEntityList()) {
                    videoList.add((LiveVideoEntity) entity);
                }
                // The total comes from the server list, not from videoList.size(), so it may
                // differ from the number of items in this page.
                LiveVideoCase.ResponseValue responseValue = new LiveVideoCase.ResponseValue(dataList.getTotal(), videoList);
                getUseCaseCallback().onSuccess(responseValue);
            }
        }

    }


    public static final class RequestValues implements UseCase.RequestValues {

        private int userId;

        private int pageNo;

        private int pageSize;

        private String cookie;

        /**
         * With the no-argument constructor, the ints start at 0 and cookie is null until the
         * setters are called.
         */
        public RequestValues() {
        }

        /**
         * The parameter order is id, pageNo, pageSize, cookie, which differs from the connector's
         * order of userId, cookie, pageNo, pageSize.
         */
        public RequestValues(int id, int pageNo, int pageSize, String cookie) {
            this.userId = id;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.cookie = cookie;
        }

        public String getCookie() {
            return cookie;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getUserId() {
            return userId;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private int total;
        private List<LiveVideoEntity> mVideoList;

        /**
         * The given list reference is stored as is, so later changes to it show through
         * getVideoList.
         */
        public ResponseValue(int total, List<LiveVideoEntity> videoList) {
            mVideoList = videoList;
            this.total = total;
        }

        public int getTotal() {
            return total;
        }

        public List<LiveVideoEntity> getVideoList() {
            return mVideoList;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setVideoList(List<LiveVideoEntity> videoList) {
            mVideoList = videoList;
        }
    }
}
