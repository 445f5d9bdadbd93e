/*
 * Stand-in for an unpublished rich-text module (richtext.editor.control; also imported as
 * rich.editor.control) that no registry serves: it applies formatting to a RichEditor (a web view
 * running the editor script "RE") and passes on its decoration-state listener.
 */
package richtext.editor.control;

import android.webkit.WebView;

import java.lang.reflect.Method;

public class EditorController {
    private final WebView editor;

    /** The editor is the app's RichEditor, a web view. */
    public EditorController(WebView editor) {
        this.editor = editor;
    }

    private void exec(String script) {
        editor.loadUrl("javascript:" + script);
    }

    public void setBold() {
        exec("RE.setBold();");
    }

    public void setItalic() {
        exec("RE.setItalic();");
    }

    public void setHeading(int level) {
        exec("RE.setHeading('" + level + "');");
    }

    public void removeHeading() {
        exec("RE.setFormatBlock('p');");
    }

    public void setBlockquote() {
        exec("RE.setBlockquote();");
    }

    public void removeBlockquote() {
        exec("RE.setFormatBlock('p');");
    }

    /** A new line after a heading or quote goes back to a plain paragraph. */
    public void onEnter() {
        exec("RE.setFormatBlock('p');");
    }

    public void updateState() {
        exec("RE.enabledEditingItems();");
    }

    public void insertImage(String url) {
        exec("RE.prepareInsert();RE.insertImage('" + url.replace("'", "\\'") + "', '');");
    }

    /** Hands the listener (a RichEditor.OnDecorationStateListener) to the editor. */
    public void setOnDecorationChangeListener(Object listener) {
        for (Method m : editor.getClass().getMethods()) {
            if (m.getName().equals("setOnDecorationChangeListener") && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0].isInstance(listener)) {
                try {
                    m.invoke(editor, listener);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
