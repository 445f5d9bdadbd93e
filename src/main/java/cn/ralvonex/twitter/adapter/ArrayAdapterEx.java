package cn.ralvonex.twitter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Array-backed adapter whose filter matching rule can be swapped through CustomFilter. After the
 * first filter pass, edits go to mOriginalValues and mObjects holds only the latest filter result.
 */
public class ArrayAdapterEx<T> extends BaseAdapter implements Filterable {
    /**
     * Guards mOriginalValues and mCustomFilter, which both the caller's thread and the filter's
     * worker thread touch.
     */
    private final Object mLock = new Object();

    // A copy of the original mObjects array, initialized from and then used
    // instead as soon as
    // the mFilter ArrayFilter is used. mObjects will then only contain the
    // filtered values.
    private ArrayList<T> mOriginalValues;
    private ArrayAdapterEx.ArrayFilter mFilter;
    private CustomFilter mCustomFilter;
    /**
     * Used when no custom filter is set. Both strings arrive lowercased, so the match ignores
     * case.
     */
    private final CustomFilter defaultFilter = new CustomFilter() {
        @Override
        public boolean isMatch(String constraint, String valueText, Object origValue) {
            return valueText != null && valueText.startsWith(constraint);
        }

    };

    private LayoutInflater mInflater;

    // The resource indicating what views to inflate to display the content of
    // this
    // array adapter.
    private int mResource;

    // The resource indicating what views to inflate to display the content of
    // this
    // array adapter in a drop down widget.
    private int mDropDownResource;

    private int mFieldId = 0;

    private boolean mNotifyOnChange = true;
    private Context mContext;

    private List<T> mObjects;

    public ArrayAdapterEx(Context context, int textViewResourceId) {
        init(context, textViewResourceId, 0, new ArrayList<T>());
    }

    public ArrayAdapterEx(Context context, int resource, int textViewResourceId) {
        init(context, resource, textViewResourceId, new ArrayList<T>());
    }

    /**
     * The list is stored as given, not copied, so later changes to it show in the adapter.
     */
    public ArrayAdapterEx(Context context, int resource, final List<T> objects) {
        init(context, resource, 0, objects);
    }

    /**
     * Arrays.asList gives a fixed-size list, so add, insert, remove and clear throw
     * UnsupportedOperationException until a filter pass has made mOriginalValues.
     */
    public ArrayAdapterEx(Context context, int resource, int textViewResourceId, final T[] objects) {
        init(context, resource, textViewResourceId, Arrays.asList(objects));
    }

    public ArrayAdapterEx(Context context, int resource, T[] objects) {
        init(context, resource, 0, Arrays.asList(objects));
    }

    public ArrayAdapterEx(Context context, int resource, int textViewResourceId, final List<T> objects) {
        init(context, resource, textViewResourceId, objects);
    }

    /**
     * Returns the platform ArrayAdapter, not an ArrayAdapterEx.
     */
    public static ArrayAdapter<CharSequence> createFromResource(final Context context, final int textArrayResId,
                                                                final int textViewResId) {
        final Resources resources = context.getResources();
        final CharSequence[] strings = resources.getTextArray(textArrayResId);
        return new ArrayAdapter<CharSequence>(context, textViewResId, strings);
    }

