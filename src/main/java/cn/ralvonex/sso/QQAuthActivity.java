/*
 * Transparent Activity that runs a QQ login through the Tencent SDK and reports the outcome to the
 * AuthListener held by QQClient. onCreate restores a saved, still-valid token into the SDK and
 * then starts login. The SDK result comes back through onActivityResult to mQQIUiListener, and on
 * success the response is stored as a QQAccessToken. Every listener path except a non-JSON
 * response ends by finishing the Activity.
 */
package cn.ralvonex.sso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ralvonex.log.Log;
import cn.ralvonex.sso.bo.QQAccessToken;
import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.util.QQAccessTokenKeeper;
import cn.ralvonex.sso.util.QQClient;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthActivity extends Activity {

  private Tencent mTencent;
  private QQAccessToken mAccessToken;
  private AuthListener mAuthListener;

  public void initView() {
    FrameLayout layout = new FrameLayout(this);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    layout.setBackgroundColor(Color.TRANSPARENT);
    this.setContentView(layout, params);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwards the result to the SDK, which calls back into mQQIUiListener; without this the
    // listener never hears the login result.
    Tencent.onActivityResultData(requestCode, resultCode, data, mQQIUiListener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    String applicationId = QQClient.getConfig("APPKEY");

    mTencent = Tencent.createInstance(applicationId, this.getApplicationContext());

    // Read once here; if no listener is registered on QQClient before this Activity starts, every
    // callback skips notifying.
    mAuthListener = QQClient.getInstance().getAuthListener();

    mAccessToken = QQAccessTokenKeeper.readAccessToken(getApplicationContext());
    // Seeds the SDK with the saved openid, token and expiry only when the stored session is still
    // valid.
    if (mAccessToken != null && mAccessToken.isSessionValid()) {
      mTencent.setOpenId(mAccessToken.getOpenid());
      mTencent.setAccessToken(mAccessToken.getAccessToken(), String.valueOf(mAccessToken.getExpiresIn()));
    }
    mTencent.login(this, QQClient.getConfig("APPSCOPE"), mQQIUiListener);

  }

  private final IUiListener mQQIUiListener = new IUiListener() {

    @Override
    public void onCancel() {
      if (null != mAuthListener) {
        mAuthListener.onCancel();
      }
      finish();
    }

    @Override
    public void onComplete(Object response) {
      if (!(response instanceof JSONObject)) {
        // A non-object response leaves the Activity open and notifies no listener.
        return;
      }

      JSONObject jsonResponse = (JSONObject) response;
      try {
        mAccessToken = new QQAccessToken(jsonResponse);
        QQAccessTokenKeeper.writeAccessToken(QQAuthActivity.this, mAccessToken);
        if (null != mAuthListener) {
          mAuthListener.onComplete();
        }

      } catch (JSONException e) {
        e.printStackTrace();
        if (null != mAuthListener) {
          // Both a bad token payload and an SDK error report code 2 to the listener.
          mAuthListener.onError(2, e.toString());
        }
      }
      finish();
    }

    @Override
    public void onError(UiError e) {
      Log.v("onError:", "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
      if (null != mAuthListener) {
        mAuthListener.onError(2, e.toString());
      }
      finish();
    }

  };
}
