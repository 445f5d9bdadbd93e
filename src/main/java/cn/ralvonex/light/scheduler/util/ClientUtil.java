package cn.ralvonex.light.scheduler.util;

import cn.ralvonex.light.R;

public class ClientUtil {

    /**
     * Maps a process state to an error string. 500 is a remote server error. Any other code,
     * including 10004, gets the generic load-failed text.
     */
    public static int getErrorMessageRes(int processstate) {
        int errorMessageRes;
        if (processstate == 10000) {
            errorMessageRes = R.string.getdateerror;
        } else if (processstate == 10001) {
            errorMessageRes = R.string.timeouterror;
        } else if (processstate == 10002) {
            errorMessageRes = R.string.dataerror;
        } else if (processstate == 10003) {
            errorMessageRes = R.string.datanoenough;
        } else if (processstate == 10005) {
            errorMessageRes = R.string.noconnectionremind;
        } else if (processstate == 500) {
            errorMessageRes = R.string.remoteserverexception;
        } else {
            errorMessageRes = R.string.loadfailed;
        }
        return errorMessageRes;
    }

}
