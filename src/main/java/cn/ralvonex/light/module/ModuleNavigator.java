/*
 * Static entry points that turn model objects and ids into page openings, mostly through
 * ActivityBuilder. checkLogin answers whether an action can go ahead and opens the login page when
 * it cannot.
 */
package cn.ralvonex.light.module;

import android.app.Activity;
import android.content.Intent;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.presenter.Presenter;
import cn.ralvonex.light.profile.FriendListActivity;
import cn.ralvonex.user.LoginUserManager;

/**
 * 打开各功能页面的入口（登录检查、站内信、用户的关注/粉丝/好友列表等）。
 */
public class ModuleNavigator {

    /**
     * 打开内容（视频在视频模式的网页里播放）
     */
    public static void openContent(android.content.Context context, String url, cn.ralvonex.light.ui.ContentType type) {
        // Only VIDEO is handled; any other content type opens nothing.
        if (type == cn.ralvonex.light.ui.ContentType.VIDEO) {
            ActivityBuilder.showWebActivity(context, url, cn.ralvonex.light.ui.WebViewActivity.WebViewEnum.VIDEO);
        }
    }

    /**
     * 打开论坛版块（id、名称）
     */
    public static void openTopic(Activity activity, cn.ralvonex.bo.TopicRequest request) {
        cn.ralvonex.bo.ForumModule module = new cn.ralvonex.bo.ForumModule();
        // ForumModule keeps its id as a String, so the numeric request id is converted, for
        // example 37 becomes "37".
        module.setId(String.valueOf(request.getId()));
        module.setName(request.getName());
        ActivityBuilder.showForumModuleActivity(activity, module);
    }

    /**
     * 打开广告链接
     */
    public static void openLink(android.content.Context context, String url) {
        ActivityBuilder.showWebActivity(context, url, cn.ralvonex.light.ui.WebViewActivity.WebViewEnum.AD);
    }

    /** The relation lists of openUserModule, by index: 0 follows, 1 fans, 2 friends. */
    private static final String[] USER_MODULE_TYPES = {"follow", "fans", "friend"};
    /**
     * Parallel to USER_MODULE_TYPES: the same index picks both the list type and its title.
     */
    private static final int[] USER_MODULE_TITLES = {R.string.follows, R.string.fans, R.string.my_friends};

    /**
     * True when a user is logged in; otherwise opens the login page and answers false.
     */
    public static boolean checkLogin(Activity activity, Presenter presenter) {
        if (LoginUserManager.isLogined(presenter.getConfiguration())) {
            return true;
        }
        // Login type 2 is passed to ActivityBuilder unchanged.
        ActivityBuilder.showLoginActivity(activity, 2);
        return false;
    }

    /**
     * 给用户发站内信
     */
    public static void openMessagePage(Activity activity, User user) {
        ActivityBuilder.showIssueMessageActivity(activity, user.getLoginId(), user.getUserName(), -1);
    }

    /**
     * 用户的关注（0）、粉丝（1）或好友（2）列表
     */
    public static void openUserModule(Activity activity, int userId, String userName, int index, boolean isSelf) {
        Intent intent = new Intent(activity, FriendListActivity.class);
        // index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException from
        // these arrays. Example: index 1 with isSelf false and userId 42 sends type "fans", the
        // fans title and user id 42.
        intent.putExtra("constant_type", USER_MODULE_TYPES[index]);
        intent.putExtra("constant_title", activity.getString(USER_MODULE_TITLES[index]));
        // The own lists are the logged-in user's; FriendListActivity reads them when no id is given.
        if (!isSelf) {
            intent.putExtra("constant_userid", userId);
        }
        // The list is always requested sorted by pinyin.
        intent.putExtra("IS_PINYIN_SORTED", true);
        activity.startActivity(intent);
    }
}
