package cn.ralvonex.util;

import android.content.Context;

/**
 * 存储权限请求接口.
 */

public interface PermissionUtilInterface {
    /** 请求存储权限. */
    public boolean requestStoragePermission(Context context);
}
