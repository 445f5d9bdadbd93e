/*
 * Image-loading listener that replaces a failed avatar with the default useravatar drawable; every
 * other loading event keeps SimpleImageLoadingListener's empty behaviour.
 */
package cn.ralvonex.light.profile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.ralvonex.light.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Avatar load listener of the profile screen: an avatar that cannot be loaded shows the default
 * user avatar.
 */
public class AvatarLoadListener extends SimpleImageLoadingListener {

    private final Context mContext;

    public AvatarLoadListener(Context context) {
        mContext = context;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Only an ImageView can take the fallback. The context is used for nothing beyond this
        // null check, so a null context turns the fallback off.
        if (view instanceof ImageView && mContext != null) {
            ((ImageView) view).setImageResource(R.drawable.useravatar);
        }
    }
}
