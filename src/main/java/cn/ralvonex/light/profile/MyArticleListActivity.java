package cn.ralvonex.light.profile;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.tab.ITabFragment;
import cn.ralvonex.light.view.ButtonGroupView;
import cn.ralvonex.light.view.UpbarView;

public class MyArticleListActivity extends ArticleMultiChannelListActivity
        implements ButtonGroupView.OnGroupButtonSelectedEventListener, ITabFragment {
    @Override
    protected int getArticleType() {
        // 1 selects articles; MyReplyListActivity uses 2 with the same base class.
        return 1;
    }

    @Override
    public String getCacheKey() {
        // Cache is per user and channel: user 42 gives "cache_article42" followed by the channel.
        // A user id of 0 leaves the id out.
        int userId = getLoginUserId();
        if (userId != 0) {
            return "cache_article" + String.valueOf(userId) + getChannel();
        }
        return "cache_article" + getChannel();
    }

    @Override
    public EmptyViewTypeEnum getEmptyViewSource() {
        return EmptyViewTypeEnum.MY_ARTICLES;
    }

    @Override
    protected void initUpbarView(UpbarView mUpbarView) {
        super.initUpbarView(mUpbarView);
        mUpbarView.setWindowTitle(R.string.my_articles);
    }

    /**
     * Long press, refresh and tab display do nothing on this screen.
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
