/*
 * Runs network diagnostics off the main thread for an intent carrying an int "type" and a "host",
 * then reports the collected text under code 1009 through NetWorkErrorReporter. The service builds
 * a chain with an EmptyTask head, adds the environment task, and adds DNS and ping tasks according
 * to the bits of type. It then calls exec once on the head with one shared 512-character
 * StringBuilder and posts it.
 */
package cn.ralvonex.light.network.diagnosis;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvonex.light.receiver.push.NetDiagnosisMessageHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.NetWorkErrorReporter;

public final class NetDiagnosisService extends IntentService {

    private static final String TAG = NetDiagnosisService.class.getSimpleName();
    private static final String ERROR_CODE = "1009";
    private static final String CMD_URL = "NetDiagnosis";

    public NetDiagnosisService() {
        super("NetDiagnosisService");
    }

    private void postResult(StringBuilder sb) {
        NetWorkErrorReporter.report(ERROR_CODE, sb.toString(), CMD_URL, "");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("type", 0);
        String host = intent.getStringExtra("host");
        Log.d(TAG, "onHandleIntent type: " + type + ", host: " + host);
        // A type of 0 or a missing host ends the request with nothing run or reported.
        if (type == 0 || TextUtils.isEmpty(host)) {
            return;
        }
        StringBuilder sb = new StringBuilder(512);
        // A head that writes nothing and always returns true.
        NetDiagnosisTask task = new EmptyTask();
        task.addNextTask(new AppNetEnvTask());
        // 2: DNS 解析
        if (NetDiagnosisMessageHelper.containType(type, 2)) {
            task.addNextTask(new DNSTask(host));
        }
        // 1: ping
        if (NetDiagnosisMessageHelper.containType(type, 1)) {
            task.addNextTask(new PingTask(host));
        }
        // The return value of exec is ignored, so the report is posted whatever the tasks return.
        task.exec(sb);
        postResult(sb);
    }

    private static final class EmptyTask extends NetDiagnosisTask {

        @Override
        public boolean execInternal(StringBuilder sb) {
            return true;
        }
    }
}
