package cn.ralvonex.light.util;

import android.net.Uri;

import cn.ralvonex.download.Downloads;

/**
 * 全局常量：Intent extra 的键、下载内容的 Uri、默认关注的天涯号、原生打开的帖子链接前缀。
 */
public class Constants {

    public static final String CONSTANT_CUR_PAGE_ITEM = "constant_cur_page_item";

    public static final String CONSTANT_REWARD_ORDERID = "constant_reward_orderid";

    public static final String CONSTANT_REWARD_TOTAL_REWARDS = "constant_reward_total_rewards";

    public static final String CONSTANT_REWARD_PAY_LIST = "constant_reward_pay_list";

    public static final String TASK_ID = "task_id";

    public static final String FEED_ENTITY = "feed_entity";

    /**
     * 下载内容（下载状态变化时通知）
     */
    public static final Uri CONTENT_URI = Downloads.DownloadColumns.CONTENT_URI;

    /**
     * 新用户默认关注的天涯号
     */
    public static final int[] DEFAULT_FOLLOWIDS = {120247276};

    /**
     * 原生打开的帖子链接前缀（不含 http:// 或 https://）；第 3、4 项为活动帖。
     */
    public static final String[] NOTE_NATIVE_URLS = {"bbs.ralvonex.cn/post-", "bbs.ralvonex.cn/m/post-",
            "groups.ralvonex.cn/post-", "www.ralvonex.cn/n/", "ralvonex.cn/n/"};
}
