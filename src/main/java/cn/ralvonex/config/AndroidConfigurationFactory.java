/*
 * Lazily builds a single AndroidSettingReader per process and hands it to every caller. It uses
 * double-checked locking on an AtomicReference, so only the first caller's Context is used, and
 * later contexts are ignored.
 */
package cn.ralvonex.config;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class AndroidConfigurationFactory {
    private static final AtomicReference<AndroidSettingReader> settingReaderReference = new AtomicReference<AndroidSettingReader>();

    public static AndroidSettingReader getSetting(Context context) {
        AndroidSettingReader settingReader = settingReaderReference.get();
        if (settingReader != null) {
            return settingReader;
        }
        // The reference is checked again under the lock, so two threads that both saw null cannot
        // each create a reader.
        synchronized (settingReaderReference) {
            settingReader = settingReaderReference.get();
            if (settingReader != null) {
                return settingReader;
            }
            settingReader = new AndroidSettingReaderImpl(context);
            settingReaderReference.set(settingReader);
            return settingReader;
        }
    }
}
