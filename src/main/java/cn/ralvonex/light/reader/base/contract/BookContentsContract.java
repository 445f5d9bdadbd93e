/*
 * Presenter requests a book's contents list by book id; the view shows the units, opens the reader
 * at a chosen position with the book summary, and flips the list order.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.ContentsUnit;

import java.util.List;

public interface BookContentsContract {

    interface Presenter<T> extends BaseContract.BasePresenter<T> {
        public void getBookContentsList(String bookId);
    }

    interface View extends BaseContract.BaseView {

        User getUser() ;

        public void loadData(List<ContentsUnit> contents);
        public void gotoReaderActivity(BookSummary bookSummary,int position) ;

        public void changeOrder() ;
    }

}
