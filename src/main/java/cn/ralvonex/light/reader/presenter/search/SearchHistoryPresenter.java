/*
 * Presenter for the search history screen; it adds nothing of its own to the base presenter and
 * contract.
 */
package cn.ralvonex.light.reader.presenter.search;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.SearchHistoryContract;

public class SearchHistoryPresenter extends RxBasePresenter<SearchHistoryContract.View>
        implements SearchHistoryContract.Presenter<SearchHistoryContract.View> {
}
