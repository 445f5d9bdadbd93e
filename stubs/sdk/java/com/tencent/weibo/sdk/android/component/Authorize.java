/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android), discontinued and served by no registry: no client, sign-in answers cancelled (auth fails), posts do not go out. */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

/** The web sign-in page of the SDK: here it has nothing to show and closes (cancelled). */
public class Authorize extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
