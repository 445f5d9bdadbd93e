/*
 * Models one frequently asked question and its answer. parse cleans the title and the answer
 * through HtmlUtils, works out hasPicture from the cleaned answer, then calls filterContent to
 * tidy the whitespace around image markers. toJson writes the four fields back out. Instances are
 * built from JSON only, through ENTITY_CREATOR and the private constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.NoteContentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常见问题实体类
 */
public class CommonProblemBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;

    /**
     * 序列化构造器。
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new CommonProblemBo(jsonObject);
        }
    };
    /**
     * 问题id
     */
    private int id;

    /**
     * 问题名
     */
    private String commonProblem;

    /**
     * 问题答案
     */
    private String answer;

    /**
     * 是否有图
     */
    private boolean hasPicture;

    /**
     * Does nothing unless the answer is non-null and hasPicture is set.
     */
    public void filterContent() {
        if (answer != null && hasPicture) {
            // Deletes spaces and tabs, but not newlines, that directly follow "[imgend]":
            // "[imgend]   next" becomes "[imgend]next".
            answer = answer.replaceAll("((?<=\\[imgend\\])[^\\S\\n]*)", "");
            // Replaces any run of spaces or tabs before "[imgstart]", plus at most one newline
            // before that run, with a single newline. Both "text  [imgstart]" and "text\n
            // [imgstart]" become "text\n[imgstart]". Running the method again leaves the result
            // unchanged.
            answer = answer.replaceAll("(\\n?[^\\S\\n]*\\[imgstart\\])", "\n[imgstart]");
        }
    }

    public String getAnswer() {
        return answer;
    }

    public String getCommonProblem() {
        return commonProblem;
    }

    public int getId() {
        return id;
    }

    public boolean isHasPicture() {
        return hasPicture;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optInt("id", 0);
        this.commonProblem = HtmlUtils.filterTitleHtml(jsonObject.optString("commonProblem", ""));
        this.answer = HtmlUtils.filterTitleHtml(jsonObject.optString("answer", ""));
        // hasPicture is recomputed from the answer here rather than read from the "hasPicture" key
        // that toJson writes. It has to be set before filterContent, because that method checks
        // it.
        this.hasPicture = NoteContentUtils.hasContentImage(answer);
        filterContent();
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCommonProblem(String commonProblem) {
        this.commonProblem = commonProblem;
    }

    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("id", id);
        jsonObject.put("commonProblem", commonProblem);
        jsonObject.put("answer", answer);
        jsonObject.put("hasPicture", hasPicture);
    }

    private CommonProblemBo(JSONObject jsonObject) throws JSONException {
        this.parse(jsonObject);
    }
}
