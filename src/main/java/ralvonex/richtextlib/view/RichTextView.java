/*
 * Displays HTML read-only on top of RichEditor: it loads display.html instead of the editing page
 * and passes content through HtmlHelper first. After each setHtml it asks the page to attach image
 * click handlers, and image clicks come back through the bridge's openImage to the
 * OnEventListener. Height reporting runs as a loop: every onDraw schedules a script 500 ms later
 * that calls richtext.setScrollHeight. That call reaches Java only once setScrollHeightJs has
 * registered the bridge under the name "richtext".
 */
package ralvonex.richtextlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import richtext.editor.html.HtmlHelper;

public class RichTextView extends RichEditor {
    private OnEventListener eventListener;
    /**
     * Type code passed to onEvent for an image click, with the image URL as the data.
     */
    public static final int EVENT_TYPE_IMG_ONCLICK = 0;
    HeightChangeListener heightListener;

    public RichTextView(Context context) {
        super(context);
        initSettings();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * Lays text out in a single column, detaches the three named JavaScript interfaces and clears
     * the placeholder text.
     */
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        setPlaceholder("");
    }

    private void setImgOnclickEvent() {
        exec("javascript:RE.setImgOnClick();");
    }

    @Override
    protected void loadDisplayPage() {
        loadUrl("file:///android_asset/display.html");
    }


    @Override
    public void setHtml(String contents) {
        // Content goes through HtmlHelper first, and the image click script call follows every
        // content change.
        super.setHtml(HtmlHelper.processHtml(contents));
        setImgOnclickEvent();
    }

    public interface OnEventListener {
        void onEvent(int type, Object data);
    }

    public interface HeightChangeListener {
        void onResizeHeight(int height);
    }

    public OnEventListener getOnEventListener() {
        return this.eventListener;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    public void setOnRichTextHeightListener(HeightChangeListener listener) {
        this.heightListener = listener;
    }

    /**
     * Returns nothing; the height arrives later through ScrollHeightBridge.setScrollHeight. Each
     * call posts its own delayed script, so repeated calls queue several.
     */
    public void getScrollHeight() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:richtext.setScrollHeight(document.body.scrollHeight)");
            }
        }, 500);
    }

    /**
     * WebView calls methods marked JavascriptInterface on a background thread, not on the UI
     * thread.
     */
    class ScrollHeightBridge {
        @JavascriptInterface
        public void setScrollHeight(final float height) {
            // Posts to the UI thread before touching the view and the listener. The page reports
            // CSS pixels, and multiplying by density gives device pixels: 300 at density 2.0
            // becomes 600, with any fraction dropped by the int cast.
            post(new Runnable() {
                @Override
                public void run() {
                    //contentHeight 为0时代表页面未加载完成，无意义
                    if (heightListener != null && getContentHeight() > 0) {
                        heightListener.onResizeHeight((int) (height * getResources().getDisplayMetrics().density));
                    }
                }
            });
        }

        @JavascriptInterface
        public void openImage(String url) {
            // The page calls this on an image click; it is ignored when no eventListener is set.
            OnEventListener listener = eventListener;
            // Reads the field once into a local, so a change made between the null check and the
            // call cannot reach the call.
            if (listener != null) {
                listener.onEvent(EVENT_TYPE_IMG_ONCLICK, url);
            }
        }
    }

    /**
     * Must be called for height reports to reach heightListener, because the scheduled script
     * calls the object named "richtext".
     */
    public void setScrollHeightJs() {
        addJavascriptInterface(new ScrollHeightBridge(), "richtext");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every redraw schedules a new height query, so height reports follow changes in content
        // and layout.
        getScrollHeight();
    }
}
