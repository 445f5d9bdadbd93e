/*
 * Holds its own copy of the ad list, so later changes to the caller's list don't reach it; a null
 * list gives an empty bundle.
 */
package cn.ralvonex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ads handed to an ad view, in the order they are shown.
 */
public class AdBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<AdItem> items = new ArrayList<>();

    public AdBundle(List<AdItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * The ad at index, or null when there is none there.
     */
    public AdItem getItem(int index) {
        // With two items, index 2 or -1 gives null rather than an IndexOutOfBoundsException.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }
}
