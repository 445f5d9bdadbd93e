/*
 * Shared string constants for video publishing; as interface fields they are implicitly public
 * static.
 */
package cn.ralvonex.light.video.util;

public interface VideoConstant {

    final String VIDEO_PUBLISH_CATEGORY_ID = "665";

    final String VIDEO_PUBLISH_SUB_ITEM = "短视频";

    final String TYPE_SHORT_VIDEO = "short";

    final String TYPE_VISION = "vision";

}
