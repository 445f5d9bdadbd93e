/*
 * Activity that closes itself as soon as it is created, showing no content.
 */
package com.by.kp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class MaxActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