    /**
     * Reuses convertView when given. A field id of 0 means the whole layout must be the TextView,
     * otherwise that id is looked up inside it.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        TextView text = null;
        try {
            if (mFieldId == 0) {
                // If no custom field is assigned, assume the whole resource is a
                // TextView
                text = (TextView) view;
            } else {
                // Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(mFieldId);
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        // CharSequence items are set as is so spans survive. Other items go through toString, so a
        // null item throws.
        T item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }
        return view;
    }

    private void init(Context context, int resource, int textViewResourceId, final List<T> objects) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Normal and drop-down views share one layout until setDropDownViewResource changes the
        // drop-down one.
        mResource = mDropDownResource = resource;
        mObjects = objects;
        mFieldId = textViewResourceId;
    }

    /**
     * Adds the specified object at the end of the array.
     * 
     * @param object
     *            The object to add at the end of the array.
     */
    public void add(T object) {
        // Once a filter has run, new items go to the unfiltered list only. The visible list
        // changes on the next filter pass, though the notify still fires now.
        if (mOriginalValues != null) {
            synchronized (mLock) {
                mOriginalValues.add(object);
                if (mNotifyOnChange) notifyDataSetChanged();
            }
        } else {
            mObjects.add(object);
            if (mNotifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        // Same split as add. After filtering, the visible list keeps its items until the next
        // filter pass.
        if (mOriginalValues != null) {
            synchronized (mLock) {
                mOriginalValues.clear();
            }
        } else {
            mObjects.clear();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Counts the visible list, which is the filter result once a filter has run.
     */
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getFilter() {
        // A single filter is created on first use and reused.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * {@inheritDoc}
     */
    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     * 
     * @param item
     *            The item to retrieve the position of.
     * 
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    /**
     * Ids are positions, so they change whenever items move.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    /**
     * Inserts the specified object at the specified index in the array.
     * 
     * @param object
     *            The object to insert into the array.
     * @param index
     *            The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        if (mOriginalValues != null) {
            synchronized (mLock) {
                mOriginalValues.add(index, object);
                if (mNotifyOnChange) notifyDataSetChanged();
            }
        } else {
            mObjects.add(index, object);
            if (mNotifyOnChange) notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Resetting the flag here means setNotifyOnChange(false) lasts only until the next notify.
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    /**
     * Removes the specified object from the array.
     * 
     * @param object
     *            The object to remove.
     */
    public void remove(T object) {
        if (mOriginalValues != null) {
            synchronized (mLock) {
                mOriginalValues.remove(object);
            }
        } else {
            mObjects.remove(object);
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void setCustomeFilter(CustomFilter customFilter) {
        synchronized (mLock) {

            // Passing null restores the default prefix rule.
            mCustomFilter = customFilter == null ? defaultFilter : customFilter;
        }
    }

    /**
     * Sets the layout resource to create the drop down views.
     * 
     * @param resource
     *            The layout resource defining the drop down views.
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * Control whether methods that change the list ({@link #add}, {@link #insert}, {@link #remove}, {@link #clear})
     * automatically call {@link #notifyDataSetChanged}. If set to false, caller must manually call notifyDataSetChanged()
     * to have the changes reflected in the attached view. The default is true, and calling notifyDataSetChanged() resets the flag
     * to true.
     * 
     * @param notifyOnChange
     *            if true, modifications to the list will automatically call
     *            {@link #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     * 
     * @param comparator
     *            The comparator used to sort the objects contained in this
     *            adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        // Sorts only the visible list. After filtering, the next pass rebuilds it from
        // mOriginalValues in that list's own order.
        Collections.sort(mObjects, comparator);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The first pass snapshots the current items. From then on, mOriginalValues is the
            // full set that every later pass filters.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<T>(mObjects);
                }
            }
            List<T> values = null;

            // A null or empty prefix returns a copy of every item.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    values = new ArrayList<T>(mOriginalValues);
                    results.values = values;
                    results.count = values.size();
                }
            } else {
                // Lowercased to match the lowercased item text. Prefix "Ab" therefore matches
                // "abc" and "ABX".
                String prefixString = prefix.toString().toLowerCase();

                synchronized (mLock) {
                    values = new ArrayList<T>(mOriginalValues);
                }
                int count = values.size();

                List<T> newValues = new ArrayList<T>(count);
                // Read once per pass, so a filter set during the loop doesn't mix rules.
                CustomFilter customFilter = mCustomFilter == null ? defaultFilter : mCustomFilter;

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    String valueText = value.toString().toLowerCase();
                    if (customFilter.isMatch(prefixString, valueText, value)) {
                        newValues.add(value);
                    } else {
                        // Fallback: keep the item if any space-separated word starts with the
                        // prefix. For example, "new york" matches "yo" through "york".
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with
                        // space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            mObjects = (List<T>) results.values;
            // An empty result invalidates the views instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
