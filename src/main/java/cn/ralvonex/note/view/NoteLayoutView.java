/*
 * Rebuilds a vertical layout from a note's content string, where each picture is written as
 * "[imgstart]", then semicolon-separated URLs, then "[imgend]". showContent walks the string from
 * left to right. Each text segment becomes a read-only NoteEditText and each marker becomes a
 * RalvonexPicture, with blank spacer views between them. Text views from the previous render are
 * pooled in viewList and reused by matching the hash of their text, which is stored as their tag;
 * the pool lasts only for one showContent call. refreshContent and refreshContentBackground later
 * restyle the text children in place.
 */
package cn.ralvonex.note.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.note.NoteContentImageHelper;
import cn.ralvonex.note.NoteImageSpanHelper;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.note.util.NoteUtil.SHOWPICTURETYPEENUM;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.view.RalvonexPicture;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NoteLayoutView extends LinearLayout {

    private final static String IMG_SPLIT = ";";

    /**
     * Static, so one params object is shared by every instance; changing it affects all such
     * layouts.
     */
    private static LayoutParams imageViewParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    private static LayoutParams textViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
    private NoteContent noteContent;

    static {
        // Set straight on the margin, so this 10 is in pixels.
        textViewParams.topMargin = 10;
        imageViewParams.gravity = android.view.Gravity.CENTER;
    }

    private final List<View> viewList = new ArrayList<View>();

    public NoteLayoutView(Context context) {
        super(context);
    }

    public NoteLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always builds a new picture view. The small URL goes to setUrl, the mobile URL to
     * setMiddleUrl, and the big URL to both setSrcUrl and the tag; the view is centred at its
     * natural size.
     */
    private RalvonexPicture addImageView(List<View> viewList, String imageUrl,
            String mobileUrl,
            String imageSrc, android.view.View.OnClickListener listener,
            int backgroundId) {
        RalvonexPicture imageView = new RalvonexPicture(getContext());
        imageView.setUrl(imageUrl);
        imageView.setMiddleUrl(mobileUrl);
        imageView.setSrcUrl(imageSrc);
        imageView.setTag(imageSrc);
        imageView.setAdjustViewBounds(true);

        imageView.setOnClickListener(listener);
        addView(imageView, imageViewParams);

        return imageView;
    }

    private void addSpaceView(int height) {
        View view = new View(getContext());
        // The height is passed through ContextUtils.dip2px before use.
        addView(view, LayoutParams.MATCH_PARENT, ContextUtils.dip2px(getContext(), height));
    }

    /**
     * Takes a pooled TextView whose tag equals the text's hash, else any pooled TextView, else a
     * new NoteEditText. A pooled view is taken out of the pool so it is never placed twice.
     */
    private void addTextView(NoteEditText editText, String text, int fontPixel, int textColor,
            int backgroundId) {
        int hashCode = text.hashCode();
        TextView textView = getTextViewFromList(hashCode);
        if (null == textView) {
            textView = new NoteEditText(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontPixel);
            textView.setTextColor(textColor);
            setLineSpacing(textView, editText);
            textView.setBackgroundResource(backgroundId);
        } else {
            viewList.remove(textView);
            // A reused view that held other text gets only the new text and tag; it keeps the
            // size, colour, background and spacing it already had.
            if ((textView.getTag() == null)
                    || (((Integer) textView.getTag()).intValue() != hashCode)) {
                textView.setText(text);
                textView.setTag(Integer.valueOf(hashCode));
                addView(textView, textViewParams);
                return;
            }
            // A matching hash means the same text is already shown, so only the styling is applied
            // again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontPixel);
            textView.setTextColor(textColor);
            textView.setBackgroundResource(backgroundId);
            setLineSpacing(textView, editText);
            addView(textView, textViewParams);
            return;
        }
        textView.setText(text);
        textView.setTag(Integer.valueOf(hashCode));
        addView(textView, textViewParams);
    }

    private boolean checkContentText(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * A single URL serves both sizes; otherwise BIG takes the second entry and SMALL the first, so
     * "a;b" gives small "a" and big "b".
     */
    private String getImageURL(String[] picUrls, SHOWPICTURETYPEENUM pictureType) {
        if (picUrls.length == 1) {
            return NoteUtil.getImageUrlBySize(picUrls, 0);
        }
        if (pictureType == SHOWPICTURETYPEENUM.BIG) {
            return NoteUtil.getImageUrlBySize(picUrls, 1);
        }
        return NoteUtil.getImageUrlBySize(picUrls, 0);
    }

    /**
     * Prefers a pooled picture with the same URL, else the first pooled picture, else null.
     */
    private RalvonexPicture getImageViewFromList(String url) {
        if (viewList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i);
            if (v instanceof RalvonexPicture) {
                RalvonexPicture image = (RalvonexPicture) v;
                if (image.getUrl().equals(url)) {
                    return image;
                }
            }
        }
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i);
            if (v instanceof RalvonexPicture) {
                return (RalvonexPicture) v;
            }
        }
        return null;
    }

    /**
     * Prefers a pooled TextView tagged with the same hash, else the first pooled TextView, else
     * null.
     */
    private TextView getTextViewFromList(int hashCode) {
        if (viewList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i);
            if (v instanceof TextView) {
                Object tag = v.getTag();
                if ((tag != null) && ((Integer) tag).intValue() == hashCode) {
                    return (TextView) v;
                }
            }
        }
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i);
            if (v instanceof TextView) {
                return (TextView) v;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setLineSpacing(TextView textView, NoteEditText editText) {
        // With no editText to copy from, the view keeps its current line spacing.
        if (editText != null) {
            textView.setLineSpacing(editText.getLineSpacingExtra(), editText.getLineSpacingMultiplier());
        }
    }

    public void clearContent() {
        // Only removes child views; the stored NoteContent stays.
        removeAllViews();
    }

    public NoteContent getNoteContent() {
        return noteContent;
    }

    /**
     * Restyles every TextView child, NoteEditText included. Line spacing is copied from editText
     * only on Jelly Bean and later, where its getters exist.
     */
    public void refreshContent(NoteEditText editText, int fontPixel, int textColor,
            int backgroundId) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontPixel);
                textView.setTextColor(textColor);
                textView.setBackgroundResource(backgroundId);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setLineSpacing(textView, editText);
                }
            }
        }
    }

    public void refreshContentBackground(int textColor, int backgroundId) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                textView.setTextColor(textColor);
                textView.setBackgroundResource(backgroundId);
            }
        }
    }

    /**
     * Stored only here; showContent uses its own NoteContent argument and never updates this
     * field.
     */
    public void setNoteContent(NoteContent noteContent) {
        this.noteContent = noteContent;
    }

    public void showContent(AbsListView listView, NoteImageSpanHelper noteImageSpanHelper,
            NoteEditText editText,
            NoteContent noteContent, android.view.View.OnClickListener listener,
            String imgHead,
            String imgTail, SHOWPICTURETYPEENUM pictureType, int fontPixel, int textColor,
            int backgroundId) {
        // Releases the GIF drawables from the previous render before the new one is built.
        if (null != editText) {
            editText.clearAnimatedGifDrawables();
        }
        int count = getChildCount();
        // Pools the current picture and text children before removeAllViews so that addTextView
        // can reuse them.
        viewList.clear();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if ((v instanceof RalvonexPicture) || (v instanceof TextView)) {
                viewList.add(v);
            }
        }
        removeAllViews();
        int index1 = 0;
        String content = noteContent.getContent();
        boolean hasText = false;
        boolean lastIsImage = false;
        while (index1 >= 0) {
            // Example: "hi\n\n[imgstart]a;b[imgend]\nbye" yields a "hi" view, a spacer of 5, a
            // picture with small "a" and big "b", a spacer of 20 and a "bye" view.
            int index2 = content.indexOf("[imgstart]", index1);
            if (index2 >= 0) {
                boolean b = false;
                String text = content.substring(index1, index2);
                // Trailing newlines before a picture are stripped. If nothing else was left, b
                // makes a spacer of 10 stand in for them.
                while ((text != null) && text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                    b = true;
                }
                if (checkContentText(text)) {
                    addTextView(editText, text, fontPixel, textColor, backgroundId);
                    hasText = true;
                } else if (b) {
                    addSpaceView(10);
                }
                // 10 is the length of "[imgstart]", and the 8 below is the length of "[imgend]".
                index1 = index2 + 10;
                int index3 = content.indexOf("[imgend]", index1);
                if (index3 >= 0) {
                    // A spacer of 5 separates a text view from the picture that follows it.
                    if (hasText) {
                        addSpaceView(5);
                        hasText = false;
                    }
                    String picUrl = content.substring(index1, index3);
                    index1 = index3 + 8;
                    String[] picUrls = picUrl.split(";");
                    String mobileUrl = NoteContentImageHelper.getMobilePictureUrl(picUrls, imgHead,
                            imgTail);
                    String smallUrl = getImageURL(picUrls, SHOWPICTURETYPEENUM.SMALL);
                    String bigUrl = getImageURL(picUrls, SHOWPICTURETYPEENUM.BIG);
                    RalvonexPicture imageView = addImageView(viewList, smallUrl, mobileUrl, bigUrl,
                            listener, backgroundId);
                    imageView.setAbsListView(listView);
                    imageView.setNoteEditText(editText);
                    // Loading is skipped when there is no big URL or the picture type is NONE, but
                    // the view is still added.
                    if ((imageView != null) && !TextUtils.isEmpty(bigUrl)
                            && (pictureType != SHOWPICTURETYPEENUM.NONE)) {
                        noteImageSpanHelper.displayNoteImage(imageView, smallUrl, mobileUrl,
                                bigUrl, pictureType);
                    }
                    lastIsImage = true;
                } else {
                    // unterminated image tag: stop parsing
                    index1 = -1;
                }
            } else if (index1 < content.length()) {
                // Only text after the last complete picture reaches here; text after an
                // unterminated marker never does.
                String text = content.substring(index1);
                if (lastIsImage) {
                    // After a picture, leading newlines are stripped and a spacer of 20 is added
                    // even if no text remains.
                    for (;;) {
                        if ((text == null) || !text.startsWith("\n")) {
                            addSpaceView(20);
                            break;
                        }
                        text = text.substring(1);
                        lastIsImage = false;
                    }
                }
                if (checkContentText(text)) {
                    addTextView(editText, text, fontPixel, textColor, backgroundId);
                    break;
                }
                break;
            } else {
                break;
            }
        }
        // Pooled views left unused are dropped here; they were already removed from the layout.
        viewList.clear();
    }
}
