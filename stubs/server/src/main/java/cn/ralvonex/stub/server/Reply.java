/*
 * Stand-in for the app's server (see README): not the real service. One answer: the app's JSON
 * envelope, or (for the few answers the app doesn't parse as JSON) raw bytes.
 */
package cn.ralvonex.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The envelope is {"success":1|0,"code":…,"message":"…","data":…}. The app requires "success"
 * and, in most of its parsers, "data" even on failure, so a failure carries an empty object.
 */
public final class Reply {

    /** code of a successful answer. */
    public static final int OK = 0;
    /** A parameter is missing or malformed. */
    public static final int BAD_PARAMETER = 7;
    /** The app's code for a thread that doesn't exist (ClientRecvObject.RESPONCE_ERROR_NOTENOEXISTS). */
    public static final int NOTE_NOT_FOUND = 61;
    /** Wrong user name or password (not 1, 2 or 3: those mean not activated, abnormal user, SSO mapping). */
    public static final int BAD_LOGIN = 101;
    /** The request carries no valid login cookie. */
    public static final int NOT_LOGGED_IN = 201;
    /** The user may not do this. */
    public static final int FORBIDDEN = 203;
    /** A board or other item that doesn't exist. */
    public static final int NOT_FOUND = 404;

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(Object data) {
        return envelope(200, true, OK, "", data);
    }

    public static Reply ok(String message, Object data) {
        return envelope(200, true, OK, message, data);
    }

    public static Reply fail(int code, String message) {
        return envelope(200, false, code, message, Json.obj());
    }

    public static Reply fail(int code, String message, Object data) {
        return envelope(200, false, code, message, data == null ? Json.obj() : data);
    }

    /** An envelope with another HTTP status (unknown paths: the app treats non-200 as a connect error). */
    static Reply envelope(int status, boolean success, int code, String message, Object data) {
        Map<String, Object> env = Json.obj(
                "success", success ? 1 : 0,
                "code", code,
                "message", message == null ? "" : message,
                "data", data);
        return new Reply(status, "application/json;charset=UTF-8",
                Json.write(env).getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes as they are (images, plain text). */
    public static Reply raw(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }
}
