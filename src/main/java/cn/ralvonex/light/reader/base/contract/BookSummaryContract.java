/*
 * Book detail contract: the presenter fetches book info by id and adds a book to a user's shelf;
 * the view shows the info, opens the reader and is told when the add succeeded.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.BookInfoBean;
import cn.ralvonex.light.reader.model.bean.BookSummary;

public interface BookSummaryContract {

    interface Present<T> extends BaseContract.BasePresenter<T> {
        public void getBookInfo(String bookId);
        void addBookToShelf(BookSummary bookSummary, User user) ;
    }

    interface View extends BaseContract.BaseView {
        User getUser() ;

        public void loadData(BookInfoBean.BookInfo info);
        void gotoReaderActivity(BookSummary bookSummary) ;
        void addBookSuccess() ;
    }

}
