/*
 * Static helpers that build avatar URLs for a user id, display them through the image loader with
 * preset display options, and drop a user's avatar from AvatarDBManager and from the loader's
 * memory and disk caches. URL templates come from string resources on first use and are then kept
 * for the process. Each show method either returns null early or ends in display, which starts the
 * load and returns whatever bitmap the memory cache already holds for that URL. Methods taking a
 * user id return null for ids below 1 without touching the view.
 */
package cn.ralvonex.twitter.adapter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.twitter.R;
import cn.ralvonex.twitter.data.AvatarDBManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AvatarImageUtils {

    private static final String TAG = "AvatarImageUtils";

    /**
     * Filled lazily by getSmallAvatarUrl from a string resource; null means the template is not
     * loaded yet.
     */
    private static final AtomicReference<String> avatarSmallUrlFormat = new AtomicReference<String>(null);

    private static final AtomicReference<String> avatarBigUrlFormat = new AtomicReference<String>(null);

    /**
     * Small-avatar options: memory and disk caching, a placeholder while loading, and RGB_565
     * bitmaps, which use 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
     */
    public final static DisplayImageOptions avartarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.useravatar)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Big-avatar options show the placeholder only for an empty uri or a failed load and leave
     * memory caching off, so display finds no bitmap in memory for these.
     */
    public final static DisplayImageOptions bigAvartarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.userbigavatar)
            .showImageOnFail(R.drawable.userbigavatar).cacheOnDisk(true).bitmapConfig(
                    Bitmap.Config.RGB_565).build();

    /**
     * Same settings as avartarOptions, kept as a separate instance for note avatars.
     */
    public final static DisplayImageOptions noteAvartarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.useravatar)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Built on the first showNoteContentAdvAvatar call; that call's defaultId stays the loading
     * placeholder for all later calls.
     */
    public static DisplayImageOptions ttAvartarOptions;

    /**
     * Clears only AvatarDBManager's data; images already in the loader's caches stay there.
     */
    public static void clearCacheAvatar(Context context) {
        AvatarDBManager.clearAll(context);
    }

    public static String getBigAvatarUrl(Context context, int userId) {
        String avatarUrlFormat = avatarBigUrlFormat.get();
        // Double-checked lookup: the lock is taken only while the template is unset, and the
        // re-read inside it makes concurrent first calls load the resource once.
        if (avatarUrlFormat == null) {

            synchronized (avatarBigUrlFormat) {
                avatarUrlFormat = avatarBigUrlFormat.get();
                if (avatarUrlFormat == null) {
                    avatarUrlFormat = context.getString(R.string.tianyauseravatarurl_format);
                    avatarBigUrlFormat.set(avatarUrlFormat);
                }
            }
        }
        // The id fills the template through String.format, so the template must take one integer
        // argument; for example a template "a/%d" with id 42 gives "a/42".
        String userAvatarUrl = String.format(avatarUrlFormat, userId);
        return userAvatarUrl;
    }

    public static String getSmallAvatarUrl(Context context, int userId) {
        String avatarUrlFormat = avatarSmallUrlFormat.get();
        if (avatarUrlFormat == null) {

            synchronized (avatarSmallUrlFormat) {
                avatarUrlFormat = avatarSmallUrlFormat.get();
                if (avatarUrlFormat == null) {
                    avatarUrlFormat = context.getString(R.string.tianyausersmallavatarurl_format);
                    avatarSmallUrlFormat.set(avatarUrlFormat);
                }
            }
        }
        // Same formatting rule as getBigAvatarUrl, applied to the small template.
        String userAvatarUrl = String.format(avatarUrlFormat, userId);

        return userAvatarUrl;
    }

    public static void removeUserCacheAvatar(Context context, int userId) {

        // Deletes the database entry, then evicts both the small and the big URL so the next
        // display fetches them again.
        AvatarDBManager.delete(context, userId);
        String userIdString = String.valueOf(userId);

        String userAvatarUrl = getSmallAvatarUrl(context, userId);
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(context);

        removeFromCache(imageLoader, userAvatarUrl);
        removeFromCache(imageLoader, getBigAvatarUrl(context, userId));

    }

    public static Bitmap showAvatar(Context context, final ImageView view, int userId) {
        return showAvatar(context, view, userId, false);
    }

    public static Bitmap showBigAvatar(Context context, final ImageView view, int userId) {
        return showBigAvatar(context, view, userId, false);
    }

    public static Bitmap showNoteContentAdvAvatar(Context context, final ImageView view, String newsPaperId,
                                                  int defaultId, ImageLoadingListener imageLoadingListener) {
        if (ttAvartarOptions == null) {
            ttAvartarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(defaultId).cacheOnDisk(true).bitmapConfig(
                    Bitmap.Config.RGB_565).build();
        }

        // newsPaperId is passed as the image uri exactly as given.
        return display(ImageLoaderUtils.createImageLoader(context), newsPaperId, view, ttAvartarOptions,
                imageLoadingListener);

    }

    public static Bitmap showNoteContentAvatar(Context context, final ImageView view, int userId,
                                               ImageLoadingListener imageLoadingListener) {
        if (userId < 1) return null;
        // getString formats the note template with the id, as getSmallAvatarUrl does with
        // String.format.
        String noteAvatarUrl = context.getString(R.string.tianyausernoteavatarurl_format, userId);
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(context);

        return display(imageLoader, noteAvatarUrl, view, noteAvartarOptions, imageLoadingListener);
    }

    public static Bitmap showAvatar(Context context, final ImageView view, int userId,
                                    boolean newsMode) {
        if (userId < 1) return null;

        String userAvatarUrl = getSmallAvatarUrl(context, userId);

        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(context);

        return display(imageLoader, userAvatarUrl, view, AvatarImageUtils.avartarOptions, null);
    }

    public static Bitmap showBigAvatar(Context context, final ImageView view, int userId,
                                       boolean newsMode) {
        // A null view returns null before the id is checked.
        if (view == null) return null;
        return showBigAvatar(context, view, userId, null, newsMode);
    }

    public static Bitmap showBigAvatar(Context context, final ImageView view, final int userId, ImageLoadingListener imageLoadingListener,

                                       boolean newsMode) {
        if (userId < 1) return null;

        String userAvatarUrl = getBigAvatarUrl(context, userId);
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(context);
        return display(imageLoader, userAvatarUrl, view, AvatarImageUtils.bigAvartarOptions,
                imageLoadingListener);
    }

    public static Bitmap showAvatar(Context context, final ImageView view, final int userId, ImageLoadingListener imageLoadingListener,

                                    boolean newsMode) {
        if (userId < 1) return null;

        String userAvatarUrl = getSmallAvatarUrl(context, userId);

        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(context);
        return display(imageLoader, userAvatarUrl, view, AvatarImageUtils.avartarOptions,
                imageLoadingListener);
    }

    /**
     * The image loader once returned the bitmap it already held in memory for uri; displayImage
     * returns nothing, so that bitmap is looked up in the memory cache here (null if none).
     */
    public static Bitmap display(ImageLoader imageLoader, String uri, ImageView view, DisplayImageOptions options,
                                 ImageLoadingListener listener) {
        // displayImage only starts the load; the lookup that follows sees a bitmap only if one is
        // already in memory under this uri, and the first match is returned.
        imageLoader.displayImage(uri, view, options, listener);
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, imageLoader.getMemoryCache());
        return cached.isEmpty() ? null : cached.get(0);
    }

    /**
     * Drops the image of uri from the memory and the disk cache.
     */
    public static void removeFromCache(ImageLoader imageLoader, String uri) {
        // Both caches are cleared, otherwise a copy left in either could be shown again on the
        // next display.
        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
    }

}
