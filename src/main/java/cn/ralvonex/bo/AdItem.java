/*
 * Immutable holder of one ad's text, picture path and address, link and video address; it is
 * serializable, so it can travel inside an AdBundle.
 */
package cn.ralvonex.bo;

import java.io.Serializable;

/**
 * One ad of the forum's own note ads: its text, its picture (the local file it was saved to and the
 * address it came from), the link it opens and, for a video ad, the video's address.
 */
public class AdItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each field is set once in the constructor and has no setter, so an item never changes after
     * it is built.
     */
    private final String text;
    private final String imagePath;
    private final String imageUrl;
    private final String linkUrl;
    private final String videoUrl;

    /**
     * No argument is checked, so any getter may return null.
     */
    public AdItem(String text, String imagePath, String imageUrl, String linkUrl, String videoUrl) {
        this.text = text;
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.videoUrl = videoUrl;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
