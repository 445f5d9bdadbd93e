/* Stand-in for youth banner 1.4 (com.youth.banner), which no registry serves in that API: a view that shows the given images one at a time, turning by itself, and reports clicks. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
