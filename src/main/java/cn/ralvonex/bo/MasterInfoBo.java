/*
 * Reads an expert's counts, price, tag and remark from the result object nested inside a JSON
 * response. The only constructor is private and runs parse, so code outside the class gets
 * instances through ENTITY_CREATOR. The setters allow edits after parsing.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class MasterInfoBo extends Entity {
    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new MasterInfoBo(json);
        }

    };

    private int answerNum;
    private int expertId;
    private int commentNum;
    private int topicNum;
    private double price;
    private String tagId;
    private String remark;

    private void parse(JSONObject jsonObject) throws JSONException {
        // Without a result key, every field keeps its Java default. The ints and price stay 0, and
        // tagId and remark stay null rather than taking the empty-string fallbacks used below.
        if (jsonObject.has("result")) {
            // Replaces the local reference with the nested object, so every read that follows
            // looks inside result, not at the top level.
            jsonObject = jsonObject.getJSONObject("result");

            // Each read passes its own fallback to JSONUtil: 0 for the counts and the id, 0.0 for
            // price, and an empty string for tagId and remark.
            commentNum = JSONUtil.getInt(jsonObject, "commentNum", 0);
            expertId = JSONUtil.getInt(jsonObject, "expertId", 0);
            tagId = JSONUtil.getString(jsonObject, "tagId", "");
            price = JSONUtil.getDouble(jsonObject, "price", 0.0);
            topicNum = JSONUtil.getInt(jsonObject, "topicNum", 0);
            answerNum = JSONUtil.getInt(jsonObject, "answerNum", 0);
            remark = JSONUtil.getString(jsonObject, "remark", "");
        }
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getExpertId() {
        return expertId;
    }

    public double getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public String getTagId() {
        return tagId;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public void setAnswerNum(final int answerNum) {
        this.answerNum = answerNum;
    }

    public void setCommentNum(final int commentNum) {
        this.commentNum = commentNum;
    }

    public void setExpertId(final int expertId) {
        this.expertId = expertId;
    }

    public void setPrice(final double price) {
        this.price = price;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setTagId(final String tagId) {
        this.tagId = tagId;
    }

    public void setTopicNum(final int topicNum) {
        this.topicNum = topicNum;
    }

    private MasterInfoBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
