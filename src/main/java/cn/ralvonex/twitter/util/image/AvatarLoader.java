/*
 * Static shortcut that loads a user's small avatar into an image view.
 */
package cn.ralvonex.twitter.util.image;

import android.content.Context;
import android.widget.ImageView;

import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

/**
 * Loads a user's small avatar into an image view.
 */
public class AvatarLoader {

    /**
     * A null view is ignored; the context is passed on as given.
     */
    public static void loadAvatar(Context context, ImageView view, int userId) {
        if (view == null) {
            return;
        }
        AvatarImageUtils.showAvatar(context, view, userId);
    }
}
