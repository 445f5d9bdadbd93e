/*
 * A search bar built from an inflated layout with a text field and one action button. The button
 * reads search while text is present and cancel while the field is empty. Button clicks, an IME
 * search or unspecified action, and optionally taps on the field all go to one click listener,
 * whichever was given last to either setter. onNightModeChanged reapplies the style backgrounds.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

public class MicrobbsBoSearchBox extends RelativeLayout implements TextWatcher, TextView.OnEditorActionListener {
    private OnClickListener listener;
    private TextView cleartext;
    private EditText editText;
    private View mMainView;

    public MicrobbsBoSearchBox(Context context) {
        super(context);
        initView();
    }

    public MicrobbsBoSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.search_microbbsbo_box, this, true);
        cleartext = (TextView) findViewById(R.id.cleariv);
        editText = (EditText) findViewById(R.id.searchet);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        onNightModeChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Input made only of whitespace counts as empty, so the button keeps its cancel label.
        if (s.toString().trim().length() > 0) {
            cleartext.setText(R.string.search);
        } else {
            cleartext.setText(R.string.cancel);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void clearText() {
        editText.setText("");
        // The button stays hidden after later typing, because afterTextChanged changes only its
        // label.
        cleartext.setVisibility(View.GONE);
        ContextUtils.hideSoftInput(getContext(), editText);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An IME search, or an action with no id, counts as a press of the action button, so a
        // listener must be set first. Returning false lets the editor's default handling still
        // run.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            listener.onClick(cleartext);
        }
        return false;
    }

    public void onNightModeChanged() {
        setBackgroundResource(StyleUtils.getFavoriteBg(getContext()));
        mMainView.setBackgroundResource(StyleUtils.getFavoriteBg(getContext()));
        editText.setBackgroundResource(StyleUtils.getFavoriteBtn(getContext()));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Makes the field non-focusable, so a tap goes to the listener instead of starting text entry.
     * This listener also replaces any set by setListener for IME actions.
     */
    public void setEditTextOnClickListener(OnClickListener listener) {
        this.listener = listener;
        editText.setOnClickListener(listener);
        editText.setFocusable(false);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
        cleartext.setOnClickListener(listener);
    }
}
