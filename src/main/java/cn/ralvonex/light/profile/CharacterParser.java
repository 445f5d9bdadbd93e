/*
 * Converts text to pinyin one char at a time through one shared ICU transliterator, built lazily
 * in a synchronized getInstance. Only Han characters change: "A天" gives "A" + "tian" = "Atian",
 * since other characters, upper case included, are copied as they are.
 */
package cn.ralvonex.light.profile;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into their pinyin (lower case, no tones, no separators), so names can be
 * sorted and filtered by pinyin; other characters pass through unchanged.
 */
public class CharacterParser {

    private static CharacterParser sInstance;
    private final Transliterator mTransliterator;

    private CharacterParser() {
        // The chain turns Han into Latin with tone marks, then Latin-ASCII strips the marks, then
        // Lower lowercases, e.g. 天 → tiān → tian.
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /**
     * 把词组转换为拼音, e.g. "天涯" gives "tianya".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Each char is a UTF-16 unit. A surrogate half is not of script HAN, so characters
            // outside the Basic Multilingual Plane pass through unconverted, and each Han
            // character is converted alone, without its neighbours.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                buffer.append(mTransliterator.transliterate(String.valueOf(c)).replace(" ", ""));
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
