/*
 * Represents one image of a forum post, holding the post's step number, the image URL and a
 * caption, and builds lists of these from post text. Both static parsers ask NoteContentUtils for
 * the image URLs in the text and for the text with its image tags removed. Every image of that
 * text then gets the same caption.
 */
package cn.ralvonex.note;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.util.NoteContentUtils;

import java.util.ArrayList;

/**
 * 论坛贴子媒体数据(一张图片数据)
 */
public class MediaNoteItem extends Entity {
    private static final long serialVersionUID = 7759393528559259114L;
    /**
     * parseMediaNodeItemByNodeContent drops any image URL containing this fragment, while
     * parseMediaNodeItemByContent keeps it.
     */
    public static final String DASHAN_IMAGE_URL_FLAG = "global/dashang/images/";
    
    private int mStepNumber;
    private String mMediaUrl;
    private String mMediaScription;
    
    public MediaNoteItem(int stepNumber, String url, String description) {
        this.mMediaUrl = url;
        this.mMediaScription = description;
        this.mStepNumber = stepNumber;
    }
    
    /**
     * Gives every item step number 0 and the whole untrimmed caption, and applies no URL filter;
     * text with no images yields an empty list.
     */
    public static  ArrayList<Entity> parseMediaNodeItemByContent(String content) {
        final ArrayList<Entity> mediaNoteItems = new ArrayList<Entity>();
        final ArrayList<String> imageArray = new ArrayList<String>();
        NoteContentUtils.getNoteContentImage(imageArray, content);
        String description = NoteContentUtils.clearNoteContentImageTag(content);

        for (String imageurl : imageArray) {
            final MediaNoteItem mediaNoteItem = new MediaNoteItem(0, imageurl, description);
            mediaNoteItems.add(mediaNoteItem);
        }
        return mediaNoteItems;
    }

    public static ArrayList<Entity> parseMediaNodeItemByNodeContent(NoteContent nodeContent) {
        final ArrayList<Entity> mediaNoteItems = new ArrayList<Entity>();
        final ArrayList<String> imageArray = new ArrayList<String>();
        NoteContentUtils.getNoteContentImage(imageArray, nodeContent.getContent());
        String description = NoteContentUtils.clearNoteContentImageTag(nodeContent.getContent());
        // A caption longer than 140 chars keeps only its first 140, so a 200-char text keeps
        // indexes 0 to 139; shorter or empty captions stay as they are.
        if (!TextUtils.isEmpty(description) && description.length() > 140) {
            description = description.substring(0, 140);
        }
        for (String imageurl : imageArray) {
            if (!imageurl.contains(DASHAN_IMAGE_URL_FLAG)) {
                final MediaNoteItem mediaNoteItem = new MediaNoteItem(nodeContent.getStepNumber(),
                        imageurl, description);
                mediaNoteItems.add(mediaNoteItem);
            }
        }
        return mediaNoteItems;
    }
    public String getMediaScription() {
        return mMediaScription;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public int getStepNumber() {
        return mStepNumber;
    }

    public void setMediaScription(String mediaScription) {
        this.mMediaScription = mediaScription;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mMediaUrl = mediaUrl;
    }

    public void setStepNumber(int stepNumber) {
        this.mStepNumber = stepNumber;
    }
}
