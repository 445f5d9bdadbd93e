/*
 * Gathers small Android helpers that all start from a Context: toasts, connection state, dp and
 * pixel conversion, screen size, package lookup, the soft keyboard and a check on self
 * descriptions. The toast overloads all funnel into showToast(Context, String, int), and the
 * network checks all read the active network through getActiveNetworkInfo. getConnectionType is
 * the one place that maps a network to the CONNECTION_ constants. setPreviousConectionType and
 * isConnectionTypeChanged share previousConnectionType, so the first is called once before the
 * second is polled. The toast and network helpers tolerate a null context; the metrics and package
 * helpers do not.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.regex.Pattern;

import cn.ralvonex.R;

/**
 * Context helpers: toasts, network state, screen metrics and the soft keyboard.
 * Connection types: 0 = no connection (or unknown), 1 = mobile, 2 = wifi.
 */
public class ContextUtils {

    public static final int CONNECTION_NONE = 0;
    public static final int CONNECTION_MOBILE = 1;
    public static final int CONNECTION_WIFI = 2;

    /**
     * The connection type recorded by setPreviousConectionType, read by isConnectionTypeChanged.
     */
    private static int previousConnectionType = CONNECTION_NONE;

    /**
     * A description that holds a link, a mail address or a long run of digits (phone, QQ) is an ad.
     */
    private static final Pattern AD_PATTERN = Pattern.compile(
            "(https?://|www\\.|\\.com|\\.cn|\\.net|@|\\d{5,})", Pattern.CASE_INSENSITIVE);

    /**
     * A null context returns before the string lookup, which would otherwise throw.
     */
    public static void showToast(Context context, int msgId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(msgId));
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Every toast helper ends here. An empty or null message shows nothing, and the toast is built
     * on the application context rather than the one passed in.
     */
    public static void showToast(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

    /**
     * Shows the string msgId formatted with arg.
     */
    public static void showToast(Context context, int msgId, int arg) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(msgId, arg));
    }

    public static void showToastLong(Context context, int msgId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(msgId), Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Any null along the way (no context, no service, no active network) comes back as null,
        // and callers read that as no connection.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static boolean checkNetworkConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Shows the no-connection toast when there is no network; returns whether there is one.
     */
    public static boolean showNetErrorMessage(Context context) {
        if (checkNetworkConnection(context)) {
            return true;
        }
        showToast(context, R.string.noconnection);
        return false;
    }

    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return CONNECTION_NONE;
        }
        // Only wifi and mobile are told apart; a connected network of any other type, such as
        // ethernet, falls through to CONNECTION_NONE.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONNECTION_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return CONNECTION_MOBILE;
        }
        return CONNECTION_NONE;
    }

    public static boolean isWifiConnecting(Context context) {
        return getConnectionType(context) == CONNECTION_WIFI;
    }

    public static boolean isSupportMobileConnect(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when the device has a mobile network at all, connected or not, since getNetworkInfo
        // returns null for a type the device lacks.
        return cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }

    public static void setPreviousConectionType(Context context) {
        previousConnectionType = getConnectionType(context);
    }

    /**
     * Whether the connection type differs from the one recorded by setPreviousConectionType
     * (and there is a connection now); the new type is recorded.
     */
    public static boolean isConnectionTypeChanged(Context context) {
        int type = getConnectionType(context);
        // Losing the connection is never reported as a change, yet NONE is still recorded. For
        // example, wifi is recorded and the connection drops: this returns false and stores NONE.
        // When wifi comes back it returns true, because WIFI differs from NONE.
        boolean changed = type != CONNECTION_NONE && type != previousConnectionType;
        previousConnectionType = type;
        return changed;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5, where plain truncation would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, which casts to 3.
        return (int) (pxValue / scale + 0.5f);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * getWidth and getHeight are aliases of the screen size in pixels; like the other metrics
     * helpers, they need a non-null context.
     */
    public static int getWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return SystemBarCompatUtils.getStatusBarHeight(context);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed yields null instead of the checked exception, so
            // callers must test the result.
            return null;
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is taken first because the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Whether a self description may be shown: an empty one or one that carries an ad may not.
     */
    public static boolean showAboutme(String aboutMe) {
        if (TextUtils.isEmpty(aboutMe)) {
            return false;
        }
        return !AD_PATTERN.matcher(aboutMe).find();
    }
}
