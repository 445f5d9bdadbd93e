/*
 * Static helpers for note screens: a weighted character length that counts ASCII as half, a count
 * of non-whitespace characters, a timestamp format to the minute, picking one URL from a picture
 * URL array, handing image display to an image loader, and capping an EditText by the weighted
 * length. Only the length cap has parts that work together: it ties calculateLength to a
 * TextWatcher on the given EditText. The other helpers keep no state.
 */
package cn.ralvonex.note.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ralvonex.image.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

public class NoteUtil {

    public static final String TAG = "NoteUtil";

    /**
     * Codes 1 to 126 add 0.5, and every other char, including 0 and anything from 127 up, adds 1.
     * The sum is rounded half up, so "ab中" gives 2 and "abc" gives round(1.5) = 2.
     */
    private static long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * Null and empty input both give 0; otherwise each char that is not whitespace counts once, so
     * "a b\n" gives 2.
     */
    public static int calculateTextCount(final CharSequence ns) {
        if (ns == null) {
            return 0;
        }
        int len = ns.length();
        if (len == 0) {
            return 0;
        }
        int count = 0;
        for (int index = 0; index < len; ++index) {
            if (!Character.isWhitespace(ns.charAt(index))) {
                ++count;
            }
        }
        return count;
    }

    public static String formatTime(Date date) {
        // Year, month, day, 24-hour hour and minute all come from the one argument through index
        // 1$, each zero-padded.
        return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", date);
    }

    /**
     * Index 2 needs three or more entries and index 1 needs two or more. Any other index, or an
     * array too short for it, falls back to entry 0, so two URLs with index 2 return picUrls[0].
     * Only an empty array yields null.
     */
    public static String getImageUrlBySize(String[] picUrls, int index) {
        int size = picUrls.length;
        if (size >= 3 && index == 2) {
            return picUrls[2];
        }
        else if (size >= 2 && index == 1) {
            return picUrls[1];
        }
        else if (size >= 1 && index == 0) {
            return picUrls[0];
        }
        else if (size > 0) {
            return picUrls[0];
        }
        return null;
    }

    public static String getSmallUrl(String[] array) {
        if (array == null) {
            return null;
        }
        if (array.length >= 1) {
            return array[0];
        }
        return null;
    }

    public static void loadImage(Context context, String imageUrl, ImageView imageView,
            DisplayImageOptions options, ImageLoadingListener imageListener) {
        ImageLoaderUtils.createImageLoader(context).displayImage(imageUrl, imageView, options, imageListener);
    }

    public static void setEditTextLimitedLength(EditText editText, final int maxLen) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                int selStart = editText.getSelectionStart();
                int selEnd = editText.getSelectionEnd();
                // The watcher detaches itself while deleting so that its own edits do not re-enter
                // afterTextChanged, and it reattaches at the end.
                editText.removeTextChangedListener(this);
                // Removes the char just before the cursor until the weighted length fits. With
                // maxLen 2, text "abcde" and the cursor at 5, round(2.5) = 3 deletes "e"; "abcd"
                // then gives 2, and the cursor ends at 4.
                while (calculateLength(editable.toString()) > maxLen) {
                    editable.delete(selStart - 1, selStart);
                    selStart--;
                    selEnd--;
                }
                editText.setSelection(selStart);
                editText.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public static enum SHOWPICTURETYPEENUM {
        NONE, SMALL, BIG, AUTO
    }
}
