/*
 * Holds a set of optional timestamps and converts them to and from a JSON object, one entry per
 * field, keyed by the field's own name and stored as a millisecond long. parse reads every key and
 * overwrites every field, so a key missing from the input clears the matching field to null.
 * toJson does the reverse on a caller-supplied object: it puts each non-null field and removes the
 * key of each null field, leaving any other keys untouched. Getters and setters give direct access
 * between those two steps. Because both directions use the same key names and the same long form,
 * calling toJson and then parse on the written object restores equal values.
 */
package cn.ralvonex.light.advertisement;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告展示配置
 */
public class CyAdvertiseConfig {
    /**
     * Each Date field here may be null, meaning "no value"; toJson turns that into an absent key
     * rather than a JSON null, and parse turns an absent key back into null.
     */
    private Date forumBannerCloseTime;
    private Date noteContentBannerCloseTime;
    private Date noteContentFeedCloseTime;
    private Date hotListOneCloseTime;
    private Date hotListTwoCloseTime;
    private Date hotListThreeCloseTime;
    private Date hotListFourCloseTime;
    private Date hotListFiveCloseTime;
    /**
     * Read and written like the close times, under the key "newDeviceBeginTime"; parse handles it
     * first and toJson writes it first, but no step depends on that order.
     */
    private Date newDeviceBeginTime;
    private Date noteContentFeedTwoCloseTime;
    private Date noteContentFeedThreeCloseTime;
    private Date noteContentFeedTwentyCloseTime;
    private Date noteContentFeedThirtyCloseTime;
    private Date likeCloseTime;
    private Date forumModuleFeedCloseTime;
    /**
     * The numeric suffixes in these names are part of the JSON keys, so renaming a field without
     * its key string in parse and toJson would break the round trip.
     */
    private Date forumModuleFeedCloseTime_12;
    private Date forumModuleFeedCloseTime_30;
    private Date forumModuleFeedCloseTime_20;
    private Date firstFollowFeedCloseTime;
    /**
     * Like the other fields, the three recommend times are only set by parse or their setters and
     * are read back as the same Date objects.
     */
    private Date recommendCloseTime_11;
    private Date recommendCloseTime_21;
    private Date recommendCloseTime_26;

    /**
     * Getters return the stored Date itself, not a copy, so calling setTime on the result changes
     * this config and what toJson later writes.
     */
    public Date getFirstFollowFeedCloseTime() {
        return firstFollowFeedCloseTime;
    }

    public Date getForumBannerCloseTime() {
        return forumBannerCloseTime;
    }

    public Date getForumModuleFeedCloseTime() {
        return forumModuleFeedCloseTime;
    }

    public Date getForumModuleFeedCloseTime_12() {
        return forumModuleFeedCloseTime_12;
    }

    public Date getForumModuleFeedCloseTime_20() {
        return forumModuleFeedCloseTime_20;
    }

    public Date getForumModuleFeedCloseTime_30() {
        return forumModuleFeedCloseTime_30;
    }

    public Date getHotListFiveCloseTime() {
        return hotListFiveCloseTime;
    }

    public Date getHotListFourCloseTime() {
        return hotListFourCloseTime;
    }

    public Date getHotListOneCloseTime() {
        return hotListOneCloseTime;
    }

    public Date getHotListThreeCloseTime() {
        return hotListThreeCloseTime;
    }

    public Date getHotListTwoCloseTime() {
        return hotListTwoCloseTime;
    }

    public Date getLikeCloseTime() {
        return likeCloseTime;
    }

    public Date getNewDeviceBeginTime() {
        return newDeviceBeginTime;
    }

    public Date getNoteContentBannerCloseTime() {
        return noteContentBannerCloseTime;
    }

    public Date getNoteContentFeedCloseTime() {
        return noteContentFeedCloseTime;
    }

    public Date getNoteContentFeedThirtyCloseTime() {
        return noteContentFeedThirtyCloseTime;
    }

    public Date getNoteContentFeedThreeCloseTime() {
        return noteContentFeedThreeCloseTime;
    }

    public Date getNoteContentFeedTwentyCloseTime() {
        return noteContentFeedTwentyCloseTime;
    }

