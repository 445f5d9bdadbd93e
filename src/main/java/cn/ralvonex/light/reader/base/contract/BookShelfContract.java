/*
 * Shelf contract: the presenter refreshes the shelf books and deletes books given as one book_ids
 * string, while the view renders the list or an empty view, enters and leaves a selection mode for
 * deletion, ends pull-to-refresh and navigates to the store or the reader.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.BookShelfListBean;
import cn.ralvonex.light.reader.model.bean.BookSummary;

import java.util.List;

public interface BookShelfContract {

    interface Presenter<T> extends BaseContract.BasePresenter<T> {
        public void refreshBooks();
        public void deleteBooks(String book_ids) ;
    }

    interface View extends BaseContract.BaseView {
        public User getUser ();
        public void exitSelectMode() ;
        public void endSwipeLayoutRefresh() ;
        /**
         * Lets a presenter ask whether the view is in selection mode before acting on shelf items.
         */
        public boolean isSelectMode();
        public void showEmptyView();
        public void showDataView() ;
        public void gotoBookStore() ;
        public void loadData(List<BookShelfListBean.DataBean.ShelfBookInfo> books);
        public void gotoReaderActivity(BookSummary bookSummary) ;
        public void startSelectMode() ;
        public void deleteBooks(String book_ids) ;

    }

}
