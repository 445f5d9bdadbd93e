package cn.ralvonex.light;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.NetWorkErrorReporter;
import cn.ralvonex.network.TyClientDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 上报网络错误（action cn.ralvonex.light.ErrorReportService，由 NetWorkErrorReporter 发出）。
 * 报告的各项见 NetWorkErrorReporter.ERROR_*；上报失败的报告存在本地，带 UPLOAD_LOCAL 启动时补传。
 */
public class ErrorReportService extends IntentService {

    private static final String TAG = ErrorReportService.class.getSimpleName();

    private static final String SERVER_LOG = "android/log";

    private static final String EXTRA_UPLOAD_LOCAL = "UPLOAD_LOCAL";

    private static final String PREF_NAME = "error_report";

    private static final String PREF_KEY_REPORTS = "reports";

    /**
     * 本地最多保存的报告数，超出时丢弃最早的
     */
    private static final int MAX_LOCAL_REPORTS = 50;

    public ErrorReportService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra(EXTRA_UPLOAD_LOCAL, false)) {
            uploadLocalReports();
            return;
        }
        Map<String, String> report = new HashMap<>();
        put(report, NetWorkErrorReporter.ERROR_CODE, intent.getStringExtra(NetWorkErrorReporter.ERROR_CODE));
        put(report, NetWorkErrorReporter.ERROR_URL, intent.getStringExtra(NetWorkErrorReporter.ERROR_URL));
        put(report, NetWorkErrorReporter.ERROR_THROWABLE, intent.getStringExtra(NetWorkErrorReporter.ERROR_THROWABLE));
        put(report, NetWorkErrorReporter.ERROR_SERVER_RETURN, intent.getStringExtra(NetWorkErrorReporter.ERROR_SERVER_RETURN));
        put(report, NetWorkErrorReporter.ERROR_DATE, intent.getStringExtra(NetWorkErrorReporter.ERROR_DATE));
        Object params = intent.getSerializableExtra(NetWorkErrorReporter.ERROR_PARAMS);
        if (params instanceof Map) {
            put(report, NetWorkErrorReporter.ERROR_PARAMS, new JSONObject((Map<?, ?>) params).toString());
        }
        if (!upload(report)) {
            saveLocal(report);
        }
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * 上报一条报告；上报本身出错时不再报告，以免循环
     */
    private boolean upload(Map<String, String> report) {
        String url = ConfigurationFactory.getSetting(this).getServiceUrl() + SERVER_LOG;
        ClientRecvObject recv = TyClientDataUtils.postDataFromServer(this, url, null, new HashMap<>(report), null, false);
        boolean ok = recv != null && recv.isSuccess();
        Log.v(TAG, "upload " + report.get(NetWorkErrorReporter.ERROR_CODE) + ": " + ok);
        return ok;
    }

    private JSONArray loadLocal() {
        String json = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_REPORTS, null);
        if (json != null) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    private void storeLocal(JSONArray reports) {
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_KEY_REPORTS, reports.toString()).apply();
    }

    private synchronized void saveLocal(Map<String, String> report) {
        JSONArray reports = loadLocal();
        reports.put(new JSONObject(report));
        JSONArray kept = new JSONArray();
        for (int i = Math.max(0, reports.length() - MAX_LOCAL_REPORTS); i < reports.length(); i++) {
            kept.put(reports.opt(i));
        }
        storeLocal(kept);
    }

    private synchronized void uploadLocalReports() {
        JSONArray reports = loadLocal();
        JSONArray failed = new JSONArray();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject item = reports.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Map<String, String> report = new HashMap<>();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                report.put(key, item.optString(key));
            }
            if (!upload(report)) {
                failed.put(item);
            }
        }
        storeLocal(failed);
    }
}
