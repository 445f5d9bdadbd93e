package cn.ralvonex.twitter.adapter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.twitter.R;
import cn.ralvonex.twitter.data.AvatarDBManager;

import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.l.a;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Static helpers that build avatar URLs from string-resource formats and hand them to the image
 * loader.
 */
public class AvatarImageUtils {

    private static final String TAG = "AvatarImageUtils";

    /**
     * Each format is read from resources once, then cached for the process. Later context
     * arguments are not used to read it again.
     */
    private static final AtomicReference<String> avatarSmallUrlFormat = new AtomicReference<String>(null);

    private static final AtomicReference<String> avatarBigUrlFormat = new AtomicReference<String>(null);

    public final static c_2 avartarOptions = new c_2.a().w(true).J(R.drawable.useravatar)
            .z(true).t(Bitmap.Config.RGB_565).u();

    public final static c_2 bigAvartarOptions = new c_2.a().F(R.drawable.userbigavatar)
            .H(R.drawable.userbigavatar).z(true).t(
                    Bitmap.Config.RGB_565).u();

    public final static c_2 noteAvartarOptions = new c_2.a().w(true).J(R.drawable.useravatar)
            .z(true).t(Bitmap.Config.RGB_565).u();

    public static c_2 ttAvartarOptions;

    public static void clearCacheAvatar(Context context) {
        AvatarDBManager.clearAll(context);
    }

    public static String getBigAvatarUrl(Context context, int userId) {
        String avatarUrlFormat = avatarBigUrlFormat.get();
        if (avatarUrlFormat == null) {

            // Locks only on first use. The value is re-read inside the lock so only one thread
            // loads and stores it.
            synchronized (avatarBigUrlFormat) {
                avatarUrlFormat = avatarBigUrlFormat.get();
                if (avatarUrlFormat == null) {
                    avatarUrlFormat = context.getString(R.string.tianyauseravatarurl_format);
                    avatarBigUrlFormat.set(avatarUrlFormat);
                }
            }
        }
        // userId is the only format argument.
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
        String userAvatarUrl = String.format(avatarUrlFormat, userId);

        return userAvatarUrl;
    }

    /**
     * Deletes the database entry, then passes both the small and the big URL for the user to the
     * loader.
     */
    public static void removeUserCacheAvatar(Context context, int userId) {

        AvatarDBManager.delete(context, userId);
        String userIdString = String.valueOf(userId);

        String userAvatarUrl = getSmallAvatarUrl(context, userId);
        d_2 imageLoader = ImageLoaderUtils.createImageLoader(context);

        imageLoader.A(userAvatarUrl);
        imageLoader.A(getBigAvatarUrl(context, userId));

    }

    public static Bitmap showAvatar(Context context, final ImageView view, int userId) {
        return showAvatar(context, view, userId, false);
    }

    public static Bitmap showBigAvatar(Context context, final ImageView view, int userId) {
        return showBigAvatar(context, view, userId, false);
    }

    public static Bitmap showNoteContentAdvAvatar(Context context, final ImageView view, String newsPaperId,
                                                  int defaultId, a imageLoadingListener) {
        // Built once from the first defaultId passed. Later calls with a different defaultId reuse
        // it unchanged.
        if (ttAvartarOptions == null) {
            ttAvartarOptions = new c_2.a().w(true).J(defaultId).z(true).t(
                    Bitmap.Config.RGB_565).u();
        }

        // newsPaperId is passed to the loader directly as the image URI.
        return ImageLoaderUtils.createImageLoader(context).f(newsPaperId, view, ttAvartarOptions,
                imageLoadingListener);

    }

    public static Bitmap showNoteContentAvatar(Context context, final ImageView view, int userId,
                                               a imageLoadingListener) {
        // Ids below 1 return null without loading.
        if (userId < 1) return null;
        // The note URL format is read on every call, not cached.
        String noteAvatarUrl = context.getString(R.string.tianyausernoteavatarurl_format, userId);
        d_2 imageLoader = ImageLoaderUtils.createImageLoader(context);

        return imageLoader.f(noteAvatarUrl, view, noteAvartarOptions, imageLoadingListener);
    }

    public static Bitmap showAvatar(Context context, final ImageView view, int userId,
                                    boolean newsMode) {
        // Ids below 1 return null without loading.
        if (userId < 1) return null;

        String userAvatarUrl = getSmallAvatarUrl(context, userId);

        d_2 imageLoader = ImageLoaderUtils.createImageLoader(context);

        return imageLoader.h(userAvatarUrl, view, AvatarImageUtils.avartarOptions, null, null,
                newsMode);
    }

    public static Bitmap showBigAvatar(Context context, final ImageView view, int userId,
                                       boolean newsMode) {
        // A null view returns null before the id is checked.
        if (view == null) return null;
        return showBigAvatar(context, view, userId, null, newsMode);
    }

    public static Bitmap showBigAvatar(Context context, final ImageView view, final int userId, a imageLoadingListener,

                                       boolean newsMode) {
        // Ids below 1 return null without loading.
        if (userId < 1) return null;

        String userAvatarUrl = getBigAvatarUrl(context, userId);
        d_2 imageLoader = ImageLoaderUtils.createImageLoader(context);
        return imageLoader.h(userAvatarUrl, view, AvatarImageUtils.bigAvartarOptions,
                imageLoadingListener, null, newsMode);
    }

    public static Bitmap showAvatar(Context context, final ImageView view, final int userId, a imageLoadingListener,

                                    boolean newsMode) {
        // Ids below 1 return null without loading.
        if (userId < 1) return null;

        String userAvatarUrl = getSmallAvatarUrl(context, userId);

        d_2 imageLoader = ImageLoaderUtils.createImageLoader(context);
        return imageLoader.h(userAvatarUrl, view, AvatarImageUtils.avartarOptions,
                imageLoadingListener, null, newsMode);
    }

}
