/*
 * Resolves the src of img tags in Html text to drawables: a digits-only src is taken as a resource
 * id, any other src is looked up in the emotion map from EmotionUtils, and an unknown src gives
 * null. Drawables are cached per resource id in a static SparseArray of soft references that all
 * instances share.
 */
package cn.ralvonex.twitter.adapter.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvonex.twitter.util.EmotionUtils;

import java.lang.ref.SoftReference;
import java.util.Map;

public class MoodImageGetter implements Html.ImageGetter {

    private static final String TAG = "MoodImageGetter";
    private final Context context;
    private final Map<String, Integer> moodMap;
    /**
     * Soft references let the system reclaim drawables under memory pressure; a cleared entry is
     * removed and loaded again.
     */
    private final static SparseArray<SoftReference<Drawable>> drawableCaches = new SparseArray<SoftReference<Drawable>>();

    public MoodImageGetter(Context ctx) {
        context = ctx;
        this.moodMap = EmotionUtils.getConfigEmotionUrlMap(ctx);
    }

    public Drawable getDrawable(String source) {

        if (TextUtils.isEmpty(source)) return null;

        if (TextUtils.isDigitsOnly(source)) {
            // The digits must fit in an int, since parseInt reads them.
            return getDrawable(Integer.parseInt(source));
        }

        if (moodMap.containsKey(source)) {
            int resId = moodMap.get(source);
            return getDrawable(resId);

        }
        return null;
    }

    private Drawable getDrawable(int resId) {
        SoftReference<Drawable> refDrawable = drawableCaches.get(resId);
        if (refDrawable != null) {
            Drawable drawable = refDrawable.get();
            if (drawable != null) {
                return drawable;
            } else {
                drawableCaches.remove(resId);
            }
        }
        Drawable d = context.getResources().getDrawable(resId);
        // Image spans size the image from its bounds, which start empty, so they are set to the
        // intrinsic size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        // Later callers for this id get this same Drawable object while it stays reachable.
        drawableCaches.put(resId, new SoftReference<Drawable>(d));
        return d;
    }

}
