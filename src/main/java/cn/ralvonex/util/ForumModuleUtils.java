/*
 * Maps each board-list tab type to its top-level name in a LinkedHashMap that the static block
 * fills once, so the insertion order there is the tab order every method reports.
 * getForumModuleTabs hands out a fresh read-only copy of the keys, and getLastForumModule takes
 * the last of them. isPublichCategoty asks StateListDrawableEnum whether a board id is one it
 * lists.
 */
package cn.ralvonex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.ralvonex.light.module.StateListDrawableEnum;

/**
 * The tabs of the board list (论坛版块): each tab's type key and the top-level name the server
 * knows its boards by (proxy/qing/getLeftNavByTopLevel?topLevel=name). The order is the tab order;
 * it follows FocusConnector's board kinds (public, city, technical).
 */
public class ForumModuleUtils {

    public static final String MODULE_TYPE_PUBLIC = "PUBLIC_MODULE";
    public static final String MODULE_TYPE_CITY = "CITY_MODULE";
    public static final String MODULE_TYPE_TECH = "TECH_MODULE";

    private static final Map<String, String> MODULE_TYPE_NAMES = new LinkedHashMap<String, String>();

    static {
        MODULE_TYPE_NAMES.put(MODULE_TYPE_PUBLIC, "公共版块");
        MODULE_TYPE_NAMES.put(MODULE_TYPE_CITY, "城市版块");
        MODULE_TYPE_NAMES.put(MODULE_TYPE_TECH, "技术版块");
    }

    public static List<String> getForumModuleTabs() {
        return Collections.unmodifiableList(new ArrayList<String>(MODULE_TYPE_NAMES.keySet()));
    }

    /**
     * The top-level name of the tab type, or null for an unknown type.
     */
    public static String getForumModuleTypeName(String type) {
        return MODULE_TYPE_NAMES.get(type);
    }

    public static String getLastForumModule() {
        List<String> tabs = getForumModuleTabs();
        // With the order set above this is MODULE_TYPE_TECH; the map is never empty, so size() - 1
        // is in range.
        return tabs.get(tabs.size() - 1);
    }

    /**
     * Whether the board belongs to the public forum (the boards StateListDrawableEnum lists).
     */
    public static boolean isPublichCategoty(String categoryId) {
        return categoryId != null && StateListDrawableEnum.from(categoryId) != StateListDrawableEnum.DEFAULT_MODULE;
    }
}
