package cn.ralvonex.util;

/**
 * Shared content provider constants.
 */
public class ContentProviderUtil {

    /**
     * A projection of the row id alone.
     */
    public static final String[] ID_PROJECTION = new String[]{"_id"};
}
