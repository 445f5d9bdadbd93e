/*
 * Presenter and view pair for the all-categories screen: getChannelList fetches channels, the view
 * receives them in loadData and opens a sub-category list for a chosen category.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.Category;

import java.util.List;

public interface AllCategoriesContract {

    interface Presenter<T> extends BaseContract.BasePresenter<T> {
        public void getChannelList();
    }

    interface View extends BaseContract.BaseView {


        User getUser() ;

        public void loadData(List<AllCategoriesBean.DataBean.Channel> channelList) ;

        public void gotoSubCategoryList(Category category) ;
    }

}
