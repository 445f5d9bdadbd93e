/*
 * Shows one book's details and actions: cover, title, author, reader count, expandable
 * description, contents, read, add to shelf and share. initEventAndData reads the book id
 * argument, wires the buttons and asks the presenter for the book info. loadData then builds
 * bookSummary from the result and fills the views, so every action that uses bookSummary depends
 * on that data having arrived. The stateLoading, stateError and stateNormal callbacks hide or show
 * the two action rows, and a successful add to the shelf posts an AddBookToShelfEvent, which this
 * fragment also receives through EventBus to disable its own add button.
 */
package cn.ralvonex.light.reader.ui.reader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.BookSummaryContract;
import cn.ralvonex.light.reader.model.bean.BookInfoBean;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.event.AddBookToShelfEvent;
import cn.ralvonex.light.reader.presenter.reader.BookSummaryPresenter;
import cn.ralvonex.light.reader.utils.GlideUtils;
import cn.ralvonex.light.reader.view.glide.GlideRoundTransform;
import cn.ralvonex.light.reader.view.sharedialog.BookShareDialogHelper;
import cn.ralvonex.light.reader.view.textview.ExpandableTextView;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.user.LoginUserManager;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import de.greenrobot.event.EventBus;

/**
 * @Desc 全本阅读—书籍信息
 */
public class BookSummaryFragment extends BaseFragment implements BookSummaryContract.View {

    private LinearLayout viewMain;
    private ImageView ivBookImg;
    private TextView tvBookName;
    private TextView tvAuthor;
    private TextView tvReaderCount;
    private TextView expandableText;
    private ExpandableTextView expandTextView;
    private ImageButton expandCollapse;
    private LinearLayout llModuleShareContents;
    private LinearLayout llModuleReader;
    private TextView tvContents;
    private TextView tvReader;
    private TextView tvAddBook;
    private TextView tvShare;

    /**
     * Comes from the fragment arguments set by BookSummaryActivity and is the only input needed to
     * fetch the book.
     */
    private String bookId;
    /**
     * Null until loadData runs; it is rebuilt from each fetched result rather than passed in.
     */
    private BookSummary bookSummary;
    private BookSummaryContract.Present presenter;


