/*
 * Resolves the host with NetUtil.parseDomain, appends the result and the elapsed milliseconds, and
 * succeeds only when the result is non-empty.
 */
package cn.ralvonex.light.network.diagnosis;

import android.text.TextUtils;

import cn.ralvonex.light.util.NetUtil;

public class DNSTask extends NetDiagnosisTask {

    private String host;

    public DNSTask(String host) {
        this.host = host;
    }

    @Override
    public boolean execInternal(StringBuilder sb) {
        // Must run before parseDomain so that getTimeLast covers the lookup.
        markStart();
        String result = NetUtil.parseDomain(host);
        sb.append("DNS解析<" + host + ">: " + result + ", in " + getTimeLast() + " ms\n");
        return !TextUtils.isEmpty(result);
    }
}
