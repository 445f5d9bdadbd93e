/*
 * Same paging shape as the plain sub-category list, but every request carries a Category and a
 * BookListFilter. The view replaces data on the first page and appends on later ones, tracks the
 * more-pages flag, sets the footer state and ends pull-to-refresh; this contract declares no
 * navigation method.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.BookListFilter;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.Category;
import cn.ralvonex.light.reader.view.recyclerview.LoadingFooter;

import java.util.List;

public interface SubCategoryListFilterContract {

    interface Present<T> extends BaseContract.BasePresenter<T> {
        public void getSubCategoryList(Category category, BookListFilter bookListFilter);

        public void getMoreSubCategoryList(Category category, BookListFilter bookListFilter);
    }

    interface View extends BaseContract.BaseView {

        public User getUser();

        public void setHasMoreFlag(boolean hasMore);

        public void loadData(List<BookSummary> bookSummaryList);

        public void loadMore(List<BookSummary> books);

        public void setRecyclerFooterState(LoadingFooter.State state);

        public void endSwipeLayoutRefresh();



    }

}
