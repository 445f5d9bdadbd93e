/*
 * Hosts the reader's two tabs in a ViewPager, with the book shelf at index 0 and the book store at
 * index 1, under a sliding tab header. The header switches between a back arrow and a
 * close-select-mode text. Three paths leave the shelf's select mode: the close text, paging to the
 * store, and Back on the shelf. Each calls the shelf's exitSelectMode and then
 * setSelectMode(false) so the header matches. The search icon shows only on the store page. The
 * page to show comes from the EXTRA_VIEW_PAGE_INDEX extra, both when the activity is created and
 * when it gets a new intent.
 */
package cn.ralvonex.light.reader.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.adapter.MainActivityFragmentPagerAdapter;
import cn.ralvonex.light.reader.ui.search.SearchBookActivity;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.reader.view.tablayout.SlidingTabLayout;
import cn.ralvonex.light.reader.view.tipcoverview.TipCoverHelper;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;

public class MainReaderActivity extends AppCompatActivity {
    private static final String TAG = MainReaderActivity.class.getSimpleName();

    /**
     * Intent extra key holding the tab index to open. It defaults to BOOK_SHELF_INDEX when
     * missing.
     */
    public static final String EXTRA_VIEW_PAGE_INDEX = "view_page_index";

    /**
     * These indexes must match the order in which fragments are added in assignViews.
     */
    public static final int BOOK_SHELF_INDEX = 0;
    public static final int BOOK_STORE_INDEX = 1;
    private ViewPager viewpager;
    private SlidingTabLayout slidingTabLayout;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private BookShelfFragment bookShelfFragment;
    private BookStoreFragment bookStoreFragment;
    private MainActivityFragmentPagerAdapter fragmentPagerAdapter;
    private ImageView ivBack;
    private TextView tvCloseSelectMode;
    private LinearLayout rootContainer;
    private ImageView ivSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_reader);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.root_container));

        assignViews();
        initEventAndData();
        // This runs after the page listener is registered, so choosing the store page from the
        // extra also updates the search icon.
        setCurrentPage(getIntent().getIntExtra(EXTRA_VIEW_PAGE_INDEX, BOOK_SHELF_INDEX));
    }

    private void assignViews() {
        rootContainer = findViewById(R.id.root_container);
        ivBack = findViewById(R.id.iv_back);
        slidingTabLayout = findViewById(R.id.sliding_tab_layout);
        tvCloseSelectMode = findViewById(R.id.tv_close_select_mode);
        ivSearch = findViewById(R.id.iv_search);

        viewpager = (ViewPager) findViewById(R.id.viewpager);

        bookShelfFragment = new BookShelfFragment();
        bookStoreFragment = new BookStoreFragment();

        // The list order fixes the tab positions: shelf first (0), store second (1). Tab titles
        // come from the main_activity_tab string array, in that same order.
        fragments.add(bookShelfFragment);
        fragments.add(bookStoreFragment);

        fragmentPagerAdapter = new MainActivityFragmentPagerAdapter(getSupportFragmentManager(), fragments,
                getResources().getStringArray(R.array.main_activity_tab));
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(fragmentPagerAdapter);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);
        slidingTabLayout.setViewPager(viewpager);
    }

    private void initEventAndData() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCloseSelectMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookShelfFragment.exitSelectMode();
                setSelectMode(false);
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchBookActivity.startActivity(MainReaderActivity.this);
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the shelf for the store ends its select mode, so the header never shows
                // the close text on the store page.
                if (position == BOOK_STORE_INDEX && bookShelfFragment.isSelectMode()) {
                    bookShelfFragment.exitSelectMode();
                    setSelectMode(false);
                }

                if (position == BOOK_STORE_INDEX) {
                    ivSearch.setVisibility(View.VISIBLE);
                } else {
                    ivSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void addTipCover() {
        // The guide is only shown while the shelf tab is current. The highlight rect spans x from
        // 0 to a third of screenSize[0] and y from 65dp to 185dp; for example, a first entry of
        // 1080 gives a right edge of 360.
        if (viewpager.getCurrentItem() == 0) {
            int[] screenSize = ScreenUtils.getScreenSize(this);
            RectF rectF = new RectF(0, ScreenUtils.dpToPx(65), screenSize[0] / 3, ScreenUtils.dpToPx(185));
            final TipCoverHelper tipCoverHelper = new TipCoverHelper(this)
                    .setAnchor(rootContainer)
                    .setIntercept(true)//是否聚集系列事件
                    .setShadow(false)
                    .setIsNeedBorder(false)
                    .setMyBroderType(TipCoverHelper.MyType.DASH_LINE)
                    .addTipCover(rectF, R.layout.reader_oprate_guide2, false, new TipCoverHelper.OnPosCallback() {
                        @Override
                        public void getPos(float rightX, float bottomY, RectF rectF, TipCoverHelper.MarginInfo marginInfo) {
                            // Places the guide layout relative to the rect. With a right edge of
                            // 360, the left margin is 180 minus 15dp, and the top margin is half
                            // the rect's bottom plus 15dp.
                            marginInfo.leftMargin = rectF.right / 2 - ScreenUtils.dpToPx(15);
                            marginInfo.topMargin = rectF.bottom / 2 + ScreenUtils.dpToPx(15);
                        }
                    });
            tipCoverHelper.show();
            tipCoverHelper.setOnClickCallback(new TipCoverHelper.OnClickCallback() {

                @Override
                public void onClick() {
                    //点击后移除
                    tipCoverHelper.remove();
                }
            });

            // Records in shared preferences that this guide has been shown. It is written right
            // after show(), not when the user dismisses it.
            SharedPreUtils.getInstance().putBoolean("is_user_guide2_show", true);
        }

    }

    public void setCurrentPage(int which) {
        // Scrolls to the page with animation. ViewPager clamps an index outside 0..1 to the
        // nearest page.
        viewpager.setCurrentItem(which, true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes select mode on the shelf. It only finishes the activity when select
        // mode is not active or another tab is showing.
        if (viewpager.getCurrentItem() == BOOK_SHELF_INDEX && bookShelfFragment.isSelectMode()) {
            bookShelfFragment.exitSelectMode();
            setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    public void setSelectMode(boolean selectMode) {
        // True swaps the back arrow for the close text, and false restores the arrow. This only
        // changes the header; the shelf's own state is left as it is.
        if (selectMode) {
            ivBack.setVisibility(View.GONE);
            tvCloseSelectMode.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            tvCloseSelectMode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets an already running instance switch tabs when it is started again with a new index.
        setCurrentPage(intent.getIntExtra(EXTRA_VIEW_PAGE_INDEX, BOOK_SHELF_INDEX));
    }

    /**
     * Convenience starter that puts the tab index into EXTRA_VIEW_PAGE_INDEX.
     */
    public static void startActivity(Context context, int index) {
        context.startActivity(new Intent(context, MainReaderActivity.class).putExtra(EXTRA_VIEW_PAGE_INDEX, index));
    }
}
