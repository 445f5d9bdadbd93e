package cn.ralvonex.light.fragment;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.R;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;

public class ArticleCityFragment extends ArticleBaseFragment {

    @Override
    protected String getChannel() {
        return CHANNEL_CITY;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.article_fragment_city;
    }

    @Override
    public ClientRecvObject getServerData(Object data) {
        // nextId stays 0 when data is not a list or is empty. Otherwise the 20th entry, index 19,
        // supplies the next cursor, or the last entry when the list holds fewer than 20 notes.
        int nextId = 0;
        if (data instanceof List<?> && !((List<?>) data).isEmpty()) {
            List<ForumNote> forumUsers = (List<ForumNote>) data;
            ForumNote user = forumUsers.get(Math.min(19, forumUsers.size() - 1));
            nextId = user.getNextId();
        }
        int userId = LoginUserManager.getLoginedUserId(configuration);
        return ForumConnector.getMyArticleCity(getActivity(), userId, nextId);
    }
}
