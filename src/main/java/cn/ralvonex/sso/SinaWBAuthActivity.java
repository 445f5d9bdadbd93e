/*
 * Transparent Activity that runs Sina Weibo SSO authorization and reports to the AuthListener
 * registered on SinaWeiboClient. onCreate builds the SsoHandler and starts authorize at once. The
 * result returns through onActivityResult to authorizeCallBack, which the SDK uses to call
 * mWeiboAuthListener. A valid token is saved with AccessTokenKeeper before the listener hears
 * onComplete.
 */
package cn.ralvonex.sso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.util.AccessTokenKeeper;
import cn.ralvonex.sso.util.SinaWeiboClient;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * @description 新浪登陆界面
 */
public class SinaWBAuthActivity extends Activity {
  private SsoHandler mSsoHandler;
  private Oauth2AccessToken mAccessToken;
  private AuthListener mAuthListener;

  WbAuthListener mWeiboAuthListener = new WbAuthListener() {

    @Override
    public void cancel() {
      // finish is inside the null check, so with no listener registered the Activity stays open
      // after cancel or failure.
      if (null != mAuthListener) {
        mAuthListener.onCancel();
        SinaWBAuthActivity.this.finish();
      }

    }

    @Override
    public void onFailure(WbConnectErrorMessage errorMessage) {
      if (null != mAuthListener) {
        mAuthListener.onError(0, errorMessage.getErrorMessage());
        SinaWBAuthActivity.this.finish();
      }

    }

    @Override
    public void onSuccess(Oauth2AccessToken accessToken) {
      mAccessToken = accessToken;
      // An invalid session saves nothing, notifies no one and does not finish the Activity.
      if (mAccessToken.isSessionValid()) {

        AccessTokenKeeper.writeAccessToken(SinaWBAuthActivity.this, mAccessToken);

        if (null != mAuthListener) {
          // Here finish runs before onComplete, the reverse of the cancel and failure paths.
          SinaWBAuthActivity.this.finish();
          mAuthListener.onComplete();
        }
      }


    }
  };

  public void initView() {
    FrameLayout layout = new FrameLayout(this);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    layout.setBackgroundColor(Color.TRANSPARENT);
    this.setContentView(layout, params);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // SSO 授权回调
    if (mSsoHandler != null) {
      mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    mSsoHandler = new SsoHandler(SinaWBAuthActivity.this);
    mAuthListener = SinaWeiboClient.getInstance().getAuthListener();
    mSsoHandler.authorize(mWeiboAuthListener);

  }
}
