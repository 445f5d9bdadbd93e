/*
 * Loads a user's avatar into an image view, choosing the big or the small image per call.
 */
package cn.ralvonex.twitter.image.avatar;

import android.content.Context;
import android.widget.ImageView;

import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

/**
 * Loads a user's avatar, small or big, into an image view.
 */
public class AvatarLoader {

    private final Context mContext;

    public AvatarLoader(Context context) {
        mContext = context;
    }

    public void loadAvatar(ImageView view, int userId, boolean big) {
        if (view == null) {
            return;
        }
        // big picks showBigAvatar; false falls back to the regular showAvatar.
        if (big) {
            AvatarImageUtils.showBigAvatar(mContext, view, userId);
        } else {
            AvatarImageUtils.showAvatar(mContext, view, userId);
        }
    }
}
