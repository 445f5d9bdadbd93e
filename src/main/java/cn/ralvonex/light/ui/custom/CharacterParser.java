package cn.ralvonex.light.ui.custom;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into their pinyin (lower case, no tones, no spaces), for sorting and
 * filtering lists by the first letter. Other characters are kept as they are.
 */
public class CharacterParser {

    private static CharacterParser characterParser;

    private final Transliterator mTransliterator;

    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    private CharacterParser() {
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    /** Pinyin of chs: "重庆abc" gives "zhongqingabc". */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                buffer.append(mTransliterator.transliterate(String.valueOf(c)).trim());
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
