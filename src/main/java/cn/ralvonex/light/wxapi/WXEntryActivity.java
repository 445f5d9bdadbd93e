/*
 * Receives WeChat SDK callbacks for login and sharing. onCreate builds the API object and passes
 * it the launching intent, and onNewIntent does the same for an intent delivered to a reused
 * instance. onResp first handles login responses: it reports them to the AuthListener held by
 * WXClient and stores the returned auth code. Then, for any response, it looks up a ShareListener
 * by the response's transaction id in a static map shared by every instance of this activity.
 * Callers put listeners in that map through addListener before sending a request. The activity
 * finishes after each response, whether or not a listener was found.
 */
package cn.ralvonex.light.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.share.ShareListener;
import cn.ralvonex.sso.util.WXAccessTokenKeeper;
import cn.ralvonex.sso.util.WXClient;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 描述：微信登录及回调
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Keyed by request transaction id. An entry is added by addListener and removed in onResp once
     * its callback has run, or earlier through removeListener.
     */
    private static final HashMap<String, ShareListener> mListenerMap = new HashMap<>();
    private IWXAPI mAPI;

    public static void addListener(String id, ShareListener listener) {
        mListenerMap.put(id, listener);
    }

    public static void removeListener(String id) {
        mListenerMap.remove(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new API object is made for each activity instance, and handleIntent parses the intent
        // and calls back onReq or onResp on this handler.
        mAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        mAPI.handleIntent(intent, this);//必须调用此句话
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXEntryActivity", "resp.errCode=" + resp.errCode);
        Log.i("WXEntryActivity", "resp.toString=" + resp.toString());
        // The casts below assume a COMMAND_SENDAUTH response is always a SendAuth.Resp.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 登录授权的回调
            AuthListener authListener = WXClient.getInstance().getAuthListener();
            if(authListener != null) {
                // A denied login goes to onError with ERR_AUTH_DENIED, and a cancel goes to
                // onCancel. Success stores the auth code before onComplete runs, so the listener
                // can read it back. Any other code is reported as ERR_SENT_FAILED.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED :
                        authListener.onError(BaseResp.ErrCode.ERR_AUTH_DENIED, "ERR_AUTH_DENIED");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL :
                        authListener.onCancel();
                        break;
                    case BaseResp.ErrCode.ERR_OK :
                        SendAuth.Resp copyResp = (SendAuth.Resp) resp;
                        WXAccessTokenKeeper.writeCode(getApplicationContext(), copyResp.code);
                        authListener.onComplete();
                        break;
                    default:
                        authListener.onError(BaseResp.ErrCode.ERR_SENT_FAILED, "ERR_SENT_FAILED");
                }
            }

            SendAuth.Resp copyResp = (SendAuth.Resp) resp;
            Log.i("WXEntryActivity", " *resultUrl* " + copyResp.url);
            Log.i("WXEntryActivity", " *transaction* " + copyResp.transaction + " *state* " + copyResp.state);
        }

        // Login responses also reach this lookup. When no share listener is registered for the
        // transaction, the activity simply closes.
        ShareListener listener = mListenerMap.get(resp.transaction);
        if (listener == null) {
            finish();
            return;
        }
        // ERR_SENT_FAILED and any unlisted code both end in onRespErr, with the fixed value -3 and
        // a null message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK :
                listener.onRespOK();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL :
                listener.onRespCancel();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED :
                listener.onRespDenied();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED :
            default:
                listener.onRespErr(-3, null);
        }
        // Removing the entry after dispatch means each registered listener is called at most once
        // for its transaction.
        mListenerMap.remove(resp.transaction);
        finish();
    }
}
