package cn.ralvonex.light.util;

import android.app.Activity;

/**
 * 运行时权限的申请结果（同 PermissionUtil.onRequestPermissionsResult）。
 */
public class PermissionHelper {

    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                     Activity activity) {
        return PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
    }
}
