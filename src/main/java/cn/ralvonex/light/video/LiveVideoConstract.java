/*
 * Declares the callbacks ChooseLiveVideoPresenter uses to drive its screen: list updates, empty
 * and end-of-list states, retry, progress, errors and login redirection, all implemented by
 * ChooseLiveVideoActivity.
 */
package cn.ralvonex.light.video;

import cn.ralvonex.light.video.entity.LiveVideoEntity;

import java.util.List;

public interface LiveVideoConstract {

    interface ChooseLiveVideoView {

        void refreshList(List<LiveVideoEntity> videoEntities);

        void showEmptyView();

        void hasNoMore();

        void reloadMore(String errorMessage);

        void showLoading();

        void dismissLoading();

        void showErrorMessage(String message);

        void goToLoginPage();
    }
}
