/*
 * Builds a question record from a JSON object through the nested creator, which calls the private
 * constructor and then parse. The public no-arg constructor and the setters let code fill one in
 * by hand. parse reads the plain fields with org.json opt getters, so absent keys become empty
 * strings or 0 instead of errors. Reward data sits inside an "extend" object under "post_reward"
 * as JSON text, which is parsed a second time to get the amount and the state.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBo extends Entity {

    /**
     * Creator handed to JSON-driven factories; each call returns a new QuestionBo parsed from the
     * given object.
     */
    public static class QuestionCreator implements JsonCreator.EntityJsonCreator {

        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new QuestionBo(json);
        }
    }

    private String title;
    private String author;
    private String section;
    private int noteId;
    private int count;
    private int authorId;
    private String sectionId;
    private String rewardMoney;
    private int rewardStatus;

    public QuestionBo() {

    }

    private void parse(final JSONObject json) throws JSONException {
        title = json.optString("title");
        author = json.optString("author");
        // The section name comes from "categoryName" and its id from "categoryId", so the JSON
        // keys differ from the field names.
        section = json.optString("categoryName");
        sectionId = json.optString("categoryId");
        noteId = json.optInt("noteId");
        authorId = json.optInt("authorId");
        count = json.optInt("replyCount");

        // With no "extend" there is no reward info, so on a freshly parsed instance rewardMoney
        // stays null and rewardStatus stays 0.
        if (json.has("extend") == false) {
            return;
        }

        JSONObject extend = json.optJSONObject("extend");

        if (extend != null && extend.has("post_reward")) {
            // the reward info is a JSON document stored as a string
            String rewardString = JSONUtil.getString(extend, "post_reward", null);
            // If the stored text is not a JSON object, this constructor throws JSONException,
            // which parse and the creator pass on to the caller.
            JSONObject rewardObject = new JSONObject(rewardString);
            if (rewardObject.has("reward")) {
                // Set only when the key exists, so a missing "reward" leaves rewardMoney null
                // rather than the "" fallback.
                rewardMoney = JSONUtil.getString(rewardObject, "reward", "");
            }

            if (rewardObject.has("state")) {
                rewardStatus = JSONUtil.getInt(rewardObject, "state", 0);
            }
        }
    }

    private QuestionBo(final JSONObject json) throws JSONException {
        parse(json);
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public int getCount() {
        return count;
    }

    public int getNoteId() {
        return noteId;
    }

    public String getRewardMoney() {
        return rewardMoney;
    }

    public int getRewardStatus() {
        return rewardStatus;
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

    public void setAuthor(final String author) {
        this.author = author;
    }

    public void setAuthorId(final int authorId) {
        this.authorId = authorId;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setNoteId(final int noteId) {
        this.noteId = noteId;
    }

    public void setRewardMoney(final String rewardMoney) {
        this.rewardMoney = rewardMoney;
    }

    public void setRewardStatus(final int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public void setSection(final String section) {
        this.section = section;
    }

    public void setSectionId(final String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

}
