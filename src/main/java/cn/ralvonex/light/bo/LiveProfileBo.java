package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveProfileBo extends User {

    /**
     * Public route for JSON creation, since the constructor is package-private.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveProfileBo(json);
        }
    };
    private int receiveShang;
    private int sendShang;
    private boolean isForce;
    private boolean isControl;
    private int isSilence;
    private LiveProfileUserInfoBo liveProfileUserInfoBo;


    /**
     * Visible only inside the package; other code goes through ENTITY_CREATOR.
     */
    LiveProfileBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    public int getIsSilence() {
        return isSilence;
    }

    /**
     * @return the liveProfileUserInfoBo
     */
    public LiveProfileUserInfoBo getLiveProfileUserInfoBo() {
        return liveProfileUserInfoBo;
    }

    /**
     * @return the receiveShang
     */
    public int getReceiveShang() {
        return receiveShang;
    }

    /**
     * @return the sendShang
     */
    public int getSendShang() {
        return sendShang;
    }

    /**
     * @return the isControl
     */
    public boolean isControl() {
        return isControl;
    }

    /**
     * @return the isForce
     */
    public boolean isForce() {
        return isForce;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // The base user fields are filled first, then the live-specific ones on top. Missing ints
        // and booleans become 0 and false.
        super.parse(jsonObject);
        receiveShang = jsonObject.optInt("receiveShang");
        sendShang = jsonObject.optInt("sendShang");
        isForce = jsonObject.optBoolean("isForce");
        isControl = jsonObject.optBoolean("isControl");
        isSilence = jsonObject.optInt("isSilence");
        // "userInfo" is read as text and parsed again, so it can arrive either as a nested object
        // or as a JSON string. When it is absent, null or empty, the nested info keeps its previous
        // value, which is null on a fresh instance. Text that is not valid JSON makes parse throw
        // JSONException.
        if (!jsonObject.isNull("userInfo") && !TextUtils.isEmpty(jsonObject.optString("userInfo"))) {
            liveProfileUserInfoBo = new LiveProfileUserInfoBo(
                    new JSONObject(jsonObject.optString("userInfo")));
        }


    }

    public void setControl(boolean isControl) {
        this.isControl = isControl;
    }

    /**
     * @param isForce the isForce to set
     */
    public void setForce(boolean isForce) {
        this.isForce = isForce;
    }

    public void setIsSilence(int isSilence) {
        this.isSilence = isSilence;
    }

    /**
     * @param liveProfileUserInfoBo the liveProfileUserInfoBo to set
     */
    public void setLiveProfileUserInfoBo(LiveProfileUserInfoBo liveProfileUserInfoBo) {
        this.liveProfileUserInfoBo = liveProfileUserInfoBo;
    }

    /**
     * @param receiveShang the receiveShang to set
     */
    public void setReceiveShang(int receiveShang) {
        this.receiveShang = receiveShang;
    }

    /**
     * @param sendShang the sendShang to set
     */
    public void setSendShang(int sendShang) {
        this.sendShang = sendShang;
    }
}
