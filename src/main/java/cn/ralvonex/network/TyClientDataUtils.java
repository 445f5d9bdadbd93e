/*
 * Sends GET and POST requests over HTTP or HTTPS and turns each JSON reply into a ClientRecvObject
 * that carries a success flag, a code, an optional message and parsed client data. Public fetch
 * methods get the body from the private get/post helpers or from HttpsClientUtils, return
 * clientRecvObjectConnectError when no body comes back, and otherwise pass it to a parse method.
 * They turn a JSONException into clientRecvObjectDataParseError and usually report it through
 * NetWorkErrorReporter. Most parsers read a common envelope of success, code, message and data,
 * then build entities with a creator the caller supplies, from data's object, array or named
 * sub-array. The HTTP helpers share the proxy setting and CTWap holder flag kept in
 * UserConfigurationUtils, which they read and change when they retry a request.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonCreator.EntityJsonCreator;
import cn.ralvonex.bo.JsonCreatorEx;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own, since its only fields are log tags. Calls interact only
 * through the proxy setting and the CTWap holder flag, which are read and written through
 * UserConfigurationUtils.
 */
public class TyClientDataUtils {
    /**
     * Sends a GET over HTTPS with the cookie and parses the reply with the envelope parser. The
     * result is clientRecvObjectConnectError when HttpsClientUtils.get yields null,
     * clientRecvObjectDataParseError when the body is not the expected JSON, and otherwise
     * whatever parseResultData returns.
     */
    public static ClientRecvObject getHttpsServerData(Context context, String url, String cookie,
                                                      EntityJsonCreator cr) {
        Log.e(TAG_REQUEST, "getHttpsServerData" + " " + ":::" + " " + "url = " + url);
        String searchResult = HttpsClientUtils.get(context, url, cookie);
        logContentInfo(url);
        // A null body means the HTTPS layer returned nothing. An empty string passes this check
        // and becomes clientRecvObjectDataNoEnough inside the parser instead.
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                // The reporter receives the exception together with the raw body and the URL. The
                // caller only gets the shared parse-error constant, without the server's message
                // or code.
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Generic twin of the overload above, without the request log line. T is the creator's product
     * type but does not appear in the return type, so the parsed object comes back untyped inside
     * ClientRecvObject.
     */
    public static <T> ClientRecvObject getHttpsServerData(Context context, String url, String cookie,
                                                          JsonCreator<T> cr) {
        String searchResult = HttpsClientUtils.get(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Follows the same flow as getHttpsServerData, except that the body comes from
     * HttpsClientUtils.getWithStaticCheckString instead of plain get.
     */
    public static ClientRecvObject getHttpsServerDataWithStaticCheckString(Context context, String url, String cookie,
                                                                           EntityJsonCreator cr) {
        Log.e(TAG_REQUEST, "getHttpsServerDataWithStaticCheckString" + " " + ":::" + " " + "url = " + url);
        String searchResult = HttpsClientUtils.getWithStaticCheckString(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Fetches with getWithStaticCheckString and expects data to be a JSON array, returning a List
     * of entities. This method catches any Exception rather than only JSONException, so a runtime
     * exception from the creator also yields clientRecvObjectDataParseError. No
     * NetWorkErrorReporter call is made here.
     */
    public static ClientRecvObject getHttpsServerList(Context context, String url, String cookie,
                                                      EntityJsonCreator cr) {
        String searchResult = HttpsClientUtils.getWithStaticCheckString(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseEntityArray(searchResult, cr);
            } catch (Exception e) {
                e.printStackTrace();
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Parses a login reply, where the order of checks matters: message is copied first, a missing
     * data key takes precedence over the success flag, and failure codes 2 and 3 are handled
     * differently. With success 0 and code 2, the result is a failure with data stored as the raw
     * JSONObject. With success 0 and code 3, it continues to the creator as a success would. With
     * success 0 and any other code, only flag, code and message are returned.
     */
    public static <T> ClientRecvObject parseResultDataLogin(String searchResult, JsonCreator<T> ecr) throws JSONException {
        // A null or empty body yields clientRecvObjectDataNoEnough without touching the JSON
        // parser.
        if (TextUtils.isEmpty(searchResult)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        JSONObject json = new JSONObject(searchResult);
        // getInt throws JSONException when success is missing or cannot be read as an int, and
        // callers turn that into a parse error. Only the value 1 counts as success; 0, 2 or -1 all
        // mean failure.
        boolean success = json.getInt("success") == 1;
        // A missing code reads as 0, which matches neither of the special failure codes 2 and 3
        // below.
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);

        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        // Even a failed login must carry a data key. Without it, the shared parse-error object
        // replaces ret and the server's message and code are dropped.
        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            // getJSONObject throws if data is not an object. A code-2 failure whose data is an
            // array or a string therefore becomes a parse error in the caller.
            if (code == 2 && !success) {
                ret.setClientData(json.getJSONObject("data"));
            }

            // Code 3 is the only failure that continues to the creator below. The client data set
            // for code 2 is returned here unchanged.
            if (!success && code != 3) {
                return ret;
            }
            // getJSONObject here throws for a data value that is not an object, unlike the
            // optJSONObject used in parseResultData.
            JSONObject jsonData = json.getJSONObject("data");
            // Without a creator, the raw data object itself becomes the client data.
            if (ecr != null) {
                Object o = ecr.createFromJSONObject(jsonData);
                ret.setClientData(o);
            } else {
                ret.setClientData(jsonData);
            }
            return ret;
        }
    }

    /**
     * Parses the envelope but ignores the success flag when filling data: the creator runs on data
     * for failures too. A data value that is not an object is printed and skipped instead of
     * failing the parse. With success 0 and data {}, the creator's result still becomes the client
     * data. With data [], the client data stays unset and ret comes back with the sent flag and
     * code.
     */
    public static <T> ClientRecvObject parseResultDataAll(String searchResult, JsonCreator<T> ecr) throws JSONException {
        if (TextUtils.isEmpty(searchResult)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        JSONObject videoObj = new JSONObject(searchResult);
        boolean success = videoObj.getInt("success") == 1;
        int code = videoObj.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);
        if (videoObj.has("message")) {
            String message = videoObj.getString("message");
            ret.setMessage(message);
        }

        // A missing data key still replaces ret with the shared parse-error object, just as the
        // other envelope parsers do.
        if (!videoObj.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONObject jsonData = null;
            // This local catch is what separates this parser from parseResultData: data that is
            // not an object leaves jsonData null instead of throwing to the caller.
            try {
                jsonData = videoObj.getJSONObject("data");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (jsonData != null) {
                if (ecr != null) {
                    Object o = ecr.createFromJSONObject(jsonData);
                    ret.setClientData(o);
                } else {
                    ret.setClientData(jsonData);
                }
            }

            return ret;
        }
    }

    /**
     * Log tag for the request lines written by the fetch methods and the HTTP helpers.
     */
    private static final String TAG_REQUEST = TyClientDataUtils.class.getSimpleName() + "@请求";
    private static final String TAG_RETURN = TyClientDataUtils.class.getSimpleName() + "@返回";

    /**
     * Main envelope parser used by most fetchers. Each failure returns right after the code-2
     * step, and data is read with optJSONObject, so data that is not an object reaches the creator
     * as null instead of throwing. {"success":1,"data":{...}} gives success with the creator's
     * object. {"success":0,"code":2,"data":{...}} gives failure with the raw data object.
     * {"success":0} without data gives clientRecvObjectDataParseError.
     */
    public static <T> ClientRecvObject parseResultData(String searchResult, JsonCreator<T> cr) throws JSONException {
        if (TextUtils.isEmpty(searchResult)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        JSONObject json = new JSONObject(searchResult);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);

        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        // The data check runs before the success check. A failure reply without data is therefore
        // returned as a parse error, not as the server's failure with its message.
        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            // For code-2 failures, the raw data object is kept as client data alongside the
            // failure flag. If data is not an object, null is kept instead.
            if (code == 2 && !success) {
                ret.setClientData(json.optJSONObject("data"));
            }
            if (!success) {
                return ret;
            }
            // optJSONObject returns null when data is an array, a string or JSON null. That null
            // is then handed to cr, or stored as the client data when cr is null.
            JSONObject jsonData = json.optJSONObject("data");
            if (cr != null) {
                Object o = cr.createFromJSONObject(jsonData);
                ret.setClientData(o);
            } else {
                ret.setClientData(jsonData);
            }
            return ret;
        }
    }

    /**
     * Variant whose creator also receives a param of type T supplied by the caller. Success is
     * checked before data here, so a failure without data keeps its own code and message instead
     * of becoming a parse error. data must be an object, because getJSONObject throws otherwise.
     */
    public static <T> ClientRecvObject parseResultData(String searchResult, JsonCreatorEx.EntityJsonCreator<T> cr, T param)
            throws JSONException {
        if (TextUtils.isEmpty(searchResult)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        JSONObject json = new JSONObject(searchResult);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);

        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }
        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONObject jsonData = json.getJSONObject("data");
            if (cr != null) {
                Object o = cr.createFromJSONObject(jsonData, param);
                ret.setClientData(o);
            } else {
                ret.setClientData(jsonData);
            }
            return ret;
        }
    }

    /**
     * Parses a reply that has no envelope: the whole body is the data object, and no success, code
     * or message is read. The result comes from the no-argument ClientRecvObject constructor. A
     * body that is a JSON array or not JSON at all throws JSONException to the caller.
     */
    public static <T> ClientRecvObject parseResultDataWithoutFlag(String searchResult, JsonCreator<T> cr) throws JSONException {
        if (TextUtils.isEmpty(searchResult)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        JSONObject jsonData = new JSONObject(searchResult);
        ClientRecvObject ret = new ClientRecvObject();
        if (cr != null) {
            Object o = cr.createFromJSONObject(jsonData);
            ret.setClientData(o);
        } else {
            ret.setClientData(jsonData);
        }
        return ret;
    }

    /**
     * Parses a reply that is a bare array on success and an object on error. [{...},{...}] yields
     * success with code 1 and a two-entity list. {"code":5,"message":"x"} yields failure with code
     * 5 and message x. An error object without code gets -1, and one without message gets an empty
     * string.
     */
    public static ClientRecvObject parseResultListDataImifun(String searchResult, EntityJsonCreator cr) throws JSONException {
        if (TextUtils.isEmpty(searchResult)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        // Only the first character is checked, so any body starting with { is treated as an error.
        // A body that starts with whitespace goes to the array branch.
        if (searchResult.startsWith("{")) {
            JSONObject json = new JSONObject(searchResult);
            ClientRecvObject ret = new ClientRecvObject(false, json.optInt("code", -1));
            ret.setMessage(json.optString("message", ""));
            return ret;
        } else {
            ClientRecvObject ret = new ClientRecvObject(true, 1);
            JSONArray objs = new JSONArray(searchResult);
            // Without a creator the reply still counts as success, but the client data is null
            // rather than an empty list.
            if (cr != null) {
                List<Entity> videos = new ArrayList<Entity>();
                if (objs.length() > 0) {
                    for (int i = 0; i < objs.length(); i++) {
                        // getJSONObject throws if an element is not an object, which fails the
                        // whole list rather than skipping that element.
                        Entity video = cr.createFromJSONObject(objs.getJSONObject(i));
                        videos.add(video);
                    }
                }
                ret.setClientData(videos);
            } else {
                ret.setClientData(null);
            }
            return ret;
        }
    }

    /**
     * Parses a reply whose data object is keyed by id into a Map from each requested id to the
     * entity built from its value. With id "12,34" and data {"12":{...},"56":{...}}, the map holds
     * only 12: 34 is absent from data and 56 was not asked for. A repeated id runs the creator
     * twice and keeps the last result under the single key.
     */
    private static ClientRecvObject parseVideosInfo(String id, String searchResult, EntityJsonCreator ecr) throws JSONException {
        // Unlike the TextUtils.isEmpty checks elsewhere, this also treats a whitespace-only body
        // as empty.
        if (searchResult == null || searchResult.trim().length() == 0) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        } else {
            String[] ids = id.split(",");
            // String.split drops trailing empty strings, so "12,34," gives two ids and "," gives
            // none. When there are no ids, this method returns null rather than a
            // ClientRecvObject.
            if (ids == null || ids.length < 1) {
                return null;
            }

            JSONObject json = new JSONObject(searchResult);
            boolean success = json.getInt("success") == 1;
            int code = json.optInt("code", 0);
            ClientRecvObject ret = new ClientRecvObject(success, code);
            if (json.has("message")) {
                String message = json.getString("message");
                ret.setMessage(message);
            }

            // Failure is checked before data here, so failures keep their server code and message.
            if (!success) {
                return ret;
            }

            if (!json.has("data")) {
                return ClientRecvObject.clientRecvObjectDataParseError;
            } else {
                // data must be an object, and each requested id present in it must map to an
                // object. Otherwise getJSONObject throws and the whole parse fails.
                JSONObject jsonData = json.getJSONObject("data");
                Map<String, Object> vs = new HashMap<String, Object>();
                for (String k : ids) {
                    if (jsonData.has(k)) {
                        JSONObject video = jsonData.getJSONObject(k);
                        // ecr is called without a null check, so callers of getVideosInfoByIds
                        // must supply a creator.
                        vs.put(k, ecr.createFromJSONObject(video));
                    }
                }
                ret.setClientData(vs);
            }

            return ret;
        }
    }

    /**
     * Sends a GET through the proxy-aware get helper and parses the reply into an id-to-entity
     * map. ids is used only to pick keys out of data; the URL is sent as given.
     */
    public static ClientRecvObject getVideosInfoByIds(Context context, String url, String ids, String cookie,
                                                      EntityJsonCreator cr) {
        String searchResult = get(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                // If ids splits into nothing, the parser's null is returned to the caller as is.
                return parseVideosInfo(ids, searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Parses data into a map that holds the entity list under "items", plus a second list under
     * "live" when data has a live key. The array comes from the first of list, items, user, rows,
     * item, category and data that data contains. Its creator is looked up in jsonCreators by that
     * same key. data {"items":[a,b],"stick":{s},"live":[l]} gives items [a,b,s] and live [l].
     */
    private static ClientRecvObject parseEntityList(String result, Map<String, EntityJsonCreator> jsonCreators)
            throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }

        JSONObject json = new JSONObject(result);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);
        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }

        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONObject jsonData = json.getJSONObject("data");

            JSONArray jsonVideos = null;
            EntityJsonCreator jsonCreator = null;
            // Only the first matching key is used, so a data object holding both list and items
            // reads list alone. optJSONArray yields null when the value is not an array, which
            // leaves the list empty.
            if (jsonData.has("list")) {
                jsonVideos = jsonData.optJSONArray("list");
                jsonCreator = jsonCreators.get("list");
            } else if (jsonData.has("items")) {
                jsonVideos = jsonData.optJSONArray("items");
                jsonCreator = jsonCreators.get("items");
            } else if (jsonData.has("user")) {
                jsonVideos = jsonData.optJSONArray("user");
                jsonCreator = jsonCreators.get("user");
            } else if (jsonData.has("rows")) {
                jsonVideos = jsonData.optJSONArray("rows");
                jsonCreator = jsonCreators.get("rows");
            } else if (jsonData.has("item")) {
                jsonVideos = jsonData.optJSONArray("item");
                jsonCreator = jsonCreators.get("item");
            } else if (jsonData.has("category")) {
                jsonVideos = jsonData.optJSONArray("category");
                jsonCreator = jsonCreators.get("category");
            } else if (jsonData.has("data")) {
                jsonVideos = jsonData.optJSONArray("data");
                jsonCreator = jsonCreators.get("data");
            }
            List<Entity> videoList = new ArrayList<Entity>();
            if (jsonVideos != null && jsonVideos.length() > 0) {
                for (int i = 0; i < jsonVideos.length(); i++) {
                    JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                    // ForumNote entries from the main array get the normal-note flag. This marks
                    // them apart from the activity, stick and recommend entries appended below.
                    Entity video = jsonCreator.createFromJSONObject(jsonVideo);
                    if (video instanceof ForumNote) {
                        ((ForumNote) video).setNormalNoteFlag(true);
                    }
                    videoList.add(video);
                }
            }

            // Single extra entries are appended after the array in the order activity, stick,
            // recommend. They reuse the creator chosen for the main array.
            if (jsonData.has("activity")) {
                JSONObject jsonVideo = jsonData.optJSONObject("activity");
                // An empty object serialises as {} and is skipped, so a reply with activity:{}
                // adds nothing to the list.
                if (jsonVideo != null && !jsonVideo.toString().equals("{}")) {
                    Entity entity = jsonCreator.createFromJSONObject(jsonVideo);
                    // Only ForumNote results are kept, flagged as activity. Any other entity built
                    // from this slot is dropped.
                    if (entity instanceof ForumNote) {
                        ForumNote note = (ForumNote) entity;
                        note.setActivity(true);
                        videoList.add(note);
                    }
                }
            }

            if (jsonData.has("stick")) {
                JSONObject jsonVideo = jsonData.optJSONObject("stick");
                if (jsonVideo != null && !jsonVideo.toString().equals("{}")) {
                    Entity entity = jsonCreator.createFromJSONObject(jsonVideo);
                    if (entity instanceof ForumNote) {
                        ForumNote note = (ForumNote) entity;
                        note.setStickFlag(true);
                        videoList.add(note);
                    }
                }
            }

            if (jsonData.has("recommend")) {
                JSONObject jsonVideo = jsonData.optJSONObject("recommend");
                if (jsonVideo != null && !jsonVideo.toString().equals("{}")) {
                    Entity entity = jsonCreator.createFromJSONObject(jsonVideo);
                    if (entity instanceof ForumNote) {
                        ForumNote note = (ForumNote) entity;
                        note.setRecommend(true);
                        videoList.add(note);
                    }
                }
            }

            Map<String, Object> allList = new HashMap<String, Object>();
            // The items key holds the combined list, whichever key the array came from inside
            // data.
            allList.put("items", videoList);
            if (jsonData.has("live")) {
                // The live array has its own creator under the "live" key of jsonCreators.
                // getMultiEntityList routes here only when that key is present.
                EntityJsonCreator liveCreator = jsonCreators.get("live");
                JSONArray jsonLives = jsonData.optJSONArray("live");
                List<Entity> liveList = new ArrayList<Entity>();
                if (jsonLives != null && jsonLives.length() > 0) {
                    for (int i = 0; i < jsonLives.length(); i++) {
                        Entity live = liveCreator.createFromJSONObject(jsonLives.getJSONObject(i));
                        liveList.add(live);
                    }
                }
                allList.put("live", liveList);
            }
            ret.setClientData(allList);
            return ret;
        }
    }

    /**
     * Param-passing variant that reads only data.list, returning an empty list for any other
     * shape. The client data is the plain List rather than a map, and failure is checked before
     * data.
     */
    private static <T> ClientRecvObject parseEntityList(String result, JsonCreatorEx.EntityJsonCreator<T> jsonCreator, T param)
            throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }

        JSONObject json = new JSONObject(result);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);
        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }

        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONObject jsonData = json.getJSONObject("data");

