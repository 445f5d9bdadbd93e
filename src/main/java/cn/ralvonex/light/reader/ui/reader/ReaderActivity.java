/*
 * Runs the book reading screen. It reads a BookSummary from the launch intent and builds the page
 * view, a left chapter-list drawer, a right end-of-book drawer with recommendations, and top and
 * bottom menus, then asks the ReaderPresenter for the table of contents. The presenter answers
 * through the ReaderContract.View methods, while PageLoader and PageView callbacks send
 * chapter-content, purchase and donation requests back to the presenter. currentState tracks
 * whether the screen is in the main, loading or error state, so that only the matching container
 * is visible. The activity registers with EventBus in onCreate and unregisters in onDestroy,
 * receiving balance updates and posting chapter-skip and add-to-shelf events.
 */
package cn.ralvonex.light.reader.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.reader.adapter.BookGridAdapter;
import cn.ralvonex.light.reader.adapter.ContentListAdapter;
import cn.ralvonex.light.reader.base.contract.ReaderContract;
import cn.ralvonex.light.reader.engine.page.PageLoader;
import cn.ralvonex.light.reader.engine.page.PageView;
import cn.ralvonex.light.reader.engine.page.TxtChapter;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.ContentsUnit;
import cn.ralvonex.light.reader.model.bean.DonationInfoBean;
import cn.ralvonex.light.reader.model.bean.event.AddBookToShelfEvent;
import cn.ralvonex.light.reader.model.bean.event.BookSkipChapterEvent;
import cn.ralvonex.light.reader.model.bean.support.BookRecordBean;
import cn.ralvonex.light.reader.presenter.reader.ReaderPresenter;
import cn.ralvonex.light.reader.ui.main.MainReaderActivity;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.reader.utils.SystemBarUtils;
import cn.ralvonex.light.reader.view.listener.NoDoubleClickListener;
import cn.ralvonex.light.reader.view.ninjaview.NotifyingRecyclerview;
import cn.ralvonex.light.reader.view.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import cn.ralvonex.light.reader.view.recyclerview.RecyclerViewUtils;
import cn.ralvonex.light.reader.view.sharedialog.BookShareDialogHelper;
import cn.ralvonex.light.reader.view.tipcoverview.TipCoverHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.ui.RechargeTybActivity;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReaderActivity extends AppCompatActivity implements ReaderContract.View {
    /**
     * Error codes passed into stateError; any value other than ERROR_NO_NETWORK falls through to
     * the server-error look.
     */
    public static final int ERROR_NO_NETWORK = 0;//无网络
    public static final int ERROR_SERVER = 1;//服务器错误
    /************intent************/
    public static final String INTENT_BOOK_SUMMARY = "book_summary";
    /**
     * Declared but not read in this class; the chapter overload of startActivity stores a reading
     * record instead of putting an index into the intent.
     */
    public static final String INTENT_CHAPTER_INDEX = "chapter_index";
    private static final int STATE_MAIN = 0;  //内容阅读状态
    private static final int STATE_LOADING = 1;  //正在加载
    private static final int STATE_ERROR = 2;  //错误状态
    /**
     * Starts as STATE_MAIN, so the first stateNormal call returns early and leaves the drawer
     * layout as the layout inflated it.
     */
    private int currentState = STATE_MAIN;
    /**
     * Only compared while currentState is STATE_ERROR, to skip redrawing the same error twice in a
     * row.
     */
    private int currentErrorType = ERROR_NO_NETWORK;
    private FrameLayout rootContainer;//根容器
    private View viewError;//错误布局
    private ImageView ivErrorImg;//错误提示图片
    private TextView tvErrorTip;//错误提示文本
    private Button btnErrorOperate;//重试
    private View viewLoading;//正在加载页(整个页面）！
    private DrawerLayout drawerlayout;//阅读完成导航
    private NotifyingRecyclerview recyclerviewContent;//书籍详情章节目录
    private RelativeLayout drawerViewRight;//右侧阅读完成侧拉控件
    private ImageView ivBack;//退出
    private TextView tvTitle;//书名
    private ImageView ivGotoShelf;//前往书架主页
    private LinearLayout llRecommendModule;//相关推荐模块
    private ImageView ivSerializeState;//图片显示是完结还是连载状态
    private TextView tvSerializeState;//文字显示是完结还是连载状态
    private RecyclerView recommendRecycler;//相关推荐列表
    private PageView pageView;//阅读页面
    private ImageView ivShowContents;//显示左侧的书籍目录
    AppBarLayout mAblTopMenu; //顶部菜单
    private ImageButton ibShare;
    private ImageButton ibDonation;
    private ImageView ivAddShelf;//加入书架
    Toolbar toolbar;
    private ContentListAdapter contentListAdapter;
    private BookGridAdapter recommendBooksAdapter;
    private View contentsHeader;
    /**
     * Starts true and is not reassigned in this class, so hideSystemBar and showSystemBar always
     * switch the navigation bar together with the status bar.
     */
    private boolean isFullScreen = true;
    private ReaderContract.Presenter presenter;
    private AnimationUtils mAnimationUtils;
    private BookSummary bookSummary;
    private Animation mTopInAnim, mTopOutAnim;
    private Animation mBottomInAnim, mBottomOutAnim;
    private Animation mRightInAnim, mRightOutAnim;
    private PageLoader pageLoader;
    /**
     * Replaced by the list from loadRecommendBooks; showDrawViewRight checks its size to decide
     * whether recommendations still need to be requested.
     */
    private List<BookSummary> recommendBooksList = new ArrayList<>();
    /**
     * Starts as the list handed to ContentListAdapter and is replaced by onCategoryFinish;
     * showDonationDialog reads the author from its first chapter.
     */
    private List<TxtChapter> contentsData = new ArrayList<>();


    /**
     * Launches the reader with only the book summary; the start position comes from whatever
     * PageLoader restores.
     */
    public static void startActivity(Context context, BookSummary summary) {
        context.startActivity(new Intent(context, ReaderActivity.class).putExtra(INTENT_BOOK_SUMMARY, summary));
    }

    /**
     * Writes a reading record for chapterIndex at page position 0 before launching the same intent
     * as the plain overload. The key is the login id concatenated with the book id, e.g. login
     * "u1" and book "42" give "u142".
     */
    public static void startActivity(Context context, BookSummary summary, int chapterIndex) {
        BookRecordBean bookRecordBean = new BookRecordBean();
        bookRecordBean.setBookId(summary.getBookid());
        bookRecordBean.setChapter(chapterIndex);
        bookRecordBean.setPagePos(0);
        //存储阅读记录
        User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
        // The key must match the one used when the record is read back, or the stored chapter is
        // not found.
        SharedPreUtils.getInstance().putObject(user.getLoginId() + summary.getBookid(), bookRecordBean);
        context.startActivity(new Intent(context, ReaderActivity.class).putExtra(INTENT_BOOK_SUMMARY, summary));
    }

    /**
     * Order matters: bookSummary is read before the views are built because listeners and
     * initDatas dereference it. assignViews runs before addListeners because the listeners use its
     * fields, and it also attaches the presenter that initDatas calls.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so onEventMainThread can receive balance events; paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        bookSummary = (BookSummary) getIntent().getSerializableExtra(INTENT_BOOK_SUMMARY);
        setContentView(R.layout.activity_reader);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.root));
        assignViews();
        addListeners();
        initDatas();
    }

    /**
     * Looks up every view, wires both drawers' adapters, sizes the right drawer and creates and
     * attaches the presenter. The presenter must exist before addListeners and initDatas run.
     */
    private void assignViews() {
        rootContainer = (FrameLayout) findViewById(R.id.root);
        //1.初始化错误界面
        viewError = findViewById(R.id.view_error);
        ivErrorImg = (ImageView) findViewById(R.id.iv_error_img);
        tvErrorTip = (TextView) findViewById(R.id.tv_error_tip);
        btnErrorOperate = (Button) findViewById(R.id.btn_error_operate);
        //2.初始化进度条
        viewLoading = findViewById(R.id.view_loading);
        //1.初始化主布局
        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        // Both drawers start locked closed so a swipe cannot open them; the drawer listener
        // unlocks an opened drawer and relocks it on close.
        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //1.left书籍目录
        recyclerviewContent = (NotifyingRecyclerview) findViewById(R.id.recyclerview_content);
        recyclerviewContent.setLayoutManager(new LinearLayoutManager(this));
        contentListAdapter = new ContentListAdapter(this, contentsData);
        // The chapter adapter is wrapped so RecyclerViewUtils can add the sort-order header above
        // the chapter rows.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(contentListAdapter);
        recyclerviewContent.setAdapter(headerAndFooterRecyclerViewAdapter);
        contentsHeader = LayoutInflater.from(this).inflate(R.layout.header_contents_sort, null);
        // The header is inflated without a parent, so it gets explicit layout params to span the
        // list width.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentsHeader.setLayoutParams(params);
        RecyclerViewUtils.setHeaderView(recyclerviewContent, contentsHeader);

        //2.right阅读完成侧拉导航
        drawerViewRight = (RelativeLayout) findViewById(R.id.drawer_view_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivGotoShelf = (ImageView) findViewById(R.id.iv_goto_shelf);
        llRecommendModule = (LinearLayout) findViewById(R.id.ll_recommend_module);
        ivSerializeState = (ImageView) findViewById(R.id.iv_serialize_state);
        tvSerializeState = (TextView) findViewById(R.id.tv_serialize_state);
        //设置侧拉显示全屏
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerViewRight.getLayoutParams();
        layoutParams.height = ScreenUtils.getDisplayMetrics().heightPixels;
        layoutParams.width = ScreenUtils.getDisplayMetrics().widthPixels;
        drawerViewRight.setLayoutParams(layoutParams);
        recommendRecycler = (RecyclerView) findViewById(R.id.recommend_list);
        // Shows recommendations in three columns with horizontal scrolling disabled.
        recommendRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        recommendBooksAdapter = new BookGridAdapter(this, recommendBooksList);
        // Tapping a recommended book opens its summary page by book id.
        recommendBooksAdapter.setBookGridAdapterClick(new BookGridAdapter.IBookItemClick() {
            @Override
            public void onStoreModuleItemClick(BookSummary bookSummary) {
                gotoBookSummary(bookSummary.getBookid());
            }
        });

        recommendRecycler.setAdapter(recommendBooksAdapter);


        //3.设置基本阅读界面
        mAblTopMenu = (AppBarLayout) findViewById(R.id.read_abl_top_menu);
        ibShare = (ImageButton) findViewById(R.id.ib_share);
        ibDonation = (ImageButton) findViewById(R.id.ib_donation);
        ivAddShelf = (ImageView) findViewById(R.id.iv_add_shelf);
        pageView = (PageView) findViewById(R.id.read_pv_page);
        // The loader is taken once here and shared by the listeners, the presenter callbacks and
        // onPause.
        pageLoader = pageView.getPageLoader(false);
        ivShowContents = (ImageView) findViewById(R.id.iv_show_contents);
        //初始化菜单
        initTopMenu();
        //初始化BottomMenu  防遮挡
        initBottomMenu();
        //引入presenter
        presenter = new ReaderPresenter();
        presenter.attachView(this);
    }

    /**
     * Connects the buttons, drawers, page loader and page view to this activity's handlers and to
     * the presenter. This requires every field set in assignViews.
     */
    private void addListeners() {
        //返回销毁
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //错误重试
        btnErrorOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns initDatas, which creates a new AnimationUtils and requests the
                // table of contents again.
                initDatas();
            }
        });
        //前往书架
        ivGotoShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoBookShelf();
            }
        });
        //显示书籍目录
        ivShowContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the menu first so it is not left showing behind the opened chapter list.
                toggleController();
                drawerlayout.openDrawer(Gravity.LEFT);
            }
        });
        //将阅读书籍添加到书架
        ivAddShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addBookToShelf(bookSummary);
            }
        });
        //分享书籍
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareNoteExecutor noteExecutor = new ShareNoteExecutor(ReaderActivity.this);
                BookShareDialogHelper bookShareDialogHelper = new BookShareDialogHelper(ReaderActivity.this, noteExecutor, bookSummary);
                bookShareDialogHelper.showShareDialog();
            }
        });
        //打赏
        ibDonation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Hides the menu and asks the presenter for donation info; the answer arrives in
                // showDonationDialog. NoDoubleClickListener keeps a quick double tap from sending
                // two requests.
                toggleController();
                presenter.requstDonationInfo(bookSummary.getBookid());
            }
        });
        //章节间的跳转
        contentListAdapter.setChapterListItemClick(new ContentListAdapter.IChapterListItemClick() {
            @Override
            public void onChapterListItemClick(int position) {
                // The position given by the list is passed directly to skipToChapter after the
                // drawer closes.
                drawerlayout.closeDrawer(Gravity.LEFT);
                pageLoader.skipToChapter(position);
            }
        });
        //更改目录序列
        contentsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentListAdapter.changeSortOrder();
            }
        });
        drawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                // Unlocks only the drawer that opened, so it can then be swiped closed while the
                // other stays locked.
                switch (view.getId()) {
                    case R.id.drawer_view_left:
                        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                        break;
                    case R.id.drawer_view_right:
                        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                        break;
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                switch (view.getId()) {
                    case R.id.drawer_view_left:
                        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                        break;
                    case R.id.drawer_view_right:
                        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                        break;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        //页面加载监听  用于获取数据源完成动态设置阅读页面
        pageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            @Override
            public void onChapterChange(int pos) {
                contentListAdapter.setChapter(pos);
                EventBus.getDefault().post(new BookSkipChapterEvent(pos));

            }

            @Override
            public void onLoadChapter(List<TxtChapter> chapters, int pos) {
                //请求章节实体
                presenter.requstChapterContent(bookSummary.getBookid(), chapters);
            }

            @Override
            public void onCategoryFinish(List<TxtChapter> chapters) {
                // The field is replaced as well as the adapter data, so later reads such as
                // showDonationDialog see the loaded chapters.
                contentsData = chapters;
                contentListAdapter.refreshData(chapters);
            }

            @Override
            public void onPageCountChange(int count) {

            }

            @Override
            public void onPageChange(int pos) {

            }

            @Override
            public void onLoadLastPage() {
                showDrawViewRight();
            }
        });
        pageView.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                return !hideReadMenu();
            }

            @Override
            public void center() {
                toggleController();
            }

            @Override
            public boolean prePage() {
                return true;
            }

            @Override
            public boolean nextPage() {
                return true;
            }

            @Override
            public void cancel() {

            }

            @Override
            public void reloadChapterContent(BookSummary bookSummary, TxtChapter chapter) {
                List<TxtChapter> chapterContentList = new ArrayList<>();
                chapterContentList.add(chapter);
                presenter.requstChapterContent(ReaderActivity.this.bookSummary.getBookid(), chapterContentList);
            }

            @Override
            public void buyChapter(TxtChapter chapter, boolean isBuyAuto) {
                // Chapter id is turned into a string by concatenation, and the auto-buy flag is
                // sent as 1 or 0.
                presenter.orderChapter(chapter.getBookId(), "" + chapter.getChapterId(), isBuyAuto ? 1 : 0);
            }

            @Override
            public void balanceNotEnough() {
                gotoRechargeTyb();
            }

            @Override
            public void onBtnDonationClick() {
                presenter.requstDonationInfo(bookSummary.getBookid());
            }
        });
        // The menu is toggled once when the page view attaches to the window, so the starting menu
        // state is the opposite of the inflated layout's.
        pageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                toggleController();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

    }

    /**
     * Creates the AnimationUtils used by onResume and onActivityResult, then requests the table of
     * contents, which returns through loadContents.
     */
    private void initDatas() {
        mAnimationUtils = new AnimationUtils(this);
        presenter.requstBookContents(bookSummary.getBookid());
    }


    /**
     * Always hides the system bars; it also closes the menu and returns true only when the top
     * menu was visible.
     */
    private boolean hideReadMenu() {
        hideSystemBar();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            toggleController();
            return true;
        }

        return false;
    }

    private void hideSystemBar() {
        SystemBarUtils.hideStableStatusBar(this);
        if (isFullScreen) {
            SystemBarUtils.hideStableNavBar(this);
        }
    }


    private void showSystemBar() {
        SystemBarUtils.showUnStableStatusBar(this);
        if (isFullScreen) {
            SystemBarUtils.showUnStableNavBar(this);
        }
    }


    /**
     * Called from every onResume, so the toolbar is set as the support action bar again each time
     * the screen returns.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTopMenu() {
        // On API 19 and above, pads the top menu by the status bar height so its content sits
        // below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            mAblTopMenu.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
    }


    private void initBottomMenu() {
        // Lifts the contents button above the navigation bar by its height so the bar does not
        // cover it.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ivShowContents.getLayoutParams();
        mlp.bottomMargin = ScreenUtils.getNavigationBarHeight();
        ivShowContents.setLayoutParams(mlp);
    }

    /**
     * Linear search of the book's chapter list for the numeric id, returning its index or -1 when
     * absent. For example, ids [101, 102, 105] and "105" give 2. Integer.parseInt throws
     * NumberFormatException for a non-numeric id.
     */
    private int getChapterIndex(String chapterId) {
        for (int i = 0; i < bookSummary.getBookChapterList().size(); i++) {
            if (bookSummary.getBookChapterList().get(i).getChapterId() == Integer.parseInt(chapterId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the six slide animations once; the null check on mTopInAnim makes later calls no-ops.
     * The three "out" animations are shortened to 200 ms.
     */
    private void initMenuAnim() {
        if (mTopInAnim != null) return;
        mTopInAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        mTopOutAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        mBottomInAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        mBottomOutAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        mRightInAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        mRightOutAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        mTopOutAnim.setDuration(200);
        mBottomOutAnim.setDuration(200);
        mRightOutAnim.setDuration(200);
    }

    /**
     * Shows or hides the top menu, the contents button and the system bars as a group, using the
     * top menu's visibility as the current state. The add-to-shelf button is animated only while
     * the book is not marked (ismark 0).
     */
    private void toggleController() {
        initMenuAnim();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            mAblTopMenu.startAnimation(mTopOutAnim);
            ivShowContents.startAnimation(mBottomOutAnim);
            // Views are set GONE after startAnimation, so the slide-out still runs before they
            // disappear from layout.
            mAblTopMenu.setVisibility(View.GONE);
            ivShowContents.setVisibility(View.GONE);
            if (bookSummary.getIsmark() == 0) {
                ivAddShelf.startAnimation(mRightOutAnim);
                ivAddShelf.setVisibility(View.GONE);
            }
            hideSystemBar();
        } else {
            mAblTopMenu.setVisibility(View.VISIBLE);
            ivShowContents.setVisibility(View.VISIBLE);
            mAblTopMenu.startAnimation(mTopInAnim);
            ivShowContents.startAnimation(mBottomInAnim);
            if (bookSummary.getIsmark() == 0) {
                ivAddShelf.setVisibility(View.VISIBLE);
                ivAddShelf.startAnimation(mRightInAnim);
            }
            showSystemBar();
            // The reward mask is checked each time the menu opens; MaskHelper decides from the
            // "first_reader_reward" key whether it is still shown.
            showHistoryMaskToast();
        }
    }

    private void showHistoryMaskToast() {
        MaskHelper.checkFirstVisitAndShowMask(this, ApplicationController.getConfiguration(this), "first_reader_reward", R.layout.mask_reader_reward, false);
    }

    /**
     * Covers the whole screen with a guide layout, removes it on tap, and records
     * "is_user_guide3_show" right away so loadContents does not show it again.
     */
    public void addTipCover() {
        int[] screenSize = ScreenUtils.getScreenSize(this);
        RectF rectF = new RectF(0, 0, screenSize[0], screenSize[1]);
        final TipCoverHelper tipCoverHelper = new TipCoverHelper(this).setAnchor(rootContainer).setIntercept(true).setShadow(false)
                .setIsNeedBorder(false).setRadius(100).setMyBroderType(TipCoverHelper.MyType.DASH_LINE)
                .addTipCover(rectF, R.layout.reader_oprate_guide3, false,
                        new TipCoverHelper.OnPosCallback() {
                            @Override
                            public void getPos(float rightX, float bottomY, RectF rectFView, TipCoverHelper.MarginInfo marginInfo) {
                                marginInfo.leftMargin = 0;
                                // Places the guide 30 dp above the vertical middle of the cover
                                // rectangle; for a 1920 px tall screen, the top is 960 px minus 30
                                // dp in pixels.
                                marginInfo.topMargin = rectFView.bottom / 2 - ScreenUtils.dpToPx(30);
                            }
                        });
        tipCoverHelper.show();
        tipCoverHelper.setOnClickCallback(new TipCoverHelper.OnClickCallback() {
            @Override
            public void onClick() {
                tipCoverHelper.remove();
            }
        });
        SharedPreUtils.getInstance().putBoolean("is_user_guide3_show", true);

    }

    @Override
    public void refreshBookContent(String tocInfo) {
        pageLoader.skipToChapter(getChapterIndex(tocInfo));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the reading position whenever the screen leaves the foreground.
        pageLoader.saveRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initToolbar();
        // Returning from another activity can bring the system bars back, so they are hidden again
        // when the menu is closed.
        if (mAblTopMenu.getVisibility() == View.GONE) {
            hideSystemBar();
        }
        mAnimationUtils.addDashangView((ViewGroup) findViewById(R.id.root));
    }


    @Override
    public void stateError(int errorTypeNoNetwork) {
        viewError.setVisibility(View.VISIBLE);
        drawerlayout.setVisibility(View.GONE);
        if (currentState == STATE_ERROR && this.currentErrorType == errorTypeNoNetwork) {
            return;
        }

        switch (errorTypeNoNetwork) {
            case ERROR_NO_NETWORK:
                ivErrorImg.setImageResource(R.drawable.no_network_icon);
                tvErrorTip.setText(getResources().getString(R.string.note_empty_network));
                break;
            case ERROR_SERVER:
            default:
                ivErrorImg.setImageResource(R.drawable.error);
                tvErrorTip.setText(getResources().getString(R.string.network_error));
                break;
        }

        // hideCurrentView hides the previous state's view; when the previous state was a different
        // error, that hides viewError, which is why it is made visible again below.
        hideCurrentView();
        currentState = STATE_ERROR;
        this.currentErrorType = errorTypeNoNetwork;
        viewError.setVisibility(View.VISIBLE);
    }


    @Override
    public void stateLoading() {
        if (currentState == STATE_LOADING) {
            return;
        }
        hideCurrentView();
        currentState = STATE_LOADING;
        viewLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void stateNormal() {
        if (currentState == STATE_MAIN) {
            return;
        }
        hideCurrentView();
        currentState = STATE_MAIN;
        drawerlayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the container that belongs to currentState, so it must run before currentState is
     * changed.
     */
    private void hideCurrentView() {
        switch (currentState) {
            case STATE_MAIN:
                drawerlayout.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                viewLoading.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                if (viewError != null)
                    viewError.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerlayout.isDrawerOpen(Gravity.LEFT)) {
            drawerlayout.closeDrawer(Gravity.LEFT);
        } else {
            if (mAblTopMenu.getVisibility() == View.VISIBLE) {
                toggleController();
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void toastMsg(int msg) {
        ContextUtils.showToast(this, getString(msg));
    }

    @Override
    public void loadContents(List<ContentsUnit> chapters) {
        bookSummary.setBookChapterList(chapters);
        pageLoader.openBook(bookSummary);
        if (!SharedPreUtils.getInstance().getBoolean("is_user_guide3_show", false)) {
            addTipCover();
        }
    }

    @Override
    public void addBookSuccess() {

        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            toggleController();
        }
        bookSummary.setIsmark(1);
        // Posts the updated summary so other EventBus subscribers can show the book as shelved.
        EventBus.getDefault().post(new AddBookToShelfEvent(bookSummary));

    }

    @Override
    public void finishChapter() {
        // 页面状态 1：章节加载中
        if (pageLoader.getPageStatus() == 1) {
            pageView.post(new Runnable() {
                @Override
                public void run() {
                    pageLoader.openChapter();
                }
            });
        }
    }

    @Override
    public void errorOnLoadBookContent() {
        // Same status check and posting as finishChapter, but the loader draws its error chapter
        // page instead.
        if (pageLoader.getPageStatus() == 1) {
            pageView.post(new Runnable() {
                @Override
                public void run() {
                    pageLoader.openErrorChapter();
                }
            });
        }

    }

    /************************侧拉栏事件*******************************/
    @Override
    public void showDrawViewRight() {
        // Fills the end-of-book drawer with the title and serializing or finished state, and
        // requests recommendations only while none have been loaded.
        drawerlayout.openDrawer(Gravity.RIGHT);
        tvTitle.setText(bookSummary.getBooktitle());
        if (bookSummary.isSerializing()) {
            ivSerializeState.setImageResource(R.drawable.img_book_serializing);
            tvSerializeState.setText(R.string.book_serializing_tip);
        } else {
            ivSerializeState.setImageResource(R.drawable.img_book_end);
            tvSerializeState.setText(R.string.book_serialize_end_tip);
        }
        // If the presenter returns an empty list, this check passes again and recommendations are
        // requested on every later opening.
        if (recommendBooksList.size() <= 0) {
            presenter.requstRecommendBooks(bookSummary.getBookid());
        }
    }

    @Override
    public void loadRecommendBooks(List<BookSummary> recommendBooks) {
        // Shows the recommendation block only after data arrives, then hands the list to the grid
        // adapter.
        llRecommendModule.setVisibility(View.VISIBLE);
        recommendBooksList = recommendBooks;
        recommendBooksAdapter.refreshData(recommendBooks);
    }

    @Override
    public void gotoBookShelf() {
        MainReaderActivity.startActivity(this, 0);
    }

    @Override
    public void gotoBookSummary(String bookId) {
        BookSummaryActivity.startActivity(this, bookId);
    }

    @Override
    public void gotoRechargeTyb() {
        startActivity(new Intent(this, RechargeTybActivity.class));
    }

    /**
     * Reads the logged-in user from the application configuration each call; onEventMainThread
     * uses it to build the balance key.
     */
    @Override
    public User getUser_2() {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(this));
    }

    @Override
    public void refreshContents() {
        contentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDonationDialog(DonationInfoBean.DataBean bean) {
        // The author name comes from the first loaded chapter, so no dialog is shown until the
        // table of contents has been loaded.
        if (contentsData.size() > 0) {
            bean.setGetName(contentsData.get(0).getAuthor());
            RewardHelper.rewardChapterAuthor(this, bean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to methods with this name on the main thread. It stores the balance
     * as a float under the login id plus "user_tianYabi", then lets the loader refresh its balance
     * display.
     */
    public void onEventMainThread(TybAccountInfoBo tybAccountInfoBo) {
        SharedPreUtils.getInstance().putFloat(getUser_2().getLoginId() + "user_tianYabi", Float.valueOf(tybAccountInfoBo.getTybBalance()));
        if (pageLoader != null) {
            pageLoader.updateBalance();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK prepares the reward animation and shows the popup
        // over the root view.
        if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                mAnimationUtils.prepareAnimation(data);
                DaShangHongbaoUtils.showDaShangHongbaoPop(this, findViewById(R.id.root), ApplicationController.getConfiguration(this));
            }
        }
    }
}
