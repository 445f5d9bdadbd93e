/*
 * Holds a RecyclerView.ViewHolder through a weak reference, so a pending load can check whether
 * its target still exists, and exposes an id taken from the holder's hash code.
 */
package cn.ralvonex.light.vision.replymanager;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A class which is wrapper for RecyclerView.ViewHolder
 */
public class ViewHolderAware {

    protected Reference<RecyclerView.ViewHolder> viewRef;

    public ViewHolderAware(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            throw new IllegalArgumentException("view must not be null");
        }

        viewRef = new WeakReference<>(holder);
    }

    public int getId() {
        RecyclerView.ViewHolder holder = viewRef.get();

        // Once the holder is collected, the id falls back to this wrapper's own identity hash,
        // which no longer matches a key stored under the holder's hash.
        return holder == null ? super.hashCode() : holder.hashCode();
    }

    public RecyclerView.ViewHolder getWrappedView() {
        return viewRef.get();
    }

    public boolean isCollected() {
        return viewRef.get() == null;
    }
}
