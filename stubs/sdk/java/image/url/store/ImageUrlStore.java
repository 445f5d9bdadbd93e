/* Stand-in for an unpublished module (image.url.store) that no registry serves: the store of the image URLs of the article shown. */
package image.url.store;

import java.util.ArrayList;

public class ImageUrlStore {
    private static final ArrayList<String> IMAGE_URLS = new ArrayList<String>();

    public static synchronized ArrayList<String> getImageUrls() {
        return new ArrayList<String>(IMAGE_URLS);
    }
}