            JSONArray jsonVideos = null;
            if (jsonData.has("list")) {
                jsonVideos = jsonData.optJSONArray("list");
            }
            List<Entity> videoList = new ArrayList<Entity>();
            if (jsonVideos != null && jsonVideos.length() > 0) {
                for (int i = 0; i < jsonVideos.length(); i++) {
                    JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                    Entity video = jsonCreator.createFromJSONObject(jsonVideo, param);
                    videoList.add(video);
                }
            }
            ret.setClientData(videoList);
            return ret;
        }
    }

    /**
     * Narrower map-based parser. The array comes from list, or from items when list is absent, and
     * only the stick slot is appended. The combined list is stored under the key "list" whichever
     * key it came from.
     */
    private static ClientRecvObject parseEntityList2(String result, Map<String, EntityJsonCreator> jsonCreators)
            throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }

        JSONObject json = new JSONObject(result);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);

        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }

        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONObject jsonData = json.getJSONObject("data");

            JSONArray jsonVideos = null;
            EntityJsonCreator jsonCreator = null;

            if (jsonData.has("list")) {
                jsonVideos = jsonData.optJSONArray("list");
                jsonCreator = jsonCreators.get("list");
            } else if (jsonData.has("items")) {
                jsonVideos = jsonData.optJSONArray("items");
                jsonCreator = jsonCreators.get("items");
            }

            List<Entity> videoList = new ArrayList<Entity>();
            if (jsonVideos != null && jsonVideos.length() > 0) {
                for (int i = 0; i < jsonVideos.length(); i++) {
                    JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                    Entity video = jsonCreator.createFromJSONObject(jsonVideo);
                    if (video instanceof ForumNote) {
                        ((ForumNote) video).setNormalNoteFlag(true);
                    }
                    videoList.add(video);
                }
            }

            if (jsonData.has("stick")) {
                JSONObject jsonVideo = jsonData.optJSONObject("stick");
                if (jsonVideo != null && !jsonVideo.toString().equals("{}")) {
                    Entity video = jsonCreator.createFromJSONObject(jsonVideo);
                    if (video instanceof ForumNote) {
                        ((ForumNote) video).setStickFlag(true);
                        // The stick entry is added after all array entries, and only when it
                        // builds a ForumNote.
                        videoList.add(video);
                    }
                }
            }

            Map<String, Object> allList = new HashMap<String, Object>();

            allList.put("list", videoList);
            ret.setClientData(allList);
            return ret;
        }
    }

    /**
     * Sends a GET and reads only the envelope's success, code and message; any data in the reply
     * is ignored.
     */
    public static ClientRecvObject getServer(Context context, String url, String param) {
        String searchResult = get(context, url, param);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResult(searchResult);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Parses "data" as a single entity. videoCreator must not be null.
     */
    private static ClientRecvObject parseNoteContent(String result, EntityJsonCreator videoCreator)
            throws JSONException {
        // Whitespace-only bodies count as empty here as well.
        if (result == null || result.trim().length() == 0) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        // The full body is written to the debug log before parsing.
        Log.d("Article detail: ", result);
        JSONObject json = new JSONObject(result);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);
        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }
        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            // data must be an object; otherwise getJSONObject throws and the caller returns a
            // parse error. The entity from videoCreator is stored as the client data unchanged.
            JSONObject jsonData = json.getJSONObject("data");
            Entity v = videoCreator.createFromJSONObject(jsonData);
            ret.setClientData(v);
        }

        return ret;
    }

    /**
     * Builds a paged EntityBoList from data. The container comes from vcCreator, or from
     * EntityBoList.ENTITY_CREATOR when vcCreator is null, and is cast to EntityBoList, so that
     * creator must produce one. The page index and page count are then set, and the entities from
     * the array are added to the container's entity list.
     */
    private static ClientRecvObject parseEntityBoList(String result, int pageIndex, int numInPage,
                                                      EntityJsonCreator jsonCreator, EntityJsonCreator vcCreator) throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }

        JSONObject json = new JSONObject(result);

        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);

        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }

        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONObject jsonData = json.getJSONObject("data");
            EntityBoList vc = null;
            if (vcCreator != null) {
                vc = (EntityBoList) vcCreator.createFromJSONObject(jsonData);
            } else {
                vc = (EntityBoList) EntityBoList.ENTITY_CREATOR.createFromJSONObject(jsonData);
            }

            // pageIndex is copied from the caller, not read from the reply.
            vc.setPageIndex(pageIndex);
            // The page count is the total divided by numInPage, rounded up; for a total of 0 or
            // less it is left as the creator set it. Total 45 with numInPage 20 gives 45/20 = 2
            // with remainder 5, so 3 pages; total 40 gives exactly 2. numInPage cannot be 0 here,
            // because getEntityBoList rejects values of 0 or less first.
            if (vc.getTotal() > 0) {
                int page = vc.getTotal() / numInPage;
                page = ((vc.getTotal() % numInPage == 0) ? page : page + 1);
                vc.setPageCount(page);
            }

            JSONArray jsonVideos = null;
            // The key priority here is list, items, item, user, which differs from the order used
            // in parseEntityList.
            if (jsonData.has("list")) {
                jsonVideos = jsonData.optJSONArray("list");
            } else if (jsonData.has("items")) {
                jsonVideos = jsonData.optJSONArray("items");
            } else if (jsonData.has("item")) {
                jsonVideos = jsonData.optJSONArray("item");
            } else if (jsonData.has("user")) {
                jsonVideos = jsonData.optJSONArray("user");
            }
            if (jsonVideos != null && jsonVideos.length() > 0) {
                // With no jsonCreator, the array is ignored and the container's entity list is
                // left as the creator built it.
                if (jsonCreator != null) {
                    for (int i = 0; i < jsonVideos.length(); i++) {
                        Entity video = jsonCreator.createFromJSONObject(jsonVideos.getJSONObject(i));
                        String videoText = video.toString();
                        // Only the first 100 characters of each entity's text go to the log.
                        // Math.min keeps substring in range when the text is shorter.
                        Log.d("Article list: ", videoText.substring(0, Math.min(100, videoText.length())));
                        vc.getEntityList().add(video);
                    }
                }
            }
            ret.setClientData(vc);
            return ret;
        }
    }


    /**
     * Expects data to be a JSON array and returns a List of entities built by jsonCreator.
     * optJSONArray gives null for an object or any other value, so such data yields an empty list
     * with the envelope's success flag. A missing data key gives the parse-error object, and
     * jsonCreator is used without a null check.
     */
    private static ClientRecvObject parseEntityArray(String result, EntityJsonCreator jsonCreator) throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }

        JSONObject json = new JSONObject(result);

        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);
        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }
        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONArray jsonArray = json.optJSONArray("data");
            List<Entity> entityArray = new ArrayList<Entity>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonvideo = jsonArray.getJSONObject(i);
                    Entity av = jsonCreator.createFromJSONObject(jsonvideo);
                    entityArray.add(av);
                }
            }
            ret.setClientData(entityArray);

        }

        return ret;
    }

    /**
     * Works like parseEntityArray, except that getJSONArray throws for data that is not an array,
     * so the caller gets a parse error. A null jsonCreator yields an empty list rather than
     * failing.
     */
    private static ClientRecvObject parseEntityListwithArrayinData(String result, EntityJsonCreator jsonCreator)
            throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }

        JSONObject json = new JSONObject(result);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);

        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }

        if (!success) {
            return ret;
        }

        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            List<Entity> videoList = new ArrayList<Entity>();
            JSONArray jsonVideos = json.getJSONArray("data");
            if (jsonVideos != null && jsonVideos.length() > 0) {
                if (jsonCreator != null) {
                    for (int i = 0; i < jsonVideos.length(); i++) {
                        JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                        Entity video = jsonCreator.createFromJSONObject(jsonVideo);
                        videoList.add(video);
                    }
                }
            }
            ret.setClientData(videoList);
            return ret;
        }
    }

    /**
     * When a cookie is given, it is sent as a Cookie header and also added to the form map params. The
     * caller's map is changed in place, or a new map is created when params is null.
     */
    public static ClientRecvObject postDataForLogin(Context context, String url, String cookie, Map<String, String> params,
                                                    EntityJsonCreator videoCreator) {
        // The header map stays empty when cookie is null. In that case params may also be null,
        // and it is passed on unchanged.
        Map<String, String> headerMap = new HashMap<String, String>();
        if (cookie != null) {
            headerMap.put("Cookie", cookie);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("Cookie", cookie);
        }
        // postLogin goes through HttpsClientUtils.doLoginHttpsPost with the proxy retry. The reply
        // is parsed with the login rules, so code-3 failures still get their data built.
        String searchResult = postLogin(context, url, headerMap, params);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultDataLogin(searchResult, videoCreator);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends a login POST over HTTPS using the configured proxy. If the first try returns null and
     * the proxy equals the fixed host string, the CTWap holder flag is set to true, the proxy is
     * read from configuration again after that change, and the post is retried once through the
     * five-argument overload. A second null resets the flag to false. If the retry succeeds, the
     * flag stays true for later requests.
     */
    private static String postLogin(Context context, String url, Map<String, String> headers, Map<String, String> params) {
        String proxyHost = UserConfigurationUtils.getConnectProxy(context);
        Log.e(TAG_REQUEST, "postLogin" + ":::+" + "url = " + url + "  " + "proxyHost = " + proxyHost);
        String searchResult = HttpsClientUtils.doLoginHttpsPost(context, url, proxyHost, headers, params, null);
        if (searchResult == null && proxyHost != null && proxyHost.equals("10.0.0.200")) {
            UserConfigurationUtils.setCTWapHolder(true);
            searchResult = HttpsClientUtils.doLoginHttpsPost(context, url, UserConfigurationUtils.getConnectProxy(context), headers, params);
            if (searchResult == null) {
                UserConfigurationUtils.setCTWapHolder(false);
            }
        }
        return searchResult;
    }

    /**
     * Sends an HTTPS POST with an empty header map, passing the cookie separately to
     * HttpsClientUtils.post. The reply goes to the single-creator parseEntityList, so the client
     * data is a List rather than a map.
     */
    public static ClientRecvObject postHttpsEntityList(Context context, String url, String cookie, Map<String, String> params,
                                                       EntityJsonCreator ecr) {
        String searchResult = HttpsClientUtils.post(context, url, cookie, new HashMap<String, String>(), params);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseEntityList(searchResult, ecr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends the same request as postHttpsEntityList, but the reply goes through the envelope
     * parser parseResultData instead of a list parser.
     */
    public static ClientRecvObject postDataFromHttpsServer(Context context, String url, String cookie, Map<String, String> params,
                                                           EntityJsonCreator ecr) {
        String searchResult = HttpsClientUtils.post(context, url, cookie, new HashMap<String, String>(), params);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, ecr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * The Cookie header is always the fixed value "__test89=true;" whenever cookie is non-null.
     * The cookie value itself goes only into the form map.
     */
    public static ClientRecvObject postDataFromServerAboutSid(Context context, String url, String cookie, Map<String, String> params,
                                                              EntityJsonCreator cr, String tag) {
        Map<String, String> headerMap = new HashMap<String, String>();
        if (cookie != null) {
            headerMap.put("Cookie", "__test89=true;");
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("Cookie", cookie);
        }
        // Unlike the other POST paths, this one goes through httpsPost, so tag reaches
        // HttpsClientUtils.doHttpsPost.
        String searchResult = httpsPost(context, url, headerMap, params, tag);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                // The reply is parsed with the login rules, so code-3 failures still run the
                // creator.
                return parseResultDataLogin(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * cookie is sent both as the Cookie header and as a Cookie form field. The caller's params map is
     * modified when it is not null.
     */
    public static <T> ClientRecvObject postDataFromServerEx(Context context, String url, String cookie, Map<String, String> params,
                                                            JsonCreatorEx.EntityJsonCreator<T> cr, T param) {
        Map<String, String> headerMap = new HashMap<String, String>();
        if (cookie != null) {
            headerMap.put("Cookie", cookie);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("Cookie", cookie);
        }
        // The four-argument post is used, so reportError is true and the plain HTTP client sends
        // the request.
        String searchResult = post(context, url, headerMap, params);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                // The param-passing parser checks success before data and requires data to be an
                // object.
                return parseResultData(searchResult, cr, param);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends a plain HTTP GET with the configured proxy and at most one retry. When the first try
     * returns null and the proxy equals the fixed host string, the CTWap holder flag is set, the
     * proxy is read again and a second GET runs. The flag is reset to false only if that second
     * GET also returns null.
     */
    private static String get(Context context, String url, String cookie, boolean reportError) {
        String proxyHost = UserConfigurationUtils.getConnectProxy(context);
        Log.e(TAG_REQUEST, "get" + " " + ":::" + " " + "url = " + url + "  " + "proxyHost = " + proxyHost);
        String searchResult = HttpClientUtils.doHttpGet(context, url, proxyHost, cookie);
        if (searchResult == null && proxyHost != null && proxyHost.equals("10.0.0.200")) {
            UserConfigurationUtils.setCTWapHolder(true);
            searchResult = HttpClientUtils.doHttpGet(context, url, UserConfigurationUtils.getConnectProxy(context), cookie);
            if (searchResult == null) {
                UserConfigurationUtils.setCTWapHolder(false);
            }
        }
        // The whole body, or null, is written to the debug log together with the URL.
        Log.d(TAG_REQUEST, url + "/" + searchResult);
        return searchResult;
    }

    /**
     * Shorthand used by several fetchers, passing false for the reportError argument.
     */
    private static String get(Context context, String url, String cookie) {
        return get(context, url, cookie, false);
    }

    /**
     * Sends no cookie and delegates through the four-argument overload, which passes complex as
     * false.
     */
    public static ClientRecvObject getServerData(Context context, String url, EntityJsonCreator cr) {
        return getServerData(context, url, null, cr);
    }

    public static <T> ClientRecvObject getServerData(Context context, String url, JsonCreator<T> cr) {
        return getServerData(context, url, null, cr);
    }

    /**
     * The cookie is null, and the String referer selects the referer-aware get, which sends it
     * only on the first try.
     */
    public static ClientRecvObject getServerDataAboutSid(Context context, String url, EntityJsonCreator cr, String referer) {
        return getServerData(context, url, null, cr, referer);
    }

    /**
     * complex is passed on as the reportError argument of get.
     */
    public static <T> ClientRecvObject getServerData(Context context, String url, String cookie, JsonCreator<T> cr) {
        return getServerData(context, url, cookie, cr, false);
    }

    /**
     * Sends a GET and uses the no-envelope parser, so the whole body is treated as the data
     * object.
     */
    public static <T> ClientRecvObject getServerDataWithoutFlag(Context context, String url, String cookie, JsonCreator<T> cr) {
        String searchResult = get(context, url, cookie, false);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultDataWithoutFlag(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends a GET and uses parseResultDataAll, which fills the client data even when success is
     * not 1.
     */
    public static <T> ClientRecvObject getServerDataAll(Context context, String url, String cookie, JsonCreator<T> cr) {
        String searchResult = get(context, url, cookie, false);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultDataAll(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends a GET and uses the param-passing parser; param is handed to the creator together with
     * data.
     */
    public static <T> ClientRecvObject getServerDataEx(Context context, String url, String cookie,
                                                       JsonCreatorEx.EntityJsonCreator<T> cr, T param) {
        String searchResult = get(context, url, cookie, false);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cr, param);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends a GET whose data is a single object, which cr turns into one entity; cr must not be
     * null.
     */
    public static ClientRecvObject getNoteContent(Context context, String url, String cookie, EntityJsonCreator cr) {
        String searchResult = get(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseNoteContent(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * GET whose "data" is an array: the client data is the list of entities the creator builds.
     */
    public static ClientRecvObject getServerArrayData(Context context, String url, String cookie, EntityJsonCreator cr) {
        // Uses the proxy-aware plain HTTP get, not HttpsClientUtils.
        String searchResult = get(context, url, cookie, false);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseEntityArray(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Same as getHttpsServerData, but the body is fetched through
     * HttpsClientUtils.getLongConnetTimeOut.
     */
    public static ClientRecvObject getHttpsServerDataLongConnectTimeOut(Context context, String url, String cookie, EntityJsonCreator cr) {
        Log.e(TAG_REQUEST, "getHttpsServerDataLongConnectTimeOut" + " " + ":::" + " " + "url = " + url);
        String searchResult = HttpsClientUtils.getLongConnetTimeOut(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Single-creator list parser that returns a plain List. The array comes from the first of
     * list, items, user, rows, item, category, data and commentList found in data. Activity, stick
     * and recommend entries are then appended in that order when they build a ForumNote. Unlike
     * the map version, an empty {} in those slots is still passed to cr, and main-array entries
     * get no normal-note flag.
     */
    private static ClientRecvObject parseEntityList(String result, EntityJsonCreator cr) throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        // The whole body is logged at debug level, and each array element is logged at error level
        // in the loop below.
        Log.d("Article list: ", result);
        JSONObject json = new JSONObject(result);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);
        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }
        if (!success) {
            return ret;
        }
        if (!json.has("data")) {
            return ClientRecvObject.clientRecvObjectDataParseError;
        } else {
            JSONObject jsonData = json.getJSONObject("data");
            JSONArray jsonArray = null;
            if (jsonData.has("list")) {
                jsonArray = jsonData.optJSONArray("list");
            } else if (jsonData.has("items")) {
                jsonArray = jsonData.optJSONArray("items");
            } else if (jsonData.has("user")) {
                jsonArray = jsonData.optJSONArray("user");
            } else if (jsonData.has("rows")) {
                jsonArray = jsonData.optJSONArray("rows");
            } else if (jsonData.has("item")) {
                jsonArray = jsonData.optJSONArray("item");
            } else if (jsonData.has("category")) {
                jsonArray = jsonData.optJSONArray("category");
            } else if (jsonData.has("data")) {
                jsonArray = jsonData.optJSONArray("data");
            } else if (jsonData.has("commentList")) {
                jsonArray = jsonData.optJSONArray("commentList");
            }
            List<Entity> entityArray = new ArrayList<Entity>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonvideo = jsonArray.getJSONObject(i);
                    Log.e("Article list: ", jsonvideo.toString());
                    // cr is used without a null check, so callers must supply a creator.
                    Entity av = cr.createFromJSONObject(jsonvideo);
                    entityArray.add(av);
                }
            }

            if (jsonData.has("activity")) {
                JSONObject jsonVideo = jsonData.optJSONObject("activity");
                // optJSONObject gives null only when the slot is absent or not an object. An empty
                // object is still passed on to cr.
                if (jsonVideo != null) {
                    Entity entity = cr.createFromJSONObject(jsonVideo);
                    if (entity instanceof ForumNote) {
                        ForumNote note = (ForumNote) entity;
                        note.setActivity(true);
                        entityArray.add(note);
                    }
                }
            }

            if (jsonData.has("stick")) {
                JSONObject jsonVideo = jsonData.optJSONObject("stick");
                if (jsonVideo != null) {
                    Entity entity = cr.createFromJSONObject(jsonVideo);
                    if (entity instanceof ForumNote) {
                        ForumNote note = (ForumNote) entity;
                        note.setStickFlag(true);
                        entityArray.add(note);
                    }
                }
            }

            if (jsonData.has("recommend")) {
                JSONObject jsonVideo = jsonData.optJSONObject("recommend");
                if (jsonVideo != null) {
                    Entity entity = cr.createFromJSONObject(jsonVideo);
                    if (entity instanceof ForumNote) {
                        ForumNote note = (ForumNote) entity;
                        note.setRecommend(true);
                        entityArray.add(note);
                    }
                }
            }
            ret.setClientData(entityArray);
        }
        return ret;
    }

    /**
     * Sends no cookie, and complex defaults to false.
     */
    public static ClientRecvObject getEntityList(Context context, String url, EntityJsonCreator cr) {
        return getEntityList(context, url, null, cr);
    }

    /**
     * complex defaults to false, which becomes the reportError argument of get.
     */
    public static ClientRecvObject getEntityList(Context context, String url, String cookie, EntityJsonCreator cr) {
        return getEntityList(context, url, cookie, cr, false);
    }

    /**
     * Sends a POST through the plain HTTP helper, copying the cookie into both the Cookie header
     * and a Cookie form field. params is changed in place when it is not null. The reply is parsed
     * into a List by the single-creator parseEntityList.
     */
    public static ClientRecvObject postEntityList(Context context, String url, String cookie, Map<String, String> params,
                                                  EntityJsonCreator cr) {
        Map<String, String> headerMap = new HashMap<String, String>();
        if (cookie != null) {
            headerMap.put("Cookie", cookie);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("Cookie", cookie);
        }
        String searchResult = post(context, url, headerMap, params);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseEntityList(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends an HTTPS POST with the configured proxy and the same one-retry rule as get. tag
     * reaches doHttpsPost only on the first attempt, because the retry calls the five-argument
     * overload.
     */
    private static String httpsPost(Context context, String url, Map<String, String> headers, Map<String, String> params, String tag) {
        String proxyHost = UserConfigurationUtils.getConnectProxy(context);
        // The header map is part of the log line, so any Cookie header value appears in the log.
        Log.e(TAG_REQUEST, "httpsPost" + ":::+" + "url = " + url + "  " + "headers = " + headers);
        String searchResult = HttpsClientUtils.doHttpsPost(context, url, proxyHost, headers, params, tag);
        if (searchResult == null && proxyHost != null && proxyHost.equals("10.0.0.200")) {
            UserConfigurationUtils.setCTWapHolder(true);
            searchResult = HttpsClientUtils.doHttpsPost(context, url, UserConfigurationUtils.getConnectProxy(context), headers, params);
            if (searchResult == null) {
                UserConfigurationUtils.setCTWapHolder(false);
            }
        }

        return searchResult;
    }

    /**
     * Sends a plain HTTP POST with one retry under the same proxy rule as get. reportError is
     * passed to both attempts.
     */
    private static String post(Context context, String url, Map<String, String> headers, Map<String, String> params, boolean reportError) {
        String proxyHost = UserConfigurationUtils.getConnectProxy(context);
        Log.e(TAG_REQUEST, "post" + ":::+" + "url = " + url);
        String searchResult = HttpClientUtils.doHttpPost(context, url, proxyHost, headers, params, reportError);
        if (searchResult == null && proxyHost != null && proxyHost.equals("10.0.0.200")) {
            UserConfigurationUtils.setCTWapHolder(true);
            searchResult = HttpClientUtils.doHttpPost(context, url, UserConfigurationUtils.getConnectProxy(context), headers, params, reportError);
            if (searchResult == null) {
                UserConfigurationUtils.setCTWapHolder(false);
            }
        }
        return searchResult;
    }

    /**
     * reportError defaults to true.
     */
    private static String post(Context context, String url, Map<String, String> headers, Map<String, String> params) {
        return post(context, url, headers, params, true);
    }

    /**
     * reportError both goes to the HTTP client and decides whether a parse failure is sent to
     * NetWorkErrorReporter. The result returned is the same parse-error object either way.
     */
    public static ClientRecvObject postDataFromServer(Context context, String url, String cookie, Map<String, String> params,
                                                      EntityJsonCreator cs, boolean reportError) {
        Map<String, String> headerMap = new HashMap<String, String>();
        if (cookie != null) {
            headerMap.put("Cookie", cookie);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("Cookie", cookie);
        }

        String searchResult = post(context, url, headerMap, params, reportError);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cs);
            } catch (JSONException e) {
                e.printStackTrace();
                if (reportError) {
                    NetWorkErrorReporter.reportError(context, e, searchResult, url);
                }
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * reportError defaults to true.
     */
    public static ClientRecvObject postDataFromServer(Context context, String url, String cookie, Map<String, String> params,
                                                      EntityJsonCreator cs) {
        return postDataFromServer(context, url, cookie, params, cs, true);
    }

    /**
     * Reads only the envelope: success must be present and numeric, code defaults to 0, and
     * message is copied when present. There is no empty check, so an empty body throws
     * JSONException, which getServer turns into a parse error.
     */
    public static ClientRecvObject parseResult(String searchResult) throws JSONException {
        JSONObject json = new JSONObject(searchResult);
        boolean success = json.getInt("success") == 1;
        int code = json.optInt("code", 0);
        ClientRecvObject ret = new ClientRecvObject(success, code);
        if (json.has("message")) {
            String message = json.getString("message");
            ret.setMessage(message);
        }
        return ret;
    }

    /**
     * Returns the body string unparsed, or null when both attempts fail; true is passed as the
     * reportError argument.
     */
    public static String getServerRawData(Context context, String url, String cookie) {
        String searchResult = get(context, url, cookie, true);
        logContentInfo(url);
        return searchResult;
    }

    /**
     * referer is always sent as the Referer header, even when it is null.
     */
    public static ClientRecvObject postDataFromServer(Context context, String url, String cookie, String referer, Map<String, String> params,
                                                      EntityJsonCreator cr) {
        Map<String, String> headerMap = new HashMap<String, String>();
        if (cookie != null) {
            headerMap.put("Cookie", cookie);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("Cookie", cookie);
        }
        headerMap.put("Referer", referer);
        String searchResult = post(context, url, headerMap, params);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures here are printed but not passed to NetWorkErrorReporter.
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * 大魔方那边返回的数据有点特点,是{}或者[]的格式,并且错误的情况也是{}格式
     */
    public static <T> ClientRecvObject parseResultDataImifun(String searchResult, JsonCreator<T> ecr) throws JSONException {
        if (TextUtils.isEmpty(searchResult)) {
            return ClientRecvObject.clientRecvObjectDataNoEnough;
        }
        // The body must be an object; an array body throws JSONException here.
        JSONObject json = new JSONObject(searchResult);

        // 请求错误信息
        if (json.has("message")) {
            // The presence of message alone marks an error, whatever else the object holds. A
            // missing code becomes -1.
            int code = json.optInt("code", -1);
            ClientRecvObject ret = new ClientRecvObject(false, code);
            String message = json.optString("message", "");
            ret.setMessage(message);
            return ret;
        } else {
            // 请求成功信息
            ClientRecvObject ret = new ClientRecvObject(true, 1);
            // The root object itself is the payload, since successful replies carry no envelope.
            JSONObject jsonData = json;
            if (ecr != null) {
                Object o = ecr.createFromJSONObject(jsonData);
                ret.setClientData(o);
            } else {
                ret.setClientData(jsonData);
            }
            return ret;
        }
    }

    // Content logging is disabled.
    @SuppressWarnings("unused")
    private static void logContentInfo(String content) {
    }

    /**
     * 获取实体列表
     */
    public static ClientRecvObject getEntityList(Context context, String url, String cookie, EntityJsonCreator cr,
                                                 boolean complex) {
        // complex is used as the reportError argument of get.
        String searchResult = get(context, url, cookie, complex);
        // The URL and body are logged at debug level before parsing.
        Log.d("ForumGroupView", "getEntityList@getEntityList: " + url + "/" + searchResult);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                // The EntityJsonCreator argument selects the single-creator parseEntityList, so
                // the client data is a List rather than a map.
                return parseEntityList(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    public static <T> ClientRecvObject getEntityListEx(Context context, String url, String cookie,
                                                       JsonCreatorEx.EntityJsonCreator<T> cr, T param) {
        // complex defaults to false.
        return getEntityListEx(context, url, cookie, cr, param, false);
    }

    public static <T> ClientRecvObject getEntityListEx(Context context, String url, String cookie,
                                                       JsonCreatorEx.EntityJsonCreator<T> cr, T param, boolean complex) {
        String searchResult = get(context, url, cookie, complex);
        Log.e("SystemMsgActivity", searchResult);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                // Only data.list is read, and param is passed to the creator along with each
                // element.
                return parseEntityList(searchResult, cr, param);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Sends a GET whose data must itself be an array; data that is not an array becomes a parse
     * error.
     */
    public static ClientRecvObject getEntityListwithArrayinData(Context context, String url, String cookie, EntityJsonCreator cr) {
        String searchResult = get(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseEntityListwithArrayinData(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Same as getEntityList, but fetched through getFast, which passes complex to the HTTP client
     * as reportError on the first attempt.
     */
    public static ClientRecvObject getEntityListFast(Context context, String url, String cookie, EntityJsonCreator cr,
                                                     boolean complex) {
        String searchResult = getFast(context, url, cookie, complex);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseEntityList(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Passes no container creator, so EntityBoList.ENTITY_CREATOR builds the container.
     */
    public static ClientRecvObject getEntityBoList(Context context, String url, String token, int pageIndex, int numInPage,
                                                   EntityJsonCreator jsonCreator) {
        return getEntityBoList(context, url, token, pageIndex, numInPage, jsonCreator, null);
    }

    /**
     * 获取分页列表
     */
    public static ClientRecvObject getEntityBoList(Context context, String url, String token, int pageIndex, int numInPage,
                                                   EntityJsonCreator jsonCreator, EntityJsonCreator cr) {
        // numInPage is the divisor in the page-count step, so zero or negative values return
        // clientRecvObjectParamError before any request is sent.
        if (numInPage <= 0) {
            return ClientRecvObject.clientRecvObjectParamError;
        }

        // token is sent in the cookie position of get.
        String searchResult = get(context, url, token);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseEntityBoList(searchResult, pageIndex, numInPage, jsonCreator, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * A map with a "live" creator gets the full map parser (the list under "items", plus "live");
     * any other map the narrower one, so only list or items are read, and the list is returned under
     * "list".
     */
    public static ClientRecvObject getMultiEntityList(Context context, String url, String cookie, Map<String, EntityJsonCreator> maps) {
        String searchResult = get(context, url, cookie, false);
        Log.e("getMultiEntityList", url + "====" + searchResult);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return maps.containsKey("live") ? parseEntityList(searchResult, maps) : parseEntityList2(searchResult, maps);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * 获取天涯问答最热问题
     */
    public static ClientRecvObject getHotWendaList(Context context, String url, String cookie, EntityJsonCreator cr) {

        // The reply goes through parseNoteContent, so data must be one object and cr builds a
        // single entity from it.
        String searchResult = get(context, url, cookie);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseNoteContent(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * Uses the same retry rule as get. reportError reaches the HTTP client only on the first
     * attempt, because the retry calls the four-argument doHttpGet.
     */
    private static String getFast(Context context, String url, String cookie, boolean reportError) {
        String proxyHost = UserConfigurationUtils.getConnectProxy(context);
        Log.e(TAG_REQUEST, "getFast" + " " + ":::" + " " + "url = " + url + "  " + "proxyHost = " + proxyHost);
        String searchResult = HttpClientUtils.doHttpGet(context, url, proxyHost, cookie, reportError);
        if (searchResult == null && proxyHost != null && proxyHost.equals("10.0.0.200")) {
            UserConfigurationUtils.setCTWapHolder(true);
            searchResult = HttpClientUtils.doHttpGet(context, url, UserConfigurationUtils.getConnectProxy(context), cookie);
            if (searchResult == null) {
                UserConfigurationUtils.setCTWapHolder(false);
            }
        }

        return searchResult;
    }

    /**
     * complex becomes the reportError argument of get, and the debug line records the URL and the
     * body.
     */
    public static <T> ClientRecvObject getServerData(Context context, String url, String cookie, JsonCreator<T> cr, boolean complex) {

        String searchResult = get(context, url, cookie, complex);
        Log.d("TYAttentionFragment", url + "/" + searchResult);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, cr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * referer is passed on to the four-string get.
     */
    public static <T> ClientRecvObject getServerData(Context context, String url, String cookie, JsonCreator<T> ecr, String referer) {
        // The four-String get overload is chosen because referer is a String.
        String searchResult = get(context, url, cookie, referer);
        logContentInfo(url);
        if (searchResult != null) {
            logContentInfo(searchResult);
            try {
                return parseResultData(searchResult, ecr);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, searchResult, url);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        }
        return ClientRecvObject.clientRecvObjectConnectError;
    }

    /**
     * The first attempt sends referer. The retry calls the overload without it.
     */
    private static String get(Context context, String url, String cookie, String referer) {
        String proxyHost = UserConfigurationUtils.getConnectProxy(context);
        Log.e(TAG_REQUEST, "get" + " " + ":::" + " " + "url = " + url + "  " + "proxyHost = " + proxyHost);
        String searchResult = HttpClientUtils.doHttpGet(context, url, proxyHost, cookie, referer);
        if (searchResult == null && proxyHost != null && proxyHost.equals("10.0.0.200")) {
            UserConfigurationUtils.setCTWapHolder(true);
            searchResult = HttpClientUtils.doHttpGet(context, url, UserConfigurationUtils.getConnectProxy(context), cookie);
            if (searchResult == null) {
                UserConfigurationUtils.setCTWapHolder(false);
            }
        }
        return searchResult;
    }
}
