/*
 * Holds one read-only profile row with a key, a name, a description and a drawable resource id.
 * The description is given either as text or as a resource id. The static strings are the keys
 * used to identify profile entries. The two drawable constants are values for drawableResId, and
 * the three-argument constructor uses DEFAULT_DRAWABLE_HIDE.
 */
package cn.ralvonex.light.bo;

/**
 * 档案资料
 *
 */
public class ProfileItem {
    /**
     * These statics are not final, so reassigning one changes it for every user of the class.
     */
    public static int    DEFAULT_DRAWABLE_HIDE     = 0;
    public static int    DEFAULT_DRAWABLE_VISIBLE  = -1;
    public static String REGISTER_TIME             = "register_time";
    public static String TYACCOUNT                 = "tyaccount";
    public static String QRCODE                    = "qrcode";

    public static String DUTY                      = "duty";

    public static String LOGIN_COUNT               = "login_count";

    public static String LOGIN_LAST                = "login_last";

    public static String MOOD                      = "mood";

    public static String RESIDENCE                 = "residence";

    public static String SEX                       = "sex";

    public static String BIRTHDAY                  = "birthday";

    public static String USERNAME                  = "username";

    public static String DESC                      = "desc";

    public static String TWITTER                   = "twitter";

    /**
     * Unlike the other keys, these two values are upper case, and string comparison is
     * case-sensitive.
     */
    public static String CAREERNAME                = "CAREERNAME";

    public static String CAREERCATE                = "CAREERCATE";

    public static String FOLLOWS                   = "follows";

    public static String FANS                      = "fans";

    public static String FORUM                     = "forum";

    public static String DRAFT                     = "draft";

    public static String FRIENDS                   = "friends";

    /**
     * The value is spelled "useravater", so matching works only against this constant or that
     * exact spelling.
     */
    public static String USERAVATAR                = "useravater";

    public static String INTEGRATION               = "integration";                       // 积分

    public static String LEVEL                     = "level";

    private final String key;

    private final String description;

    private final int    descriptionResId;

    private final int    drawableResId;

    private final String name;

    /**
     * The description comes from descriptionResId here, and the text description is set to "". The
     * string-description constructors do the reverse and set descriptionResId to 0.
     */
    public ProfileItem(String key, String name, int descriptionResId, int drawableResId) {
        this.key = key;
        this.name = name;
        this.description = "";
        this.descriptionResId = descriptionResId;
        this.drawableResId = drawableResId;

    }

    /**
     * Delegates with DEFAULT_DRAWABLE_HIDE as the drawable.
     */
    public ProfileItem(String key, String name, String description) {
        this(key, name, description, DEFAULT_DRAWABLE_HIDE);
    }

    public ProfileItem(String key, String name, String description, int drawableResId) {
        this.key = key;
        this.name = name;
        this.description = description;
        this.descriptionResId = 0;
        this.drawableResId = drawableResId;
    }

    public String getDescription() {
        return description;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

}
