/*
 * Builds two-state image drawables by painting a decoded resource image over a solid background
 * taken from a fixed colour palette, then rounding the corners. The pressed and selected states
 * use the same colour at half its alpha, and every other state uses the full colour. A shared
 * static counter steps through the palette on each two-argument call. getStateListNormalBitmap
 * reads that counter without advancing it, so it reuses the colour of the most recent rotating
 * call.
 */
package cn.ralvonex.light.module;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import cn.ralvonex.util.BitmapUtils;

public class StateListDrawableHelper {

    /**
     * Palette of 20 packed ARGB ints, read back through Color.alpha, red, green and blue; every
     * index into it is reduced modulo its length.
     */
    private static final int bgColors[] = new int[]{-12727904, -153329, -10578989, -15022902, -430956, -12604939, -242612,
            -39422, -12805782, -4611085, -8465631, -1553077, -9784915, -6585901, -3356614, -5908395,
            -7643439, -3750297, -7178831, -8930204
    };
    /**
     * Shared rotating palette position; because it is incremented before use, the first rotating
     * call gets index 1, and after index 19 it wraps back to 0.
     */
    private static int gRandomColorIndex = 0;

    /**
     * The index is reduced modulo the palette size, so 45 selects entry 5; it must not be
     * negative, because Java's % keeps the sign and a negative remainder would fall outside the
     * array.
     */
    public static StateListDrawable getStateListDrawable(Context context, StateListDrawableEnum normalDrawable, int randomColorIndex) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Resources res = context.getResources();
        int bgColor = bgColors[randomColorIndex % bgColors.length];
        // Integer halving keeps the RGB channels and only thins the alpha, so an alpha of 255
        // becomes 127 and the selected background is the same hue, more see-through.
        int alpha = Color.alpha(bgColor) / 2;
        int red = Color.red(bgColor);
        int green = Color.green(bgColor);
        int blue = Color.blue(bgColor);
        int selectedBgColor = Color.argb(alpha, red, green, blue);

        // The output bitmaps take this image's width and height, so the background exactly fills
        // the image's area.
        Bitmap normalImage = BitmapFactory.decodeResource(res, normalDrawable.getImageNormalId());

        //unselected drawable
        Bitmap unselectedBitmap = Bitmap.createBitmap(normalImage.getWidth(), normalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas unselectedCanvas = new Canvas(unselectedBitmap);
        // The background is filled first and the image drawn over it at the origin, so transparent
        // parts of the image show the colour.
        unselectedCanvas.drawColor(bgColor);
        unselectedCanvas.drawBitmap(normalImage, 0, 0, null);

        //selected drawable
        Bitmap selectedBitmap = Bitmap.createBitmap(normalImage.getWidth(), normalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas selectedCanvas = new Canvas(selectedBitmap);
        selectedCanvas.drawColor(selectedBgColor);
        selectedCanvas.drawBitmap(normalImage, 0, 0, null);
        // The source image is recycled only after both composites are drawn from it; recycling
        // earlier would break the second drawBitmap.
        normalImage.recycle();

        //round rect
        Bitmap unselectedRoundBitmap = BitmapUtils.getRoundedCornerBitmap(unselectedBitmap, 10);
        Bitmap selectedRoundBitmap = BitmapUtils.getRoundedCornerBitmap(selectedBitmap, 10);
        // The square composites are recycled only after the rounded versions have been produced
        // from them.
        unselectedBitmap.recycle();
        selectedBitmap.recycle();

        BitmapDrawable selectedDrawable = new BitmapDrawable(res, selectedRoundBitmap);
        selectedDrawable.setAlpha(255);//默认为255

        // Pressed and selected share one selectedDrawable, so both states look the same.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

        BitmapDrawable unselectedDrawable = new BitmapDrawable(res, unselectedRoundBitmap);
        // An empty state set matches any state, and StateListDrawable uses the first entry that
        // matches in add order, so this fallback must be added last or it would hide the pressed
        // and selected entries.
        stateListDrawable.addState(new int[]{}, unselectedDrawable);

        return stateListDrawable;
    }

    /**
     * Advances the shared counter and wraps it at the palette length, so successive calls cycle
     * through the colours.
     */
    public static StateListDrawable getStateListDrawable(Context context, StateListDrawableEnum normalDrawable) {
        if (++gRandomColorIndex >= bgColors.length) gRandomColorIndex = 0;
        return getStateListDrawable(context, normalDrawable, gRandomColorIndex);
    }

    /**
     * The image is chosen by StateListDrawableEnum.from(host), and the colour comes from the
     * rotating counter.
     */
    public static void setStateListDrawableToImageView(Context context, String host, ImageView targetImageView) {
        targetImageView.setImageDrawable(StateListDrawableHelper.getStateListDrawable(context, StateListDrawableEnum.from(host)));
    }

    /**
     * The same as the rotating overload, but the caller fixes the colour, so a given number always
     * yields the same background.
     */
    public static void setStateListDrawableToImageView(Context context, String host, ImageView targetImageView, int randomColorNumber) {

        targetImageView.setImageDrawable(StateListDrawableHelper.getStateListDrawable(context, StateListDrawableEnum.from(host), randomColorNumber));
    }

    /**
     * Returns only the unrounded full-colour composite and builds no state list; the caller
     * receives the new bitmap, and only the decoded source is recycled here.
     */
    public static Bitmap getStateListNormalBitmap(Context context, StateListDrawableEnum normalDrawable) {
        Resources res = context.getResources();
        int bgColor = bgColors[gRandomColorIndex % bgColors.length];
        Bitmap normalImage = BitmapFactory.decodeResource(res, normalDrawable.getImageNormalId());

        //unselected drawable
        Bitmap unselectedBitmap = Bitmap.createBitmap(normalImage.getWidth(), normalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas unselectedCanvas = new Canvas(unselectedBitmap);
        unselectedCanvas.drawColor(bgColor);
        unselectedCanvas.drawBitmap(normalImage, 0, 0, null);
        normalImage.recycle();
        return unselectedBitmap;
    }
}
