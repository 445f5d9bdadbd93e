/*
 * Builds a search bar with a search icon and a centered-drawable edit field, forwarding edits and
 * search actions to caller listeners. The view is the field's TextWatcher and editor-action
 * listener and relays each text callback to an optional ISearchBoxTextListener. One
 * OnClickListener field is shared: setListener attaches it to the icon, setEditTextOnClickListener
 * to the field. A keyboard search action calls it with the icon as the clicked view. Construction
 * applies no theme; onNightModeChanged paints this view, the field and the inner search_main
 * layout.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.DrawableCenterEditText;
import cn.ralvonex.util.ContextUtils;

public class SearchBoxTushuo extends RelativeLayout implements TextView.OnEditorActionListener, TextWatcher {
    private ImageView search;
    private DrawableCenterEditText editText;
    private OnClickListener listener;
    private ISearchBoxTextListener mSearchBoxTextListener;
    private View mMainView;
    private RelativeLayout main;

    public SearchBoxTushuo(Context context) {
        super(context);
        initView();
    }

    public SearchBoxTushuo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // attachToRoot true makes inflate return this, so mMainView is the box itself.
        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.search_box_tushuo, this, true);
        // Painted only by onNightModeChanged, with its own color resource.
        main = (RelativeLayout) mMainView.findViewById(R.id.search_main);
        search = (ImageView) findViewById(R.id.searchiv);
        editText = (DrawableCenterEditText) findViewById(R.id.searchet);
        editText.addTextChangedListener(this);
        // No theming happens here; backgrounds stay as the layout defines until onNightModeChanged
        // is called.
        editText.setOnEditorActionListener(this);
    }

    public void afterTextChanged(Editable s) {
        if (mSearchBoxTextListener != null) {
            mSearchBoxTextListener.afterTextChanged(s);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mSearchBoxTextListener != null) {
            mSearchBoxTextListener.beforeTextChanged(s, start, count, after);
        }
    }

    public void clearText() {
        editText.setText("");
        // Clearing also hides the keyboard for the field.
        ContextUtils.hideSoftInput(getContext(), editText);
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getSearchIV() {
        return search;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers Enter without an IME action; IME_ACTION_SEARCH is the keyboard's search
        // key. A listener setter must have run first, because listener is called without a null
        // check.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            listener.onClick(search);
        }
        // Returning false lets the field's default editor handling continue.
        return false;
    }

    public void onNightModeChanged() {
        setBackgroundResource(StyleUtils.getFavoriteBg(getContext()));
        mMainView.setBackgroundResource(StyleUtils.getFavoriteBg(getContext()));
        editText.setBackgroundResource(StyleUtils.getFavoriteBtn(getContext()));
        main.setBackgroundResource(StyleUtils.getCommenColorefefef(getContext()));
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mSearchBoxTextListener != null) {
            mSearchBoxTextListener.onTextChanged(s, start, before, count);
        }
    }

    public void setEditTextOnClickListener(OnClickListener listener) {
        // Replaces any listener from setListener, so keyboard search reports here too.
        this.listener = listener;
        editText.setOnClickListener(listener);
        // A non-focusable field can't take typing; a tap only fires the click listener, making the
        // field act as a button.
        editText.setFocusable(false);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
        // Only the icon gets the listener; this bar has no clear label.
        search.setOnClickListener(listener);
    }

    public void setSearchBoxTextListener(ISearchBoxTextListener searchBoxTextListener) {
        mSearchBoxTextListener = searchBoxTextListener;
    }

    public void setSearchBtnVisible(boolean show) {
        if (show) {
            search.setVisibility(View.VISIBLE);
        } else {
            search.setVisibility(View.GONE);
        }
    }

    /**
     * A separate type from SearchBox.ISearchBoxTextListener, so an implementation of one can't be
     * passed to the other box.
     */
    public interface ISearchBoxTextListener {
        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
