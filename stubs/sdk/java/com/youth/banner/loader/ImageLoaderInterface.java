/* Stand-in for youth banner 1.4 (com.youth.banner), which no registry serves in that API: a view that shows the given images one at a time, turning by itself, and reports clicks. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
