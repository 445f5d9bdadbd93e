/*
 * Enforces a length limit of 50 on a note title while the user types. calculateLength gives a
 * weighted length. When the text exceeds the limit, afterTextChanged shows one toast and then
 * trims characters until the text fits. The watcher detaches itself during these edits so they do
 * not call it again.
 */
package cn.ralvonex.light.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;

public class NoteTitleTextWatcher implements TextWatcher {
    private static final int NOTE_TITLE_LENGTH_MAX = 50;
    private EditText editTitleET;
    private int editStart;
    private int editEnd;

    public NoteTitleTextWatcher(EditText editTitleET) {
        this.editTitleET = editTitleET;
    }

    // ASCII characters count as half, all others as one
    private long calculateLength(CharSequence sequence) {
        double length = 0.0D;

        for (int i = 0; i < sequence.length(); ++i) {
            char ch = sequence.charAt(i);
            // Only codes 1 to 126 count as half; 0 and 127 and above count as one. Math.round
            // rounds half up, so "abc" gives 1.5 and returns 2. This means 100 ASCII characters
            // give exactly 50, and a 101st gives 51, which is trimmed.
            if (ch > 0 && ch < 127) {
                length += 0.5D;
            } else {
                ++length;
            }
        }

        return Math.round(length);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        editStart = editTitleET.getSelectionStart();
        editEnd = editTitleET.getSelectionEnd();
        // Without detaching, each delete below would fire afterTextChanged again from inside this
        // loop.
        editTitleET.removeTextChangedListener(this);
        if (calculateLength(editable.toString()) > NOTE_TITLE_LENGTH_MAX) {
            ContextUtils.showToast(editTitleET.getContext(), R.string.video_publish_title_length);
        }
        while (calculateLength(editable.toString()) > NOTE_TITLE_LENGTH_MAX) {
            if (editStart > 0) {
                // Deletes from the character before the caret up to the selection end, then moves
                // both ends back by one, so a typed or pasted tail is removed from the point of
                // entry.
                editable.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            } else {
                // With the caret at the start there is nothing before it to remove, so characters
                // are dropped from the end instead.
                editable.delete(editable.length() - 1, editable.length());
            }
        }
        editTitleET.setSelection(editStart);
        editTitleET.addTextChangedListener(this);
    }
}
