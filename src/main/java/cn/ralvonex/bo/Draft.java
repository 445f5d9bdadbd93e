/*
 * Holds one saved post draft as a serializable bean, and DraftColumnItems names the column keys
 * for storing draft fields in a table, with BaseColumns adding the standard _ID and _COUNT names.
 * Most fields have a matching key. coverImgPath has no key, and no field here matches USERID or
 * TIME_STAMP. Every field is set through its own setter and read back unchanged by its getter,
 * with no checks or conversions.
 */
package cn.ralvonex.bo;

import android.provider.BaseColumns;

public class Draft extends Entity {

    /**
     * A fixed version keeps drafts serialized by one build readable by another, as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private String category;
    private String categoryid;
    private String content;
    private String coverImgPath;
    private String imagepath;
    private int issecretbuluo;
    private String localImagePath;
    private String title;
    private String name;
    private int payNum;
    private int replyid;// 回复的id
    private String videoIds;
    private String vote;// 投票帖
    private String voicepath;
    private int voicetime;// 语音时长
    private String video_path;
    private String video_summary;
    private int type;// 草稿的类别
    /**
     * The accessors are isUploaded and setUploaded, so bean-style tools see this property as
     * "uploaded".
     */
    private boolean isUploaded;

    public String getCategory() {
        return category;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getContent() {
        return content;
    }

    /**
     * Exposes coverImgPath under the name coverImagePath, and neither name matches a
     * DraftColumnItems key.
     */
    public String getCoverImagePath() {
        return coverImgPath;
    }

    public String getImagepath() {
        return imagepath;
    }

    /**
     * Returns the raw int as it was stored; no boolean conversion is made here.
     */
    public int getIsSecretbuluo() {
        return issecretbuluo;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public String getName() {
        return name;
    }

    public int getPayNum() {
        return payNum;
    }

    public int getReplyid() {
        return replyid;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getVideo_summary() {
        return video_summary;
    }

    /**
     * The accessor pair uses the capitalised name VoiceTime, while the field and the VOICETIME key
     * use lower-case voicetime.
     */
    public int getVoiceTime() {
        return voicetime;
    }

    public String getVoicepath() {
        return voicepath;
    }

    public String getVote() {
        return vote;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImagePath(String coverImgPath) {
        this.coverImgPath = coverImgPath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public void setIsSecretbuluo(int issecretbuluo) {
        this.issecretbuluo = issecretbuluo;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayNum(int payNum) {
        this.payNum = payNum;
    }

    public void setReplyid(int replyid) {
        this.replyid = replyid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public void setVideo_path(String video) {
        this.video_path = video;
    }

    public void setVideo_summary(String video_summary) {
        this.video_summary = video_summary;
    }

    public void setVoiceTime(int voicetime) {
        this.voicetime = voicetime;
    }

    public void setVoicepath(String voicepath) {
        this.voicepath = voicepath;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    /**
     * Column-name constants for a draft table; each value is the exact string a query must use.
     */
    public static class DraftColumnItems implements BaseColumns {

        public static final String CATEGORY = "CATEGORY";
        public static final String CATEGORYID = "CATEGORYID";
        public static final String CONTENT = "CONTENT";
        /**
         * Holds the isUploaded flag, although the key and the property are spelled differently.
         */
        public static final String IS_UPLOAD = "IS_UPLOAD";
        public static final String ISSECRETBULUO = "ISSECRETBULUO";
        public static final String IMAGEPATH = "IMAGEPATH";
        public static final String LOACALIMAGEPATH = "LOACALIMAGEPATH";
        public static final String REPLYID = "REPLYID";
        public static final String NAME = "NAME";
        /**
         * No Draft field corresponds to this key or to TIME_STAMP, so these values come from
         * outside the bean.
         */
        public static final String USERID = "USERID";
        public static final String VOTE = "VOTE";
        public static final String VOICETIME = "VOICETIME";
        public static final String TYPE = "TYPE";
        public static final String TIME_STAMP = "TIME_STAMP";
        public static final String TITLE = "TITLE";
        public static final String PAYNUM = "PAYNUM";
        public static final String VOICEPATH = "VOICEPATH";
        public static final String VIDEO_IDS = "VIDEO_IDS";
        public static final String VIDEO_SUMMARY = "VIDEO_SUMMARY";
        public static final String VIDEO_PATH = "VIDEO_PATH";

        /**
         * The private constructor keeps this constants holder from being instantiated.
         */
        private DraftColumnItems() {
        }
    }
}
