/*
 * Authenticates the media player SDK through the external validation library and turns its result
 * into SDK error codes. authenticate builds a ValidParam from SdkConfig2 the first time, caches it
 * in a static field, then starts validation and polls for the result. mapErrorCode translates the
 * returned code for callers.
 */
package com.renvavan.mediaplayer.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import cnc.cad.validsdk.ValidListener;
import cnc.cad.validsdk.ValidParam;
import cnc.cad.validsdk.ValidSdk;
import com.renvavan.mediaplayer.sdk.internal.report.SdkConfig2;
import com.renvavan.mediaplayer.sdk.internal.util.log.LogUtils2;

public class AuthHelper2 {
    private static final String logTag = "a";

    /**
     * Shared by all calls and built at most once. It stays null while the config values are empty,
     * so authenticate tries to build it again on each call.
     */
    private static ValidParam validParam;

    //授权验证
    private static int checkAuthentication(Context context, ValidListener validListener) {
        int retryTimes = 0;
        // A return of -2 marks a missing parameter or context, and mapErrorCode turns it into
        // 2106.
        if (validParam == null || context == null) {
            LogUtils2.error(logTag, "validParam or context is empty!");
            return -2;
        }

        // 校验
        Context appContext = context.getApplicationContext();
        // Starts validation first. checkValid then reads the current result.
        ValidSdk.valid(validParam, appContext, validListener, 1, false);
        int code = ValidSdk.checkValid(validParam, appContext, validListener);
        // 结果为 0 时最多重试 10 次，每次间隔 200 毫秒
        while (code == 0 && retryTimes < 10) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retryTimes++;
            LogUtils2.error(logTag, " waiting authenticate  "+retryTimes+" times");
            code = ValidSdk.checkValid(validParam, appContext, validListener);
        }
        return code;
    }

    private static ValidParam createValidParam(String appId, String result) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(result)) {
            LogUtils2.error(logTag, "authenticate appId or authKey is empty, you must provider all of them.");
            return null;
        }
        return new ValidParam("MEDIAPLAYER_SDK", 1, appId, result);
    }


    //初始化鉴权结果
    public static int authenticate(Context context, ValidListener validListener) {
        if (validParam == null) {
            SdkConfig2 sdkConfig2 = SdkConfig2.getInstance();
            validParam = createValidParam(sdkConfig2.getToken(), sdkConfig2.getAppKey());
        }
        return checkAuthentication(context, validListener);
    }


    //映射ErrorCode
    public static int mapErrorCode(int validErrorCode) {
        int mediaPlayerSdkErrorCode;
        // For example, -2 becomes 2106, and 2101 to 2105 pass through unchanged. Any other code,
        // including a pending 0, becomes 2199.
        switch (validErrorCode) {
            case -2:
                mediaPlayerSdkErrorCode = 2106;
                break;
            case 2101:
                mediaPlayerSdkErrorCode = 2101;
                break;
            case 2102:
                mediaPlayerSdkErrorCode = 2102;
                break;
            case 2103:
                mediaPlayerSdkErrorCode = 2103;
                break;
            case 2104:
                mediaPlayerSdkErrorCode = 2104;
                break;
            case 2105:
                mediaPlayerSdkErrorCode = 2105;
                break;
            default:
                mediaPlayerSdkErrorCode = 2199;
                break;
        }
        return mediaPlayerSdkErrorCode;
    }
}
