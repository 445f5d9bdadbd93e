package cn.ralvonex.config;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class AndroidConfigurationFactory {
    private static final AtomicReference<AndroidSettingReader> settingReaderReference = new AtomicReference<AndroidSettingReader>();

    /**
     * Lazy double-checked creation. Only the first caller's context is used to read the values,
     * and later contexts are ignored. The lock stops two threads from each building a reader.
     */
    public static AndroidSettingReader getSetting(Context context) {
        AndroidSettingReader generator = settingReaderReference.get();
        if (generator != null) {
            return generator;
        }
        synchronized (settingReaderReference) {
            generator = settingReaderReference.get();
            if (generator != null) {
                return generator;
            }
            generator = new AndroidSettingReaderImpl(context);
            settingReaderReference.set(generator);
            return generator;
        }
    }
}
