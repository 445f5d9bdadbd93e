/* Stand-in for the ChinaNetCenter authorisation SDK (cnc.cad.validsdk), proprietary and served by no registry. The licence check stays in force: its server cannot be reached, so validation fails. */
package cnc.cad.validsdk;

import android.content.Context;

public class ValidSdk {
    /** The answer of a failed validation: the authorisation server cannot be reached. */
    public static final int VALID_FAILED = -1;

    public static void valid(ValidParam param, Context context, ValidListener listener, int mode, boolean force) {
        if (listener != null) {
            listener.onError(VALID_FAILED, "authorization server unreachable");
        }
    }

    /** 0 would mean pending; here the check has failed. */
    public static int checkValid(ValidParam param, Context context, ValidListener listener) {
        return VALID_FAILED;
    }
}
