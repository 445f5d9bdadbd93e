/*
 * Hosts the book search screen: a back button, a search field with a clear icon, and a content
 * frame that swaps between a history fragment and a results fragment. Pressing Enter, or picking
 * an entry in the history fragment, leads to doSearch. doSearch writes the keyword into the field,
 * shows the results fragment and records the keyword in the history fragment. Both show methods
 * share the isHistoryFragmentShowing flag, so each swaps only when the other fragment is up, and
 * each swap also turns input mode on or off. onCreate must show history first, because that
 * creates the history fragment doSearch relies on.
 */
package cn.ralvonex.light.reader.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

public class SearchBookActivity extends AppCompatActivity {
    private ImageView ivBack;
    private EditText etSearchInput;
    private ImageView ivClearInput;
    private FrameLayout contentFrame;

    private SearchHistroyFragment searchHistoryFragment;
    private SearchResultFragment searchResultFragment;
    /**
     * True while the history fragment fills the content frame. It starts false so that the first
     * showSearchHistoryFragment call in onCreate is not skipped.
     */
    private boolean isHistoryFragmentShowing = false;


    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    doSearch(etSearchInput.getText().toString().trim());
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });
        etSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In result mode the field is not focusable, so a tap lands here. It switches back
                // to history, which turns input mode on again.
                showSearchHistoryFragment();
            }
        });
        etSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text; an empty field hides it
                // with GONE.
                boolean visible = !TextUtils.isEmpty(s);
                ivClearInput.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivClearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearchInput.setText("");
                showSearchHistoryFragment();
            }
        });
    }

    private void assignViews() {
        ivBack = findViewById(R.id.iv_back);
        etSearchInput = findViewById(R.id.et_search_input);
        ivClearInput = findViewById(R.id.iv_clear_input);
        contentFrame = findViewById(R.id.content);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SearchBookActivity.class));
    }

    public void doSearch(String keyWord) {
        // Empty keywords, as judged by StringUtils, are dropped before any UI change. The Enter
        // handler has already trimmed whitespace.
        if (StringUtils.isEmpty(keyWord))
            return;
        etSearchInput.setText(keyWord);
        // If results are already showing, this call returns early, so only the field text and the
        // history change.
        showSearchResultFragment(keyWord);
        searchHistoryFragment.addSearchHistroy(keyWord);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);
        assignViews();
        addListener();
        // Starting in history mode also creates searchHistoryFragment, which doSearch uses.
        showSearchHistoryFragment();
    }

    /**
     * Input mode makes the field editable, with a cursor and the soft keyboard. Leaving it removes
     * focusability, which hides the keyboard and sends taps to the click listener instead of
     * editing.
     */
    public void setInputMode(boolean isInputMode) {
        if (isInputMode) {//输入模式
            etSearchInput.setFocusable(true);
            etSearchInput.setCursorVisible(true);
            etSearchInput.setFocusableInTouchMode(true);
            etSearchInput.requestFocus();
            ContextUtils.showSoftInput(this, etSearchInput);
        } else {
            etSearchInput.setCursorVisible(false);
            etSearchInput.setFocusable(false);
            etSearchInput.setFocusableInTouchMode(false);
            ContextUtils.hideSoftInput(this, etSearchInput);
        }
    }

    public void showSearchHistoryFragment() {
        if (isHistoryFragmentShowing) return;
        isHistoryFragmentShowing = true;
        setInputMode(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment instance is created once and reused, so its history list survives later
        // swaps.
        if (searchHistoryFragment == null) {
            searchHistoryFragment = new SearchHistroyFragment();
        }
        ft.replace(R.id.content, searchHistoryFragment);
        ft.commit();
    }

    public void showSearchResultFragment(String keyWord) {
        if (!isHistoryFragmentShowing) return;
        isHistoryFragmentShowing = false;
        setInputMode(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (searchResultFragment == null) {
            searchResultFragment = new SearchResultFragment();
        }
        // Arguments are rebuilt on every switch, so the reused results fragment reads the current
        // keyword when it initializes.
        Bundle bundle = new Bundle();
        bundle.putString(SearchResultFragment.SEARCH_KEYWORD, keyWord);
        searchResultFragment.setArguments(bundle);
        ft.replace(R.id.content, searchResultFragment);
        ft.commit();
    }
}
