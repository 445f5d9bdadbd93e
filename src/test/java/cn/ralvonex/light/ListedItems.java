/*
 * Walks the view tree depth first and collects every adapter item of the given type from each
 * ListView it meets. A list's own items come before those of lists nested below it, and children
 * are visited in index order. Items are read from the adapter, so rows that are not laid out are
 * included.
 */
package cn.ralvonex.light;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** The items of one type that the lists under a view hold (laid out or not). */
public final class ListedItems {

    private ListedItems() {
    }

    /**
     * Returns an empty list when no item matches.
     */
    public static <T> List<T> of(View root, Class<T> type) {
        List<T> items = new ArrayList<>();
        collect(root, type, items);
        return items;
    }

    private static <T> void collect(View view, Class<T> type, List<T> items) {
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // A ListView with no adapter adds nothing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // isInstance drops both items of other types and null items.
                if (type.isInstance(item)) {
                    items.add(type.cast(item));
                }
            }
        }
        // A ListView is also a ViewGroup, so its laid-out rows are walked too, though they add
        // only items of lists nested inside them.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, items);
            }
        }
    }
}
