/* Stand-in for the UnionPay payment plug-in (com.unionpay), a vendor jar that no registry serves: no payment is made; the pay result answers unpaid. */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    /**
     * The plug-in is not here: nothing is paid and no result intent with "pay_result" = "success"
     * ever comes back.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
