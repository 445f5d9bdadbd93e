/* Stand-in for the zxing Android app code (com.google.zxing.client.android), which is in no artifact: there is no camera here, so a scan ends cancelled. */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class QrCodeCaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
