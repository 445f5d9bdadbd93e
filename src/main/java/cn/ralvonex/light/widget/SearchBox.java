/*
 * Builds a search bar with a search icon, an edit field and a clear/cancel label, and forwards
 * edits and search actions to caller listeners. The view is the field's TextWatcher and
 * editor-action listener and relays each text callback to an optional ISearchBoxTextListener. One
 * OnClickListener field is shared: setListener attaches it to the icon and the label,
 * setEditTextOnClickListener to the field. A keyboard search action calls it with the icon as the
 * clicked view. Theme backgrounds are applied at construction and again on each onNightModeChanged
 * call.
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
import cn.ralvonex.util.ContextUtils;

public class SearchBox extends RelativeLayout implements TextView.OnEditorActionListener, TextWatcher {
    private ImageView search;
    private TextView cleartext;
    private EditText editText;
    private OnClickListener listener;
    private ISearchBoxTextListener mSearchBoxTextListener;
    private View mMainView;

    public SearchBox(Context context) {
        super(context);
        initView();
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the layout's children join this view and inflate returns this,
        // so mMainView is the box itself.
        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.search_box, this, true);
        search = (ImageView) findViewById(R.id.searchiv);
        cleartext = (TextView) findViewById(R.id.cleariv);
        editText = (EditText) findViewById(R.id.searchet);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // Must follow the lookups above, since it sets the field's background.
        onNightModeChanged();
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
        search.setOnClickListener(listener);
        cleartext.setOnClickListener(listener);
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

    public void showSearchText(boolean show) {
        if (show) {
            // The same view doubles as a search or cancel label, chosen by the flag.
            cleartext.setText(R.string.search);
        } else {
            cleartext.setText(R.string.cancel);
        }
    }

    public interface ISearchBoxTextListener {
        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
