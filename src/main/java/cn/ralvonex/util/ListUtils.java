/*
 * Null-tolerant list checks: emptiness, and element-by-element equality in which a null entry
 * matches only null and other entries use equals.
 */
package cn.ralvonex.util;

import java.util.List;

/**
 * List checks.
 */
public class ListUtils {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Whether both lists hold equal entities in the same order (two empty or null lists are equal).
     */
    public static boolean checkEntityListEqual(List<?> list1, List<?> list2) {
        // If either list is null or empty, the two are equal only when both are, so an empty list
        // equals null.
        if (isListEmpty(list1) || isListEmpty(list2)) {
            return isListEmpty(list1) && isListEmpty(list2);
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            Object o1 = list1.get(i);
            Object o2 = list2.get(i);
            if (o1 == null ? o2 != null : !o1.equals(o2)) {
                return false;
            }
        }
        return true;
    }
}
