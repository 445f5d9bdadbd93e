/*
 * Loads the logged-in user's videos page by page and pushes the results to the view. Each
 * listVideoByUser call reads the login user, builds a request for the current page and runs
 * LiveVideoCase through UseCaseHandler. Both callbacks clear the loading flag and dismiss
 * progress. On page one, a failure or an empty result shows the empty view, while a failure on a
 * later page offers a retry. pageNo advances only after a non-empty page, so a retry asks for the
 * same page again.
 */
package cn.ralvonex.light.video;

import android.content.Context;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.video.entity.LiveVideoEntity;
import cn.ralvonex.light.video.usecase.LiveVideoCase;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;

/**
 * 选择视频
 */

public class ChooseLiveVideoPresenter {

    private Context mContext;

    private LiveVideoConstract.ChooseLiveVideoView mView;

    private ConfigurationEx mConfiguration;

    private UseCaseHandler useCaseHandler;

    private LiveVideoCase liveVideoCase;

    private int totalCount;

    private int pageNo = 1;

    private int pageSize = 20;

    private boolean hasMore = true;

    /**
     * Set before each request and cleared in both callbacks and on the no-user path, so only one
     * request runs at a time.
     */
    private boolean isLoadding = false;

    public ChooseLiveVideoPresenter(Context context, LiveVideoConstract.ChooseLiveVideoView view) {
        mContext = context;
        mView = view;
        mConfiguration = ApplicationController.getConfiguration(mContext);

        useCaseHandler = UseCaseHandler.getInstance();

        liveVideoCase = new LiveVideoCase(mContext);
    }

    public void listVideoByUser() {
        // A call while a request is in flight is dropped, not queued.
        if (isLoadding) return;
        isLoadding = true;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user != null) {
            // Only the first page gets the blocking progress dialog; later pages rely on the list
            // footer.
            if (pageNo == 1) {
                mView.showLoading();
            }
            LiveVideoCase.RequestValues values = new LiveVideoCase.RequestValues(user.getLoginId(), pageNo, pageSize, user.getCookie());
            useCaseHandler.execute(liveVideoCase, values, new UseCase.UseCaseCallback<LiveVideoCase.ResponseValue>() {

                @Override public void onError(int errorCode, String message) {
                    isLoadding = false;
                    mView.dismissLoading();
                    mView.showErrorMessage(message);
                    if (pageNo == 1) {
                        mView.showEmptyView();
                    } else {
                        mView.reloadMore(message);
                    }
                }

                @Override public void onSuccess(LiveVideoCase.ResponseValue response) {
                    isLoadding = false;
                    mView.dismissLoading();
                    totalCount = response.getTotal();
                    List<LiveVideoEntity> videoEntities = response.getVideoList();
                    if (videoEntities == null || videoEntities.size() < pageSize) {
                        hasMore = false;
                    }
                    if (pageNo == 1 && (videoEntities == null || videoEntities.isEmpty())) {
                        mView.showEmptyView();
                    }
                    // For example, page 1 returning 20 items moves pageNo to 2; a later empty page
                    // calls hasNoMore and leaves pageNo unchanged. A short page such as 12 items
                    // still advances pageNo.
                    if (videoEntities != null && !videoEntities.isEmpty()) {
                        pageNo++;
                        mView.refreshList(videoEntities);
                    } else {
                        mView.hasNoMore();
                    }
                }
            });

        } else {
            // Resetting the flag lets a later call proceed, for example after the user logs in.
            isLoadding = false;
            mView.goToLoginPage();
        }
    }
}
