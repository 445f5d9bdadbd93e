package cn.ralvonex.light.profile;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.tab.ITabFragment;
import cn.ralvonex.light.view.UpbarView;

/**
 * 我的回复Activity
 */
public class MyReplyListActivity extends ArticleMultiChannelListActivity implements ITabFragment {
    @Override
    protected int getArticleType() {
        // 2 selects replies; MyArticleListActivity uses 1 with the same base class.
        return 2;
    }

    @Override
    public String getCacheKey() {
        // Cache is per user and channel: user 42 gives "cache_reply42" followed by the channel. A
        // user id of 0 leaves the id out.
        int userId = getLoginUserId();
        if (userId != 0) {
            return "cache_reply" + String.valueOf(userId) + getChannel();
        }
        return "cache_reply" + getChannel();
    }

    @Override
    public EmptyViewTypeEnum getEmptyViewSource() {
        return EmptyViewTypeEnum.REPLIES;
    }

    @Override
    protected void initUpbarView(UpbarView mUpbarView) {
        super.initUpbarView(mUpbarView);
        mUpbarView.setWindowTitle(R.string.my_replies);
    }

    /**
     * Long press, refresh and tab display do nothing here.
     */
    @Override
    public void onItemLongClick(long index) {}

    @Override
    public void onRefresh() {
    }
    @Override
    public void onTabDisplay() {
    }
}
