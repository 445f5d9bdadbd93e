/*
 * Abstract base holding an id and content text for simple reminders; subclasses call the JSON
 * constructor to fill both fields.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只有编号和内容的提醒（@ 提醒、评论提醒）
 */
public abstract class SimpleRemindBo extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private String content;

    protected SimpleRemindBo() {
    }

    /**
     * Protected, so only subclasses can build it; a missing "id" gives 0 and a missing "content"
     * gives "".
     */
    protected SimpleRemindBo(JSONObject json) throws JSONException {
        id = JSONUtil.getInt(json, "id", 0);
        content = JSONUtil.getString(json, "content", "");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
