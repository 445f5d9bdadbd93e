/*
 * Maps network and server error codes from ClientRecvObject to string resources for messages shown
 * to the user.
 */
package cn.ralvonex.light.scheduler.util;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.R;

public class ClientUtil {

    /**
     * Compares the code against six ClientRecvObject constants in order and returns the message
     * for the first match. Any other code falls back to the generic R.string.loadfailed.
     */
    public static int getErrorMessageRes(int errorCode) {
        int errorMessageRes;
        if (errorCode == ClientRecvObject.RESPONCE_ERROR_CONNECTERROR) {
            errorMessageRes = R.string.getdateerror;
        } else if (errorCode == ClientRecvObject.RESPONCE_ERROR_TIMEOUT) {
            errorMessageRes = R.string.timeouterror;
        } else if (errorCode == ClientRecvObject.RESPONCE_ERROR_DATAPARSEERROR) {
            errorMessageRes = R.string.dataerror;
        } else if (errorCode == ClientRecvObject.RESPONCE_ERROR_DATANOENOUGH) {
            errorMessageRes = R.string.datanoenough;
        } else if (errorCode == ClientRecvObject.RESPONCE_ERROR_NOCONNECTION) {
            errorMessageRes = R.string.noconnectionremind;
        } else if (errorCode == ClientRecvObject.RESPONCE_ERROR_SERVICE_ERROR_500) {
            errorMessageRes = R.string.remoteserverexception;
        } else {
            errorMessageRes = R.string.loadfailed;
        }
        return errorMessageRes;
    }

}