    public BookSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_summary;
    }

    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        // The id is read here, before refreshData at the end of this method uses it for the
        // request.
        bookId = (String) getArguments().getSerializable(BookSummaryActivity.EXTRA_BOOK_ID);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the summary that loadData built.
                new BookShareDialogHelper(getActivity(), new ShareNoteExecutor(getActivity()), bookSummary).showShareDialog();
            }
        });
        tvContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookContentsActivity.startActivity(mContext, bookSummary);
            }
        });
        tvReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap before loadData has built the summary.
                if (bookSummary != null) {
                    gotoReaderActivity(bookSummary);
                }
            }
        });
        tvAddBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check mirrors the enabled state that loadData and onEventMainThread set
                // from the shelf mark.
                if (view.isEnabled()) {
                    presenter.addBookToShelf(bookSummary, getUser());
                }
            }
        });
        refreshData();
    }

    @Override
    protected void initView(View rootView) {
        viewMain = rootView.findViewById(R.id.view_main);
        ivBookImg = rootView.findViewById(R.id.iv_book_img);
        tvBookName = rootView.findViewById(R.id.tv_book_name);
        tvAuthor = rootView.findViewById(R.id.tv_author);
        tvReaderCount = rootView.findViewById(R.id.tv_reader_count);
        expandTextView = rootView.findViewById(R.id.expand_text_view);
        expandableText = rootView.findViewById(R.id.expandable_text);
        expandCollapse = rootView.findViewById(R.id.expand_collapse);
        tvShare = rootView.findViewById(R.id.tv_share);
        llModuleShareContents = rootView.findViewById(R.id.ll_module_share_contents);
        llModuleReader = rootView.findViewById(R.id.ll_module_reader);
        tvContents = rootView.findViewById(R.id.tv_contents);
        tvReader = rootView.findViewById(R.id.tv_reader);
        tvAddBook = rootView.findViewById(R.id.tv_add_book);

        // The presenter must exist before refreshData calls getBookInfo.
        presenter = new BookSummaryPresenter();
        presenter.attachView(this);
    }

    @Override
    public void loadData(BookInfoBean.BookInfo bookInfoBean) {
        // The book id comes from this fragment's argument, not from the response; the other fields
        // are copied from the fetched info, with the picture url stored as picname.
        bookSummary = new BookSummary();
        bookSummary.setBookid(bookId);
        bookSummary.setBooktitle(bookInfoBean.getBooktitle());
        bookSummary.setAuthor(bookInfoBean.getAuthor());
        bookSummary.setPicname(bookInfoBean.getPicurl());
        bookSummary.setContent(bookInfoBean.getContent());
        bookSummary.setShowtypestr(bookInfoBean.getShowtypestr());
        bookSummary.setIsmark(bookInfoBean.getIsmark());

        DrawableRequestBuilder<?> drawableRequestBuilder = Glide.with(getContext()).load(GlideUtils.getReferValidUrl(bookInfoBean.getPicurl()));
        // The cover is center-cropped first, then rounded with a radius of 6, and it fades in over
        // 100 milliseconds.
        drawableRequestBuilder.transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(), 6))
                .crossFade(100);
        drawableRequestBuilder.into(ivBookImg);

        tvBookName.setText(bookInfoBean.getBooktitle());
        tvAuthor.setText(bookInfoBean.getAuthor());
        // The click count is inserted into the localized reader-count format string.
        tvReaderCount.setText(String.format(getString(R.string.book_reader_count), bookInfoBean.getClick()));

        expandTextView.setText(bookInfoBean.getContent());

        // The contents label is chosen from isSerializing on the newly built summary, not from a
        // field of the response.
        if (bookSummary.isSerializing()) {
            tvContents.setText(getResources().getString(R.string.book_contents_serializing));
        } else {
            tvContents.setText(getResources().getString(R.string.book_contents_end));
        }
        // An ismark of 1, which addBookSuccess also sets, disables the add button; any other value
        // enables it.
        if (bookSummary.getIsmark() == 1) {
            tvAddBook.setEnabled(false);
        } else {
            tvAddBook.setEnabled(true);
        }


    }

    @Override
    public void gotoReaderActivity(BookSummary bookSummary) {
        ReaderActivity.startActivity(getActivity(), bookSummary);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    protected void refreshData() {
        presenter.getBookInfo(bookId);
    }

    @Override
    public void stateError(int code) {
        super.stateError(code);
        // While loading or after an error both action rows are hidden, so their buttons cannot be
        // tapped before bookSummary is built.
        llModuleShareContents.setVisibility(View.GONE);
        llModuleReader.setVisibility(View.GONE);
    }

    @Override
    public void stateLoading() {
        super.stateLoading();
        llModuleShareContents.setVisibility(View.GONE);
        llModuleReader.setVisibility(View.GONE);
    }

    @Override
    public void stateNormal() {
        super.stateNormal();
        // The action rows are shown again once the presenter reports the normal state.
        llModuleShareContents.setVisibility(View.VISIBLE);
        llModuleReader.setVisibility(View.VISIBLE);
    }

    @Override
    public User getUser() {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
    }

    @Override
    public void addBookSuccess() {
        // Marking the local copy keeps bookSummary in line with the add button's disabled state.
        bookSummary.setIsmark(1);
        // Posting the event lets other subscribers learn about the new shelf entry; this fragment
        // receives it too and disables its add button in onEventMainThread.
        EventBus.getDefault().post(new AddBookToShelfEvent(bookSummary));
    }

    public void onEventMainThread(AddBookToShelfEvent addBookToShelfEvent) {
        // Only an event for the same book id changes the button, and both summaries must be
        // non-null, since bookSummary stays null until loadData runs.
        if (bookSummary != null && addBookToShelfEvent.getBookSummary() != null && addBookToShelfEvent.getBookSummary().getBookid().equals(bookSummary.getBookid())) {
            tvAddBook.setEnabled(false);
        }
    }
}
