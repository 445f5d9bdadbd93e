/*
 * Wraps a WebView that runs an HTML editor page and drives it by evaluating "RE." script calls.
 * The page answers by navigating to custom-scheme URLs, which the web view client intercepts.
 * Commands issued before the page has loaded are retried every 100 ms until onPageFinished marks
 * it ready. The last known HTML is kept in mContents, updated both by setHtml and by the page's
 * change callbacks. Listeners are optional; with none set, incoming events only update that state.
 */
package ralvonex.richtextlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rich-text editor: a web view that runs the editor page (file:///android_asset/editor.html, script
 * object "RE") and talks to it through javascript: calls. The page reports text changes
 * (re-callback://), cursor moves (re-cursor://x,y) and the decoration under the cursor (re-state://).
 */
public class RichEditor extends WebView {

    public enum Type {
        BOLD, ITALIC, SUBSCRIPT, SUPERSCRIPT, STRIKETHROUGH, UNDERLINE, H1, H2, H3, H4, H5, H6, ORDEREDLIST,
        UNORDEREDLIST, JUSTIFYCENTER, JUSTIFYFULL, JUSTIFYLEFT, JUSTIFYRIGHT, BLOCKQUOTE
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);

        void onCursorChange(int x, int y);
    }

    public interface OnDecorationStateListener {
        void onStateChanged(String text, List<Type> types);
    }

    private static final String SETUP_HTML = "file:///android_asset/editor.html";
    /**
     * Each scheme is matched only at the start of the intercepted URL and stripped before its
     * payload is parsed.
     */
    private static final String CALLBACK_SCHEME = "re-callback://";
    private static final String STATE_SCHEME = "re-state://";
    private static final String CURSOR_SCHEME = "re-cursor://";

    /**
     * Set by onPageFinished. Until it is true, exec keeps rescheduling itself.
     */
    private boolean isReady = false;
    private String mContents;
    private OnTextChangeListener mTextChangeListener;
    private OnDecorationStateListener mDecorationStateListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // JavaScript must be on for both the RE calls and the page's scheme navigations.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new android.webkit.WebChromeClient());
        setWebViewClient(new EditorWebViewClient());
        // Runs from the constructor, so an override in a subclass runs before that subclass's own
        // fields are initialised.
        loadDisplayPage();
    }

    /** Loads the page the editor runs in; a read-only subclass loads its display page instead. */
    protected void loadDisplayPage() {
        loadUrl(SETUP_HTML);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        mDecorationStateListener = listener;
    }

    private void callback(String text) {
        try {
            // The payload is URL-decoded as UTF-8. A malformed percent sequence throws
            // IllegalArgumentException, and then the raw payload is kept instead.
            mContents = URLDecoder.decode(text.replaceFirst(CALLBACK_SCHEME, ""), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            mContents = text.replaceFirst(CALLBACK_SCHEME, "");
        }
        if (mTextChangeListener != null) {
            mTextChangeListener.onTextChange(mContents);
        }
    }

    private void cursorCallback(String text) {
        // The payload is "x,y" and may be fractional; for example, "12.5,40" gives
        // onCursorChange(12, 40). Anything that does not split into two parts is dropped.
        String[] xy = text.replaceFirst(CURSOR_SCHEME, "").split(",");
        if (mTextChangeListener != null && xy.length == 2) {
            try {
                mTextChangeListener.onCursorChange((int) Float.parseFloat(xy[0]), (int) Float.parseFloat(xy[1]));
            } catch (NumberFormatException ignored) {
                // the page sent no position
            }
        }
    }

    private void stateCheck(String text) {
        String state = text.replaceFirst(STATE_SCHEME, "");
        try {
            state = URLDecoder.decode(state, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            // keep it as sent
        }
        // Upper-cased with a fixed locale, so the type names compare the same whatever the device
        // language is.
        String upper = state.toUpperCase(Locale.ENGLISH);
        List<Type> types = new ArrayList<Type>();
        for (Type type : Type.values()) {
            // Matching is by substring, and "UNORDEREDLIST" contains "ORDEREDLIST". Removing it
            // first keeps an unordered list from also reporting ORDEREDLIST.
            if (TextUtils.indexOf(type == Type.ORDEREDLIST ? upper.replace(Type.UNORDEREDLIST.name(), "") : upper, type.name()) != -1) {
                types.add(type);
            }
        }
        if (mDecorationStateListener != null) {
            mDecorationStateListener.onStateChanged(state, types);
        }
    }

    public void setHtml(String contents) {
        if (contents == null) {
            contents = "";
        }
        try {
            // The content is URL-encoded as UTF-8, so quotes and line breaks in the HTML cannot
            // close the quoted script argument.
            exec("javascript:RE.setHtml('" + URLEncoder.encode(contents, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
        }
        // Set at once, even though exec may apply the HTML to the page only later.
        mContents = contents;
    }

    public void setEditorFontSize(int px) {
        // For example, 16 becomes RE.setBaseFontSize('16px').
        exec("javascript:RE.setBaseFontSize('" + px + "px');");
    }

    public void setEditorFontColor(int color) {
        exec("javascript:RE.setBaseTextColor('" + convertHexColorString(color) + "');");
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes both to the WebView itself and, through the page, to its content.
        super.setPadding(left, top, right, bottom);
        exec("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
    }

    public void setPlaceholder(String placeholder) {
        exec("javascript:RE.setPlaceholder('" + placeholder + "');");
    }

    /** Asks the page for the cursor position; it answers through OnTextChangeListener.onCursorChange. */
    public void getCursorPos() {
        exec("javascript:RE.getCursorPos();");
    }

    private static String convertHexColorString(int color) {
        // Drops the alpha byte; for example, 0xFF336699 becomes "#336699".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    protected void exec(final String trigger) {
        // Before the page is ready, the same command is posted again every 100 ms with no limit on
        // retries.
        if (isReady) {
            load(trigger);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    exec(trigger);
                }
            }, 100);
        }
    }

    private void load(String trigger) {
        // The leading "javascript:" in each command parses as a statement label, so the rest still
        // runs as script. No result is read back.
        evaluateJavascript(trigger, null);
    }

    protected class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Any asset page counts as ready, so a subclass that loads its own asset page from
            // loadDisplayPage also enables exec.
            isReady = url.equalsIgnoreCase(SETUP_HTML) || url.startsWith("file:///android_asset/");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String decode;
            try {
                decode = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // If the URL cannot be decoded, returning false lets the web view load it
                // normally.
                return false;
            }
            // The change callback gets the raw URL and decodes it itself, while the state and
            // cursor handlers get the already decoded one. Any other URL falls through to the
            // default handling.
            if (TextUtils.indexOf(url, CALLBACK_SCHEME) == 0) {
                callback(url);
                return true;
            } else if (TextUtils.indexOf(url, STATE_SCHEME) == 0) {
                stateCheck(decode);
                return true;
            } else if (TextUtils.indexOf(url, CURSOR_SCHEME) == 0) {
                cursorCallback(decode);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
