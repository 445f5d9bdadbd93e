/*
 * Channel page contract: the presenter loads content for one channel from the all-categories data,
 * and the view renders each module as a list or a grid and opens a book summary from a module's
 * list item.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;

public interface SubChannelContract {


    interface Present<T> extends BaseContract.BasePresenter<T> {
        public void getSubCategoryList(AllCategoriesBean.DataBean.Channel channel);
    }

    interface View extends BaseContract.BaseView {

        public User getUser();


        public void gotoBookSummary(BookStoreMainBean.DataBean.ModuleData.ListBean listBean) ;


        public void loadListData(BookStoreMainBean.DataBean.ModuleData moduleData) ;


        public void loadGridData(BookStoreMainBean.DataBean.ModuleData moduleData) ;


    }

}
