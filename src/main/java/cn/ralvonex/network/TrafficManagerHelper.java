/*
 * Measures the bytes received and sent by one app uid since the last resetStatistics() call.
 * initTrafficStatistics must set the uid before resetting, or both the baseline and the readings
 * use uid 0.
 */
package cn.ralvonex.network;

import android.net.TrafficStats;

public class TrafficManagerHelper {
    static int uid;
    static long startRecieve;
    static long startSend;

    public static long getDownStream() {
        return TrafficStats.getUidRxBytes(uid) - startRecieve;
    }

    public static long getUpStream() {
        return TrafficStats.getUidTxBytes(uid) - startSend;
    }

    public static void initTrafficStatistics(int ui) {
        uid = ui;
    }

    public static void resetStatistics() {
        startRecieve = TrafficStats.getUidRxBytes(uid);
        startSend = TrafficStats.getUidTxBytes(uid);

    }
}
