/*
 * Plain data holder that carries one feed's video information; a null videoInfo means no video was
 * set.
 */
package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.VideoInfo;

/**
 * 视频
 */
public class FeedVideo extends FeedBase {
    /**
     * Set by the splitter only when the feed has a video with an id.
     */
    private VideoInfo videoInfo;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
