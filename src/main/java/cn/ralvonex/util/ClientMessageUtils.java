/*
 * Turns a ClientRecvObject server response into text for the user, either returned as a string or
 * shown as a toast. A null response counts as a network failure, worded by whether a connection is
 * currently available. A non-empty server message is used with its HTML markup stripped. Otherwise
 * the error code is mapped to a string resource, with a generic unknown-error text as the
 * fallback. The public show methods make sure the toast is raised on the main thread, and
 * showCheckMessage reuses the string path to spot moderation notices by comparing text.
 */
package cn.ralvonex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import cn.ralvonex.R;
import cn.ralvonex.bo.ClientRecvObject;

public class ClientMessageUtils {

    private static final boolean MESSAGE_DUMP_ENABLED = false;

    /**
     * Resolves the text in three steps: null response gives the network text, a non-empty message
     * is returned as plain text (for example "<b>Too fast</b>" becomes "Too fast"), and an empty
     * message falls back to the code lookup. A null from that lookup gives the unknown-error
     * string, and this includes the success code because the lookup has no branch for it.
     */
    public static String getErrorMessage(Context context, ClientRecvObject clientObject) {
        if (clientObject == null) {
            return getNetworkErrorMessage(context);
        }

        // 判断message内容是否为空
        String message = clientObject.getMessage();
        if (TextUtils.isEmpty(message)) {
            String errorMessage = getErrorMessage(context, clientObject.getErrorCode());
            if (TextUtils.isEmpty(errorMessage)) {
                return context.getString(R.string.unknowerror);
            } else {
                return errorMessage;
            }
        } else {
            return Html.fromHtml(message).toString();
        }
    }

