/*
 * Holds one reply record of fourteen instance fields that parse reads from a JSON object and
 * toJson writes back under the same keys. The constructor is private, so instances come from
 * ENTITY_CREATOR, which builds one and parses in a single step; setters then adjust fields in
 * place. Every key is required when parsing, so the JSON shape must match exactly.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceReplyBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;
    /**
     * Delegates to the private constructor; any JSONException from a missing key propagates to the
     * caller of createFromJSONObject.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject data) throws JSONException {
            return new ServiceReplyBo(data);
        }
    };

    private int state;
    private int userid;
    private String voiceId;
    private int dataFlag;
    private String createtime;
    private String content;
    private String username;
    /**
     * The null initializer is always replaced, since the only constructor calls parse, which
     * assigns duration from the JSON or throws before the object exists.
     */
    private String duration = null;
    private int detailId;
    private int advisoryId;

    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;

    public int getAdvisoryId() {
        return advisoryId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getDataFlag() {
        return dataFlag;
    }

    public int getDetailId() {
        return detailId;
    }

    public String getDuration() {
        return duration;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public int getState() {
        return state;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getVoiceId() {
        return voiceId;
    }

    @Override
    public void parse(JSONObject data) throws JSONException {
        // Uses the strict get lookups, so any absent key throws JSONException and the
        // ENTITY_CREATOR call fails; when parse is called on an existing instance, fields assigned
        // before the failing key keep their new values.
        state = data.getInt("state");
        userid = data.getInt("userid");
        voiceId = data.getString("voiceId");
        dataFlag = data.getInt("dataFlag");
        createtime = data.getString("createtime");
        content = data.getString("content");
        username = data.getString("username");
        duration = data.getString("duration");
        detailId = data.getInt("detailId");
        advisoryId = data.getInt("advisoryId");
        // All four picture keys must be present; JSON carrying only pic1 throws at pic2.
        pic1 = data.getString("pic1");
        pic2 = data.getString("pic2");
        pic3 = data.getString("pic3");
        pic4 = data.getString("pic4");
    }

    public void setAdvisoryId(int value) {
        this.advisoryId = value;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public void setCreatetime(String value) {
        this.createtime = value;
    }

    public void setDataFlag(int value) {
        this.dataFlag = value;
    }

    public void setDetailId(int value) {
        this.detailId = value;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }

    public void setState(int value) {
        this.state = value;
    }

    public void setUserid(int value) {
        this.userid = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public void setVoiceId(String value) {
        this.voiceId = value;
    }

    @Override
    public void toJson(JSONObject data) throws JSONException {
        // Writes the same fourteen keys parse reads, so the output of toJson can be passed back to
        // parse. Putting a null String field removes that key from the object, and parsing that
        // output would then throw at the missing key.
        data.put("state", state);
        data.put("userid", userid);
        data.put("voiceId", voiceId);
        data.put("dataFlag", dataFlag);
        data.put("createtime", createtime);
        data.put("content", content);
        data.put("username", username);
        data.put("duration", duration);
        data.put("detailId", detailId);
        data.put("advisoryId", advisoryId);
        data.put("pic1", pic1);
        data.put("pic2", pic2);
        data.put("pic3", pic3);
        data.put("pic4", pic4);
    }


    /**
     * Private, so code outside this class creates instances only through ENTITY_CREATOR.
     */
    private ServiceReplyBo(JSONObject data) throws JSONException {
        parse(data);
    }
}
