/*
 * Loads the emotion definitions from the XML resource R.xml.emotion once and caches three lookup
 * maps for the whole process. Each public getter reads the shared AtomicReference first. On first
 * use it builds all three maps together under a lock on that reference, so whichever getter runs
 * first fills the cache for the others. A parse failure is printed and yields null, which leaves
 * the cache empty so a later call tries again. The returned maps are the cached instances
 * themselves, so a change made by one caller is seen by every later caller.
 */
package cn.ralvonex.twitter.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import cn.ralvonex.twitter.R;
import cn.ralvonex.util.ResUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 表情工具类<br>
 * getConfigEmotionMap 中获取到的 Map 的 key 为配置文件中的 name，value 为 icon
 * 的资源；getConfigEmotionListMap 的 key 同样为 name，value 为 icon 的资源，
 * 配置了 key 的表情使用对应表情的资源
 */
public class EmotionUtils {

    /**
     * Null until the first successful parse; after that it holds one holder of the three maps,
     * published by a single set call.
     */
    private static final AtomicReference<TempDataClass> emotionReference = new AtomicReference<TempDataClass>(null);

    /**
     * 获得配置文件中的表情 Map
     *
     * @param context
     * @return Map<String, Integer>
     */
    public static Map<String, Integer> getConfigEmotionListMap(Context context) {
        // Fast path with no locking once the cache is filled.
        TempDataClass tempData = emotionReference.get();
        if (tempData != null) {
            return tempData.emotionListMap;
        }
        synchronized (emotionReference) {
            // Checked again under the lock because another thread may have filled the cache while
            // this one waited.
            tempData = emotionReference.get();
            if (tempData != null) {
                return tempData.emotionListMap;
            }
            try {
                // Exceptions are caught broadly, so the method returns null rather than throwing.
                tempData = initTwitterEmotionIds(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tempData != null) {
                emotionReference.set(tempData);
                return tempData.emotionListMap;
            }
            return null;
        }
    }

    /**
     * 获得配置文件中的表情
     *
     * @param context
     * @return Map<String, Integer>
     */
    public static Map<String, Integer> getConfigEmotionMap(Context context) {
        // Returns the name-to-icon map in file order, using the same caching as
        // getConfigEmotionListMap.
        TempDataClass tempData = emotionReference.get();
        if (tempData != null) {
            return tempData.emotionMap;
        }
        synchronized (emotionReference) {
            tempData = emotionReference.get();
            if (tempData != null) {
                return tempData.emotionMap;
            }
            try {
                tempData = initTwitterEmotionIds(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tempData != null) {
                emotionReference.set(tempData);
                return tempData.emotionMap;
            }
            return null;
        }
    }

    /**
     * 获得表情的url
     *
     * @param context
     * @return Map<String, Integer>
     */
    public static Map<String, Integer> getConfigEmotionUrlMap(Context context) {
        // Returns a map keyed by each item's url attribute; items without a url are not in it.
        TempDataClass tempData = emotionReference.get();
        if (tempData != null) {
            return tempData.emotionUrlMap;
        }
        synchronized (emotionReference) {
            tempData = emotionReference.get();
            if (tempData != null) {
                return tempData.emotionUrlMap;
            }
            try {
                tempData = initTwitterEmotionIds(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tempData != null) {
                emotionReference.set(tempData);
                return tempData.emotionUrlMap;
            }
            return null;
        }

    }

    /**
     * Reads the XML in two passes. The first pass maps every item's name to its icon's resource
     * id, in both the name map and the list map, and maps each non-empty url to that id. The
     * second pass lets an item with a key attribute take the id of the item whose name equals that
     * key, in the list map only. Example: item [a] with icon x and item [b] with key [a] give a
     * list map where [b] points to x's id, while the name map keeps [b]'s own icon id.
     */
    private static TempDataClass initTwitterEmotionIds(Context context)
            throws XmlPullParserException, IOException {
        XmlResourceParser xmlres = context.getResources().getXml(
                R.xml.emotion);
        // Steps off START_DOCUMENT so that the loop sees the first real event.
        xmlres.next();
        int eventType = xmlres.getEventType();
        // 初始化表情信息,key为表情名称,value为图片资源ID
        Map<String, Integer> emotionKeyMap = new LinkedHashMap<String, Integer>();
        // 初始化表情信息,key为表情对应的ID,如:[心]--->0x000001
        Map<String, Integer> emotionListMap = new HashMap<String, Integer>();
        Map<String, Integer> emotionUrlMap = new HashMap<String, Integer>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(xmlres.getName())) {
                    String emotype = xmlres.getAttributeValue(null, "name");
                    String emotionName = xmlres.getAttributeValue(null, "icon");
                    String emotionUrl = xmlres.getAttributeValue(null, "url");
                    int resId = ResUtils.getResourceId(context, emotionName);
                    // A repeated name overwrites the earlier id, and the LinkedHashMap keeps the
                    // position of the first insertion.
                    emotionKeyMap.put(emotype, resId);
                    emotionListMap.put(emotype, resId);
                    if (!TextUtils.isEmpty(emotionUrl)) {
                        // When several items share a url, the last one's id is kept.
                        emotionUrlMap.put(emotionUrl, resId);
                    }
                }
            }
            eventType = xmlres.next();
        }

        // A second parser is opened because the first one cannot be rewound.
        xmlres = context.getResources().getXml(
                R.xml.emotion);
        xmlres.next();
        eventType = xmlres.getEventType();
        // 配置了key的表情使用key对应表情的图片资源ID
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(xmlres.getName())) {
                    String emotype = xmlres.getAttributeValue(null, "name");
                    String key = xmlres.getAttributeValue(null, "key");
                    // Lookups use the first-pass name map, so aliases do not chain and the key may
                    // name an item anywhere in the file.
                    if (emotionKeyMap.containsKey(key)) {
                        emotionListMap.put(emotype, emotionKeyMap.get(key));
                    }
                }
            }
            eventType = xmlres.next();
        }
        return new TempDataClass(emotionKeyMap, emotionListMap, emotionUrlMap);
    }

    public static void init(Context context) {
    }

    /**
     * Holds the three maps so they are published and read as one unit.
     */
    private static class TempDataClass {

        Map<String, Integer> emotionMap;
        Map<String, Integer> emotionListMap;
        Map<String, Integer> emotionUrlMap;

        public TempDataClass(Map<String, Integer> emotionMap,
                             Map<String, Integer> emotionListMap,
                             Map<String, Integer> emotionUrlMap) {
            super();
            this.emotionMap = emotionMap;
            this.emotionListMap = emotionListMap;
            this.emotionUrlMap = emotionUrlMap;
        }

    }

}
