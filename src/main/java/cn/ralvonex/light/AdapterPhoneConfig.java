/*
 * Matches the running device against a brand or model fragment by lowercasing Build.MANUFACTURER
 * or Build.MODEL and testing containment, returning false when the build value is empty.
 */
package cn.ralvonex.light;

import android.os.Build;
import android.text.TextUtils;

public class AdapterPhoneConfig {

    public static final String  MEIZU_BRAND       = "meizuxxxx";
    public static final String  XIAOMI            = "xiaomi";
    public static final String  VIVO_Z1I_MODEL    = "vivo z1i";
    public static final String  S5            = "sm-g9006v";

    public static boolean  isNeedBrand(String brand) {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            // Only the device value is lowercased, so the argument must be lowercase; for example,
            // "Xiaomi" becomes "xiaomi" and matches XIAOMI.
            return manufacturer.toLowerCase().contains(brand);
        }
        return false;
    }

    public static boolean  isNeedModel(String model) {
        String deviceModel = Build.MODEL;
        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel.toLowerCase().contains(model);
        }
        return false;
    }
}
