/*
 * Flattens feed records into the row entities a list adapter shows. A record with a non-empty
 * video id or images becomes a run of rows: an optional header, a video or image row, a content
 * row, a comment row when it has replies, and a divider. Other records yield nothing. The
 * list-level entry points cast each element to VisionFollowVideoBo, so any other Entity type
 * throws ClassCastException.
 */
package cn.ralvonex.light.vision.adapter.util;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.VisionFollowVideoBo;
import cn.ralvonex.light.vision.adapter.bo.FeedComment;
import cn.ralvonex.light.vision.adapter.bo.FeedContent;
import cn.ralvonex.light.vision.adapter.bo.FeedDivider;
import cn.ralvonex.light.vision.adapter.bo.FeedHeader;
import cn.ralvonex.light.vision.adapter.bo.FeedImage;
import cn.ralvonex.light.vision.adapter.bo.FeedVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 天涯视界动态分割工具类
 */
public class VisionFeedSpiltUtil {

    /**
     * Example: one record with a video and one reply, then one with images and no replies, give
     * header, video, content, comment, divider, header, image, content, divider; dropping the last
     * divider leaves eight rows.
     */
    public static List<Entity> spilt(List<Entity> mTaskList) {
        List<Entity> temp = new ArrayList<>(40);
        for (int i = 0; i < mTaskList.size(); i++) {
            List<Entity> spiltList = spilt((VisionFollowVideoBo) mTaskList.get(i), true);
            temp.addAll(spiltList);
        }
        // The size check avoids reading index -1 when no record produced rows.
        if (temp.size() > 0 && temp.get(temp.size() - 1) instanceof FeedDivider) {
            temp.remove(temp.size() - 1);
        }
        return temp;
    }

    /**
     * Same flattening without header rows and without trimming, so the result ends with a divider
     * whenever any record produced rows.
     */
    public static List<Entity> visionSpilt(List<Entity> mTaskList) {
        List<Entity> temp = new ArrayList<>(40);
        for (int i = 0; i < mTaskList.size(); i++) {
            List<Entity> spiltList = spilt((VisionFollowVideoBo) mTaskList.get(i), false);
            temp.addAll(spiltList);
        }
        return temp;
    }

    public static List<Entity> visionThreeSpilt(List<Entity> mTaskList) {
        List<Entity> temp = new ArrayList<>(40);
        for (int i = 0; i < mTaskList.size(); i++) {
            List<Entity> spiltList = visionThreeSpilt((VisionFollowVideoBo) mTaskList.get(i));
            temp.addAll(spiltList);
        }
        return temp;
    }

    /**
     * Video wins: a record with both a non-empty video id and images yields only a FeedVideo, so
     * the result holds at most one item.
     */
    public static List<Entity> visionThreeSpilt(VisionFollowVideoBo task) {
        List<Entity> result = new ArrayList<>(4);
        if (task.getVideoInfo() != null && !TextUtils.isEmpty(task.getVideoInfo().getVideoId())) {
            FeedVideo video = new FeedVideo();
            video.setFeed(task);
            video.setVideoInfo(task.getVideoInfo());
            result.add(video);
        } else if (task.getImage() != null && task.getImage().size() > 0) {
            FeedImage image = new FeedImage();
            image.setFeed(task);
            image.setImage(task.getImage());
            result.add(image);
        }
        return result;
    }

    public static List<Entity> spilt(VisionFollowVideoBo task, boolean isAddHeader) {
        List<Entity> result = new ArrayList<>(4);
        // Records with neither a non-empty video id nor a non-empty image list return an empty
        // list, with no header, content or divider.
        if (((task.getVideoInfo() != null && !TextUtils.isEmpty(task.getVideoInfo().getVideoId())) || (task.getImage() != null && task.getImage().size() != 0))) {
            if (isAddHeader) {
                FeedHeader header = new FeedHeader();
                header.setFeed(task);
                header.setUserId(task.getUserId());
                header.setUserName(task.getUserName());
                header.setPostTime(task.getPostTime());
                result.add(header);
            }
            if (task.getVideoInfo() != null && !TextUtils.isEmpty(task.getVideoInfo().getVideoId())) {
                FeedVideo video = new FeedVideo();
                video.setFeed(task);
                video.setVideoInfo(task.getVideoInfo());
                result.add(video);
            } else if (task.getImage() != null && task.getImage().size() > 0) {
                FeedImage image = new FeedImage();
                image.setFeed(task);
                image.setImage(task.getImage());
                result.add(image);
            }
            FeedContent content = new FeedContent();
            content.setFeed(task);
            content.setTitle(task.getTitle());
            content.setTime(task.getPostTime());
            result.add(content);
            // A comment row is added only for a positive reply count; a zero or negative count
            // skips it.
            if (task.getReplyCount() > 0) {
                FeedComment comment = new FeedComment();
                comment.setFeed(task);
                comment.setCategoryId(task.getCategoryId());
                comment.setNoteId(task.getNoteId());
                comment.setReplyCount(task.getReplyCount());
                result.add(comment);
            }
            // The divider closes each non-empty run; the list-level spilt then removes the final
            // one.
            FeedDivider divider = new FeedDivider();
            result.add(divider);
        }
        return result;
    }
}
