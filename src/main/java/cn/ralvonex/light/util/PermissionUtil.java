package cn.ralvonex.light.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.ralvonex.light.R;
import cn.ralvonex.util.PermissionUtilInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查并申请权限；申请结果被拒时弹框提示。
 */
public class PermissionUtil implements PermissionUtilInterface {

    /**
     * 未给出请求码时使用的请求码
     */
    public static final int DEFAULT_REQUEST_CODE = 1000;

    private static final PermissionUtil sInstance = new PermissionUtil();

    private static IOnDlgClickListener sListener;

    private PermissionUtil() {
    }

    public static PermissionUtil getInstance() {
        return sInstance;
    }

    public static void setListener(IOnDlgClickListener listener) {
        sListener = listener;
    }

    public static boolean checkAndRequestPermission(String permission, Context context) {
        return checkAndRequestPermission(new String[]{permission}, context, DEFAULT_REQUEST_CODE);
    }

    public static boolean checkAndRequestPermission(String permission, Context context, int requestCode) {
        return checkAndRequestPermission(new String[]{permission}, context, requestCode);
    }

    /**
     * @return 权限已全部授予时返回 true；否则（context 为 Activity 时）申请未授予的权限，返回 false，
     * 结果由 Activity.onRequestPermissionsResult 以 requestCode 送回。
     */
    public static boolean checkAndRequestPermission(String[] permissions, Context context, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), requestCode);
        }
        return false;
    }

    public static boolean isAllPermissionsGranted(Context context, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null || permissions.length == 0
                || grantResults.length < permissions.length) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return 所申请的权限全部授予时返回 true；否则弹框提示，按钮回调 setListener 设置的监听。
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                     Activity activity) {
        if (isAllPermissionsGranted(activity, permissions, grantResults)) {
            return true;
        }
        if (permissions == null || permissions.length == 0 || activity == null || activity.isFinishing()) {
            return false;
        }
        final IOnDlgClickListener listener = sListener;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_request_title)
                .setMessage(R.string.permission_request_content)
                .setPositiveButton(R.string.permission_request_ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onOK();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCanceled();
                    }
                })
                .show();
        return false;
    }

    @Override
    public boolean requestStoragePermission(Context context) {
        return checkAndRequestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, context);
    }

    public interface IOnDlgClickListener {
        void onOK();

        void onCanceled();
    }
}
