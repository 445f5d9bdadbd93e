/*
 * Maps the authorization codes in the 2000 range to fixed English descriptions, and returns the
 * sentinel "none" for any code it does not list, so that a caller can test the result and fall
 * through to another table.
 */
package com.renvavan.mediaplayer.sdk.error.messages;

/***
 * 鉴权错误信息
 */
public class AuthErrorMessages {
    /***
     * 描述鉴权错误
     * @param errorCode 错误码
     * @return 错误描述信息
     */
    public static String describeAuthError(int errorCode) {
        // The literal "none" is the not-found marker, and ErrorMessages.describeError compares
        // against exactly this string, so changing it here breaks that chain.
        String message = "none";
        switch (errorCode) {
            case 2001:
                message = "Authorizing..";
                break;
            case 2101:
                message = "Expired SDK";
                break;
            case 2102:
                message = "Version out of date";
                break;
            case 2103:
                message = "SDK unmatched";
                break;
            case 2104:
                message = "AppID unmatched";
                break;
            case 2105:
                message = "AppKey unmatched";
                break;
            case 2106:
                message = "authorization network error";
                break;
            case 2151:
                message = "Response error";
                break;
            case 2199:
                message = "Unknown authorization error";
                break;
        }
        return message;
    }
}
