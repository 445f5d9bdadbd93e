/*
 * Builds text spans and ImageView contents for note pictures. Each request first looks for a copy
 * already downloaded under the picture store path, then checks the Universal Image Loader memory
 * cache, and otherwise starts an asynchronous load and returns a placeholder. The create methods
 * return placeholder NoteImageSpan or AnimatedImageSpan objects. When a load finishes, one of the
 * two listeners finds the matching placeholder in the TextView's Spannable text by URL and swaps
 * in a span holding the loaded bitmap. TextViews reach those callbacks through a tag under
 * R.string.key_note and the weak-reference map, so a create call must register a view before its
 * completion can be applied. For ImageViews, a loaded GIF is decoded on a worker thread and played
 * frame by frame on a Looper thread while the view stays attached.
 */
package cn.ralvonex.note;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.download.DownloadManagerHelper;
import cn.ralvonex.facade.R;
import cn.ralvonex.gif.AnimatedGifDrawable;
import cn.ralvonex.gif.AnimatedImageSpan;
import cn.ralvonex.note.util.NoteUtil.SHOWPICTURETYPEENUM;
import cn.ralvonex.note.view.NoteEditText;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;
import cn.ralvonex.view.RalvonexPicture;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 这个类实现对笔记里面的缓存图片进行显示
 * 
 */
public class NoteImageSpanHelper {

    private static final String TAG = "NoteImageSpanHelper";

    private final Context mContext;

    /**
     * Pixels taken off span widths, and off the reply decode size on narrow screens, whenever a
     * picture sits in a reply layout.
     */
    private final int mReplyControlPadding;

    /**
     * Decode size for pictures outside reply layouts, fixed in the constructor from the display's
     * shorter side minus the width passed in.
     */
    private final ImageSize mImageSize;

    /**
     * Decode size for reply layouts. It equals mImageSize unless the available width is 480 or
     * less, in which case mReplyControlPadding is also subtracted from its width.
     */
    private final ImageSize mReplyImageSize;

    /**
     * Loading placeholder shared by every placeholder span that the create methods build, and
     * shown while no cached bitmap exists.
     */
    private final BitmapDrawable defaultDrawable;

    /**
     * Image used by the offline span methods, which never start a load.
     */
    private final BitmapDrawable offlineDrawable;

    /**
     * Badge that addGifFlag paints onto GIF still frames.
     */
    private final BitmapDrawable gifDrawable;

    /**
     * Root folder searched for local copies; the full path is this folder, File.separator,
     * mBaseFileName, and the URL tail after mMobilePictureBase.
     */
    private final String mDownloadPictureStorePath;

    /**
     * Lower-case prefix "<categoryId>_<entityId>_" for local file names, rebuilt by
     * updateEntityContent; for example category "A7" and entity 12 give "a7_12_".
     */
    private String mBaseFileName;

    /**
     * URL prefix cut off raw image URLs to get the local file name tail; while it is null, every
     * local-file lookup is skipped.
     */
    private String mMobilePictureBase;

    private final Handler mHandler = new Handler();

    private final String mCategoryId;

    /**
     * Links each TextView's key_note tag to a weak reference, so load callbacks only touch views
     * that a create call registered and that have not been collected.
     */
    private final Map<String, WeakReference<TextView>> mTextViewMap = new HashMap<String, WeakReference<TextView>>();

    private final ImageLoader mImageLoader;

    /**
     * Options used for every load: placeholder on an empty URI or on failure, exact scaling,
     * memory and disk caching, EXIF orientation honoured, RGB_565 bitmaps.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private final ActivityManager activityManager;

    /**
     * Refilled in place by each createImageSpan call before lowMemory is read, so concurrent calls
     * would share this one object.
     */
    private final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    public NoteImageSpanHelper(Context context, ImageLoader imageLoader, String realCategoryId, int entityId, int viewWidth,
            int replyControlPadding) {
        this.mContext = context;
        this.mImageLoader = imageLoader;
        this.mCategoryId = realCategoryId;
        this.mReplyControlPadding = replyControlPadding;
        this.mDownloadPictureStorePath = DownloadManagerHelper.getDownloadPicturePath(mContext);
        // Runs after mCategoryId is assigned, because the file-name prefix is built from it.
        updateEntityContent(entityId);

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.picloaddefault);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnFail(R.drawable.picloaddefault);
        builder.cacheInMemory();
        builder.considerExifParams(true);
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();

