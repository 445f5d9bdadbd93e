/*
 * Builds its views in code and takes its SearchView and search type from the host. search checks
 * the key, records it in SearchHistoryProvider under the type, hides the history and calls load.
 * load queries SearchConnector on an io thread and fills mResultList on the main thread. Tapping a
 * history word runs search with it, and tapping a result opens the note. History is persisted in
 * onStop, and the pending request is disposed in onDestroyView.
 */
package cn.ralvonex.light.tab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNoteList;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.SearchHistoryProvider;
import cn.ralvonex.light.forum.list.ArticleListActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.SearchConnector;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The search panel that a board's thread list (ArticleListActivity, layout id search_fragment)
 * lays over its list: while the search box has focus it shows the words searched before, and a
 * search shows the board's threads that match. Search type 4 searches the notes of the board the
 * activity shows; other types search all notes with that type.
 */
public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Default value of mSearchType, so without a call to setSearchType the fragment searches the
     * current board.
     */
    public static final int SEARCH_TYPE_MODULE_NOTE = 4;

    /**
     * Used as the page size of every request and also as the longest key search accepts; a
     * 21-character key is rejected with search_override.
     */
    private static final int SEARCH_PAGESIZE = 20;

    /**
     * filter value of search/bbs that searches titles
     */
    private static final int TITLE_SEARCH = 3;

    private SearchView mSearchView;
    private int mSearchType = SEARCH_TYPE_MODULE_NOTE;
    /**
     * Last key accepted by search. While it is set, showing the layer does not bring back the
     * history list, and searchDetail reloads with it.
     */
    private String mSearchKey;

    private ListView mHistoryListView;
    private ListView mResultListView;
    private TextView mEmptyView;
    /**
     * Created lazily for the current type and reset to null when the type changes, so the next use
     * builds a provider for the new type.
     */
    private SearchHistoryProvider mSearchHistoryProvider;
    /**
     * Backing list shared with mSearchHistoryAdapter. It is refilled in place, so the adapter sees
     * the new words after notifyDataSetChanged.
     */
    private final ArrayList<String> mHistoryStrs = new ArrayList<String>();
    private SearchHistoryAdapter mSearchHistoryAdapter;
    /**
     * Backing list shared with mResultAdapter, cleared and refilled in place on each answer.
     */
    private final List<Entity> mResultList = new ArrayList<Entity>();
    private ForumNoteListViewAdapter mResultAdapter;
    /**
     * The request in flight. A new load or onDestroyView disposes it, so a late answer to an old
     * query never reaches the lists.
     */
    private Disposable mDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(StyleUtils.getAppBackgroundColor(context));
        mResultListView = new ListView(context);
        mResultListView.setOnItemClickListener(this);
        mEmptyView = new TextView(context);
        mEmptyView.setVisibility(View.GONE);
        mHistoryListView = new ListView(context);
        mHistoryListView.setVisibility(View.GONE);
        mHistoryListView.setOnItemClickListener(this);
        // The order of addView sets the z-order: results at the bottom, then the centred empty
        // text, then the history list on top, which covers the results while it is visible.
        root.addView(mResultListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        root.addView(mHistoryListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // false means history rows get no divider background here.
        mSearchHistoryAdapter = new SearchHistoryAdapter(context, mHistoryStrs, false);
        mHistoryListView.setAdapter(mSearchHistoryAdapter);
        mResultAdapter = new ForumNoteListViewAdapter(context, ApplicationController.getConfiguration(context),
                mResultList);
        mResultListView.setAdapter(mResultAdapter);
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stays null until a search or a history display creates it; after that, onStop persists
        // the history it holds.
        if (mSearchHistoryProvider != null) {
            mSearchHistoryProvider.recordSearchHistory();
        }
    }

    @Override
    public void onDestroyView() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        super.onDestroyView();
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public void setSearchView(SearchView searchView) {
        mSearchView = searchView;
    }

    public void setSearchType(int searchType) {
        if (mSearchType != searchType) {
            mSearchType = searchType;
            // Dropping the provider makes getSearchHistoryProvider build one keyed by the new type
            // on its next use.
            mSearchHistoryProvider = null;
        }
    }

    /**
     * Called as the search layer is shown or hidden.
     */
    public void onShowStateChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            // Once a search has been done, its results stay visible instead of the history.
            if (TextUtils.isEmpty(mSearchKey)) {
                showSearchHistoryListView();
            }
        } else {
            hideSearchHistoryListView();
        }
    }

    public void showSearchHistoryListView() {
        // Does nothing until onCreateView has built the list, or while the fragment has no
        // activity.
        if (mHistoryListView == null || getActivity() == null) {
            return;
        }
        mHistoryStrs.clear();
        ArrayList<String> history = getSearchHistoryProvider().getSearchHistory(String.valueOf(mSearchType));
        if (history != null) {
            mHistoryStrs.addAll(history);
        }
        mSearchHistoryAdapter.notifyDataSetChanged();
        // An empty history hides the list, so the results or the empty text underneath show
        // instead.
        mHistoryListView.setVisibility(mHistoryStrs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void hideSearchHistoryListView() {
        if (mHistoryListView != null) {
            mHistoryListView.setVisibility(View.GONE);
        }
    }

    /**
     * Searches again with the last key, as after the activity changed the order.
     */
    public void searchDetail() {
        // With no accepted key yet, the query typed in the SearchView goes through all of search's
        // checks.
        if (!TextUtils.isEmpty(mSearchKey)) {
            load(mSearchKey);
        } else if (mSearchView != null) {
            search(mSearchView.getQuery().toString());
        }
    }

    public void search(String searchKey) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The checks run in order: empty key, key longer than 20 characters, then no network. Each
        // failure shows a toast and leaves the previous key and results unchanged.
        if (TextUtils.isEmpty(searchKey)) {
            ContextUtils.showToast(activity, R.string.search_info);
        } else if (searchKey.length() > SEARCH_PAGESIZE) {
            ContextUtils.showToast(activity, R.string.search_override);
        } else if (!ContextUtils.checkNetworkConnection(activity)) {
            ContextUtils.showToast(activity, R.string.noconnection);
        } else {
            mSearchKey = searchKey;
            // The word is recorded before the request starts, so it stays in history even if the
            // search then fails.
            getSearchHistoryProvider().putSearchHistory(String.valueOf(mSearchType), searchKey);
            hideSearchHistoryListView();
            if (mSearchView != null) {
                ContextUtils.hideSoftInput(activity, mSearchView);
            }
            load(searchKey);
        }
    }

    private SearchHistoryProvider getSearchHistoryProvider() {
        if (mSearchHistoryProvider == null) {
            mSearchHistoryProvider = new SearchHistoryProvider(getActivity(),
                    new String[]{String.valueOf(mSearchType)});
        }
        return mSearchHistoryProvider;
    }

    private void load(final String searchKey) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        // ArticleListActivity's selected navigation index is sent as the order. Any other host
        // sends order 0 and a null module id.
        final int order = activity instanceof ArticleListActivity
                ? ((ArticleListActivity) activity).getSelectedNavigationIndex() : 0;
        final String moduleId = activity instanceof ArticleListActivity
                ? ((ArticleListActivity) activity).getForumModuleId() : null;
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = Observable.fromCallable(new Callable<ClientRecvObject>() {
            @Override
            public ClientRecvObject call() throws Exception {
                ClientRecvObject recv;
                // mSearchType is read on the io thread when the call runs, not when load starts.
                if (mSearchType == SEARCH_TYPE_MODULE_NOTE) {
                    // Board search passes TITLE_SEARCH. Both branches ask for page 1 of 20
                    // results, and no later page is ever requested.
                    recv = SearchConnector.searchNoteInModule(appContext, searchKey, moduleId, SEARCH_PAGESIZE, 1,
                            TITLE_SEARCH, order);
                } else {
                    recv = SearchConnector.searchNote(appContext, searchKey, mSearchType, SEARCH_PAGESIZE, 1, order);
                }
                // A null answer becomes an empty ClientRecvObject, because RxJava's fromCallable
                // signals an error for a null return.
                return recv == null ? new ClientRecvObject() : recv;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject recv) throws Exception {
                // Old results are cleared on every answer, failures included, so an error message
                // never sits over stale rows.
                mResultList.clear();
                if (recv.isSuccess() && recv.getClientData() instanceof ForumNoteList
                        && ((ForumNoteList) recv.getClientData()).getList() != null) {
                    mResultList.addAll(((ForumNoteList) recv.getClientData()).getList());
                    // A success with zero notes shows the empty-result text, and any notes hide
                    // it.
                    mEmptyView.setVisibility(mResultList.isEmpty() ? View.VISIBLE : View.GONE);
                    mEmptyView.setText(R.string.empty_search_line1);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    // The server's message is preferred; search_error is shown only when that
                    // message is empty.
                    mEmptyView.setText(TextUtils.isEmpty(recv.getMessage()) ? getString(R.string.search_error)
                            : recv.getMessage());
                }
                mResultAdapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Unlike a failed answer, a thrown request error does not clear mResultList, so
                // the earlier results stay listed under the error text.
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setText(R.string.search_error);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the list that was tapped decides the action.
        if (parent == mHistoryListView) {
            String word = (String) mSearchHistoryAdapter.getItem(position);
            if (mSearchView != null) {
                // false fills the box without submitting it; the search is started directly below.
                mSearchView.setQuery(word, false);
            }
            search(word);
            return;
        }
        Object item = parent.getItemAtPosition(position);
        // Rows that are not ForumNote, or taps after the fragment has lost its activity, are
        // ignored.
        if (item instanceof ForumNote && getActivity() != null) {
            ActivityBuilder.openNoteActivityFormMoudle(getActivity(),
                    ApplicationController.getConfiguration(getActivity()), (ForumNote) item);
        }
    }

    /**
     * Lists search words, most recent first as the history provider keeps them.
     */
    public static class SearchHistoryAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<String> mWords;
        private final boolean mShowDivider;
        /**
         * When true, the horizontal padding is 15 dp instead of 10 dp.
         */
        private boolean mInsideModule;

        public SearchHistoryAdapter(Context context, List<String> words, boolean showDivider) {
            mContext = context;
            mWords = words;
            mShowDivider = showDivider;
        }

        public void setInsideModule(boolean insideModule) {
            mInsideModule = insideModule;
        }

        @Override
        public int getCount() {
            return mWords == null ? 0 : mWords.size();
        }

        @Override
        public Object getItem(int position) {
            return mWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused only when it is a TextView, which simple_list_item_1
            // inflates to.
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1,
                        parent, false);
            }
            textView.setText(mWords.get(position));
            textView.setTextColor(mContext.getResources().getColor(
                    StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.text_black)));
            // Both paddings are converted from dp on every bind, and the layout's own top and
            // bottom padding are kept.
            int padding = mInsideModule ? ContextUtils.dip2px(mContext, 15) : ContextUtils.dip2px(mContext, 10);
            textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
            // The background is left untouched when there is no divider, as in this fragment's own
            // history list.
            if (mShowDivider) {
                textView.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext, R.drawable.listitem_bg_night,
                        R.drawable.listitem_bg));
            }
            return textView;
        }
    }
}
