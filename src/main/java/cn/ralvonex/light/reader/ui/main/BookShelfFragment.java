/*
 * Shows the user's book shelf as a three-column grid backed by the shared data list, which holds
 * the shelf books followed by one plain Object placeholder that the adapter shows as an add-book
 * cell. BookShelfPresenter loads books through refreshBooks and hands them back via loadData;
 * first setup, pull-to-refresh and an AddBookToShelfEvent from EventBus all trigger that reload.
 * Select mode, started from the adapter, disables pull-to-refresh, shows the delete bar and tells
 * MainReaderActivity; the delete button sends the selected ids to the presenter, and deleteBooks
 * prunes the list by id. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package cn.ralvonex.light.reader.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.ShelfGridAdapter;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.BookShelfContract;
import cn.ralvonex.light.reader.model.bean.BookShelfListBean;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.event.AddBookToShelfEvent;
import cn.ralvonex.light.reader.presenter.main.BookShelfPresenter;
import cn.ralvonex.light.reader.ui.reader.ReaderActivity;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.user.LoginUserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 书架界面
 */
public class BookShelfFragment extends BaseFragment implements BookShelfContract.View {

    private static final String TAG = BookShelfFragment.class.getSimpleName();
    private RecyclerView recyclerview;

    /**
     * Passed to the adapter's constructor and mutated in place; after loadData it holds
     * ShelfBookInfo entries followed by one placeholder Object.
     */
    private List<Object> data = new ArrayList<>();

    private BookShelfContract.Presenter presenter;

    private RelativeLayout emptyDataView;
    private ImageView ivEmptyShelf;
    private TextView tvEmptyShelfTips;
    private TextView tvGotoFindBook;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llDeleteView;
    private TextView tvDelete;
    private ShelfGridAdapter shelfGridAdapter;
    GridLayoutManager gridLayoutManager;

