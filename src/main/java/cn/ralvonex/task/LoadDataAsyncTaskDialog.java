/*
 * Progress dialog in the Loading_Dialog style that shows its message in a centered window sized to
 * its content and skips dismissing once its Activity is finishing.
 */
package cn.ralvonex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvonex.R;

/**
 * 进度条.
 * 
 */
public class LoadDataAsyncTaskDialog extends ProgressDialog {

    private final String message;

    private final Activity mParentActivity;

    public LoadDataAsyncTaskDialog(Context context, String message) {
        super(context, R.style.Loading_Dialog);
        this.message = message;
        // Requires an Activity context; any other Context makes this cast throw
        // ClassCastException.
        mParentActivity = (Activity) context;
        // 点击对话框外部时不取消
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        if (mParentActivity == null) {
            return;
        }
        // While the owning Activity is finishing, the dismiss call is skipped.
        if (!mParentActivity.isFinishing()) {
            super.dismiss();
        }
    }

    public Activity getParentActivity() {
        return mParentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_dialog_view);
        // The window attributes are changed after setContentView so the dialog wraps its content
        // and sits centered.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        TextView tv = (TextView) findViewById(R.id.message);
        tv.setText(message);
    }
}
