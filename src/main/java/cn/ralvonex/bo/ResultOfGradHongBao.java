/*
 * Result object holding a message, status, count and subject. parse reads msg and status with
 * fallbacks, and status falls back to STATUS_TYPE_DEFAULT when missing. count and subject are read
 * only when their keys exist. toJson writes count, status and msg but not subject.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultOfGradHongBao extends Entity implements JsonParsable {

    /**
     * Status codes; -1 is what parse stores when "status" is missing, and any other integer from
     * the JSON is kept as it is.
     */
    public static final int STATUS_TYPE_DEFAULT = -1;
    public static final int STATUS_TYPE_NORMAL = 0;
    public static final int STATUS_TYPE_NO_LOGIN = 2;
    public static final int STATUS_TYPE_OUT_OF_LIMIT = 3;
    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
                                                             public Entity createFromJSONObject(final JSONObject json) throws JSONException {
                                                                 return new ResultOfGradHongBao(json);
                                                             }
                                                         };
    private String msg;
    private int count;
    private int status;
    private String subject;

    public ResultOfGradHongBao() {

    }

    private ResultOfGradHongBao(final JSONObject json) throws JSONException {
        super();
        parse(json);
    }

    public int getCount() {
        return count;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public void parse(final JSONObject json) throws JSONException {
        msg = JSONUtil.getString(json, "msg", "");
        status = JSONUtil.getInt(json, "status", STATUS_TYPE_DEFAULT);
        // count and subject change only when their keys exist, so a freshly parsed instance
        // without them keeps 0 and null.
        if (json.has("count")) {
            count = JSONUtil.getInt(json, "count", 0);
        }
        if (json.has("subject")) {
            subject = JSONUtil.getString(json, "subject", "");
        }
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    @Override
    public void toJson(final JSONObject json) throws JSONException {
        // subject is not written, so parsing this output leaves subject null; for example, a
        // result with subject "x" loses that value on the round trip.
        json.put("count", count);
        json.put("status", status);
        json.put("msg", msg);
    }

}