    /**
     * Removes every book whose id is one of the comma-separated ids in bookIds.
     */
    @Override
    public void deleteBooks(String bookIds) {
        // Example: "12,34" splits into the ids "12" and "34"; the Iterator's remove is used so
        // entries can be dropped while walking the list.
        List<String> ids = Arrays.asList(bookIds.split(","));
        Iterator<Object> iterator = data.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            // The placeholder is not a ShelfBookInfo, so it is skipped here and never removed by
            // id.
            if (item instanceof BookShelfListBean.DataBean.ShelfBookInfo) {
                if (ids.contains(((BookShelfListBean.DataBean.ShelfBookInfo) item).getBookid()))
                    iterator.remove();
            }
        }
        // One remaining non-book entry means only the placeholder is left: deleting both books
        // from [A, B, placeholder] leaves size 1, so the list is emptied, select mode ends in both
        // the activity and this fragment, and the empty view is shown.
        if (data.size() == 1 && !(data.get(0) instanceof BookShelfListBean.DataBean.ShelfBookInfo)) {
            data.clear();
            ((MainReaderActivity)getActivity()).setSelectMode(false);
            exitSelectMode();
            showEmptyView();
        }
        // Runs in both cases so the adapter shows the pruned list.
        shelfGridAdapter.refreshData(data);
    }

    @Override
    public void endSwipeLayoutRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void exitSelectMode() {
        if (shelfGridAdapter != null) {
            shelfGridAdapter.closeSelectMode();
        }
        // Re-enables pull-to-refresh, which startSelectMode turns off.
        swipeRefreshLayout.setEnabled(true);
        llDeleteView.setVisibility(View.GONE);
    }

    @Override
    public User getUser() {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
    }

    /**
     * Switches the host MainReaderActivity to page index 1; used by the add-book cell and the
     * empty-shelf link.
     */
    @Override
    public void gotoBookStore() {
        ((MainReaderActivity)getActivity()).setCurrentPage(1);
    }

    @Override
    public void gotoReaderActivity(BookSummary summary) {
        ReaderActivity.startActivity(getContext(),summary);
    }

    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        shelfGridAdapter.setShelfGridItemClick(new ShelfGridAdapter.IShelfGridItemClick() {
            @Override
            public void onInsertItemClick() {
                gotoBookStore();
            }

            @Override
            public void onNormalItemClick(BookShelfListBean.DataBean.ShelfBookInfo book) {
                // Copies the shelf entry's fields into a BookSummary, the type
                // ReaderActivity.startActivity takes.
                BookSummary bookSummary=new BookSummary();
                bookSummary.setBookid(book.getBookid());
                bookSummary.setBooktitle(book.getTitle());
                bookSummary.setPicname(book.getPicname());
                bookSummary.setContent(book.getContent());
                bookSummary.setShowtypestr(book.getShowtypestr());
                bookSummary.setIsmark(book.getIsmark());
                gotoReaderActivity(bookSummary);
            }

            @Override
            public void onStartSelectMode() {
                startSelectMode();
            }
        });
        shelfGridAdapter.setSelectedBooksStatusChange(new ShelfGridAdapter.ISelectedBooksStatusChange() {
            @Override
            public void onSelectNonItem(boolean noneSelected) {
                // Disables the delete button while nothing is selected, so the click handler below
                // ignores taps.
                if (noneSelected)
                    tvDelete.setEnabled(false);
                else
                    tvDelete.setEnabled(true);
            }

            @Override
            public void onSelectedFull() {
                toastMsg(R.string.max_selected_tip);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the enabled state set in onSelectNonItem, so no request is sent with an
                // empty selection.
                if (v.isEnabled()){
                    presenter.deleteBooks(shelfGridAdapter.getSelectedBookIds());
                }
            }
        });
        tvGotoFindBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBookStore();
            }
        });

        // Initial load, made after every listener above is in place.
        refreshData();
    }

    @Override
    protected void initView(View view) {
        emptyDataView = (RelativeLayout) view.findViewById(R.id.empty_data_view);
        ivEmptyShelf = (ImageView) view.findViewById(R.id.iv_empty_shelf);
        tvEmptyShelfTips = (TextView) view.findViewById(R.id.tv_empty_shelf_tips);
        tvGotoFindBook = (TextView) view.findViewById(R.id.tv_goto_find_book);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        llDeleteView = (LinearLayout) view.findViewById(R.id.ll_delete_view);
        tvDelete = (TextView) view.findViewById(R.id.tv_delete);

        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter gets the same list instance this fragment mutates, and refreshData is passed
        // it again after each change.
        shelfGridAdapter = new ShelfGridAdapter(getContext(), data);
        recyclerview.setAdapter(shelfGridAdapter);
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerview.setLayoutManager(gridLayoutManager);

        presenter = new BookShelfPresenter();
        presenter.attachView(this);
    }

    @Override
    public boolean isSelectMode() {
        // The null check covers calls made before initView created the adapter.
        return shelfGridAdapter!=null && shelfGridAdapter.isSelectMode();
    }

    @Override
    public void loadData(List<BookShelfListBean.DataBean.ShelfBookInfo> loadData) {
        data.clear();
        data.addAll(loadData);
        // trailing placeholder item for the "add book" cell
        data.add(new Object());
        shelfGridAdapter.refreshData(data);
        // The placeholder makes size at least 1, so size above 1 means at least one real book;
        // only then, and while the flag stored under is_user_guide2_show is still false, does the
        // host show its tip cover.
        if (data.size()>1 && !SharedPreUtils.getInstance().getBoolean("is_user_guide2_show",false))
            ((MainReaderActivity)getActivity()).addTipCover();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy; EventBus delivers AddBookToShelfEvent to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its name and event type; it reloads the shelf so a newly
     * added book appears.
     */
    public void onEventMainThread(AddBookToShelfEvent addBookToShelfEvent) {
        refreshData();
    }

    @Override
    protected void refreshData() {
        presenter.refreshBooks();
    }

    @Override
    public void showDataView() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        emptyDataView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        swipeRefreshLayout.setVisibility(View.GONE);
        emptyDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startSelectMode() {
        ((MainReaderActivity)getActivity()).setSelectMode(true);
        // Pull-to-refresh is off during select mode so a pull gesture does not start a reload
        // while books are being selected.
        swipeRefreshLayout.setEnabled(false);
        llDeleteView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshelf;
    }

}
