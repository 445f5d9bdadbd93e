/*
 * Hooks GDT's download confirmation into the app. Each time the ad SDK asks for a confirmation,
 * the listener builds a DownloadApkConfirmDialog from the activity, the info URL and the SDK's
 * callback. Whether the download goes on therefore depends on what that dialog does with the
 * callback. getAppInfoFromJson turns the info URL's JSON answer into an ApkInfo that can be
 * displayed.
 */
package cn.ralvonex.light.cyadvertisement.gdt;

import android.app.Activity;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Download confirmation for GDT download ads: the app shows its own dialog with the app's details
 * (read from the info URL GDT gives) before a download starts.
 */
public class DownloadConfirmHelper {

    /** The app's own confirmation dialog is used. */
    public static final boolean USE_CUSTOM_DIALOG = true;

    /**
     * The scenes argument is not read, so every confirmation request gets the same kind of dialog
     * whatever its scene.
     */
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack) {
            new DownloadApkConfirmDialog(activity, infoUrl, callBack).show();
        }
    };

    /** The details of the app a download ad offers. */
    public static class ApkInfo {
        public String iconUrl;
        public String appName;
        public String versionName;
        public String authorName;
        /**
         * Never null when filled by getAppInfoFromJson; it is an empty list when the answer has no
         * permissions array.
         */
        public List<String> permissions;
        public String privacyAgreementUrl;
        public long apkPublishTime;
        public long fileSize;
    }

    /** Reads the "data" object of the info URL's answer; null when it is missing or unreadable. */
    public static ApkInfo getAppInfoFromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            // A missing ret counts as success. Any non-zero value, e.g. {"ret":1,"data":{...}},
            // gives null even when data is present.
            if (root.optInt("ret", 0) != 0) {
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return null;
            }
            ApkInfo info = new ApkInfo();
            // optString gives an empty string for absent keys, so the text fields are never null;
            // absent numbers read as 0.
            info.iconUrl = data.optString("iconUrl");
            info.appName = data.optString("appName");
            info.versionName = data.optString("versionName");
            info.authorName = data.optString("authorName");
            info.privacyAgreementUrl = data.optString("privacyAgreement");
            info.apkPublishTime = data.optLong("apkPublishTime");
            info.fileSize = data.optLong("fileSize");
            JSONArray permissions = data.optJSONArray("permissions");
            info.permissions = new ArrayList<String>();
            if (permissions != null) {
                for (int i = 0; i < permissions.length(); i++) {
                    info.permissions.add(permissions.optString(i));
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
