/* Stand-in for the zxing Android app code (com.google.zxing.client.android), which is in no artifact: there is no camera here, so a scan ends cancelled. */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

/** Finishes the activity when its dialog is confirmed or cancelled. */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {
    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run() {
        activityToFinish.finish();
    }
}
