/*
 * Lets the user pick a country dialling code from a list and returns it to the caller as an
 * activity result. On creation a CursorLoader reads the local country table sorted by simple name.
 * If the table is empty, the presenter loads the data instead, and pull-to-refresh triggers the
 * same load. Loaded rows fill two lists: mBackDataList keeps the full set, and mDataList is what
 * the adapter shows. The search box filters mDataList from mBackDataList, while the side bar, the
 * sticky top index view and item clicks all read mDataList by position. Rows whose type is 1 act
 * as index headers: they use their own layout, cannot be picked, and are left out of search
 * results.
 */
package cn.ralvonex.light.register;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.profile.SideBar;
import cn.ralvonex.light.register.data.local.CountryCodeContentProvider;
import cn.ralvonex.light.register.entity.Country;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose country Activity
 */

public class ChooseCountryActivity extends ActivityExBase implements LoaderManager.LoaderCallbacks<Cursor>
        , RegisterContract.CountryView {
    private ChooseCountryPresenter mPresenter;
    private ListView mListView;//Countries List
    /**
     * Created in onCreate after init(), so the listeners set up in init reach it only when they
     * run, never during setup.
     */
    private MyAdapter mAdapter;

    private EditText mEtSearchTxt;//search  EditText
    private ImageButton mImgBtnSearchDel;
    private ImageButton mImgBtnBack;
    private ViewGroup mSearchContainer;
    private TextView mTvSearchTips;

    private PtrClassicFrameLayout mPtrLayout;
    private TextView mTvErrorTips;
    private ViewGroup contentView;
    private SideBar mSideBar;//right SideBar
    private TextView mDialog;//SideBar click char
    private TextView mTopIndexView;//表格当前位置的顶部的悬浮view
    /**
     * Rows currently shown by the adapter; positions used by clicks, the side bar and the top
     * index all refer to this list.
     */
    private List<Country> mDataList = new ArrayList<>();//数据集合
    /**
     * Full, unfiltered copy that every search rebuilds mDataList from; it is replaced only when
     * new data is loaded.
     */
    private List<Country> mBackDataList = new ArrayList<>();//备份的数据集合
    /**
     * Stays null until the first showProgress call inflates the ViewStub.
     */
    private ViewGroup mProgressContainer;//进度框插件
    private TextView mTvProgressMessage;//进度框提示语
    /**
     * 初始化UI
     */
    private void init() {
        contentView = findViewById(R.id.id_country_content);

        mImgBtnBack = findViewById(R.id.id_back_button);
        mImgBtnBack.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));

        mSearchContainer = findViewById(R.id.id_search_container);
        mTvSearchTips = findViewById(R.id.id_search_text_view);
        mEtSearchTxt = findViewById(R.id.id_country_search_edit);
        mImgBtnSearchDel = findViewById(R.id.id_country_search_del);
        mPtrLayout = findViewById(R.id.id_country_ptr_layout);
        mListView = findViewById(R.id.id_country_list);
        mSideBar = findViewById(R.id.country_slideBar);
        mTvErrorTips = findViewById(R.id.id_no_content_tips);
        mDialog = findViewById(R.id.id_country_dialog);
        mSideBar.setTextView(mDialog);
        mTopIndexView = findViewById(R.id.id_country_top_index_view);
        mPtrLayout.setBackgroundResource(R.color.white);
        ((TextView) mPtrLayout.getHeader().findViewById(in.srain.cube.views.ptr.R.id.ptr_classic_header_rotate_view_header_title)).setTextColor(getResources().getColor(R.color.font_maincolor));

        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the search area swaps the hint text for the edit box, focuses it and opens the
        // soft keyboard.
        mSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvSearchTips.setVisibility(View.GONE);
                mEtSearchTxt.setVisibility(View.VISIBLE);
                mEtSearchTxt.requestFocus();
                ContextUtils.showSoftInput(ChooseCountryActivity.this, mEtSearchTxt);
            }
        });
        //监听搜索
        mEtSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every change. When the text becomes empty, which includes the
                // delete button setting "", the box is hidden and the hint comes back.
                searchCountry(s.toString());
                if (TextUtils.isEmpty(s.toString())) {
                    mImgBtnSearchDel.setVisibility(View.INVISIBLE);
                    //如果EditTxt没有内容，将它隐藏，显示搜索框
                    mEtSearchTxt.setVisibility(View.INVISIBLE);
                    mEtSearchTxt.clearFocus();
                    ContextUtils.hideSoftInput(ChooseCountryActivity.this, mEtSearchTxt);
                    mTvSearchTips.setVisibility(View.VISIBLE);
                } else {
                    mImgBtnSearchDel.setVisibility(View.VISIBLE);
                }
            }
        });
        mImgBtnSearchDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearchTxt.setText("");
            }
        });
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads through the presenter; the result arrives in loadCallback or
                // loadError, and both call refreshComplete.
                mPresenter.loadData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                // The sticky top index is hidden while the refresh header is being pulled and
                // shown again once the layout resets.
                mTopIndexView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mTopIndexView.setVisibility(View.GONE);
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {

            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

            }

        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first header row whose chinese name equals the touched letter. When
                // no header matches, for example while search results that contain no headers are
                // shown, the list does not move.
                if (mDataList.isEmpty())
                    return;
                int count = mDataList.size();
                for (int i = 0; i < count; i++) {
                    Country country = mDataList.get(i);
                    if (country.getType() == 1 && country.getChineseName().equals(s)) {
                        mListView.setSelection(i);
                        return;
                    }
                }
            }
        });
        mEtSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCountry(mEtSearchTxt.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the visible list, so it stays correct while a search filter is
                // active. Header rows are ignored, and any other row returns its countryCode and
                // chineseName with RESULT_OK.
                Country country = mDataList.get(position);
                if (country.getType() == 1)
                    return;
                Intent intent = new Intent();
                intent.putExtra("countryCode", country.getCountryCode());
                intent.putExtra("chineseName", country.getChineseName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // set top index data
                View topView = findChildView(mListView, mTopIndexView.getMeasuredWidth() / 2, 5);

                if (topView != null && topView.getTag(R.id.id_country_item_code) != null) {
                    Country country = (Country) topView.getTag(R.id.id_country_item_code);
                    mTopIndexView.setText(Character.toString(country.getFirst_name()));
                }

                // Next, the row just below the sticky view is checked. If it is a header, the
                // sticky view is shifted up by how far that header has entered it. For example,
                // with a sticky height of 40 and the header's top at 25, y = 25 - 40 = -15, so it
                // moves up 15px. Any other row resets the shift to 0.
                View indicatorView = findChildView(mListView, mTopIndexView.getMeasuredWidth() / 2, mTopIndexView.getMeasuredHeight() + 1);
                if (indicatorView != null && indicatorView.getTag(R.id.id_country_item_code) != null) {
                    Country country = (Country) indicatorView.getTag(R.id.id_country_item_code);

                    if (country.getType() == 1) {
                        int y = indicatorView.getTop() - mTopIndexView.getMeasuredHeight();
                        mTopIndexView.setTranslationY(y);
                    } else {
                        mTopIndexView.setTranslationY(0);
                    }
                }
            }
        });
    }

    /**
     * 搜索国家列表
     */
    private void searchCountry(String text) {
        // Always rebuilds from mBackDataList. Empty text restores every row, including headers,
        // and shows the top index again.
        mDataList.clear();
        if (TextUtils.isEmpty(text)) {
            mTopIndexView.setVisibility(View.VISIBLE);
            mDataList.addAll(mBackDataList);
            mAdapter.notifyDataSetChanged();
        } else {
            // The top index is hidden because results contain no header rows. A row matches when
            // its chinese name contains the raw text, or when its simple name or first_char
            // contains the upper-cased text, so "ch" is checked as "CH".
            mTopIndexView.setVisibility(View.GONE);
            for (Country country : mBackDataList) {
                if (country.getType() != 1 &&
                        (country.getChineseName().contains(text)
                                || country.getSimpleName().contains(text.toUpperCase())
                                || country.getFirst_char().contains(text.toUpperCase())
                        )) {
                    mDataList.add(country);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismissProgress() {
        // Does nothing before the progress view has ever been shown.
        if (mProgressContainer != null)
            mProgressContainer.setVisibility(View.GONE);
    }

    /**
     * 查找top视图
     */
    public View findChildView(ListView parent, int x, int y) {
        // Scans the visible children in order and returns the first whose hit rectangle, in list
        // coordinates, contains (x, y), or null if none does, as with an empty list.
        int childViewCount = parent.getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            View child = parent.getChildAt(i);
            Rect rect = new Rect();
            child.getHitRect(rect);
            if (rect.contains(x, y))
                return child;
        }
        return null;
    }

    /**
     * 加载成功回调
     */
    @Override
    public void loadCallback(List<Country> countryList) {
        // Presenter results replace both the visible list and the backup, so an active search
        // filter is dropped until the text changes again.
        mDataList.clear();
        mDataList.addAll(countryList);
        mBackDataList.clear();
        mBackDataList.addAll(mDataList);
        mAdapter.notifyDataSetChanged();
        mPtrLayout.refreshComplete();
        mTvErrorTips.setVisibility(View.GONE);
    }

    @Override
    public void loadError(String error) {
        mPtrLayout.refreshComplete();
        // A failed load keeps any rows already shown and reveals the error tips only when there is
        // nothing to show.
        if (mDataList.isEmpty()) {//如果数据空，才显示提示信息
            mTvErrorTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        SystemBarCompatUtils.setScreenImmerse(this);
        // The presenter is built before init(), whose pull-to-refresh handler calls it.
        mPresenter = new ChooseCountryPresenter(getApplicationContext(), this);
        init();
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        //启动异步查询country数据库
        getLoaderManager().initLoader(0, null, ChooseCountryActivity.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every row and column of the country provider, sorted by simple_name ascending.
        return new CursorLoader(this, CountryCodeContentProvider.CONTENT_URI, null, null, null, "simple_name asc");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onNightModeChanged() {
        if (mImgBtnBack != null) {
            mImgBtnBack.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));
        }

    }

    @Override
    public void showProgress(int messageId) {
        // A ViewStub can be inflated only once, so the first call inflates it and keeps the
        // container; later calls just make it visible again. The message is set each time.
        if (mProgressContainer == null) {
            ViewStub stub = findViewById(R.id.id_country_code_progress);
            mProgressContainer = (ViewGroup) stub.inflate();
            mTvProgressMessage = mProgressContainer.findViewById(R.id.message);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
        }
        mTvProgressMessage.setText(messageId);
    }

    /**
     * 读取数据库中的国家数据，为空时从presenter加载
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor falls back to loading through the presenter. Otherwise each row
        // becomes a Country, with the first_name column stored as an int and cast to char.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            List<Country> countryList = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                String nativeName = cursor.getString(cursor.getColumnIndex("native_name"));
                String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
                String chineseName = cursor.getString(cursor.getColumnIndex("chinese_name"));
                String simpleName = cursor.getString(cursor.getColumnIndex("simple_name"));
                int firstName = cursor.getInt(cursor.getColumnIndex("first_name"));
                String firstChar = cursor.getString(cursor.getColumnIndex("first_char"));
                Country country = new Country(nativeName, countryCode, chineseName, simpleName, (char) firstName, firstChar);
                countryList.add(country);
                cursor.moveToNext();
            }
            mDataList.clear();
            // The cursor rows pass through CountryUtil.convertDataWithIndex before they are shown,
            // and the result also becomes the search backup.
            mDataList.addAll(CountryUtil.convertDataWithIndex(countryList));
            mBackDataList.clear();
            mBackDataList.addAll(mDataList);
            mAdapter.notifyDataSetChanged();
            countryList.clear();
        } else {
            mPresenter.loadData();
        }
    }


    @Override
    public void loadError(int messageId) {
        // Resolves the resource and uses the string version, so both error paths behave the same.
        loadError(getString(messageId));
    }


    /**
     * 国家列表适配器
     */
    class MyAdapter extends BaseAdapter {
        private String Name;

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matching Country.getType() values 0 and 1; any other type value
            // would not fit this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Country country = (Country) getItem(position);
            return country.getType();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Type 0 rows reuse a view holding a ViewHolder as their plain tag. Recycled views
            // come back with the same view type, so the cast is valid.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.country_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.title = convertView.findViewById(R.id.country_item_chinese_name);

                    viewHolder.code = convertView.findViewById(R.id.id_country_item_code);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                Country country = (Country) getItem(position);
                // The Country is also stored under a keyed tag on both row kinds, because the
                // scroll listener reads it from the visible children.
                convertView.setTag(R.id.id_country_item_code, country);

                viewHolder.title.setText(country.getChineseName());
                // An empty country code is displayed as the fixed text "0086".
                viewHolder.code.setText(TextUtils.isEmpty(country.getCountryCode()) ? "0086" : country.getCountryCode());
            } else {
                if (convertView == null) {
                    // The header layout's root is used directly as a TextView showing the header's
                    // chinese name.
                    convertView = getLayoutInflater().inflate(R.layout.country_item_index, null);
                }
                Country index = (Country) getItem(position);
                convertView.setTag(R.id.id_country_item_code, index);
                ((TextView) convertView).setText(index.getChineseName());
            }
            return convertView;
        }


    }

    /**
     * 用于优化列表
     */
    class ViewHolder {
        TextView title;
        TextView code;
    }
}
