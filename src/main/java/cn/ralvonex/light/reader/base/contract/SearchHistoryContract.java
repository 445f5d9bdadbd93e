/*
 * Search history contract: the presenter adds nothing beyond attach and detach, and the view runs
 * a search and adds, removes or clears stored keywords.
 */
package cn.ralvonex.light.reader.base.contract;

import cn.ralvonex.light.reader.base.BaseContract;

public interface SearchHistoryContract {

    interface Presenter<T> extends BaseContract.BasePresenter<T> {

    }

    interface View extends BaseContract.BaseView {
        public void doSearch(String query);

        public void removeHistory(String keyword);

        public void clearHistory();

        public void addSearchHistroy(String query) ;

    }

}
