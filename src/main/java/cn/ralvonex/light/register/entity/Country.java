/*
 * Holds one country entry, built from JSON or from the constructor, with its native name, country
 * code and Chinese name, plus sort keys derived from the Chinese name. parse reads the three names
 * and rewrites three region names. It then fills simpleName, first_name and first_char from
 * mCharacterParser, or sets them to "#" when there is no Chinese name. toJson writes back only the
 * three source fields, so the derived keys are rebuilt on every parse and never carried in JSON.
 */
package cn.ralvonex.light.register.entity;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.light.profile.CharacterParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Country extends Entity implements JsonParsable {

    private String nativeName;//本地名称
    private String countryCode;//代码
    private String simpleName;
    private char first_name;
    private String first_char;


    /**
     * Builds each element of the country list reply through the JSON constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject inJSONObject)
                throws JSONException {
            return new Country(inJSONObject);
        }
    };
    private String ChineseName;

    public Country() {
    }

    public Country(JSONObject jo) throws JSONException {
        // The parser is set only in this constructor, and parse calls it whenever ChineseName is
        // non-empty.
        mCharacterParser = CharacterParser.getInstance();
        parse(jo);
    }

    /**
     * Stores the sort keys exactly as given and computes nothing.
     */
    public Country(String nativeName, String countryCode, String chineseName, String simpleName, char first_name, String first_char) {
        this.nativeName = nativeName;
        this.countryCode = countryCode;
        ChineseName = chineseName;
        this.simpleName = simpleName;
        this.first_name = first_name;
        this.first_char = first_char;

    }

    public String getChineseName() {
        return ChineseName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFirst_char() {
        return first_char;
    }

    public char getFirst_name() {
        return first_name;
    }


    public String getNativeName() {
        return nativeName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    /**
     * Only setType changes this field, and parse and toJson leave it alone, so it stays 0 unless
     * set.
     */
    private int type;

    public int getType() {
        return type;
    }


    @Override
    public void parse(JSONObject inJsonObject) throws JSONException {
        if (inJsonObject.has("nativeName")) {
            nativeName = inJsonObject.getString("nativeName");
        }
        if (inJsonObject.has("countryCode")) {
            countryCode = inJsonObject.getString("countryCode");
        }
        if (inJsonObject.has("ChineseName")) {
            String name = inJsonObject.getString("ChineseName");
            // Three region names from the server are replaced with alternative display names.
            // Every other value is stored exactly as received, without trimming.
            switch (name) {
                case "香港地区":
                    ChineseName = "中国香港";
                    break;
                case "台湾地区":
                    ChineseName = "中国台湾";
                    break;
                case "澳门地区":
                    ChineseName = "中国澳门";
                    break;
                default:
                    ChineseName = inJsonObject.getString("ChineseName");
            }
        }
        // A missing or empty name gives all three keys "#", so such entries share one bucket,
        // matching the '#' column defaults in the country table.
        if (TextUtils.isEmpty(ChineseName)) {
            simpleName = "#";
            first_name = '#';
            first_char = "#";
        } else {
            //汉语拼音
            String pingyin = mCharacterParser.getSelling(ChineseName.trim()).toUpperCase();
            // simpleName is the whole uppercased parser output for the trimmed name, and
            // first_name is its first character.
            simpleName = pingyin;
            first_name = pingyin.charAt(0);

            StringBuffer sortKey2 = new StringBuffer();
            // first_char takes the uppercased first letter of each character's parser output, and
            // characters whose output is empty add nothing. For two characters giving "ab" and
            // "cd", first_char is "AC".
            for (int i = 0; i < ChineseName.trim().length(); i++) {
                String item = mCharacterParser.getSelling(Character.toString(ChineseName.trim().charAt(i)));
                if (!TextUtils.isEmpty(item)) {
                    String key = String.valueOf(item.charAt(0)).toUpperCase();
                    sortKey2.append(key);
                }
            }
            first_char = sortKey2.toString();
        }
    }

    public void setChineseName(String chineseName) {
        ChineseName = chineseName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFirst_char(String first_char) {
        this.first_char = first_char;
    }

    public void setFirst_name(char first_name) {
        this.first_name = first_name;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void toJson(JSONObject outJsonObject) throws JSONException {
        // Empty fields are left out instead of being written as empty strings.
        if (!TextUtils.isEmpty(nativeName))
            outJsonObject.put("nativeName", nativeName);
        if (!TextUtils.isEmpty(countryCode))
            outJsonObject.put("countryCode", countryCode);
        if (!TextUtils.isEmpty(ChineseName))
            outJsonObject.put("ChineseName", ChineseName);

    }

    private CharacterParser mCharacterParser;
}
