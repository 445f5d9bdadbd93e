/*
 * Lets the user type a keyword into a custom action-bar search field, looks up matching forum
 * modules off the main thread and lists their names. Pressing Enter or the search key runs
 * search(), which checks the keyword and stores it in searchKey; only then does
 * searchForumModules() send the request. Results and failures come back on the main thread and
 * update mSearchResult, which ResultAdapter reads, and the empty/error view driven by
 * EmptyViewHelper. Tapping a row posts a SearchResultEvent and a BackFinishEvent on EventBus and
 * closes the page. mInputEditText is assigned only in initActionBar, and the search path reads it
 * from there.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.event.BackFinishEvent;
import cn.ralvonex.light.event.SearchResultEvent;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.SearchConnector;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ListUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的页面
 */
public class ForumSearchActivity extends ActionBarActivityBase implements
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        View.OnClickListener {
    private ConfigurationEx mConfiguration;

    private ListView mListView;
    private ResultAdapter mAdapter;
    /**
     * The only list ResultAdapter reads. It is changed only in the main-thread callbacks of
     * searchForumModules(), and each change is followed by notifyDataSetChanged().
     */
    private final List<Entity> mSearchResult = new ArrayList<>();
    // loading
    private LoadDataAsyncTaskDialog mProgressDialog;
    // actionBar显示设置
    private int mActionBarOptions;

    // 搜索关键字
    private String searchKey;

    /**
     * Shown on errors and empty results, hidden when a search returns at least one item.
     */
    private View emptyView;
    /**
     * searchView文本输入框
     */
    private EditText mInputEditText;

    /**
     * 错误布局
     */
    private EmptyViewHelper mEmptyViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_search_result);
        mConfiguration = ApplicationController.getConfiguration(this);
        // Runs after setContentView, because initView looks up views that exist only once the
        // layout is inflated.
        initView();
    }

    /**
     * dismiss loading dialog
     */
    private void dismissLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.result_list);
        Drawable drawable = StyleUtils.getDrawable(this, R.drawable.divider_vote_edit_list, R.drawable.divider_vote_edit_list_ninght);
        mListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.white));
        mListView.setDivider(drawable);
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 主要的init方法。
     */
    private void initView() {
        // The adapter is created before initListView(), because that method attaches mAdapter to
        // the list.
        mAdapter = new ResultAdapter();
        emptyView = findViewById(R.id.result_empty);
        emptyView.setOnClickListener(this);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);

        initListView();
    }

    /**
     * 执行获取版块信息的任务
     */
    private void searchForumModules() {
        // The blocking SearchConnector.searchForum call runs on the io scheduler, and searchKey is
        // read when the observable is subscribed. There are three outcomes: a null response errors
        // with a plain Exception, a failed response errors with ClientRecvErrorException carrying
        // that response, and a successful one emits its client data as the result list. The
        // loading transformer wraps the request, and the callbacks run on the main thread.
        Observable.create(new ObservableOnSubscribe<List<Entity>>() {

            @Override
            public void subscribe(ObservableEmitter<List<Entity>> emitter) throws Exception {
                ClientRecvObject clientRecvObject = SearchConnector.searchForum(ForumSearchActivity.this, searchKey);
                if (clientRecvObject != null) {
                    if (clientRecvObject.isSuccess()) {
                        // getView casts each element to ForumModule, so the client data is
                        // expected to hold ForumModule items.
                        emitter.onNext((List<Entity>) clientRecvObject.getClientData());
                        emitter.onComplete();
                    } else {
                        ClientRecvErrorException ex = new ClientRecvErrorException();
                        ex.setClientRecvObject(clientRecvObject);
                        emitter.onError(ex);
                    }
                } else {
                    emitter.onError(new Exception("no response"));
                }
            }
        }).subscribeOn(Schedulers.io()).compose(LoadingTransformer.applyLoading(ForumSearchActivity.this, getString(R.string.searching)))
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<List<Entity>>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable ex) {
                        // Old results are cleared. The generic error text is set first, so any
                        // server message not matched below keeps it.
                        mSearchResult.clear();
                        mAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                        mEmptyViewHelper.setTipText(R.string.search_error);
                        mEmptyViewHelper.setErrorEmptyView();
                        if (ex instanceof ClientRecvErrorException) {
                            ClientRecvObject clientRecvObject = ((ClientRecvErrorException) ex).getClientRecvObject();
                            // The outer test replaces the generic error text only for the three
                            // known server messages. The inner test sends the second string,
                            // "搜索结果为空", to the empty-search pair of texts, and the first and third
                            // strings to the user-search pair. Any other message, or a null one,
                            // matches none of these and keeps search_error.
                            if ("该用户不存在！".equals(clientRecvObject.getMessage()) || "搜索结果为空".equals(clientRecvObject.getMessage()) || "没有相关用户！".equals(clientRecvObject.getMessage())) {
                                if (!"该用户不存在！".equals(clientRecvObject.getMessage()) && !"没有相关用户！".equals(clientRecvObject.getMessage())) {
                                    mEmptyViewHelper.setTipText(R.string.empty_search_line1);
                                    mEmptyViewHelper.setSecondTipText(R.string.empty_search_line2);
                                } else {
                                    mEmptyViewHelper.setTipText(R.string.empty_search_user_line1);
                                    mEmptyViewHelper.setSecondTipText(R.string.empty_search_user_line2);
                                }

                            }
                        }
                    }

                    @Override
                    public void onNext(List<Entity> result) {
                        // The list is replaced and refreshed only when the new result differs from
                        // what is already shown. An identical repeat search causes no redraw.
                        if (!ListUtils.checkEntityListEqual(mSearchResult, result)) {
                            mSearchResult.clear();
                            mSearchResult.addAll(result);
                            mAdapter.notifyDataSetChanged();
                        }

                        // The check uses the incoming result, not mSearchResult. A successful but
                        // empty list gets the same two hint lines as the empty-result server
                        // message.
                        if (result.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            mEmptyViewHelper.setErrorEmptyView();
                            mEmptyViewHelper.setTipText(R.string.empty_search_line1);
                            mEmptyViewHelper.setSecondTipText(R.string.empty_search_line2);
                        }

                    }
                });
    }

    /**
     * 输入法回车或搜索键时开始搜索
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL is the action id reported for a plain Enter key, so both the keyboard Enter key
        // and the IME search button start a search. Returning false leaves the event to the
        // default handling.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Cleared first so that a keyword from an earlier search cannot start a request when
            // the current text fails validation.
            searchKey = null;
            if (mInputEditText != null) {
                search(mInputEditText.getText().toString());
            }
            // search() returns nothing. searchKey is set only when the keyword passed its checks,
            // so the request runs only then.
            if (searchKey != null) {
                searchForumModules();
            }
            return false;
        }
        return false;
    }

    /**
     * Reads mSearchResult directly. getItemId always returns 0, so click handling relies on the
     * position, not the id.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchResult.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {

            View view = v;
            ViewHolder viewHolder;
            final ForumModule forumModule = (ForumModule) mSearchResult.get(position);

            // A new row is inflated only when no recycled view is offered. The text colour is
            // applied once here because it is the same for every row, while the name is rebound on
            // each call.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(ForumSearchActivity.this, R.layout.item_forum_search, null);
                viewHolder.textView = (TextView) view.findViewById(R.id.forum_item);
                viewHolder.textView.setTextColor(getResources().getColor(StyleUtils.getSearchForumTextColorRes(ForumSearchActivity.this)));
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.textView.setText(forumModule.getName());
            return view;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Carries the failed ClientRecvObject from the io thread into onError, so its server message
     * can be checked there. The object is set before onError is called.
     */
    class ClientRecvErrorException extends Exception {
        private ClientRecvObject clientRecvObject;

        public ClientRecvErrorException() {
            super();
        }

        public ClientRecvObject getClientRecvObject() {
            return clientRecvObject;
        }

        public void setClientRecvObject(ClientRecvObject clientRecvObject) {
            this.clientRecvObject = clientRecvObject;
        }
    }


    /**
     * Override提供自定义的操作栏样式
     * EditText
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();

        // Original actionbar options
        int actionBarOptions = actionBar.getDisplayOptions();
        mActionBarOptions = actionBarOptions;

        View customActionBar = LayoutInflater.from(this).inflate(R.layout.search_bar, null);
        // setDisplayOptions(options, mask) writes the options bits at each position set in the
        // mask. Because the mask holds every original option plus DISPLAY_SHOW_CUSTOM, all
        // original options are cleared and only the custom view is shown. For example, an original
        // of SHOW_HOME|SHOW_TITLE ends up as SHOW_CUSTOM alone.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, actionBarOptions | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(StyleUtils.getUpbarWhiteDrawable(this));
        actionBar.setTitle(null);

        actionBar.setCustomView(customActionBar);
        mInputEditText = ((EditText) customActionBar.findViewById(R.id.search_src_text));

        Drawable clearDrawable = getResources().getDrawable(R.drawable.search_clear);
        // setCompoundDrawables uses the drawable's existing bounds, so without this setBounds call
        // the clear icon would have zero size and not appear.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        if (mInputEditText != null) {
            mInputEditText.setGravity(Gravity.CENTER_VERTICAL);
            mInputEditText.setHintTextColor(getResources().getColor(R.color.template_11_subtitle_textcolor));
            // setTextSize(float) takes a value in sp, so the pixel dimension is converted through
            // ContextUtils.px2dip first.
            mInputEditText.setTextSize(ContextUtils.px2dip(this, getResources().getDimensionPixelSize(R.dimen.template_20_searchview_textsize)));
            mInputEditText.setCompoundDrawablePadding(ContextUtils.dip2px(this, 4));
            String searchForum = getResources().getString(R.string.search_forum_hint);
            mInputEditText.setTextColor(getResources().getColor(StyleUtils.getColorOrDrawable(this, R.color.text_white, R.color.text_black)));
            mInputEditText.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.color.application_bg_night, R.color.white));
            mInputEditText.setHint(searchForum);

            mInputEditText.setOnEditorActionListener(this);

            mInputEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        boolean isInnerWidth;
                        // Slot 2 of getCompoundDrawables() is the right-hand drawable, which holds
                        // the clear icon only while there is text. A touch counts as a tap on the
                        // icon when x lies between width minus totalPaddingRight and width minus
                        // paddingRight. For example, with width 600, total right padding 80 and
                        // right padding 16, an ACTION_UP at x between 520 and 584 clears the text.
                        if (mInputEditText.getCompoundDrawables()[2] != null) {
                            //getTotalPaddingRight()  图标的左边缘至EditText的右边缘
                            isInnerWidth = (event.getX() > (mInputEditText.getWidth() - mInputEditText.getTotalPaddingRight())) && (event.getX() < (mInputEditText.getWidth() - mInputEditText.getPaddingRight()));
                            if (isInnerWidth) {
                                mInputEditText.setText("");
                            }
                        }
                    }
                    // Returning false lets the EditText still handle the touch, for example to
                    // place the cursor or open the keyboard.
                    return false;
                }
            });

            mInputEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String keyWord = s.toString();
                    boolean visible = keyWord.length() > 0;
                    // The clear icon is shown only while the text is non-empty. setText("") from
                    // the touch handler comes back through here and hides it again.
                    setClearIconVisible(mInputEditText, clearDrawable, visible);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        View cancelImg = customActionBar.findViewById(R.id.search_cancel);
        TextView cancelBtn = (TextView) cancelImg;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before finish() so it does not stay open over the
                // previous screen.
                ContextUtils.hideSoftInput(getApplicationContext(), mInputEditText);
                ForumSearchActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition goes through ResultAdapter.getItem. An entry that is not a ForumModule
        // is still reported, but with an empty name and id. Both events are posted before the
        // activity finishes.
        Entity entity = (Entity) adapterView.getItemAtPosition(position);
        String forumName = "";
        String forumId = "";
        if (entity instanceof ForumModule) {
            forumName = ((ForumModule) entity).getName();
            forumId = ((ForumModule) entity).getId();
        }
        de.greenrobot.event.EventBus.getDefault().post(new SearchResultEvent(true, forumName, forumId));
        de.greenrobot.event.EventBus.getDefault().post(new BackFinishEvent(true));
        finish();
    }

    /**
     * 校验关键字，通过后保存为搜索关键字
     *
     * @param keyword
     */
    public void search(String keyword) {
        // The checks run in order: empty after trimming, longer than 20 characters, then no
        // network connection. Each failure shows a toast and returns without touching searchKey.
        // For example, "  abc  " is stored as "abc", while a 21-character keyword is rejected.
        String searchValue = keyword.trim();

        if (TextUtils.isEmpty(searchValue)) {
            ContextUtils.showToast(this, R.string.search_info);
            return;
        }
        if (searchValue.length() > 20) {
            ContextUtils.showToast(this, R.string.search_override);
            return;
        }
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;

        }
        searchKey = searchValue;


    }

    /**
     * 打开发帖页面，并带上选中的版块
     */
    private void startIssueActivity(int mflags, ForumModule forumModule) {

        Intent intent = new Intent(this, IssueNoteActivity.class);
        if (mflags > 0) {
            intent.setFlags(mflags);
        }

        intent.putExtra("constant_search_result", forumModule);
        startActivity(intent);
    }

    /**
     * 设置删除icon样式
     *
     * @param clearContent
     * @param leftIcon
     * @param visible
     */
    private void setClearIconVisible(TextView clearContent, Drawable leftIcon, boolean visible) {
        // Only the right-hand slot changes. The other three compound drawables are read back and
        // passed through unchanged, and passing null there removes the icon.
        Drawable cleanDrawable = visible ? leftIcon : null;
        clearContent.setCompoundDrawables(clearContent.getCompoundDrawables()[0],
                clearContent.getCompoundDrawables()[1], cleanDrawable, clearContent
                        .getCompoundDrawables()[3]);
    }
}
