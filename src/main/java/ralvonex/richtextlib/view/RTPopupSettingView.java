/*
 * Shows a panel of toggle buttons for bold, italic, blockquote and two heading levels, and keeps
 * them in step with an EditorController. Clicks go through onClick, which calls the controller to
 * apply or remove a style, flips the pressed button, clears conflicting block buttons and hides
 * the panel. In the other direction, setEditorController registers a listener that parses the
 * editor's style report string and resets the buttons to match it. Clicks do nothing until a
 * controller is set.
 */
package ralvonex.richtextlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvonex.uilib.R;

import richtext.editor.control.EditorController;

import java.util.List;

/**
 * RichText styling panel.
 */
public class RTPopupSettingView extends LinearLayout implements View.OnClickListener {

    /**
     * Style tokens are matched by substring against the editor's style report. The H1 button's
     * token is "H2" and the H2 button's is "H3", matching the heading levels 2 and 3 that onClick
     * passes to setHeading.
     */
    public static final String STYLE_H1 = "H2";
    public static final String STYLE_H2 = "H3";
    public static final String STYLE_BOLD = "BOLD";
    public static final String STYLE_ITALIC = "ITALIC";
    public static final String STYLE_BLOCKQUOTE = "BLOCKQUOTE";
    public static final String STYLE_P = "P";
    /**
     * Token the editor reports after an Enter. Anywhere in the report it keeps both heading
     * buttons cleared, and as the last token it triggers onEnter.
     */
    public static final String ACTION_ENTER = "ENTER";

    private SwitchButton h1Button;
    private SwitchButton h2Button;
    private SwitchButton boldButton;
    private SwitchButton italicButton;
    private SwitchButton quoteButton;
    /**
     * Null until setEditorController is called; both onClick and registerEditorListener check for
     * it.
     */
    private EditorController editorController;

    public RTPopupSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public RTPopupSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RTPopupSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and wires each button's click to onClick. Each id must
     * exist in popup_selection_view and be a SwitchButton, or the cast or setOnClickListener call
     * fails.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.popup_selection_view, this, true);
        boldButton = (SwitchButton) findViewById(R.id.bold);
        boldButton.setOnClickListener(this);
        italicButton = (SwitchButton) findViewById(R.id.italic);
        italicButton.setOnClickListener(this);
        quoteButton = (SwitchButton) findViewById(R.id.quote);
        quoteButton.setOnClickListener(this);
        h1Button = (SwitchButton) findViewById(R.id.h1);
        h1Button.setOnClickListener(this);
        h2Button = (SwitchButton) findViewById(R.id.h2);
        h2Button.setOnClickListener(this);
    }

    /**
     * Builds a new listener on every call. It is handed over only when a controller is set, so a
     * null controller registers nothing.
     */
    private void registerEditorListener() {
        RichEditor.OnDecorationStateListener listener = new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChanged(String text, List<RichEditor.Type> types) {
                // text format: "<style>,<style>,...@_@<types>"
                int splitIndex = text.indexOf("@_@");
                // The text must contain "@_@", or substring(0, -1) throws. For "BOLD,P,ENTER@_@x",
                // styles is "BOLD,P,ENTER" and typeText is "x".
                String styles = text.substring(0, splitIndex);
                String[] split = styles.split(",");
                String typeText = text.substring(splitIndex + 3);
                // Only the last token counts here. With "BOLD,ENTER" and the quote unselected,
                // onEnter runs; while the quote is selected, the Enter is left alone.
                if (!quoteButton.isSelected() && split[split.length - 1].equals(ACTION_ENTER)) {
                    editorController.onEnter();
                }
                editorController.updateState();
                // The contains checks run on the whole joined string, so any token that includes
                // the text matches.
                if (styles.contains(STYLE_BOLD)) {
                    boldButton.setSelected();
                } else {
                    boldButton.setUnSelected();
                }

                if (styles.contains(STYLE_ITALIC)) {
                    italicButton.setSelected();
                } else {
                    italicButton.setUnSelected();
                }

                // Block buttons are cleared first, then at most one is set. BLOCKQUOTE wins over
                // ENTER, and ENTER wins over H2 and H3, so an Enter leaves both headings cleared.
                quoteButton.setUnSelected();
                h1Button.setUnSelected();
                h2Button.setUnSelected();
                if (styles.contains(STYLE_BLOCKQUOTE)) {
                    quoteButton.setSelected();
                } else if (styles.contains(ACTION_ENTER)) {
                    h1Button.setUnSelected();
                    h2Button.setUnSelected();
                } else if (styles.contains(STYLE_H1)) {
                    h1Button.setSelected();
                } else if (styles.contains(STYLE_H2)) {
                    h2Button.setSelected();
                }
            }
        };

        if (editorController != null) {
            editorController.setOnDecorationChangeListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a controller the click is ignored and the panel stays visible.
        if (editorController == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bold) {
            editorController.setBold();
            boldButton.onClick();
        } else if (id == R.id.italic) {
            editorController.setItalic();
            italicButton.onClick();
        } else if (id == R.id.quote) {
            // Branches on the state before the toggle. A selected button removes its style; an
            // unselected one applies it and clears the other block buttons, keeping quote and
            // headings exclusive in the panel.
            if (quoteButton.isSelected()) {
                editorController.removeBlockquote();
            } else {
                editorController.setBlockquote();
                h1Button.setUnSelected();
                h2Button.setUnSelected();
            }
            quoteButton.onClick();
        } else if (id == R.id.h1) {
            if (h1Button.isSelected()) {
                editorController.removeHeading();
            } else {
                editorController.setHeading(2);
                h2Button.setUnSelected();
                quoteButton.setUnSelected();
            }
            h1Button.onClick();
        } else if (id == R.id.h2) {
            if (h2Button.isSelected()) {
                editorController.removeHeading();
            } else {
                editorController.setHeading(3);
                h1Button.setUnSelected();
                quoteButton.setUnSelected();
            }
            h2Button.onClick();
        }
        // Every click that gets past the null check hides the panel, including one from an
        // unrecognised id.
        setVisibility(GONE);
    }

    /**
     * Replaces the controller and registers a new listener on it. Passing null stops onClick from
     * acting, but nothing is unregistered from the previous controller.
     */
    public void setEditorController(EditorController editorController) {
        this.editorController = editorController;
        registerEditorListener();

    }
}
