/*
 * Turns a numeric error code into readable text by trying three tables in turn: the SDK's own
 * codes, then authorization codes, then the media-layer table in FfmpegErrorCodes. The first two
 * tables report a miss with the string "none", and only that marker moves the lookup on to the
 * next table. The last table assigns text on every path, so the chain as a whole never returns
 * "none".
 */
package com.renvavan.mediaplayer.sdk.error.messages;

/***
 * sdk错误信息管理
 */
public class ErrorMessages {
    /***
     * 获取错误描述
     * @param errorCode 错误码
     * @return 错误描述信息
     */
    public static String describeError(int errorCode) {
        // The first table that knows a code decides its text, so a value listed in the SDK table
        // is never looked up in the later ones.
        String message = describeSdkError(errorCode);
        // Neither earlier lookup can return null, since each starts from "none" and only assigns
        // literals, so calling equals on the result cannot throw.
        if (message.equals("none")) {
            message = AuthErrorMessages.describeAuthError(errorCode);
        }
        if (message.equals("none")) {
            message = FfmpegErrorCodes.describeFfmpegError(errorCode);
        }
        return message;
    }

    /**
     * Covers the SDK codes 1001–1199 and 1501–1503, with gaps such as 1102 and 1111. Any other
     * value keeps the "none" marker for describeError to pass on.
     */
    private static String describeSdkError(int errorCode) {
        String message = "none";
        switch (errorCode) {
            case 1001:
                message = "SDK初始化成功";
                break;
            case 1002:
                message = "触发录制结束";
                break;
            case 1003:
                message = "录制成功";
                break;
            case 1101:
                message = "输入参数错误";
                break;
            case 1103:
                message = "SDK工作异常";
                break;
            case 1104:
                message = "SDK初始化失败";
                break;
            case 1105:
                message = "服务器响应错误";
                break;
            case 1106:
                message = "SDK未初始化";
                break;
            case 1107:
                message = "服务器响应超时";
                break;
            case 1108:
                message = "无效URL";
                break;
            case 1109:
                message = "域名解析错误";
                break;
            case 1110:
                message = "录制失败";
                break;
            case 1113:
                message = "截图失败";
                break;
            case 1114:
                message = "磁盘空间不足";
                break;
            case 1116:
                message = "代理接口连接失败";
                break;
            case 1199:
                message = "未知错误";
                break;
            case 1501:
                message = "存储路径无效";
                break;
            case 1502:
                message = "行为提前结束风险";
                break;
            case 1503:
                message = "网络环境差";
                break;
        }
        return message;
    }

}
