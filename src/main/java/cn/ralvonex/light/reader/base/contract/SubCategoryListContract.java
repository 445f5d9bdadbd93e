/*
 * Paged sub-category book list: the presenter loads the first page or further pages for a sort URL
 * passed as an Object. The view replaces or appends book summaries, tracks whether more pages
 * exist, updates the list footer, ends pull-to-refresh and opens a chosen book's summary.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.view.recyclerview.LoadingFooter;

import java.util.List;

public interface SubCategoryListContract {

    interface Present<T> extends BaseContract.BasePresenter<T> {
        public void getSubCategoryList(Object sortUrl);

        public void getMoreSubCategoryList(Object sortUrl);
    }

    interface View extends BaseContract.BaseView {

        public User getUser();

        public void setHasMoreFlag(boolean hasMore);

        public void loadData(List<BookSummary> bookSummaryList);

        public void gotoBookSummary(BookSummary bookSummary);

        public void loadMore(List<BookSummary> books);

        public void setRecyclerFooterState(LoadingFooter.State state);

        public void endSwipeLayoutRefresh();

    }

}
