/*
 * Lists a book's chapters and opens the reader at the tapped chapter. initView reads the
 * BookSummary argument, builds the adapter (wrapped for header and footer support) and the
 * presenter, and marks the chapter saved for this user and book. initEventAndData then wires item
 * clicks and asks the presenter for the chapter list, which comes back through loadData. The
 * highlighted chapter also follows BookSkipChapterEvent posts from EventBus, with the fragment
 * registered from onCreate to onDestroy, while sort-order changes come from the hosting activity
 * through changeOrder.
 */
package cn.ralvonex.light.reader.ui.reader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.ContentListAdapter2;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.BookContentsContract;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.ContentsUnit;
import cn.ralvonex.light.reader.model.bean.event.BookSkipChapterEvent;
import cn.ralvonex.light.reader.model.bean.support.BookRecordBean;
import cn.ralvonex.light.reader.presenter.reader.BookContentsPresenter;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.reader.view.ninjaview.NotifyingRecyclerview;
import cn.ralvonex.light.reader.view.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import cn.ralvonex.user.LoginUserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 全本阅读—书籍目录列表
 */
public class BookContentsFragment extends BaseFragment implements BookContentsContract.View {

    /**
     * The list starts empty so the adapter has a list before any data arrives; loadData later
     * swaps in the presenter's list.
     */
    private List<ContentsUnit> contentsList = new ArrayList<>();
    private ContentListAdapter2 contentsAdapter;

    private RelativeLayout viewMain;
    private BookSummary bookSummary;
    private BookContentsContract.Presenter presenter;
    private NotifyingRecyclerview contentsRecyclerView;


    public BookContentsFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_contents;
    }

    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        // This relies on initView having already created contentsAdapter and presenter, since
        // refreshData below also uses the presenter and bookSummary.
        contentsAdapter.setChapterListItemClick(new ContentListAdapter2.IChapterListItemClick() {
            @Override
            public void onChapterListItemClick(int chapterIndex) {
                // The adapter supplies the chapter index, and the summary this fragment was
                // created with is passed along unchanged.
                gotoReaderActivity(bookSummary, chapterIndex);
            }
        });
        refreshData();
    }


    @Override
    protected void initView(View rootView) {
        // BookContentsActivity sets this under EXTRA_BOOK_SUMMARY; the adapter and the
        // reading-record key below both need its book id.
        bookSummary = (BookSummary) getArguments().getSerializable(BookContentsActivity.EXTRA_BOOK_SUMMARY);
        viewMain = rootView.findViewById(R.id.view_main);
        contentsRecyclerView = rootView.findViewById(R.id.recyclerview);
        contentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentsAdapter = new ContentListAdapter2(getContext(), contentsList, bookSummary.getBookid());
        // The recycler view gets the wrapping adapter, while contentsAdapter stays the one that
        // holds the data, the order and the current chapter.
        HeaderAndFooterRecyclerViewAdapter convertAdapter = new HeaderAndFooterRecyclerViewAdapter(contentsAdapter);
        contentsRecyclerView.setAdapter(convertAdapter);

        User loginUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(mContext));
        // Reading records are stored per user and book under the login id followed by the book id,
        // so login id "u1" and book id "42" give the key "u142".
        BookRecordBean bookRecordBean = SharedPreUtils.getInstance()
                .getObject(loginUser.getLoginId() + bookSummary.getBookid(), BookRecordBean.class);
        if (bookRecordBean == null) {
            // When no saved record exists, a fresh bean supplies whatever chapter it holds by
            // default.
            bookRecordBean = new BookRecordBean();
        }
        int chapterIndex = bookRecordBean.getChapter();
        contentsAdapter.setChapter(chapterIndex);

        presenter = new BookContentsPresenter();
        presenter.attachView(this);
    }

    @Override
    public void loadData(List<ContentsUnit> contentsList) {
        this.contentsList = contentsList;
        // The adapter is given the same list reference that this fragment now keeps.
        contentsAdapter.refreshData(this.contentsList);
    }

    @Override
    public void changeOrder() {
        contentsAdapter.changeSortOrder();
    }

    @Override
    public void gotoReaderActivity(BookSummary bookSummary, int chapterIndex) {
        ReaderActivity.startActivity(getActivity(), bookSummary, chapterIndex);
    }

    @Override
    public User getUser() {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is only created in initView, so it may be absent if the view was never
        // built.
        if (presenter != null) {
            presenter.detachView();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus delivers this method on the main thread, so the adapter can be updated
     * directly. The null check covers events that arrive before initView has built the adapter.
     */
    public void onEventMainThread(BookSkipChapterEvent skipChapterEvent) {
        if (contentsAdapter != null) {
            contentsAdapter.setChapter(skipChapterEvent.getChapterIndex());
        }
    }

    @Override
    protected void refreshData() {
        presenter.getBookContentsList(bookSummary.getBookid());
    }
}