        // Takes the shorter display side, so the sizes below do not depend on orientation at
        // construction time.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels ? context
                .getResources().getDisplayMetrics().heightPixels : context.getResources().getDisplayMetrics().widthPixels;
        final int avalidWidth = screenWidth - viewWidth;
        // Worked example: shorter side 1080 and viewWidth 60 give 1020, above 920, so both sizes
        // are 920x720. With 720 and 40 you get 680x480 for both. With 480 and 40 you get 440, and
        // with a padding of 24 the reply size becomes 416x480.
        if (avalidWidth > 920) {
            mImageSize = new ImageSize(920, 720);
            mReplyImageSize = mImageSize;
        } else {
            mImageSize = new ImageSize(avalidWidth, 480);
            if (avalidWidth > 480) {
                mReplyImageSize = mImageSize;
            } else {
                mReplyImageSize = new ImageSize(avalidWidth - mReplyControlPadding, 480);
            }
        }
        // These casts need the three resources to be bitmap drawables; anything else throws
        // ClassCastException during construction.
        defaultDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.picloading);
        offlineDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.picloaddefault);
        gifDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.gif_play);
    }

    // 加载行为图片标记。
    private void addGifFlag(Bitmap bitmap) {
        // Paints the badge straight into the given bitmap, so the bitmap must be mutable. On an
        // immutable bitmap the Canvas constructor throws, the catch swallows it, and the bitmap
        // stays unbadged. On the device whose Build.DEVICE matches this name, no badge is drawn.
        if (!"hwp6-u06".equalsIgnoreCase(Build.DEVICE)) {
            try {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                Bitmap gifibt = gifDrawable.getBitmap();
                // Centres the badge; a 400x300 bitmap with an 80x80 badge gives offsets 160 and
                // 110. A badge larger than the bitmap gives negative offsets and is clipped.
                int startw = (bitmap.getWidth() - gifibt.getWidth()) / 2;
                int starth = (bitmap.getHeight() - gifibt.getHeight()) / 2;
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(gifibt, startw, starth, paint);
                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Width left inside the view: full screen width minus its horizontal margins and padding, for
     * example 1080 - 16 - 16 - 8 - 8 = 1032. The view's layout params must be
     * LinearLayout.LayoutParams, or the cast throws.
     */
    private int getViewWidth(View view) {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams lpmarge = (LinearLayout.LayoutParams) view.getLayoutParams();
        int viewWidth = screenWidth - lpmarge.leftMargin - lpmarge.rightMargin - view.getPaddingLeft() - view.getPaddingRight();
        return viewWidth;
    }

    /**
     * Like getViewWidth, but reads RelativeLayout.LayoutParams and also subtracts the view's
     * on-screen x position twice. With screen 1080, no margins, padding 10 and 10, and x = 40,
     * this gives 1080 - 20 - 80 = 980.
     */
    private int getViewWidth2(View view) {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int navi[] = new int[2];
        view.getLocationOnScreen(navi);
        int viewx = navi[0];
        RelativeLayout.LayoutParams lpmarge = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int viewWidth = screenWidth - lpmarge.leftMargin - lpmarge.rightMargin - view.getPaddingLeft() - view.getPaddingRight() - viewx
                - viewx;
        return viewWidth;
    }

    /**
     * Plays the gif frame by frame while the view is attached to a window, and resumes when it
     * is attached again.
     */
    private void playGifWhileAttached(final AnimatedGifDrawable gifdrawable, final View view) {
        // Bound to the calling thread's Looper, so frame steps run on that thread; here that is
        // the handleMessage of a loader callback handler.
        final Handler handler = new Handler();
        final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                gifdrawable.nextFrame();
                // Each run reposts itself after the current frame's duration, forming a loop that
                // only removeCallbacks stops.
                handler.postDelayed(this, gifdrawable.getFrameDuration());
            }
        };
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Clears any pending frame first, so a re-attach cannot start a second loop that
                // advances frames twice as often.
                handler.removeCallbacks(frameRunnable);
                handler.post(frameRunnable);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(frameRunnable);
            }
        });
        // Starts at once only when the view already has a window; otherwise the attach callback
        // above starts playback.
        if (view.getWindowToken() != null) {
            handler.post(frameRunnable);
        }
    }

    /**
     * 初始化播放 gif 图片。
     */
    public static void startAnimatedImageSpan(final String imageUrl, final Bitmap bitmap, final TextView textView,
            final ImageLoader imageLoader, final AnimatedImageSpan tempSpan) {
        // The disk-cache file for the URL; the worker thread checks whether it exists, and if it
        // does not, no drawable is built and the span keeps its still image.
        final File gifImage = imageLoader.getDiskCache().get(imageUrl);

        // Created on the calling thread, so this static method must be called from a thread with a
        // Looper; play() then runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AnimatedGifDrawable drawable = (AnimatedGifDrawable) msg.obj;
                if (drawable != null) {
                    tempSpan.play(drawable);
                }
            }
        };

        // Decoding runs on a new thread, and the finished drawable comes back to the handler's
        // thread as the message object.
        new Thread(new Runnable() {
            public void run() {
                if (gifImage.exists()) {
                    try {
                        AnimatedGifDrawable.UpdateListener tempListener = new AnimatedGifDrawable.UpdateListener() {
                            @Override
                            public void update() {
                                if (textView != null) {
                                    // postInvalidate may be called from any thread, so frame
                                    // updates can redraw the text from wherever the drawable calls
                                    // update.
                                    textView.postInvalidate();
                                }
                            }
                        };
                        // Sized to the still bitmap and capped by the span's max width. A
                        // FileNotFoundException sends no message, so nothing plays.
                        AnimatedGifDrawable drawable = new AnimatedGifDrawable(gifImage, tempListener, new ImageSize(bitmap.getWidth(),
                                bitmap.getHeight()), tempSpan.getMaxWidth(), textView.getResources(), false);

                        Message m = handler.obtainMessage(0, drawable);
                        handler.sendMessage(m);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Returns a placeholder span that shows the loading drawable. An extension of exactly
     * lower-case "gif" gives an AnimatedImageSpan flagged as default, which
     * createAnimatedImageSpan can later find and replace. Any other extension gives a
     * NoteImageSpan. Width comes from getViewWidth, minus the reply padding.
     */
    public DynamicDrawableSpan createDefaultImageSpan(AbsListView absListView, TextView textView, String source, String imageUrl,
            String imageSrcUrl, boolean isReplyLayout, SHOWPICTURETYPEENUM showPicType) {
        String ext = ImageUtils.getExtensionName(imageSrcUrl);
        int viewWidth = getViewWidth(textView);
        if (isReplyLayout) {
            viewWidth -= mReplyControlPadding;
        }
        if (ext.equals("gif")) {

            AnimatedImageSpan tempSpan = new AnimatedImageSpan(absListView, null, defaultDrawable, imageUrl, imageSrcUrl, viewWidth,
                    showPicType);
            tempSpan.setIsDefalult(true);
            return tempSpan;
        } else {
            return new NoteImageSpan(defaultDrawable, viewWidth, source, imageUrl, imageSrcUrl, isReplyLayout);
        }
    }

    /**
     * Returns a span with the best bitmap available right now. Otherwise it returns a placeholder,
     * and imageLoadingListener replaces that placeholder when the queued load completes.
     */
    public DynamicDrawableSpan createImageSpan(AbsListView absListView, TextView textView, String source, String rawImageUrl,
            String imageSrcUrl, SHOWPICTURETYPEENUM showPicType, boolean isReplyLayout) {
        boolean bLowMemory = false;
        // Under low memory, returns a placeholder at once with source as both source and URL, and
        // starts no load.
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.lowMemory) {
            bLowMemory = true;
        }
        if (bLowMemory) {
            return createDefaultImageSpan(absListView, textView, source, source, imageSrcUrl, isReplyLayout, showPicType);
        }

        String imageUrl = rawImageUrl;

        int viewWidth = getViewWidth(textView);
        if (isReplyLayout) {
            viewWidth -= mReplyControlPadding;
        }

        String tag;
        // A TextView keeps the same UUID across calls, so its map entry is overwritten rather than
        // duplicated.
        if (textView.getTag(R.string.key_note) != null) {
            tag = (String) textView.getTag(R.string.key_note);
        } else {
            tag = UUID.randomUUID().toString();
            textView.setTag(R.string.key_note, tag);
        }

        // Registered before the load starts, so the completion callback finds this view;
        // unregistered views are ignored there.
        mTextViewMap.put(tag, new WeakReference<TextView>(textView));

        // 优先使用已下载到本地的图片
        String localUri = null;
        if (rawImageUrl != null && mMobilePictureBase != null && mDownloadPictureStorePath != null) {
            // Example: store path P, prefix "a7_12_", and a 20-character mMobilePictureBase give P
            // + separator + "a7_12_" + the URL from index 20 on. rawImageUrl must be at least as
            // long as mMobilePictureBase, or substring throws.
            String tempUri = mDownloadPictureStorePath + File.separator + mBaseFileName
                    + imageUrl.substring(mMobilePictureBase.length());
            File file = new File(tempUri);
            if (file.exists()) {
                localUri = Uri.fromFile(file).toString();
            }
        }

        // SMALL falls back to source for both the load URI and imageUrl, so the replacement
        // callback can match the span; other types load the raw URL.
        if (localUri == null) {
            if (showPicType == SHOWPICTURETYPEENUM.SMALL) {
                localUri = source;
                imageUrl = source;
            } else {
                localUri = rawImageUrl;
            }
        }

        String ext = ImageUtils.getExtensionName(imageSrcUrl);

        boolean isGifIcon = ext.equalsIgnoreCase("gif");
        // A memory-cache hit returns a bitmap now; otherwise the result is null and a load is
        // queued that reaches imageLoadingListener.
        Bitmap icon = loadCachedOrAsync(textView, localUri, (isReplyLayout) ? mReplyImageSize : mImageSize, options,
                imageLoadingListener);
        // 无网络且没有取到图片时，换另一个地址再取一次
        String spanSource;
        // When offline with no cached bitmap, tries the other address's memory cache, which also
        // queues a load for it. spanSource records whichever address was tried last.
        if (!ContextUtils.checkNetworkConnection(mContext) && (icon == null)) {
            if (showPicType == SHOWPICTURETYPEENUM.SMALL) {
                icon = loadCachedOrAsync(textView, rawImageUrl, (isReplyLayout) ? mReplyImageSize : mImageSize, options, imageLoadingListener);
                spanSource = rawImageUrl;
            } else {
                icon = loadCachedOrAsync(textView, source, (isReplyLayout) ? mReplyImageSize : mImageSize, options, imageLoadingListener);
                spanSource = source;
            }
        } else {
            spanSource = localUri;
        }

        if (icon == null) {
            // The placeholder carries localUri as source and imageUrl, and the callback matches on
            // either of these.
            return createDefaultImageSpan(absListView, textView, localUri, imageUrl, imageSrcUrl, isReplyLayout, showPicType);
        } else {
            // This local variable shadows the placeholder field and wraps the cached bitmap.
            BitmapDrawable defaultDrawable = new BitmapDrawable(textView.getResources(), icon);
            if (ext.equalsIgnoreCase("gif")) {
                // The badge is drawn into the bitmap object taken from the memory cache, not into
                // a copy.
                addGifFlag(icon);
                // This GIF span is not flagged as default, so createAnimatedImageSpan leaves it
                // alone.
                return new AnimatedImageSpan(absListView, null, defaultDrawable, imageUrl, imageSrcUrl, viewWidth, showPicType);
            } else {
                return new NoteImageSpan(defaultDrawable, viewWidth, spanSource, imageUrl, imageSrcUrl, isReplyLayout);
            }
        }
    }

    /**
     * Builds a span showing the offline image with source as both source and URL; no load is
     * started, and the width comes from getViewWidth.
     */
    public NoteImageSpan createOfflineImageSpan(TextView textView, String source, String imageSrcUrl, boolean isReplyLayout,
            boolean showOfflinePicture) {
        int viewWidth = getViewWidth(textView);
        if (isReplyLayout) {
            viewWidth -= mReplyControlPadding;
        }
        return new NoteImageSpan(offlineDrawable, viewWidth, source, source, imageSrcUrl, isReplyLayout);
    }

    public NoteImageSpan createOfflineImageSpan(TextView textView, String source, String imageSrcUrl, boolean isReplyLayout,
            boolean showOfflinePicture, boolean isTextTag) {
        // true keeps the LinearLayout measurement; false measures with getViewWidth2 for views
        // inside a RelativeLayout.
        if (isTextTag) {
            return createOfflineImageSpan(textView, source, imageSrcUrl, isReplyLayout, showOfflinePicture);
        }
        int viewWidth = getViewWidth2(textView);
        if (isReplyLayout) {
            viewWidth -= mReplyControlPadding;
        }
        return new NoteImageSpan(offlineDrawable, viewWidth, source, source, imageSrcUrl, isReplyLayout);
    }

    public DynamicDrawableSpan createDefaultImageSpan(AbsListView absListView, TextView textView, String source, String imageUrl,
            String imageSrcUrl, boolean isReplyLayout, SHOWPICTURETYPEENUM showPicType, boolean isTextTag) {

        // Same split as the offline overload: true uses the LinearLayout path, false the
        // getViewWidth2 path below.
        if (isTextTag) {
            return createDefaultImageSpan(absListView, textView, source, imageUrl, imageSrcUrl, isReplyLayout, showPicType);
        }
        String ext = ImageUtils.getExtensionName(imageSrcUrl);
        int viewWidth = getViewWidth2(textView);
        if (isReplyLayout) {
            viewWidth -= mReplyControlPadding;
        }
        if (ext.equals("gif")) {
            AnimatedImageSpan tempSpan = new AnimatedImageSpan(absListView, null, defaultDrawable, imageUrl, imageSrcUrl, viewWidth,
                    showPicType);
            tempSpan.setIsDefalult(true);
            return tempSpan;
        } else {
            return new NoteImageSpan(defaultDrawable, viewWidth, source, imageUrl, imageSrcUrl, isReplyLayout);
        }
    }

    /**
     * The RelativeLayout variant of createImageSpan. It uses getViewWidth2 and
     * imageLoadingListener2, skips the offline retry, and gives the span localUri as its source.
     */
    public DynamicDrawableSpan createImageSpan(AbsListView absListView, TextView textView, String source, String rawImageUrl,
            String imageSrcUrl, SHOWPICTURETYPEENUM showPicType, boolean isReplyLayout, boolean isTextTag) {
        if (isTextTag) {
            return createImageSpan(absListView, textView, source, rawImageUrl, imageSrcUrl, showPicType, isReplyLayout);
        }
        boolean bLowMemory = false;
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.lowMemory) {
            bLowMemory = true;
        }
        if (bLowMemory) {
            // Passes false so the low-memory placeholder is measured the same way as this path.
            return createDefaultImageSpan(absListView, textView, source, source, imageSrcUrl, isReplyLayout, showPicType, false);
        }

        String imageUrl = rawImageUrl;

        int viewWidth = getViewWidth2(textView);
        if (isReplyLayout) {
            viewWidth -= mReplyControlPadding;
        }

        String tag;
        if (textView.getTag(R.string.key_note) != null) {
            tag = (String) textView.getTag(R.string.key_note);
        } else {
            tag = UUID.randomUUID().toString();
            textView.setTag(R.string.key_note, tag);
        }

        mTextViewMap.put(tag, new WeakReference<TextView>(textView));

        // 优先使用已下载到本地的图片
        String localUri = null;
        if (rawImageUrl != null && mMobilePictureBase != null && mDownloadPictureStorePath != null) {
            String tempUri = mDownloadPictureStorePath + File.separator + mBaseFileName
                    + imageUrl.substring(mMobilePictureBase.length());
            File file = new File(tempUri);
            if (file.exists()) {
                localUri = Uri.fromFile(file).toString();
            }
        }

        if (localUri == null) {
            if (showPicType == SHOWPICTURETYPEENUM.SMALL) {
                localUri = source;
                imageUrl = source;
            } else {
                localUri = rawImageUrl;
            }
        }

        String ext = ImageUtils.getExtensionName(imageSrcUrl);

        boolean isGifIcon = ext.equalsIgnoreCase("gif");
        // imageLoadingListener2 measures replacement spans with getViewWidth2, so they match the
        // widths measured here.
        Bitmap icon = loadCachedOrAsync(textView, localUri, (isReplyLayout) ? mReplyImageSize : mImageSize, options,
                imageLoadingListener2);

        if (icon == null) {
            return createDefaultImageSpan(absListView, textView, localUri, imageUrl, imageSrcUrl, isReplyLayout, showPicType, false);
        } else {
            BitmapDrawable defaultDrawable = new BitmapDrawable(textView.getResources(), icon);
            if (ext.equalsIgnoreCase("gif")) {
                addGifFlag(icon);
                return new AnimatedImageSpan(absListView, null, defaultDrawable, imageUrl, imageSrcUrl, viewWidth, showPicType);
            } else {
                return new NoteImageSpan(defaultDrawable, viewWidth, localUri, imageUrl, imageSrcUrl, isReplyLayout);
            }
        }
    }

    /**
     * Resolves the URI like the span paths: local copy first, then source for SMALL or the raw URL
     * otherwise. Unlike them, it does not rewrite any URL.
     */
    public void displayNoteImage(ImageView imageView, String source, String rawImageUrl, String imageSrcUrl, SHOWPICTURETYPEENUM showPicType) {
        String uri = null;
        if (rawImageUrl != null && mMobilePictureBase != null && mDownloadPictureStorePath != null) {
            String tmpStr = mDownloadPictureStorePath + File.separator + mBaseFileName + rawImageUrl.substring(mMobilePictureBase.length());
            File file = new File(tmpStr);
            if (file.exists()) {
                uri = Uri.fromFile(file).toString();
            }
        }

        if (uri == null) {
            if (showPicType == SHOWPICTURETYPEENUM.SMALL) {
                uri = source;
            } else {
                uri = rawImageUrl;
            }
        }

        // This uses the same listener as the span path. On completion, an ImageView is cast to
        // RalvonexPicture, so only RalvonexPicture views may be passed here.
        Bitmap icon = loadCachedOrAsync(imageView, uri, mImageSize, options, imageLoadingListener);
        // On a cache miss, shows the loading image for non-SMALL and the default image for SMALL.
        // The completion callback only acts for GIF URLs, decoding them into this view.
        if (icon == null) {
            if (showPicType != SHOWPICTURETYPEENUM.SMALL) {
                imageView.setImageResource(R.drawable.picloading);
            } else {
                imageView.setImageResource(R.drawable.picloaddefault);
            }
        } else {
            imageView.setImageBitmap(icon);
        }
    }

    public void updateEntityContent(int entityId) {
        // Affects later local-file lookups only; for example category "Cat" and entity 5 give
        // "cat_5_".
        mBaseFileName = mCategoryId + "_" + entityId + "_";
        mBaseFileName = mBaseFileName.toLowerCase();
    }

    public void updateMobilePictureBase(String mobilePictureBase) {
        // Passing null turns off local-file lookup in every resolving method.
        this.mMobilePictureBase = mobilePictureBase;
    }

    /**
     * Handles completions for loads from the LinearLayout-measured paths and from
     * displayNoteImage. TextViews get span replacement, and ImageViews get GIF playback.
     */
    private final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        // 用加载好的图片替换文本中对应的图片 span
        private void createImageSpan(String imageUri, View view, Bitmap loadedImage) {
            // Views that no createImageSpan call tagged have no tag and are skipped.
            String tag = (String) view.getTag(R.string.key_note);
            if (tag == null) {
                return;
            }
            WeakReference<TextView> ref = mTextViewMap.get(tag);
            // A cleared weak reference means the view was collected, so the result is dropped.
            if (ref == null || ref.get() == null) {
                return;
            }

            TextView textView = (TextView) view;
            // The text must have been set as spannable or editable; plain text would fail this
            // cast.
            Spannable spannable = (Spannable) textView.getText();
            String ext = ImageUtils.getExtensionName(imageUri);
            // Exact lower-case match; GIF spans are replaced by URL only, and only when flagged
            // default.
            if (ext.equals("gif")) {
                createAnimatedImageSpan(imageUri, view, loadedImage, textView, mImageLoader);
            } else {
                NoteImageSpan[] spans = spannable.getSpans(0, spannable.length(), NoteImageSpan.class);
                if (spans == null || spans.length <= 0) {
                    return;
                }
                for (NoteImageSpan span : spans) {
                    // Matches on either field, because placeholders may carry the loaded address
                    // in either one. Only the first matching span is replaced for each completion.
                    if (imageUri.equals(span.getImageUrl()) || imageUri.equals(span.getSource())) {
                        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), loadedImage);
                        int maxWidth = getViewWidth(textView);
                        if (span.isReplyImage()) {
                            maxWidth -= mReplyControlPadding;
                        }

                        // The new span records the loaded URI as its source and keeps the old
                        // span's URLs and reply flag.
                        NoteImageSpan newSpan = new NoteImageSpan(drawable, maxWidth, imageUri, span.getImageUrl(), span.getImageSrcUrl(), span.isReplyImage());
                        int start = spannable.getSpanStart(span);
                        int end = spannable.getSpanEnd(span);
                        // Removes the old span and sets the new one over the same range, with
                        // exclusive bounds so text typed at the edges stays outside it.
                        spannable.removeSpan(span);
                        spannable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }

        private void createAnimaDrawablePlay(String imageUri, View view, Bitmap loadedImage) {

            // Every ImageView routed here must be a RalvonexPicture, or this cast throws.
            final RalvonexPicture imageView = (RalvonexPicture) view;
            // May be null; in that case the drawable is simply not handed to an editor.
            final NoteEditText noteEditText = (NoteEditText) imageView.getNoteEditText();
            String ext = ImageUtils.getExtensionName(imageUri);

            if (ext.equalsIgnoreCase("gif")) {
                try {
                    // If the disk-cache file is missing, no decode starts and the view keeps what
                    // it shows.
                    final File gifImage = mImageLoader.getDiskCache().get(imageUri);

                    final Bitmap bitmap = loadedImage;
                    final AbsListView absListView = imageView.getAbsListView();

                    if (gifImage.exists()) {
                        // Created on the thread that delivers the completion, which must have a
                        // Looper; frame playback then runs on that same thread.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                final AnimatedGifDrawable gifDrawable = (AnimatedGifDrawable) msg.obj;
                                if (gifDrawable != null) {
                                    if (noteEditText != null) {
                                        noteEditText.addAnimatedGifDrawable(gifDrawable);
                                    }

                                    // Replaces the null listener given at construction. Each frame
                                    // update pushes the current frame into the view unless the
                                    // list's tag is a non-zero Integer. The tag must be null or an
                                    // Integer, or the cast throws.
                                    gifDrawable.setListener(new AnimatedGifDrawable.UpdateListener() {
                                        @Override
                                        public void update() {

                                            boolean isScrolling = false;
                                            if (absListView != null) {
                                                Object temp = absListView.getTag();
                                                if (temp != null && ((Integer) temp != 0)) {
                                                    isScrolling = true;
                                                }
                                            }
                                            if (!isScrolling) {
                                                BitmapDrawable bitmapDrawable = (BitmapDrawable) gifDrawable.getDrawable();
                                                imageView.setImageBitmap(bitmapDrawable.getBitmap());
                                            }

                                        }
                                    });

                                    int frame = gifDrawable.getFrameConut();
                                    // A drawable with no frames is never played, and the view
                                    // keeps its still image.
                                    if (frame <= 0) {
                                        return;
                                    } else {
                                        playGifWhileAttached(gifDrawable, imageView);
                                    }
                                }
                            }
                        };

                        new Thread(new Runnable() {
                            public void run() {
                                AnimatedGifDrawable gifDrawable = null;
                                try {
                                    // Built with no listener and a max width of 0. If decoding
                                    // fails, the message carries null and handleMessage ignores
                                    // it.
                                    gifDrawable = new AnimatedGifDrawable(gifImage, null, new ImageSize(bitmap.getWidth(), bitmap.getHeight()),
                                            0, imageView.getResources(), true);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                Message m = handler.obtainMessage(0, gifDrawable);
                                handler.sendMessage(m);
                            }
                        }).start();
                    }
                } catch (Exception e1) {
                    // Catches failures during setup, such as disk-cache access, before any thread
                    // starts.
                    e1.printStackTrace();
                }

            }
        }

        // 用加载好的图片替换文本中对应的默认 gif span
        private void createAnimatedImageSpan(String imageUri, View view, Bitmap loadedImage, TextView textView, ImageLoader imageLoader) {

            // Only a span whose URL equals the loaded URI and that is flagged as default is
            // replaced; GIF spans already holding stills are left alone.
            Spannable spannable = (Spannable) textView.getText();
            int spanLength = spannable.length();
            AnimatedImageSpan[] spans = spannable.getSpans(0, spanLength, AnimatedImageSpan.class);

            if (spans == null || spans.length <= 0) {
                return;
            }

            AnimatedImageSpan tempSpan = null;
            for (AnimatedImageSpan span : spans) {
                if (imageUri.equals(span.getImageUrl())) {
                    if (span.isDefalult()) {
                        tempSpan = span;
                        break;
                    }
                }
            }
            if (tempSpan != null) {
                // The badge is painted onto the loaded bitmap before it is wrapped, so the new
                // span shows it.
                addGifFlag(loadedImage);
                BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), loadedImage);
                // Unlike the NoteImageSpan branch, this width is not reduced by the reply padding.
                int maxWidth = getViewWidth(textView);
                AnimatedImageSpan newSpan = new AnimatedImageSpan(tempSpan.getAbsListView(), null, drawable, imageUri, tempSpan.getImageSrcUrl(),
                        maxWidth, tempSpan.getShowPicType());
                int start = spannable.getSpanStart(tempSpan);
                int end = spannable.getSpanEnd(tempSpan);
                spannable.removeSpan(tempSpan);
                spannable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Other view types are ignored; loadCachedOrAsync supplies the view the caller passed,
            // not the loader's own target.
            if (view instanceof TextView) {
                createImageSpan(imageUri, view, loadedImage);
            } else if (view instanceof ImageView) {
                createAnimaDrawablePlay(imageUri, view, loadedImage);
            }
        }

        // A failed load leaves the placeholder span or image in place.
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Same flow as imageLoadingListener, except that replacement spans are measured with
     * getViewWidth2; only the RelativeLayout createImageSpan variant uses it.
     */
    private final ImageLoadingListener imageLoadingListener2 = new ImageLoadingListener() {

        // 用加载好的图片替换文本中对应的图片 span
        private void createImageSpan(String imageUri, View view, Bitmap loadedImage) {
            String tag = (String) view.getTag(R.string.key_note);
            if (tag == null) {
                return;
            }
            WeakReference<TextView> ref = mTextViewMap.get(tag);
            if (ref == null || ref.get() == null) {
                return;
            }

            TextView textView = (TextView) view;
            Spannable spannable = (Spannable) textView.getText();
            String ext = ImageUtils.getExtensionName(imageUri);
            if (ext.equals("gif")) {
                createAnimatedImageSpan(imageUri, view, loadedImage, textView, mImageLoader);
            } else {
                NoteImageSpan[] spans = spannable.getSpans(0, spannable.length(), NoteImageSpan.class);
                if (spans == null || spans.length <= 0) {
                    return;
                }
                for (NoteImageSpan span : spans) {
                    if (imageUri.equals(span.getImageUrl()) || imageUri.equals(span.getSource())) {
                        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), loadedImage);
                        // getViewWidth2 keeps replacements the same width as the spans created by
                        // the RelativeLayout variant.
                        int maxWidth = getViewWidth2(textView);
                        if (span.isReplyImage()) {
                            maxWidth -= mReplyControlPadding;
                        }

                        NoteImageSpan newSpan = new NoteImageSpan(drawable, maxWidth, imageUri, span.getImageUrl(), span.getImageSrcUrl(), span.isReplyImage());
                        int start = spannable.getSpanStart(span);
                        int end = spannable.getSpanEnd(span);
                        spannable.removeSpan(span);
                        spannable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }

        private void createAnimaDrawablePlay(String imageUri, View view, Bitmap loadedImage) {

            final RalvonexPicture imageView = (RalvonexPicture) view;
            final NoteEditText noteEditText = (NoteEditText) imageView.getNoteEditText();
            String ext = ImageUtils.getExtensionName(imageUri);

            if (ext.equalsIgnoreCase("gif")) {
                try {
                    final File gifImage = mImageLoader.getDiskCache().get(imageUri);

                    final Bitmap bitmap = loadedImage;
                    final AbsListView absListView = imageView.getAbsListView();

                    if (gifImage.exists()) {
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                final AnimatedGifDrawable gifDrawable = (AnimatedGifDrawable) msg.obj;
                                if (gifDrawable != null) {
                                    if (noteEditText != null) {
                                        noteEditText.addAnimatedGifDrawable(gifDrawable);
                                    }

                                    gifDrawable.setListener(new AnimatedGifDrawable.UpdateListener() {
                                        @Override
                                        public void update() {

                                            boolean isScrolling = false;
                                            if (absListView != null) {
                                                Object temp = absListView.getTag();
                                                if (temp != null && ((Integer) temp != 0)) {
                                                    isScrolling = true;
                                                }
                                            }
                                            if (!isScrolling) {
                                                BitmapDrawable bitmapDrawable = (BitmapDrawable) gifDrawable.getDrawable();
                                                imageView.setImageBitmap(bitmapDrawable.getBitmap());
                                            }

                                        }
                                    });

                                    int frame = gifDrawable.getFrameConut();
                                    if (frame <= 0) {
                                        return;
                                    } else {
                                        playGifWhileAttached(gifDrawable, imageView);
                                    }
                                }
                            }
                        };

                        new Thread(new Runnable() {
                            public void run() {
                                AnimatedGifDrawable gifDrawable = null;
                                try {
                                    gifDrawable = new AnimatedGifDrawable(gifImage, null, new ImageSize(bitmap.getWidth(), bitmap.getHeight()),
                                            0, imageView.getResources(), true);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                Message m = handler.obtainMessage(0, gifDrawable);
                                handler.sendMessage(m);
                            }
                        }).start();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }

        // 用加载好的图片替换文本中对应的默认 gif span
        private void createAnimatedImageSpan(String imageUri, View view, Bitmap loadedImage, TextView textView, ImageLoader imageLoader) {

            Spannable spannable = (Spannable) textView.getText();
            int spanLength = spannable.length();
            AnimatedImageSpan[] spans = spannable.getSpans(0, spanLength, AnimatedImageSpan.class);

            if (spans == null || spans.length <= 0) {
                return;
            }

            AnimatedImageSpan tempSpan = null;
            for (AnimatedImageSpan span : spans) {
                if (imageUri.equals(span.getImageUrl())) {
                    if (span.isDefalult()) {
                        tempSpan = span;
                        break;
                    }
                }
            }
            if (tempSpan != null) {
                addGifFlag(loadedImage);
                BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), loadedImage);
                // Measured with getViewWidth2 and, as in the other listener, without the reply
                // padding.
                int maxWidth = getViewWidth2(textView);
                AnimatedImageSpan newSpan = new AnimatedImageSpan(tempSpan.getAbsListView(), null, drawable, imageUri, tempSpan.getImageSrcUrl(),
                        maxWidth, tempSpan.getShowPicType());
                int start = spannable.getSpanStart(tempSpan);
                int end = spannable.getSpanEnd(tempSpan);
                spannable.removeSpan(tempSpan);
                spannable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view instanceof TextView) {
                createImageSpan(imageUri, view, loadedImage);
            } else if (view instanceof ImageView) {
                createAnimaDrawablePlay(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Returns the bitmap that the memory cache holds for uri; otherwise starts loading it and
     * returns null, and the listener gets the view once the load completes (what the modified
     * loader's q/i calls did).
     */
    private Bitmap loadCachedOrAsync(final View view, String uri, ImageSize size,
                                     com.nostra13.universalimageloader.core.DisplayImageOptions opts,
                                     final ImageLoadingListener listener) {
        // Finds memory-cache entries for this URI at any decoded size, so a bitmap cached at a
        // different size may be returned; the first match is used.
        java.util.List<Bitmap> cached = com.nostra13.universalimageloader.utils.MemoryCacheUtils
                .findCachedBitmapsForImageUri(uri, mImageLoader.getMemoryCache());
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        // loadImage has no view of its own, so this wrapper forwards the caller's captured view
        // instead of v. Only completion and failure are forwarded.
        mImageLoader.loadImage(uri, size, opts, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, failReason);
            }
        });
        // null tells callers that no cached bitmap exists yet, so they show a placeholder and wait
        // for the listener.
        return null;
    }
}
