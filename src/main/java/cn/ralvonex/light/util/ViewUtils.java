/*
 * Applies one setting to many views found by id and skips ids that resolve to nothing. Click
 * listeners, visibility and backgrounds are looked up under a given parent view. The two color
 * methods share applyColor, which searches the activity's whole window instead.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 按 id 批量设置 parent 下的视图：点击监听、显示与隐藏、背景、文字颜色。找不到的 id 跳过。
 */
public class ViewUtils {

    /**
     * Every found view gets the same listener, so the listener has to tell views apart by their
     * id.
     */
    public static void setClickListener(View parent, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View view = parent.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void showView(View parent, int id) {
        View view = parent.findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE also removes the view from layout, so its space collapses instead of staying blank.
     */
    public static void hideView(View parent, int id) {
        View view = parent.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * @param backgroundRes 背景 drawable 资源
     */
    public static void applyItemBackground(View parent, int[] ids, int backgroundRes) {
        for (int id : ids) {
            View view = parent.findViewById(id);
            if (view != null) {
                view.setBackgroundResource(backgroundRes);
            }
        }
    }

    /**
     * @param colorRes 颜色资源；文字设为该颜色，图片着色为该颜色
     */
    public static void applyLabelColor(Activity activity, int[] ids, int colorRes) {
        applyColor(activity, ids, colorRes);
    }

    /**
     * Same behavior as applyLabelColor; both just forward to applyColor.
     */
    public static void applyTitleColor(Activity activity, int[] ids, int colorRes) {
        applyColor(activity, ids, colorRes);
    }

    private static void applyColor(Activity activity, int[] ids, int colorRes) {
        // The resource is resolved once and reused for every id.
        int color = activity.getResources().getColor(colorRes);
        for (int id : ids) {
            View view = activity.findViewById(id);
            // A missing id gives null, which fails both instanceof checks; views that are neither
            // TextView nor ImageView are left unchanged.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
        }
    }
}
