/*
 * Store front contract: getData loads the main page, and the view builds it from banner entries
 * plus modules that it shows as lists or grids. The view also navigates to the category list, a
 * book summary by id, a channel or a category.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.model.bean.Category;

import java.util.List;

public interface BookStoreContract {

    interface Presenter<T> extends BaseContract.BasePresenter<T> {
        public void getData();
    }


    interface View extends BaseContract.BaseView {

        User getUser();

        public void loadBanner(List<BookStoreMainBean.DataBean.ModuleData.ListBean> list) ;


        public void gotoCategoriesList() ;


        public void gotoBookSummary(String bookSummaryId) ;


        /**
         * Each module arrives whole; choosing between the list and grid method sets its layout.
         */
        public void loadListData(BookStoreMainBean.DataBean.ModuleData moduleData) ;


        public void loadGridData(BookStoreMainBean.DataBean.ModuleData moduleData) ;


        public void gotoSubChannel(AllCategoriesBean.DataBean.Channel channel) ;


        public void gotoSubCategory(Category category) ;


    }

}
