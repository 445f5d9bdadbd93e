/*
 * Holds one answer record parsed from JSON: title, replier, category, counts, reward, text,
 * picture URLs and an optional voice clip. Every field is read with opt methods, so missing keys
 * give empty strings and zeros instead of errors. AnswerCreator builds instances for generic
 * loaders. playState is never parsed and is kept only through its setter.
 */
package cn.ralvonex.bo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerBo extends Entity {

    private String title;

    private String author;

    private String section;

    private String sectionId;

    private int noteId;

    private int authorId;

    private int count;

    private int price;

    private String rewardUser;

    private String content;

    private String[] covers;

    private String voiceId;

    private int voiceTime;

    private void parse(JSONObject json) throws JSONException {
        // Several fields come from keys with other names: author and authorId from replyUserName
        // and replyUserId, section and sectionId from categoryName and categoryId, count from
        // replyCount, and price from reward.
        title = json.optString("title");
        author = json.optString("replyUserName");
        section = json.optString("categoryName");
        sectionId = json.optString("categoryId");
        noteId = json.optInt("noteId");
        authorId = json.optInt("replyUserId");
        count = json.optInt("replyCount");
        price = json.optInt("reward");
        rewardUser = json.optString("rewardUserName");
        content = json.optString("replyContent");
        // optJSONArray gives null when picList is absent or not an array; covers then becomes an
        // empty array, so it is never null after parse.
        JSONArray pics = json.optJSONArray("picList");
        if (pics != null) {
            covers = new String[pics.length()];
            for (int i = 0; i < pics.length(); i++) {
                // Each entry must be an object, or getJSONObject throws; an entry without picUrl
                // gives an empty string.
                JSONObject pic = pics.getJSONObject(i);
                covers[i] = pic.optString("picUrl");
            }
        } else {
            covers = new String[0];
        }
        JSONObject ext = json.optJSONObject("extend");
        // Without extend, voiceId stays null and voiceTime stays 0, rather than taking the empty
        // fallbacks the other fields get.
        if (ext != null) {
            voiceId = ext.optString("voiceId");
            voiceTime = ext.optInt("voiceTime");
        }
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the covers array itself, so changes made by the caller show in this object; it is
     * null before any parse.
     */
    public String[] getCover() {
        return covers;
    }

    public int getNoteId() {
        return noteId;
    }

    public int getPlayState() {
        return playState;
    }

    public int getPrice() {
        return price;
    }

    public String getRewardUser() {
        return rewardUser;
    }

    public String getSection() {
        return section;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRewardUser(String rewardUser) {
        this.rewardUser = rewardUser;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public AnswerBo() {

    }

    /**
     * Not part of the JSON; it starts at 0 and changes only through setPlayState.
     */
    private int playState;

    private AnswerBo(JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * Has no state; each call parses into a new AnswerBo.
     */
    public static class AnswerCreator implements JsonCreator.EntityJsonCreator {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AnswerBo(json);
        }
    };

}
