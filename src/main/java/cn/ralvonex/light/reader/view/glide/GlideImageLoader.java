package cn.ralvonex.light.reader.view.glide;

import android.content.Context;
import android.widget.ImageView;

import cn.ralvonex.light.reader.utils.GlideUtils;

import com.bumptech.glide.e_2;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    /**
     * The path must be a String, or the cast throws; it goes through getReferValidUrl before
     * loading.
     */
    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        e_2.q(context).r(GlideUtils.getReferValidUrl((String)path))
            .K(new com.bumptech.glide.load.resource.bitmap.e_2(context))
            .z(100)
            .l(imageView);
    }
}
