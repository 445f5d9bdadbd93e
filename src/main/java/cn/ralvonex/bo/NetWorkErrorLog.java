/*
 * Collects details about a failed network request, set field by field, and writes them out as a
 * JSON report. Setting the URL also splits off its query string: the parameters become the ps
 * object and the stored URL loses its query part. toJson nests the location fields and the
 * exception text, writes every other field at top level, and replaces empty values with a single
 * space. parse reads nothing back.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.log.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkErrorLog extends Entity implements JsonParsable {

    private String errorCode;
    private String city;
    private String state;
    private String latitude;
    private String longitude;
    private String reachability;
    private String time;
    private String url;
    private String response;
    private String exception;
    private JSONObject psObject;
    private String ip;
    private String respondTime;

    public String getCity() {
        return city;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getException() {
        return exception;
    }

    public String getIp() {
        return ip;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getReachability() {
        return reachability;
    }

    public String getRespondTime() {
        return respondTime;
    }

    public String getResponse() {
        return response;
    }

    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only a URL with a "?" after its first character is split; the regex escape is needed because
     * split takes a pattern. Only the text between the first and second "?" is used as the query.
     */
    public void parseUrl(String url) {

        if (TextUtils.isEmpty(url)|| url.indexOf("?")<=0) return;
        String[] urlParts =url.split("\\?");
        if(urlParts==null||urlParts.length<2) return;
        String[] args = urlParts[1].split("&");
        Log.i("networkerrorlog_url_arg=>>",urlParts[1]);
        if(args == null) return;
        Map<String,String> map = new HashMap<String, String>();
        for(int i=0;i<args.length;i++){
            // Each pair needs a key and a value separated by "=". A bare key is skipped, "a=b=c"
            // keeps only "b", and a repeated key keeps its last value because HashMap.put replaces
            // earlier ones.
            String[] pair = args[i].split("=");
            if (pair.length<2||pair[0]==null) continue;
            map.put(pair[0],pair[1]);
        }
        Log.i("mapinfo=>>",map.toString());
        // The URL is shortened and psObject replaced only when at least one pair parsed. For
        // example, "path/api?a=1&b" stores url "path/api" and ps {"a":"1"}, while "path/api?b"
        // leaves both untouched.
        if(map.size() > 0){
            this.url = urlParts[0];
            this.psObject = new JSONObject(map);
        }

    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPsObject(JSONObject psObject) {
        this.psObject = psObject;
    }

    public void setReachability(String reachability) {
        this.reachability = reachability;
    }

    public void setRespondTime(String respondTime) {
        this.respondTime = respondTime;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
        // The raw URL is stored first, then parseUrl may overwrite it with the part before the
        // query, so getUrl returns only the base when a parameter was found.
        parseUrl(url);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {

    }

    /**
     * Writes into the caller's object instead of returning a new one. Each string field that is
     * null or empty is written as a single space, and a missing psObject as an empty object, so
     * every key is always present.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        JSONObject object = new JSONObject();
            object.put("city", TextUtils.isEmpty(city)?" ":city);
            object.put("state", TextUtils.isEmpty(state)?" ":state);

            object.put("latitude", TextUtils.isEmpty(latitude)?" ":latitude);
            object.put("longitude", TextUtils.isEmpty(longitude)?" ":longitude);

        JSONObject extendObject = new JSONObject();
            extendObject.put("exception",TextUtils.isEmpty(exception)?" ":exception);
        json.put("location", object);
        json.put("ns", TextUtils.isEmpty(reachability)?" ":reachability);
        json.put("url", TextUtils.isEmpty(url)?" ":url);
        json.put("time", TextUtils.isEmpty(time)?" ":time);
        json.put("response", TextUtils.isEmpty(response)?" ":response);
        json.put("extend", extendObject);
        json.put("DNSIp", TextUtils.isEmpty(ip)?" ":ip);
        json.put("rs", TextUtils.isEmpty(respondTime)?" ":respondTime);
        json.put("ec", TextUtils.isEmpty(errorCode)?" ":errorCode);
        json.put("ps",psObject==null? new JSONObject():psObject);
    }
}
