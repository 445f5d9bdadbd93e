/*
 * Short-lived activity that passes its launch intent to the static ShareSinaWeibo, if one is set,
 * and then finishes at once. onDestroy clears that static, so the next use must assign it again.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.os.Bundle;

import cn.ralvonex.sso.share.ShareSinaWeibo;

import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * 新浪微博回调接口
 * */
public class SinaWeiboShareCallbackActivity extends Activity implements WbShareCallback {

    /**
     * Must be assigned before this activity starts. If it is still null, the response is dropped.
     */
    public static ShareSinaWeibo cShareSinaWeibo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (cShareSinaWeibo != null) {
            cShareSinaWeibo.handleWeiboResponse(getIntent(), this);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cShareSinaWeibo = null;
    }

    /**
     * The three SDK callbacks have empty bodies.
     */
    @Override
    public void onWbShareSuccess() {

    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }
}
