/*
 * Walks the view tree and, for each AdapterView or RecyclerView, builds every row afresh from its
 * adapter and appends Screens.describe of it to one string. Rows come out in adapter order whether
 * they are on screen or not, one list after another in depth-first order.
 */
package cn.ralvonex.light;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/** What the lists of a screen hold: each row as its adapter draws it, described as Screens does. */
public final class Rows {

    private Rows() {
    }

    /** The rows of every list (AdapterView or RecyclerView) under the view. */
    public static String of(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Rows come from getView with no view to reuse, so each is built fresh and off-screen rows
        // are included.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append(Screens.describe(adapter.getView(i, null, list)));
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder;
                try {
                    // createViewHolder followed by bindViewHolder is the same order RecyclerView
                    // itself uses to make and fill a row.
                    holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                } catch (IllegalStateException fixedView) {
                    continue; // a header or footer view that the list shows as it is
                }
                adapter.bindViewHolder(holder, i);
                out.append(Screens.describe(holder.itemView));
            }
        }
        // An AdapterView's children are not walked, since its rows were already drawn from the
        // adapter; a RecyclerView's children are walked, so a list inside a laid-out row is
        // described as well.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
