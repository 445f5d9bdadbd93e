/*
 * Turns a Weibo error body into three string fields and prints them back on one line.
 */
package cn.ralvonex.sso.sina;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error reply of the Weibo open API: {"error":..., "error_code":..., "request":...}.
 */
public class ErrorInfo {
    public String error;
    public String error_code;
    public String request;

    /**
     * Never returns null: text that is not such a reply is kept whole in error.
     */
    public static ErrorInfo parse(String jsonString) {
        ErrorInfo errorInfo = new ErrorInfo();
        // With null input all three fields stay null.
        if (jsonString == null) {
            return errorInfo;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString yields an empty string for a missing key, so valid JSON without these keys
            // gives empty fields, not null.
            errorInfo.error = jsonObject.optString("error");
            errorInfo.error_code = jsonObject.optString("error_code");
            errorInfo.request = jsonObject.optString("request");
        } catch (JSONException e) {
            // Here error_code and request stay null, and toString prints them as "null".
            errorInfo.error = jsonString;
        }
        return errorInfo;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code + ", request: " + request;
    }
}
