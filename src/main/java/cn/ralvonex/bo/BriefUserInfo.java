/*
 * Reads a user's id, name, password question, registration date and email from a nested "userInfo"
 * object. A user id of 0 stands for no user and blanks the other fields.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义常规的用户信息业务数据对象。
 */
public final class BriefUserInfo extends Entity {
    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new BriefUserInfo(object);
        }
    };

    private int userId;
    private String userName;
    private String passwordQuestion;
    private String regDate;
    private String email;


    /**
     * Nothing is set unless "userInfo" is present; without it, every field keeps its default or
     * earlier value.
     */
    private void parse(JSONObject object) throws JSONException {
        if (object.has("userInfo")) {
            JSONObject userInfo = object.getJSONObject("userInfo");
            // The id is read as text and parsed, so "42" gives 42; a JSON null gives 0, and text
            // that isn't a number throws the unchecked NumberFormatException.
            userId = userInfo.isNull("userId") ? 0 : Integer.parseInt(userInfo.getString("userId"));

            // A zero id sets all four text fields to empty strings without reading them, so such a
            // response needs no other keys.
            if (userId != 0) {
                // For a non-zero id, all four keys are required, and a missing one throws
                // JSONException.
                userName = userInfo.getString("userName");
                passwordQuestion = userInfo.getString("passwordQuestion");
                regDate = userInfo.getString("registerDate");
                email = userInfo.getString("email");
            } else {
                userName = "";
                passwordQuestion = "";
                regDate = "";
                email = "";
            }
        }
    }

    public String getEmail() {
        return email;
    }

    public String getPasswordQuestion() {
        return passwordQuestion;
    }

    public String getRegDate() {
        return regDate;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPasswordQuestion(String passwordQuestion) {
        this.passwordQuestion = passwordQuestion;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public BriefUserInfo() {
    }

    private BriefUserInfo(JSONObject object) throws JSONException {
        parse(object);
    }
}