    public Date getNoteContentFeedTwoCloseTime() {
        return noteContentFeedTwoCloseTime;
    }

    public Date getRecommendCloseTime_11() {
        return recommendCloseTime_11;
    }

    public Date getRecommendCloseTime_21() {
        return recommendCloseTime_21;
    }

    public Date getRecommendCloseTime_26() {
        return recommendCloseTime_26;
    }

    /**
     * Assigns all 22 fields from the given object, each by the same has/getLong pattern, so a
     * previously loaded value never survives a call whose input lacks that key. getLong accepts a
     * JSON number or a numeric string and throws JSONException for anything else, including an
     * explicit JSON null. Fields are assigned one at a time, so if a later key throws, the fields
     * handled before it already hold new values while the rest keep their old ones.
     */
    public void parse(JSONObject jsonObject)
            throws JSONException {
        // has() is true for any present key, even one whose value is JSON null; only a missing key
        // takes the else branch.
        if (jsonObject.has("newDeviceBeginTime")){
            // The long is taken as milliseconds since the epoch: an input value of 1500 becomes
            // new Date(1500), and toJson writes 1500 back.
            this.newDeviceBeginTime=new Date(jsonObject.getLong("newDeviceBeginTime"));
        }else {
            // Resetting to null here, rather than skipping, is what makes parse a full replacement
            // instead of a merge.
            this.newDeviceBeginTime=null;
        }
        if (jsonObject.has("forumBannerCloseTime")) {
            this.forumBannerCloseTime = new Date(jsonObject.getLong("forumBannerCloseTime"));
        } else {
            this.forumBannerCloseTime = null;
        }
        if (jsonObject.has("noteContentBannerCloseTime")) {
            this.noteContentBannerCloseTime = new Date(jsonObject.getLong("noteContentBannerCloseTime"));
        } else {
            this.noteContentBannerCloseTime = null;
        }
        if (jsonObject.has("noteContentFeedCloseTime")) {
            this.noteContentFeedCloseTime = new Date(jsonObject.getLong("noteContentFeedCloseTime"));
        } else {
            this.noteContentFeedCloseTime = null;
        }
        if (jsonObject.has("noteContentFeedTwoCloseTime")) {
            this.noteContentFeedTwoCloseTime = new Date(jsonObject.getLong("noteContentFeedTwoCloseTime"));
        } else {
            this.noteContentFeedTwoCloseTime = null;
        }
        if (jsonObject.has("noteContentFeedThreeCloseTime")) {
            this.noteContentFeedThreeCloseTime = new Date(jsonObject.getLong("noteContentFeedThreeCloseTime"));
        } else {
            this.noteContentFeedThreeCloseTime = null;
        }
        if (jsonObject.has("noteContentFeedTwentyCloseTime")) {
            this.noteContentFeedTwentyCloseTime = new Date(jsonObject.getLong("noteContentFeedTwentyCloseTime"));
        } else {
            this.noteContentFeedTwentyCloseTime = null;
        }
        if (jsonObject.has("noteContentFeedThirtyCloseTime")) {
            this.noteContentFeedThirtyCloseTime = new Date(jsonObject.getLong("noteContentFeedThirtyCloseTime"));
        } else {
            this.noteContentFeedThirtyCloseTime = null;
        }
        
        // The five hot-list times follow the same rule: present key gives a Date, missing key
        // gives null.
        if (jsonObject.has("hotListOneCloseTime")) {
            this.hotListOneCloseTime = new Date(jsonObject.getLong("hotListOneCloseTime"));
        } else {
            this.hotListOneCloseTime = null;
        }
        
        if (jsonObject.has("hotListTwoCloseTime")) {
            this.hotListTwoCloseTime = new Date(jsonObject.getLong("hotListTwoCloseTime"));
        } else {
            this.hotListTwoCloseTime = null;
        }
        if (jsonObject.has("hotListThreeCloseTime")) {
            this.hotListThreeCloseTime = new Date(jsonObject.getLong("hotListThreeCloseTime"));
        } else {
            this.hotListThreeCloseTime = null;
        }
        if (jsonObject.has("hotListFourCloseTime")) {
            this.hotListFourCloseTime = new Date(jsonObject.getLong("hotListFourCloseTime"));
        } else {
            this.hotListFourCloseTime = null;
        }
        if (jsonObject.has("hotListFiveCloseTime")) {
            this.hotListFiveCloseTime = new Date(jsonObject.getLong("hotListFiveCloseTime"));
        } else {
            this.hotListFiveCloseTime = null;
        }
        if (jsonObject.has("likeCloseTime")) {
            this.likeCloseTime = new Date(jsonObject.getLong("likeCloseTime"));
        } else {
            this.likeCloseTime = null;
        }
        if (jsonObject.has("forumModuleFeedCloseTime")) {
            this.forumModuleFeedCloseTime = new Date(jsonObject.getLong("forumModuleFeedCloseTime"));
        } else {
            this.forumModuleFeedCloseTime = null;
        }

        // This key is read here, after forumModuleFeedCloseTime, while the suffixed forum keys
        // follow; each key is independent, so the order only matters for which fields are already
        // updated if a getLong call throws.
        if (jsonObject.has("firstFollowFeedCloseTime")) {
            this.firstFollowFeedCloseTime = new Date(jsonObject.getLong("firstFollowFeedCloseTime"));
        } else {
            this.firstFollowFeedCloseTime = null;
        }
        // Suffixed keys must match exactly; "forumModuleFeedCloseTime_12" and
        // "forumModuleFeedCloseTime" are separate entries and neither falls back to the other.
        if (jsonObject.has("forumModuleFeedCloseTime_12")) {
            this.forumModuleFeedCloseTime_12 = new Date(jsonObject.getLong("forumModuleFeedCloseTime_12"));
        } else {
            this.forumModuleFeedCloseTime_12 = null;
        }
        if (jsonObject.has("forumModuleFeedCloseTime_20")) {
            this.forumModuleFeedCloseTime_20 = new Date(jsonObject.getLong("forumModuleFeedCloseTime_20"));
        } else {
            this.forumModuleFeedCloseTime_20 = null;
        }
        if (jsonObject.has("forumModuleFeedCloseTime_30")) {
            this.forumModuleFeedCloseTime_30 = new Date(jsonObject.getLong("forumModuleFeedCloseTime_30"));
        } else {
            this.forumModuleFeedCloseTime_30 = null;
        }
        // Same pattern for the recommend keys; a value such as "abc" under any of them makes
        // getLong throw and ends parse at that point.
        if (jsonObject.has("recommendCloseTime_11")) {
            this.recommendCloseTime_11 = new Date(jsonObject.getLong("recommendCloseTime_11"));
        } else {
            this.recommendCloseTime_11 = null;
        }
        if (jsonObject.has("recommendCloseTime_21")) {
            this.recommendCloseTime_21 = new Date(jsonObject.getLong("recommendCloseTime_21"));
        } else {
            this.recommendCloseTime_21 = null;
        }
        if (jsonObject.has("recommendCloseTime_26")) {
            this.recommendCloseTime_26 = new Date(jsonObject.getLong("recommendCloseTime_26"));
        } else {
            // Last assignment of parse; once reached, every field reflects the input object.
            this.recommendCloseTime_26 = null;
        }
    }

