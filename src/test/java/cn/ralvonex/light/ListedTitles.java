/*
 * Walks the view tree depth first and, from every ListView's adapter, takes a ForumNote's title or
 * a ForumModule's name; items of other types are skipped. A list's entries come before those of
 * lists nested below it. Adapter items are read directly, so entries not laid out count as well.
 */
package cn.ralvonex.light;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;

import java.util.ArrayList;
import java.util.List;

/** The titles of the threads (or the names of the boards) that the lists under a view hold (laid out or not). */
public final class ListedTitles {

    private ListedTitles() {
    }

    public static List<String> of(View root) {
        List<String> titles = new ArrayList<>();
        collect(root, titles);
        return titles;
    }

    private static void collect(View view, List<String> titles) {
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // A ListView without an adapter adds nothing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof ForumNote) {
                    // Added as getTitle returns it, keeping the adapter's order.
                    titles.add(((ForumNote) item).getTitle());
                } else if (item instanceof ForumModule) {
                    titles.add(((ForumModule) item).getName());
                }
            }
        }
        // A ListView is also a ViewGroup, so lists nested in its laid-out rows are visited too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), titles);
            }
        }
    }
}
