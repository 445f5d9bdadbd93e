/*
 * Banner image loader that hands each image path to Glide, with centre crop and a 100 ms
 * cross-fade.
 */
package cn.ralvonex.light.reader.view.glide;

import android.content.Context;
import android.widget.ImageView;

import cn.ralvonex.light.reader.utils.GlideUtils;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    /**
     * The path is cast to String, so a banner fed non-String items throws ClassCastException here.
     */
    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(GlideUtils.getReferValidUrl((String)path))
            .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context))
            .crossFade(100)
            .into(imageView);
    }
}
