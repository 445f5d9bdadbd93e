/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player, with the ChinaNetCenter fork members), which no registry serves: no native player is here, so a player plays nothing (preparing ends in an error). */
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class IjkMediaMeta {
    public Bundle mMediaMeta;

    public String getString(String key) {
        // Null without a bundle here, where ijkplayer's IjkMediaMeta reads mMediaMeta directly and
        // throws NullPointerException.
        return mMediaMeta == null ? null : mMediaMeta.getString(key);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return parseInt(getString(key), defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return parseLong(getString(key), defaultValue);
    }

    public ArrayList<Bundle> getParcelableArrayList(String key) {
        return mMediaMeta == null ? null : mMediaMeta.<Bundle>getParcelableArrayList(key);
    }

    /** The number in value, or defaultValue when there is none. */
    private static int parseInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The number in value, or defaultValue when there is none. */
    private static long parseLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static class IjkStreamMeta {
        public Bundle mMeta;
        public final int mIndex;
        public String mType;

        public IjkStreamMeta(int index) {
            mIndex = index;
        }

        public String getString(String key) {
            // Likewise null without a bundle, where ijkplayer reads mMeta directly.
            return mMeta == null ? null : mMeta.getString(key);
        }

        public int getInt(String key) {
            return getInt(key, 0);
        }

        public int getInt(String key, int defaultValue) {
            return parseInt(getString(key), defaultValue);
        }

        public long getLong(String key) {
            return getLong(key, 0L);
        }

        public long getLong(String key, long defaultValue) {
            return parseLong(getString(key), defaultValue);
        }
    }
}
