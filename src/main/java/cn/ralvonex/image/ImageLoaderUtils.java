/*
 * Sets up the process-wide Universal Image Loader singleton once. createImageLoader checks whether
 * it is initialized and, if not, calls initImageLoader under a lock. initImageLoader builds a
 * configuration with three loader threads, last-in-first-out task order and disk cache file names
 * from Md5FileNameGeneratorEx.
 */
package cn.ralvonex.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * ImageLoader工具类
 * 
 */
public class ImageLoaderUtils {
    private static final Object initLock = new Object();

    public static ImageLoader createImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Checked once without the lock and again inside it, so two threads racing on first use
        // don't both initialize, while later calls stay cheap.
        if (imageLoader.isInited()) {
            return imageLoader;
        } else {
            synchronized (initLock) {
                if (imageLoader.isInited()) {
                    return imageLoader;
                } else {
                    initImageLoader(context);
                    return imageLoader;
                }
            }
        }
    }

    public static void initImageLoader(Context ctx) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ctx);

        builder.threadPoolSize(3);
        // 锁定缓存文件名
        builder.diskCacheFileNameGenerator(new Md5FileNameGeneratorEx());

        builder.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }
}