    /**
     * Setters store the given reference as is; passing null makes the next toJson remove that key.
     */
    public void setFirstFollowFeedCloseTime(Date date) {
        this.firstFollowFeedCloseTime = date;
    }

    public void setForumBannerCloseTime(Date date) {
        this.forumBannerCloseTime = date;
    }

    public void setForumModuleFeedCloseTime(Date date) {
        this.forumModuleFeedCloseTime = date;
    }

    public void setForumModuleFeedCloseTime_12(Date date) {
        this.forumModuleFeedCloseTime_12 = date;
    }

    public void setForumModuleFeedCloseTime_20(Date date) {
        this.forumModuleFeedCloseTime_20 = date;
    }

    public void setForumModuleFeedCloseTime_30(Date date) {
        this.forumModuleFeedCloseTime_30 = date;
    }

    public void setHotListFiveCloseTime(Date date) {
        this.hotListFiveCloseTime = date;
    }

    public void setHotListFourCloseTime(Date date) {
        this.hotListFourCloseTime = date;
    }

    public void setHotListOneCloseTime(Date date) {
        this.hotListOneCloseTime = date;
    }

    public void setHotListThreeCloseTime(Date date) {
        this.hotListThreeCloseTime = date;
    }

    public void setHotListTwoCloseTime(Date date) {
        this.hotListTwoCloseTime = date;
    }