    /**
     * Picks the no-connection text when ContextUtils.checkNetworkConnection reports no network,
     * and the generic connect-error text when a network exists but the request still failed.
     */
    private static String getNetworkErrorMessage(Context context) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            return context.getString(R.string.noconnectionremind);
        } else {
            return context.getString(R.string.networkconnecterror);
        }
    }

    /**
     * Returns true only when the resolved error text exactly equals one of the two need-check
     * strings. The toast is posted to the main looper, so this can be called from any thread, but
     * the caller gets true before the toast appears.
     */
    public static boolean showCheckMessage(final Context context, final ClientRecvObject clientObject) {

        final String error = getErrorMessage(context, clientObject);
        final String reply_need_check = context.getResources().getString(R.string.reply_need_check);
        final String comment_need_check = context.getResources().getString(R.string.comment_need_check);

        if (reply_need_check.equals(error) || comment_need_check.equals(error)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(context, error);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * A null activity or a null response shows nothing here, whereas showServerMessage shows the
     * network error for a null response. The UI helper receives the application context rather
     * than the activity.
     */
    public static void showErrorMessage(final Activity activity, final ClientRecvObject clientObject) {
        if (clientObject == null || activity == null) {
            return;
        }

        // Already on the main thread, so the toast is shown directly; any other thread goes
        // through runOnUiThread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showErrorMessageInUI(activity.getApplicationContext(), clientObject);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorMessageInUI(
                            activity.getApplicationContext(),
                            clientObject);
                }
            });
        }
    }

    private static void showErrorMessageInUI(Context context, ClientRecvObject clientObject) {
        if (clientObject == null) {
            showNetworkErrorMessage(context);
        } else {
            // Stays silent only when both the success flag and the success code agree; a success
            // flag paired with any other code still shows a message.
            if (clientObject.isSuccess()
                    && clientObject.getErrorCode() == ClientRecvObject.RESPONCE_ERROR_SUCCESS) {
                return;
            }

            String message = clientObject.getMessage();

            if (TextUtils.isEmpty(message)) {
                // A false result means the code had no mapping, so the generic unknown-error toast
                // is shown instead.
                if (!showErrorMessage(context, clientObject.getErrorCode())) {
                    ContextUtils.showToast(context, R.string.unknowerror);
                }
            } else {
                ContextUtils.showToast(context, Html.fromHtml(message).toString());
            }
        }
    }

    private static void showNetworkErrorMessage(Context context) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            ContextUtils.showToast(context, R.string.noconnectionremind);
        } else {
            ContextUtils.showToast(context, R.string.networkconnecterror);
        }
    }

    /**
     * Unlike showErrorMessage, this does not skip successful responses, so a success with a server
     * message still shows that message as a toast.
     */
    public static void showServerMessage(final Activity activity, final ClientRecvObject clientObject) {
        if (activity == null) {
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            showServerMessageInUI(activity.getApplicationContext(), clientObject);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showServerMessageInUI(
                            activity.getApplicationContext(),
                            clientObject);
                }
            });
        }
    }

    private static void showServerMessageInUI(Context context, ClientRecvObject clientObject) {
        if (clientObject == null) {
            showNetworkErrorMessage(context);
            return;
        }

        String message = clientObject.getMessage();

        if (TextUtils.isEmpty(message)) {
            if (!showErrorMessage(context, clientObject.getErrorCode())) {
                ContextUtils.showToast(context, R.string.unknowerror);
            }
        } else {
            ContextUtils.showToast(context, Html.fromHtml(message).toString());
        }
    }

    /**
     * Returns true when the code was handled, so the caller does not add the unknown-error toast.
     * The success code returns true without showing anything. Apart from that branch, it follows
     * the same code order as getErrorMessage(Context, int).
     */
    private static boolean showErrorMessage(Context context, int errorCode) {
        if (errorCode == ClientRecvObject.RESPONCE_ERROR_CONNECTERROR) {
            showNetworkErrorMessage(context);
            return true;
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_SUCCESS) {
            return true;
        }

        // The note-missing and blog-missing codes both show the same noteisnoexists text.
        if (errorCode == ClientRecvObject.RESPONCE_ERROR_NOTENOEXISTS) {
            ContextUtils.showToast(context, R.string.noteisnoexists);
            return true;
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_BLOGNOEXISTS) {
            ContextUtils.showToast(context, R.string.noteisnoexists);
            return true;
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_TIMEOUT) {
            ContextUtils.showToast(context, R.string.timeouterror);
            return true;
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_DATAPARSEERROR) {
            ContextUtils.showToast(context, R.string.dataerror);
            return true;
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_DATANOENOUGH) {
            ContextUtils.showToast(context, R.string.datanoenough);
            return true;
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_NOCONNECTION) {
            ContextUtils.showToast(context, R.string.noconnectionremind);
            return true;
        }

        // Both account-inactive codes map to one message.
        if (errorCode == ClientRecvObject.RESPONCE_ERROR_ACCOUNTNOACTITY || errorCode == ClientRecvObject.RESPONCE_ERROR_ACCOUNTNOACTITY_TWITTER) {
            ContextUtils.showToast(context, R.string.accountnotactive);
            return true;
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_SERVICE_ERROR_500) {
            ContextUtils.showToast(context, R.string.remoteserverexception);
            return true;
        }

        return false;
    }

    /**
     * Returns null for any code without a branch, the success code included, and
     * getErrorMessage(Context, ClientRecvObject) turns that null into the unknown-error text.
     */
    private static String getErrorMessage(Context context, int errorCode) {

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_CONNECTERROR) {
            return getNetworkErrorMessage(context);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_NOTENOEXISTS) {
            return context.getString(R.string.noteisnoexists);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_BLOGNOEXISTS) {
            return context.getString(R.string.noteisnoexists);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_TIMEOUT) {
            return context.getString(R.string.timeouterror);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_DATAPARSEERROR) {
            return context.getString(R.string.dataerror);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_DATANOENOUGH) {
            return context.getString(R.string.datanoenough);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_NOCONNECTION) {
            return context.getString(R.string.noconnectionremind);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_ACCOUNTNOACTITY || errorCode == ClientRecvObject.RESPONCE_ERROR_ACCOUNTNOACTITY_TWITTER) {
            return context.getString(R.string.accountnotactive);
        }

        if (errorCode == ClientRecvObject.RESPONCE_ERROR_SERVICE_ERROR_500) {
            return context.getString(R.string.remoteserverexception);
        }

        return null;
    }
}
