/*
 * Shows user avatars in image views through the image loader and, as its loading listener, rounds
 * the corners of each loaded avatar and remembers numeric user ids whose avatar fetch failed with
 * a missing file. Remembered ids are skipped by later showAvatar and showBigAvatar calls until
 * insertNoExistsAvatar hands them to AvatarDBManager on a background thread and empties the list.
 * AvatarHandler runs that flush from a delayed message. The context is held weakly, so once it is
 * gone the display and flush calls do nothing.
 */
package cn.ralvonex.twitter.adapter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.twitter.data.AvatarDBManager;
import cn.ralvonex.util.BitmapUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvatarAdapterHelper implements ImageLoadingListener {

    private static final String TAG = "AvatarAdapterHelper";
    /**
     * Weak so the helper does not keep the context alive; every use re-reads it and returns early
     * on null.
     */
    private final WeakReference<Context> contextReference;

    /**
     * Ids, as decimal strings, whose avatar file was not found: filled by onLoadingFailed, read by
     * the show methods and drained by insertNoExistsAvatar. It is a synchronized list, so single
     * calls from the handler's looper and other threads do not corrupt it.
     */
    private final List<String> mListAvatarNoExists = Collections.synchronizedList(new ArrayList<String>(100));

    private void insertNoExistsAvatar() {
        if (mListAvatarNoExists.size() == 0) return;
        final Context context = contextReference.get();
        if (context == null) return;
        // Snapshot then clear, so ids that fail while the background write runs collect for the
        // next flush; ids cleared here are no longer skipped by the show methods and get loaded
        // again.
        final List<String> noExistsList = new ArrayList<String>(mListAvatarNoExists);
        mListAvatarNoExists.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The insert runs only if the list is non-empty once checkAvatarExists returns.
                AvatarDBManager.checkAvatarExists(context, noExistsList);
                if (noExistsList.size() > 0) {
                    AvatarDBManager.insertNoExistsAvatar(context, noExistsList);
                }
            }

        }).start();

    }

    private static class AvatarHandler extends Handler {
        /**
         * Delay in milliseconds, 30 seconds, before a queued flush runs.
         */
        public static final int MESSAGE_UPDATE_TIMEOUT = 30 * 1000;
        private static final int MESSAGE_TYPE_ADDCACHE = 0;
        private static final int MESSAGE_TYPE_UPDATEDB = 1;

        private final AvatarAdapterHelper avatarHelper;

        public AvatarHandler(AvatarAdapterHelper helper, Looper looper) {
            super(looper);
            avatarHelper = helper;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MESSAGE_TYPE_ADDCACHE: {

                break;
            }
            case MESSAGE_TYPE_UPDATEDB: {
                avatarHelper.insertNoExistsAvatar();
                break;
            }
            }
        }

        public void sendUpdateMessage() {
            // At most one flush is pending: a call while one is queued adds nothing, so failures
            // within the 30 second window are written in one batch.
            if (!hasMessages(AvatarHandler.MESSAGE_TYPE_UPDATEDB)) {
                sendEmptyMessageDelayed(AvatarHandler.MESSAGE_TYPE_UPDATEDB, AvatarHandler.MESSAGE_UPDATE_TIMEOUT);
            }
        }

    }

    public AvatarAdapterHelper(Context ctx) {
        this.contextReference = new WeakReference<Context>(ctx);
    }

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingCancelled(String imageUri, View view) {
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Rounds the corners with a 4.0 radius; the cast holds because the show methods pass
        // ImageViews.
        BitmapUtils.setRoundedCornerBitmap((ImageView) view, 4.0F);
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Only an I/O error caused by FileNotFoundException marks the avatar as missing; other
        // failures leave the id free to be tried again.
        if (failReason.getType() == FailReason.FailType.IO_ERROR && failReason.getCause() instanceof java.io.FileNotFoundException) {
            String userId = null;
            int index = imageUri.lastIndexOf("/");
            if (index < 0) {
                return;
            }
            // The id is the last path segment up to any query: for "a/b/123?s=1", index is 3,
            // queryIndex is 7 and userId becomes "123".
            int queryIndex = imageUri.indexOf("?", index + 1);
            if (queryIndex > 0) {
                userId = imageUri.substring(index + 1, queryIndex);
            } else {
                userId = imageUri.substring(index + 1);

            }
            // Non-numeric segments are ignored, so only strings shaped like the String.valueOf ids
            // the show methods look up are stored.
            if (!TextUtils.isDigitsOnly(userId)) {
                return;
            }
            if (!mListAvatarNoExists.contains(userId)) {
                mListAvatarNoExists.add(userId);
            }

        }
    }

    synchronized public void showAvatar(ImageView view, int userId) {
        showAvatar(view, userId, false);
    }

    /**
     * A known-missing id returns before the loader is called, leaving the view showing whatever it
     * already had.
     */
    synchronized public void showBigAvatar(ImageView view, int userId, boolean newsMode) {
        String userIdString = String.valueOf(userId);
        if (mListAvatarNoExists.contains(userIdString)) {
            return;
        }
        final Context context = contextReference.get();
        if (context == null) {
            return;
        }
        String userAvatarUrl = AvatarImageUtils.getBigAvatarUrl(context, userId);
        ImageLoader loader = ImageLoaderUtils.createImageLoader(context);
        AvatarImageUtils.display(loader, userAvatarUrl, view, AvatarImageUtils.avartarOptions, this);

    }

    /**
     * Same skip rule as showBigAvatar, but builds the small avatar URL.
     */
    synchronized public void showAvatar(ImageView view, int userId, boolean newsMode) {

        String userIdString = String.valueOf(userId);
        if (mListAvatarNoExists.contains(userIdString)) {
            return;
        }
        final Context context = contextReference.get();
        if (context == null) {
            return;
        }
        String userAvatarUrl = AvatarImageUtils.getSmallAvatarUrl(context, userId);
        ImageLoader loader = ImageLoaderUtils.createImageLoader(context);
        AvatarImageUtils.display(loader, userAvatarUrl, view, AvatarImageUtils.avartarOptions, this);

    }
}