    public void setLikeCloseTime(Date date) {
        this.likeCloseTime = date;
    }

    /**
     * Like the other setters, this accepts null, which toJson then treats as "remove
     * newDeviceBeginTime".
     */
    public void setNewDeviceBeginTime(Date date) {
        this.newDeviceBeginTime=date;
    }

    public void setNoteContentBannerCloseTime(Date date) {
        this.noteContentBannerCloseTime = date;
    }

    public void setNoteContentFeedCloseTime(Date date) {
        this.noteContentFeedCloseTime = date;
    }

    public void setNoteContentFeedThirtyCloseTime(Date date) {
        this.noteContentFeedThirtyCloseTime = date;
    }

    public void setNoteContentFeedThreeCloseTime(Date date) {
        this.noteContentFeedThreeCloseTime = date;
    }

    public void setNoteContentFeedTwentyCloseTime(Date date) {
        this.noteContentFeedTwentyCloseTime = date;
    }

    public void setNoteContentFeedTwoCloseTime(Date date) {
        this.noteContentFeedTwoCloseTime = date;
    }

    public void setRecommendCloseTime_11(Date date) {
        this.recommendCloseTime_11 = date;
    }

    public void setRecommendCloseTime_21(Date date) {
        this.recommendCloseTime_21 = date;
    }

    public void setRecommendCloseTime_26(Date date) {
        this.recommendCloseTime_26 = date;
    }

