/*
 * Hands out HTTP request header maps and the one SettingReader instance, building each cached
 * object on first use. The header for plain requests, the https header, the Imifun header and the
 * SettingReader each sit in a static AtomicReference. They are filled by double-checked locking:
 * an unlocked read, then a second read inside a block synchronized on that reference, then
 * creation. Footprint and touch headers are built fresh on every call. updateUUID edits the two
 * cached maps in place after they exist.
 */
package cn.ralvonex.config;

import android.content.Context;

import cn.ralvonex.user.UserEncryptUtil;
import cn.ralvonex.util.MD5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 服务工厂
 *
 */
public class ConfigurationFactory {
    /**
     * App id and secret that createHttpHeaderMapParamImifun joins into the X-Security header.
     */
    private static final String appIdImifun = "YOUR_IMIFUN_APP_ID";
    private static final String appSecretImifun = "YOUR_IMIFUN_APP_SECRET";
    /**
     * Null until the first request of that kind; after that, every caller shares one map.
     */
    private static AtomicReference<Map<String, String>> httpRequestHeader = new AtomicReference<>();
    private static AtomicReference<Map<String, String>> httpsRequestHeader = new AtomicReference<>();
    private static AtomicReference<Map<String, String>> httpsRequestHeaderImifun = new AtomicReference<>();
    private static AtomicReference<SettingReader> settingReaderReference = new AtomicReference<>();

    /**
     * Builds the Imifun headers. X-Security is "id:time:digest", where digest is the MD5 of
     * "id:time:secret", so the secret itself is not sent. For example, at time 1000 the digest
     * covers "id:1000:secret" and the header reads "id:1000:<digest>". X-UUID is a random UUID
     * with its four dashes removed, 32 hex characters.
     */
    private static Map<String, String> createHttpHeaderMapParamImifun() {
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        long time = System.currentTimeMillis();
        String content = appIdImifun + ":" + time + ":" + appSecretImifun;
        String digest = MD5Util.MD5(content);
        map.put("X-Security", appIdImifun + ":" + time + ":" + digest);
        map.put("X-UUID", UUID.randomUUID().toString().replace("-", ""));
        return map;
    }

    /**
     * Not cached: it builds a new map from the footprint check string and the url on each call.
     */
    public static Map<String, String> getFootPrintRequestHeader(Context context, String url) {
        String content = UserEncryptUtil.getUserFootprintHttpsCheckString();
        return VersionUtils.createHttpHeaderMapParam(context, content, url);
    }

    public static Map<String, String> getHttpRequestHeader(Context context, String url) {
        if (url != null && url.startsWith("https://")) {
            return getHttpsRequestHeader(context);
        } else {
            return getHttpRequestHeader(context);
        }
    }

    /**
     * touch请求头，用后即弃
     */
    public static Map<String, String> getHttpRequestHeaderForTouch(Context context) {
        // Built on every call and not stored, so callers can discard it after one request.
        return VersionUtils.createHttpHeaderMapParamForTouch(context,
                UserEncryptUtil.getUserFootprintHttpsCheckString());
    }

    /**
     * The map is built once and then reused, so its X-Security timestamp and X-UUID stay those of
     * the first call for the life of the process.
     */
    public static Map<String, String> getHttpRequestHeaderImifun(Context context) {
        Map<String, String> requestHeader = httpsRequestHeaderImifun.get();
        if (requestHeader != null) {
            return requestHeader;
        } else {
            synchronized (httpsRequestHeaderImifun) {
                // This second read under the lock makes a thread that waited return the map
                // another thread just built, instead of building a second one.
                requestHeader = httpsRequestHeaderImifun.get();
                if (requestHeader != null) {
                    return requestHeader;
                }
                requestHeader = createHttpHeaderMapParamImifun();
                httpsRequestHeaderImifun.set(requestHeader);
                return requestHeader;
            }
        }

    }

    private static Map<String, String> getHttpsRequestHeader(Context context) {
        Map<String, String> requestHeader = httpsRequestHeader.get();
        if (requestHeader != null) {
            return requestHeader;
        } else {
            synchronized (httpsRequestHeader) {
                requestHeader = httpsRequestHeader.get();
                if (requestHeader != null) {
                    return requestHeader;
                }
                // The context is used only on the first call that builds the map; later calls
                // ignore it.
                String content = UserEncryptUtil.getHttpsUserCheckString();
                requestHeader = VersionUtils.createHttpHeaderMapParam(context, content);
                httpsRequestHeader.set(requestHeader);
                return requestHeader;
            }
        }

    }

    /**
     * Returns the single SettingReaderImpl. The context of the first caller is the one passed to
     * its constructor.
     */
    public static SettingReader getSetting(Context context) {
        SettingReader setting = settingReaderReference.get();
        if (setting != null) {
            return setting;
        } else {
            synchronized (settingReaderReference) {
                setting = settingReaderReference.get();
                if (setting != null) {
                    return setting;
                }
                setting = new SettingReaderImpl(context);
                settingReaderReference.set(setting);
                return setting;
            }
        }
    }

    /**
     * Sets "uuid" on each cached header map that already exists. A map not yet built is skipped,
     * and the Imifun map is never touched here.
     */
    public static void updateUUID(String uuid) {
        Map<String, String> map = httpRequestHeader.get();
        if (map != null) {
            synchronized (httpRequestHeader) {
                map.put("uuid", uuid);
                // Stores the same map reference back; the change itself is the put on the shared
                // map.
                httpRequestHeader.set(map);
            }
        }
        map = httpsRequestHeader.get();
        if (map != null) {
            synchronized (httpsRequestHeader) {
                map.put("uuid", uuid);
                httpsRequestHeader.set(map);
            }
        }
    }

    /**
     * The plain header map is built from the context alone, with no check string.
     */
    private static Map<String, String> getHttpRequestHeader(Context context) {
        Map<String, String> requestHeader = httpRequestHeader.get();
        if (requestHeader != null) {
            return requestHeader;
        } else {
            synchronized (httpRequestHeader) {
                requestHeader = httpRequestHeader.get();
                if (requestHeader != null) {
                    return requestHeader;
                }
                requestHeader = VersionUtils.createHttpHeaderMapParam(context);
                httpRequestHeader.set(requestHeader);
                return requestHeader;
            }
        }
    }

}
