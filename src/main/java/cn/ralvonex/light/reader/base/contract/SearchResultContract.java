/*
 * Paged search contract: getSearchResult loads the first page for a keyword and
 * getMoreSearchResult the next one. The view replaces the list through loadData or appends through
 * loadMore, records whether more results exist, sets the list footer state and opens a book
 * summary by id.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.SearchResultBean;
import cn.ralvonex.light.reader.view.recyclerview.LoadingFooter;

import java.util.List;

public interface SearchResultContract {

    interface Presenter<T> extends BaseContract.BasePresenter<T> {
        public void getSearchResult(String keyword);
        public void getMoreSearchResult(String keyword);
    }

    interface View extends BaseContract.BaseView {
        User getUser();

        public void setHasMoreFlag(boolean hasMore);
        public void loadData(List<SearchResultBean.DataBean.ListBean> books);

        public void gotoBookSummary(String book_id) ;

        public void loadMore(List<SearchResultBean.DataBean.ListBean> books) ;

        public void setRecyclerFooterState(LoadingFooter.State state) ;

    }

}
