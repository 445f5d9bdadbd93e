/*
 * Measures the action bar, status bar and navigation bar, and switches an activity's window
 * between normal, translucent and edge-to-edge layouts across Android versions. Height getters
 * read system dimension resources from the "android" package, and the status bar height is cached
 * in a static field shared by every caller. The immersion methods branch on Build.VERSION.SDK_INT,
 * combining window flags (partly set through the private setTranslucent) with system UI visibility
 * flags and a transparent status bar color. All of them except setActionBarActivityTranslucent
 * replace the decor view's existing visibility flags rather than adding to them, so whichever runs
 * last decides the layout.
 */
package cn.ralvonex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarCompatUtils {

    /**
     * Names of dimension resources looked up in the "android" package.
     */
    private static final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";
    private static final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height";
    /**
     * 0 doubles as "not yet read", so a failed lookup is retried on each call; once set, the value
     * read through the first context is reused for every later one.
     */
    private static int mStatusBarHeight = 0;

    public static int getActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize; themes without it give 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Converts the dimension to pixels, e.g. 56dp at density 3.0 becomes 168 px.
            return TypedValue.complexToDimensionPixelSize(typedValue.data, displayMetrics);
        }
        return 0;
    }

    /**
     * 获取底部虚拟按键的高度，如果没有则返回 0。
     *
     * @param context 上下文。
     * @return 底部虚拟按键的高度，如果没有则返回 0。
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(NAV_BAR_HEIGHT_RES_NAME, "dimen", "android");
        //根据资源ID获取响应的尺寸值
        int height = 0;
        if (resourceId > 0) {
            // The height is reported only when hasSoftKeys says keys are drawn on screen, so a
            // resource that exists without an on-screen bar still gives 0.
            if (hasSoftKeys(context)) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        }

        return height;
    }

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        if (mStatusBarHeight == 0) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(STATUS_BAR_HEIGHT_RES_NAME, "dimen", "android");
            //根据资源ID获取响应的尺寸值
            if (resourceId > 0) {
                mStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return mStatusBarHeight;
    }

    public static boolean hasSoftKeys(Context context) {
        boolean hasSoftwareKeys;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17+ the real display size includes system decorations while getMetrics gives
            // the area available to apps; any gap, e.g. real height 2340 versus 2208, is taken as
            // on-screen keys.
            Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 to 16 the absence of both a hardware menu key and a hardware back key is
            // taken to mean the keys are on screen.
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        } else {
            // Older versions are assumed to have on-screen keys.
            hasSoftwareKeys = true;
        }
        return hasSoftwareKeys;
    }

    /**
     * 初始化状态栏占位布局高度
     *
     * @param view 状态栏占位布局
     */
    public static void initStatusEmptyView(Context context, View view) {
        // Below API 23 the placeholder keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = getStatusBarHeight(context);
            // The view must already carry layout parameters, which it has once inflated or added
            // to a parent; otherwise lp is null.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = statusBarHeight;
            view.setLayoutParams(lp);
        }
    }

    /**
     * 沉浸式状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setActionBarActivityTranslucent(Activity activity) {
        Window window = activity.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucency is cleared and system bar backgrounds enabled so the transparent color
            // set below paints the bar instead of the translucent scrim.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // ORing keeps flags already set; LAYOUT_STABLE and LAYOUT_FULLSCREEN let content
            // extend under the status bar, and LIGHT_STATUS_BAR asks for dark status icons.
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Below API 21 there is no status bar color, so only the translucent flag is used.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setFullScreenImmerse(Activity activity) {
        int currVersion = Build.VERSION.SDK_INT;
        // API 19 gets a translucent status bar only; every other version clears that flag and
        // makes the navigation bar translucent, and below API 19 the helper changes nothing.
        if (currVersion == Build.VERSION_CODES.KITKAT) {
            setTranslucent(activity, true, false);
        } else {
            setTranslucent(activity, false, true);
        }
        int option;
        // Versions above KITKAT_WATCH, i.e. API 21 and up, support setStatusBarColor.
        if (currVersion > Build.VERSION_CODES.KITKAT_WATCH) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (currVersion >= Build.VERSION_CODES.M) {
            // Hides the navigation bar and, with IMMERSIVE, keeps it hidden until the user swipes;
            // the whole visibility value is replaced.
            option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }

    public static void setFullScreenImmerseWithNavigation(Activity activity) {
        int currVersion = Build.VERSION.SDK_INT;
        if (currVersion == Build.VERSION_CODES.KITKAT) {
            setTranslucent(activity, true, false);
        } else {
            setTranslucent(activity, false, true);
        }

        if (currVersion > Build.VERSION_CODES.KITKAT_WATCH) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (currVersion >= Build.VERSION_CODES.M) {
            // Same as setFullScreenImmerse but without HIDE_NAVIGATION, so the navigation bar
            // stays visible.
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }

    /**
     * 全屏沉浸式
     *
     * @return 沉浸式是否已设置（Android 6.0 之前返回 false）。
     */
    public static boolean setScreenImmerse(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // This value is replaced by the second setSystemUiVisibility below, leaving
            // LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR as the flags in effect.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Needed for setStatusBarColor to paint the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        } else {
            return false;
        }
    }

    public static void setScreenImmerseStatusBarPadding(Activity activity, View tvTitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (tvTitle != null) {
                // Top padding equal to the status bar height keeps the title below the transparent
                // status bar; the other paddings are set to 0.
                tvTitle.setPadding(0, getStatusBarHeight(activity), 0, 0);
            }
            // Runs only on API 23+, where setScreenImmerse always applies its flags and returns
            // true.
            setScreenImmerse(activity);
        }
    }

    /**
     * 实现沉浸式效果
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucent(Activity activity) {
        int currVersion = Build.VERSION.SDK_INT;
        // Does nothing below API 23.
        if (currVersion >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (currVersion >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * 实现沉浸式效果
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity) {
        setTranslucentStatus(activity, true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window window = activity.getWindow();
        // Clearing first and then editing the attribute copy leaves the final flag state decided
        // only by on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // setAttributes applies the edited flags to the window.
        window.setAttributes(winParams);

        // Applied whether on is true or false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucent(Activity activity, boolean status, boolean nav) {
        // FLAG_TRANSLUCENT_* flags exist only from API 19, so earlier versions return without
        // changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Status and navigation bits are set or cleared independently, then applied together with
        // one setAttributes call.
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (status) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (nav) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }
}
