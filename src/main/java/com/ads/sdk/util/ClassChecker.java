/*
 * Probes for classes and public fields by reflection and reports any failure as absent.
 */
package com.ads.sdk.util;

/**
 * Tells whether an optional library is in the app: a class by name, a static field of it.
 */
public class ClassChecker {

    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean exists(String className) {
        return hasClass(className);
    }

    public static boolean hasField(String className, String fieldName) {
        try {
            // getField matches only public fields, static or not, including inherited ones.
            Class.forName(className).getField(fieldName);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
