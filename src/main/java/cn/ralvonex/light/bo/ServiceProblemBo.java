/*
 * Parses one question sent to online support: its advisory id, the question text and the time it
 * was asked, kept as the raw string from the server. The JSON constructor is the only parsing
 * path, and setters allow edits afterwards.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向在线客服提的一个问题（咨询）：咨询 id 与提问时间
 */
public class ServiceProblemBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new ServiceProblemBo(json);
        }
    };

    private int advisoryId;
    /**
     * Kept as text exactly as received under the lowercase "createtime" key. Unlike RemindBo, no
     * date parsing or format check happens here.
     */
    private String createtime;
    private String content;

    public ServiceProblemBo() {
    }

    public ServiceProblemBo(JSONObject json) throws JSONException {
        advisoryId = JSONUtil.getInt(json, "advisoryId", 0);
        createtime = JSONUtil.getString(json, "createtime", "");
        content = JSONUtil.getString(json, "content", "");
    }

    public int getAdvisoryId() {
        return advisoryId;
    }

    public void setAdvisoryId(int advisoryId) {
        this.advisoryId = advisoryId;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
