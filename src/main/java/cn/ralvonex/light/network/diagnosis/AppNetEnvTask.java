/*
 * Collects the device's network environment into the shared report: operator, network type, local
 * IP and, when connected, the first local DNS. The task succeeds only when the network is
 * connected.
 */
package cn.ralvonex.light.network.diagnosis;

import android.content.Context;

import cn.ralvonex.QingApplication;
import cn.ralvonex.light.util.NetUtil;

public class AppNetEnvTask extends NetDiagnosisTask {

    @Override
    public boolean execInternal(StringBuilder sb) {
        Context ctx = QingApplication.getsContext();
        boolean isNetReady = NetUtil.isConnected(ctx);
        int netType = NetUtil.getNetType(ctx);

        sb.append("运营商：" + NetUtil.getMobileOperator(ctx) + "\n");
        sb.append("网络类型：" + NetUtil.getNetNameByType(netType) + "\n");
        sb.append("本地IP：" + NetUtil.getLocalIpByNetType(ctx, netType) + "\n");
        // The DNS line is added only when connected; the other lines are always written.
        if (isNetReady) {
            sb.append("本地DNS：" + NetUtil.getLocalFirstDns() + "\n");
        }
        return isNetReady;
    }
}
