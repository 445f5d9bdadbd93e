/*
 * A clickable text span that, when tapped, puts its URL string into the given EditText and then
 * notifies an optional listener.
 */
package cn.ralvonex.light.util;

import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;

public class SuggestNameURLSpan extends URLSpan {
    private static final String TAG = SuggestNameURLSpan.class.getSimpleName();
    private EditText et;
    private OnSuggestNameURLSpanClickedListener listener;

    public SuggestNameURLSpan(EditText et,String url,OnSuggestNameURLSpanClickedListener listener) {
        super(url);
        this.et = et;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // This replaces the whole field text, so the EditText passed in must not be null.
        et.setText(getURL());
        if(listener!=null){
            // The listener is told after the text has been set, so it sees the new contents.
            listener.onSuggestNameURLSpanClick(widget);
        }
    }

    public interface  OnSuggestNameURLSpanClickedListener{
        void onSuggestNameURLSpanClick(View view);
    }
}
