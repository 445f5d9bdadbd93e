/*
 * Reads a push payload and, when it names a usable diagnosis type and host, starts
 * NetDiagnosisService with both as extras. The type is a bit set of the PING and DNS flags, which
 * containType tests.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.light.network.diagnosis.NetDiagnosisService;

import org.json.JSONObject;

/**
 * Ping服务推荐
 */
public class NetDiagnosisMessageHelper {

    public static final int NET_DIAGNOSIS_INVALID = 0;
    public static final int NET_DIAGNOSIS_PING = 1;
    public static final int NET_DIAGNOSIS_DNS = 2;


    public static void resolve(Context context, JSONObject data) {
        try {
            // A missing subType defaults to 3 (DNS 2 | PING 1), which asks for both checks. An
            // explicit 0 makes the method return below without starting anything.
            int type = data.optInt("subType", NET_DIAGNOSIS_DNS | NET_DIAGNOSIS_PING);
            String hostname = data.optString("host", "wireless.forum.example");
            if (type == NET_DIAGNOSIS_INVALID || TextUtils.isEmpty(hostname)) {
                return;
            }

            Intent intent = new Intent(context, NetDiagnosisService.class);
            intent.putExtra("type", type);
            intent.putExtra("host", hostname);
            context.startService(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns true when any bit of value is also set in type. For example, type 3 with value 2
     * gives 3 & 2 = 2, so the result is true.
     */
    public static boolean containType(int type, int value) {
        return (type & value) > 0;
    }

}
