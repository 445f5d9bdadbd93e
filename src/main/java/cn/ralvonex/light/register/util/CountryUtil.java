/*
 * Builds an index-style country list. Countries are sorted by simple name, and a header entry goes
 * before each new first character, with the letters in between filled in. It also returns a fixed
 * key string.
 */
package cn.ralvonex.light.register.util;

import cn.ralvonex.light.register.entity.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class CountryUtil {

    public static String getKey() {
        return "YOUR_16_CHAR_KEY";
    }

    /**
     * Sorts origin in place, then copies it into a new list, adding a generateCountry header the
     * first time each getFirst_name character appears. indexChar tracks which characters already
     * have headers. Example: if the first characters are A and then D, the result is header A, the
     * A countries, headers B, C and D, then the D countries.
     */
    public static List<Country> convertDataWithIndex(List<Country> origin) {
        Collections.sort(origin, new Comparator<Country>() {
            @Override
            public int compare(Country country1, Country country2) {

                return country1.getSimpleName().compareTo(country2.getSimpleName());
            }
        });

        List<Character> indexChar = new LinkedList<>();
        List<Country> ret = new ArrayList<>();
        int length = origin.size();
        for (int i = 0; i < length; i++) {
            Country country = origin.get(i);
            if (!indexChar.contains(country.getFirst_name())) {
                char index = country.getFirst_name();
                if (!indexChar.isEmpty()) {
                    int lastChar = indexChar.get(indexChar.size() - 1);
                    // Sorting is by simple name, so a first character can come out lower than the
                    // last header; such a character gets only its own header and no gap headers.
                    if (index - lastChar > 0) {
                        while (++lastChar < index) {
                            ret.add(generateCountry((char) lastChar));
                            indexChar.add(index);
                        }
                    }
                }
                ret.add(generateCountry(index));
                indexChar.add(index);
            }
            ret.add(country);
        }
        return ret;
    }

    private static Country generateCountry(char index) {
        Country countryB = new Country(String.valueOf(index), "-1", String.valueOf(index), String.valueOf(index), index, String.valueOf(index));
        countryB.setType(1);
        return countryB;
    }
}
