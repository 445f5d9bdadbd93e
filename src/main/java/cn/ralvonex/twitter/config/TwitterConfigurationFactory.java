/*
 * Lazily creates one shared TwitterSettingReaderImpl and returns that same instance on every later
 * call. The first caller's Context builds it, and later contexts are ignored.
 */
package cn.ralvonex.twitter.config;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class TwitterConfigurationFactory {

    private static AtomicReference<TwitterSettingReader> settingReaderReference = new AtomicReference<TwitterSettingReader>();

    public static TwitterSettingReader getSetting(Context context) {
        TwitterSettingReader settingReader = settingReaderReference.get();
        if (settingReader != null) {
            return settingReader;
        }
        // Re-checking inside the lock stops two threads that both saw null from each creating a
        // reader.
        synchronized (settingReaderReference) {
            settingReader = settingReaderReference.get();
            if (settingReader != null) {
                return settingReader;
            }
            settingReader = new TwitterSettingReaderImpl(context);
            settingReaderReference.set(settingReader);
            return settingReader;
        }
    }
}
