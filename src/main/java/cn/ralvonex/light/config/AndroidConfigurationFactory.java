/*
 * Lazily builds one shared setting reader from the first Context passed in and returns that same
 * instance on every later call. A double-checked lock on the holding reference guards the build.
 */
package cn.ralvonex.light.config;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class AndroidConfigurationFactory {

    private static AtomicReference<AndroidSettingReader> settingReaderReference = new AtomicReference<>();

    public static AndroidSettingReader getSetting(Context context) {
        AndroidSettingReader reader = settingReaderReference.get();
        if (reader != null) {
            return reader;
        }
        // The second read inside the lock stops two threads that both saw null from each building
        // a reader. Contexts passed after that are ignored.
        synchronized (settingReaderReference) {
            reader = settingReaderReference.get();
            if (reader != null) {
                return reader;
            }
            reader = new AndroidSettingReaderImpl(context);
            settingReaderReference.set(reader);
            return reader;
        }
    }

}
