/*
 * Widens the strip along the screen edges where a DrawerLayout starts an edge drag. It does this
 * by writing the edge size inside the layout's left and right drag helpers through reflection.
 */
package cn.ralvonex.light.live.streampusher.util;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;

import java.lang.reflect.Field;

/**
 * 抽屉的拖动区域：DrawerLayout 只在屏幕边缘很窄的一条内响应拖动，这里把它放宽到屏幕宽度的一个比例。
 */
public class DrawerHelper {

    /**
     * @param displayWidthPercentage 拖动区域占屏幕宽度的比例，1.0f 为整个屏幕
     */
    public static void setDrawerEdgeSize(Activity activity, DrawerLayout drawerLayout, float displayWidthPercentage) {
        if (activity == null || drawerLayout == null) {
            return;
        }
        Point displaySize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        // For example, a display 1080 px wide at 0.3f gives 324 px; 1.0f gives the full width.
        int edgeSize = (int) (displaySize.x * displayWidthPercentage);
        setEdgeSize(drawerLayout, "mLeftDragger", edgeSize);
        setEdgeSize(drawerLayout, "mRightDragger", edgeSize);
    }

    /**
     * The names are the support library's private field names; if one is not found, the error is
     * printed and that side keeps its default.
     */
    private static void setEdgeSize(DrawerLayout drawerLayout, String draggerName, int edgeSize) {
        try {
            Field draggerField = DrawerLayout.class.getDeclaredField(draggerName);
            draggerField.setAccessible(true);
            ViewDragHelper dragger = (ViewDragHelper) draggerField.get(drawerLayout);
            Field edgeSizeField = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            // Math.max keeps the larger of the current and requested size, so a small percentage
            // never narrows the default strip.
            edgeSizeField.setInt(dragger, Math.max(edgeSizeField.getInt(dragger), edgeSize));
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