    /**
     * Writes into the object passed in instead of building a new one, so the caller decides what
     * else the object holds. Each of the 22 fields is handled independently, in order: a null
     * field removes its key and a non-null field overwrites it. This keeps a reused object from
     * carrying a stale value after a field is cleared. JSONException is declared because put can
     * throw, and if it does, keys handled earlier are already changed.
     */
    public void toJson(JSONObject jsonObject)
            throws JSONException {
        // Checking null before calling getTime is required; getTime on a null field would throw
        // NullPointerException.
        if (this.newDeviceBeginTime == null) {
            // remove on a key that is not present does nothing, so this branch works whether or
            // not the object held the key before.
            jsonObject.remove("newDeviceBeginTime");
        } else {
            // Stored as the raw millisecond long from getTime, the same form parse reads with
            // getLong.
            jsonObject.put("newDeviceBeginTime", this.newDeviceBeginTime.getTime());
        }

        if (this.forumBannerCloseTime == null) {
            jsonObject.remove("forumBannerCloseTime");
        } else {
            jsonObject.put("forumBannerCloseTime", this.forumBannerCloseTime.getTime());
        }

        if (this.noteContentBannerCloseTime == null) {
            jsonObject.remove("noteContentBannerCloseTime");
        } else {
            jsonObject.put("noteContentBannerCloseTime", this.noteContentBannerCloseTime.getTime());
        }

        if (this.noteContentFeedCloseTime == null) {
            jsonObject.remove("noteContentFeedCloseTime");
        } else {
            jsonObject.put("noteContentFeedCloseTime", this.noteContentFeedCloseTime.getTime());
        }

        if (this.noteContentFeedTwoCloseTime == null) {
            jsonObject.remove("noteContentFeedTwoCloseTime");
        } else {
            jsonObject.put("noteContentFeedTwoCloseTime", this.noteContentFeedTwoCloseTime.getTime());
        }

        if (this.noteContentFeedThreeCloseTime == null) {
            jsonObject.remove("noteContentFeedThreeCloseTime");
        } else {
            jsonObject.put("noteContentFeedThreeCloseTime", this.noteContentFeedThreeCloseTime.getTime());
        }


        if (this.noteContentFeedTwentyCloseTime == null) {
            jsonObject.remove("noteContentFeedTwentyCloseTime");
        } else {
            jsonObject.put("noteContentFeedTwentyCloseTime", this.noteContentFeedTwentyCloseTime.getTime());
        }


        if (this.noteContentFeedThirtyCloseTime == null) {
            jsonObject.remove("noteContentFeedThirtyCloseTime");
        } else {
            jsonObject.put("noteContentFeedThirtyCloseTime", this.noteContentFeedThirtyCloseTime.getTime());
        }

        // Hot-list keys are written in the same put-or-remove way, one through five.
        if (this.hotListOneCloseTime == null) {
            jsonObject.remove("hotListOneCloseTime");
        } else {
            jsonObject.put("hotListOneCloseTime", this.hotListOneCloseTime.getTime());
        }

        if (this.hotListTwoCloseTime == null) {
            jsonObject.remove("hotListTwoCloseTime");
        } else {
            jsonObject.put("hotListTwoCloseTime", this.hotListTwoCloseTime.getTime());
        }

        if (this.hotListThreeCloseTime == null) {
            jsonObject.remove("hotListThreeCloseTime");
        } else {
            jsonObject.put("hotListThreeCloseTime", this.hotListThreeCloseTime.getTime());
        }

        if (this.hotListFourCloseTime == null) {
            jsonObject.remove("hotListFourCloseTime");
        } else {
            jsonObject.put("hotListFourCloseTime", this.hotListFourCloseTime.getTime());
        }

        if (this.hotListFiveCloseTime == null) {
            jsonObject.remove("hotListFiveCloseTime");
        } else {
            jsonObject.put("hotListFiveCloseTime", this.hotListFiveCloseTime.getTime());
        }

        if (this.likeCloseTime == null) {
            jsonObject.remove("likeCloseTime");
        } else {
            jsonObject.put("likeCloseTime", this.likeCloseTime.getTime());
        }

        if (this.forumModuleFeedCloseTime == null) {
            jsonObject.remove("forumModuleFeedCloseTime");
        } else {
            jsonObject.put("forumModuleFeedCloseTime", this.forumModuleFeedCloseTime.getTime());
        }

        // firstFollowFeedCloseTime is written after forumModuleFeedCloseTime here as in parse; the
        // relative order of keys does not affect the result.
        if (this.firstFollowFeedCloseTime == null) {
            jsonObject.remove("firstFollowFeedCloseTime");
        } else {
            jsonObject.put("firstFollowFeedCloseTime", this.firstFollowFeedCloseTime.getTime());
        }

        // The three suffixed forum keys are written separately from the unsuffixed one, so
        // clearing one of them leaves the others in the object.
        if (this.forumModuleFeedCloseTime_12 == null) {
            jsonObject.remove("forumModuleFeedCloseTime_12");
        } else {
            jsonObject.put("forumModuleFeedCloseTime_12", this.forumModuleFeedCloseTime_12.getTime());
        }
        if (this.forumModuleFeedCloseTime_20 == null) {
            jsonObject.remove("forumModuleFeedCloseTime_20");
        } else {
            jsonObject.put("forumModuleFeedCloseTime_20", this.forumModuleFeedCloseTime_20.getTime());
        }
        if (this.forumModuleFeedCloseTime_30 == null) {
            jsonObject.remove("forumModuleFeedCloseTime_30");
        } else {
            jsonObject.put("forumModuleFeedCloseTime_30", this.forumModuleFeedCloseTime_30.getTime());
        }
        // The recommend keys finish the write; after this block every one of the 22 keys either
        // holds its field's milliseconds or is absent.
        if (this.recommendCloseTime_11 == null) {
            jsonObject.remove("recommendCloseTime_11");
        } else {
            jsonObject.put("recommendCloseTime_11", this.recommendCloseTime_11.getTime());
        }
        if (this.recommendCloseTime_21 == null) {
            jsonObject.remove("recommendCloseTime_21");
        } else {
            jsonObject.put("recommendCloseTime_21", this.recommendCloseTime_21.getTime());
        }
        // Last key handled; nothing follows, so a completed call leaves the object's other,
        // unrelated keys as they were.
        if (this.recommendCloseTime_26 == null) {
            jsonObject.remove("recommendCloseTime_26");
        } else {
            jsonObject.put("recommendCloseTime_26", this.recommendCloseTime_26.getTime());
        }

    }
}
