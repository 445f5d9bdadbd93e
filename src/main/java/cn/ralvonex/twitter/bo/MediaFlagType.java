/*
 * Defines media-kind flags as distinct powers of two, so several fit in one int and each can be
 * tested on its own bit, with 0 meaning no media. VOTE (8) and FLASH (16) are declared out of
 * value order, but no two flags share a bit.
 */
package cn.ralvonex.twitter.bo;

/**
 * Holds only static constants; for example image plus URL is 1 | 32 = 33, and all eleven flags
 * together give 2047, one below MEDIA_FLAG_MAX (1024 * 2 = 2048).
 */
public class MediaFlagType {
    /**
     * 没有多媒体资源
     */
    public final static int MEDIA_FLAG_NO = 0;
    /**
     * 包含图片
     */
    public final static int MEDIA_FLAG_IMAGE = 1;
    /**
     * 包含音频
     */
    public final static int MEDIA_FLAG_AUDIO = 2;
    /**
     * 包含视频
     */
    public final static int MEDIA_FLAG_VIDEO = 4;
    /**
     * 包含Flash
     */
    public final static int MEDIA_FLAG_FLASH = 16;

    /**
     * 包含投票
     */
    public final static int MEDIA_FLAG_VOTE = 8;
    /**
     * 包含网址
     */
    public final static int MEDIA_FLAG_URL = 32;
    /**
     * 包含地点
     */
    public final static int MEDIA_FLAG_LOCATION = 64;
    /**
     * 包含标签
     */
    public final static int MEDIA_FLAG_TAG = 128;
    /**
     * 包含专辑
     */
    public final static int MEDIA_FLAG_ALBUM = 256;
    /**
     * 包含动作
     */
    public final static int MEDIA_FLAG_ACTION = 512;

    /**
     * 带图片和声音的视频
     */
    public final static int MEDIA_FLAG_T_VIDEO = 1024;

    /**
     * 多媒体资源最大标志
     */
    public final static int MEDIA_FLAG_MAX = MEDIA_FLAG_T_VIDEO * 2;

}
