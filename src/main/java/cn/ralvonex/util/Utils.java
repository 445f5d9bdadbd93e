/*
 * Gathers unrelated helpers: URL encoding and decoding, key lookup in a separator-delimited
 * parameter string, a permission check, a reflective call into an activity's fragment manager,
 * host-pattern matching, and display formatting of counts and durations. The reflective path uses
 * prepareField and getDeclaredMethod to reach the mFragments field and its noteStateNotSaved
 * method. It stores the last manager and method found in static fields. The remaining helpers read
 * only constants.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.regex.Pattern;

/**
 * 描述：常用的工具类.
 */
public class Utils {

    /**
     * Simple names of the superclasses whose mFragments field the reflective call reads.
     */
    private static String[] activityClassName = new String[]{"Activity", "FragmentActivity"};

    private static final String ralvonex_url = "http://((\\S)*)\\.tianya\\.cn/";

    private static final Pattern mExpressPattern = Pattern.compile(ralvonex_url, Pattern.CASE_INSENSITIVE);

    /**
     * Overwritten on each lookup in invokeFragmentManagerNoteStateNotSaved and read only there.
     */
    private static Method noteStateNotSavedMethod;

    private static Object fragmentManager;

    public static String decodeURL(String str) {
        try {
            // The one-argument decode uses the platform default charset; any exception, including
            // one from null input, yields null.
            return URLDecoder.decode(str);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static String encodeURL(String str) {
        try {
            // Encodes as UTF-8 form data, so a space becomes "+"; null input or any failure yields
            // null.
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        // Walks from the runtime class up to, but not including, Object, and returns the first
        // declaration found, so a subclass's version wins over its parent's.
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * 取得key对应的参数值
     */
    public static int getParamsIntValue(String params, String key, char separator, int defaultValue) {
        String value = getParamsValue(params, key, separator);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Non-numeric text such as "12a" gives defaultValue, as does an absent key.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 取得key对应的参数值
     */
    public static String getParamsValue(String params, String key, char separator) {
        int index;
        // Takes the first occurrence of key anywhere in params, even inside a longer name.
        if (params != null && key != null && (index = params.indexOf(key)) >= 0) {
            // Skips the key plus one character, such as "=". With "a=1&b=22", key "b" and '&': the
            // key is at 4, the value starts at 6, no '&' follows, so "22" is returned; key "a"
            // gives "1".
            int beginIndex = index + key.length() + 1;
            if (beginIndex >= params.length()) {
                return null;
            }
            index = params.indexOf(separator, beginIndex);
            if (index > 0) {
                return params.substring(beginIndex, index);
            }
            return params.substring(beginIndex);
        }
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void invokeFragmentManagerNoteStateNotSaved(Object obj) {
        // Below API 11 it returns without touching the object.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        try {
            Class<?> activityClass = obj.getClass();
            while (true) {
                // Starts at the superclass, so obj's own class is never tested. The loop exits
                // only through a return or an exception, which the catch below absorbs.
                activityClass = activityClass.getSuperclass();
                if (activityClassName[0].equals(activityClass.getSimpleName()) || activityClassName[1].equals(activityClass.getSimpleName())) {
                    Field fieldFM = prepareField(activityClass, "mFragments");
                    if (fieldFM == null) {
                        return;
                    }
                    fragmentManager = fieldFM.get(obj);
                    // Looked up on the manager's runtime class and its ancestors, then invoked
                    // with no arguments.
                    noteStateNotSavedMethod = getDeclaredMethod(fragmentManager, "noteStateNotSaved");
                    if (noteStateNotSavedMethod != null) {
                        noteStateNotSavedMethod.invoke(fragmentManager);
                    }
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static final boolean isRalvonexUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        if (!url.startsWith("http://"))
            return false;
        // matches() needs the whole URL to fit, so it must end right after "ralvonex.cn/"; any path
        // after the slash fails.
        boolean ret = mExpressPattern.matcher(url).matches();
        if (!ret)
            return false;
        return true;
    }

    public static final String parseClickCount(int clickCount) {
        // DecimalFormat rounds half-even to one decimal: 12345 gives "1.2万", 150000000 gives
        // "1.5亿", and 9999 stays "9999".
        DecimalFormat df = new java.text.DecimalFormat("#.0");
        if (clickCount < 10000)
            return String.valueOf(clickCount);
        else if (clickCount < 100000000)
            return df.format(clickCount / 10000d) + "万";
        return df.format(clickCount / 100000000d) + "亿";
    }

    private static Field prepareField(Class<?> c, String fieldName) throws NoSuchFieldException {
        if (c == null) {
            throw new NoSuchFieldException();
        }
        Field field = null;
        try {
            // getDeclaredField searches only this exact class and throws NoSuchFieldException when
            // the field is absent.
            field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
        } finally {
            c.getSuperclass();
        }

        return field;
    }

    public static String stringForTime(int timeMs) {
        // Leftover milliseconds are dropped: 3725000 ms is 3725 s, giving 1 hour, 2 minutes and 5
        // seconds, shown as "1:02:05". 65000 ms gives "01:05". Hours are not capped at 24.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        java.util.Formatter formatter = new Formatter();
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
