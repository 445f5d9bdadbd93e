/*
 * Reader contract: the presenter requests chapter text, the book's contents from the network or a
 * cache, recommended books, donation info and shelf adds, and can order chapters. The view
 * receives each result through a matching callback, reports content load errors, and navigates to
 * a book summary, the shelf or recharge.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.engine.page.TxtChapter;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.ContentsUnit;
import cn.ralvonex.light.reader.model.bean.DonationInfoBean;

import java.util.List;

public interface ReaderContract {

    interface Presenter<T> extends BaseContract.BasePresenter<T> {
        /**
         * Takes the book id and the list of chapters whose content is to be fetched.
         */
        public void requstChapterContent(String book_id, List<TxtChapter> chapters);
        public void requstRecommendBooks(String book_id) ;
        public void requstBookContents(String book_id) ;
        public void requstBookContentsFromChache(String book_id) ;
        public void addBookToShelf(BookSummary bookSummary) ;
        /**
         * Receives the book id, a contents-order URL and the chapter index to start ordering from.
         */
        public void orderChapter(String book_id, String contents_order_url, int start_chapter);
        public void requstDonationInfo(String book_id) ;
    }

    interface View extends BaseContract.BaseView {

        User getUser_2() ;

        public void loadRecommendBooks(List<BookSummary> books) ;

        public void loadContents(List<ContentsUnit> contents) ;

        public void errorOnLoadBookContent() ;

        public void refreshBookContent(String content) ;

        public void gotoBookSummary(String bookId) ;

        public void addBookSuccess() ;

        public void refreshContents() ;

        public void showDrawViewRight() ;

        public void finishChapter() ;

        public void gotoBookShelf() ;

        public void showDonationDialog(DonationInfoBean.DataBean donationInfoBean) ;

        public void gotoRechargeTyb() ;

    }

}
