/*
 * Shows a dialog that asks the user to confirm an APK download and reports the answer to a
 * DownloadConfirmCallBack. The constructor builds the views and records the screen orientation.
 * onStart sizes the window from that orientation, and each show() fetches app details from the url
 * and prints them into a scrolling text view. The confirm button reports onConfirm. The close
 * button, a touch outside and cancel() report onCancel, and both buttons then dismiss. After a
 * failed parse, the reload button reruns the same fetch.
 */
package cn.ralvonex.light.cyadvertisement.gdt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

import java.text.DecimalFormat;

public class DownloadApkConfirmDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ConfirmDialog";

    /**
     * This string is only ever shown on the reload button, replacing its label when there is no
     * url to fetch.
     */
    private static final String LOAD_ERROR_TEXT = "抱歉，应用信息获取失败";
    private static final String RELOAD_TEXT = "重新加载";

    /**
     * Must be an Activity, because onStart casts it to read the screen size; it also creates the
     * TextView and ScrollView.
     */
    private Context context;
    private DownloadConfirmCallBack callBack;

    private ImageView close;
    private Button confirm;
    private Button reloadButton;
    private ProgressBar loadingBar;

    private ViewGroup contentHolder;

    private TextView textView;
    private String url;
    /**
     * Read once in the constructor, so rotating later does not change how onStart sizes the
     * window.
     */
    private int orientation;

    public DownloadApkConfirmDialog(Context context, String url, DownloadConfirmCallBack callBack) {
        super(context, R.style.NormalDialogStyle);
        this.context = context;
        this.callBack = callBack;
        this.url = url;
        this.orientation = context.getResources().getConfiguration().orientation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside goes through cancel(), so it also reports onCancel.
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * Nests the TextView in a ScrollView inside the holder frame so long details scroll; it needs
     * setContentView to have run first, which initView ensures.
     */
    private void createTextView() {
        FrameLayout holder = findViewById(R.id.download_confirm_holder);
        textView = new TextView(context);
        ScrollView contentScroll = new ScrollView(context);
        contentScroll.addView(textView);
        holder.addView(contentScroll);
    }

    private void initView() {
        setContentView(R.layout.download_confirm_dialog);
        findViewById(R.id.download_confirm_root);
        close = findViewById(R.id.download_confirm_close);
        close.setOnClickListener(this);
        reloadButton = findViewById(R.id.download_confirm_reload_button);
        reloadButton.setOnClickListener(this);
        confirm = findViewById(R.id.download_confirm_confirm);
        confirm.setOnClickListener(this);
        loadingBar = findViewById(R.id.download_confirm_progress_bar);
        contentHolder = findViewById(R.id.download_confirm_content);
        createTextView();
    }

    /**
     * Switches among three states: loading bar, content, or reload button. An empty url shows the
     * error text on a disabled reload button and starts no request.
     */
    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            loadingBar.setVisibility(View.GONE);
            contentHolder.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setText(LOAD_ERROR_TEXT);
            reloadButton.setEnabled(false);
            return;
        }
        NetworkRequestAsyncTask loadTask = new NetworkRequestAsyncTask() {
            // Hides the loading bar and shows the content first, then falls back to showing the
            // reload button when getAppInfoFromJson returns null.
            @Override
            protected void onPostExecute(String result) {
                loadingBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                contentHolder.setVisibility(View.VISIBLE);
                DownloadConfirmHelper.ApkInfo apkInfo = DownloadConfirmHelper.getAppInfoFromJson(result);
                if (apkInfo == null) {
                    loadingBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    contentHolder.setVisibility(View.GONE);
                    return;
                }
                // Lists the icon link, name, version, developer and size, with the size formatted
                // by readableFileSize.
                textView.append("icon链接:\n");
                textView.append(apkInfo.iconUrl);
                textView.append("\n应用名:\n");
                textView.append("\t" + apkInfo.appName);
                textView.append("\n应用版本:\n");
                textView.append("\t" + apkInfo.versionName);
                textView.append("\n开发者:\n");
                textView.append("\t" + apkInfo.authorName);
                textView.append("\n应用大小:\n");
                textView.append("\t" + readableFileSize(apkInfo.fileSize));
            }
        };
        loadTask.execute(url);
    }

    /**
     * 将Long类型的文件字节数换算成合适的单位，如：file_size为1024则返回'1 kB', 1048576返回'1
     * MB'.
     */
    public static String readableFileSize(long size) {
        // Zero or negative sizes give "0" with no unit.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[] {
                "B", "kB", "MB", "GB", "TB"
        };
        // Counts whole 1024 steps with logarithms: 1536 gives log10(1536)/log10(1024) ≈ 1.06, so
        // 1, and 1536/1024 = 1.5 prints "1.5 kB"; 1023 gives 0 and "1,023 B".
        int digitGroups = (int) (Math.log10((double) size) / Math.log10(1024d));
        return new DecimalFormat("#,##0.##")
                .format(size / Math.pow(1024d, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Runs for the back key and touches outside; dismiss() from the buttons does not pass through
     * here, so each path reports onCancel once.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Close reports onCancel itself because dismiss() does not call cancel().
        if (v == close) {
            if (callBack != null) {
                callBack.onCancel();
            }
            dismiss();
        } else if (v == confirm) {
            if (callBack != null) {
                callBack.onConfirm();
            }
            dismiss();
        } else if (v == reloadButton) {
            loadUrl(url);
        }

    }

    /**
     * In portrait the window spans the full width and 60% of the screen height (2000 px gives
     * 1200), at the bottom. In landscape it takes half the width (2000 px gives 1000) at full
     * height, at the right. Other orientation values keep size and gravity; the background dim is
     * 0.5 in every case.
     */
    @Override
    protected void onStart() {
        int screenHeight = ContextUtils.getScreenHeight((Activity) context);
        int screenWidth = ContextUtils.getScreenWidth((Activity) context);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            attributes.width = WindowManager.LayoutParams.FILL_PARENT;
            attributes.height = (int) (((double) screenHeight) * 0.6d);
            attributes.gravity = Gravity.BOTTOM;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attributes.width = (int) (((double) screenWidth) * 0.5d);
            attributes.height = WindowManager.LayoutParams.FILL_PARENT;
            attributes.gravity = Gravity.RIGHT;
        }
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        // Once shown, window animations are turned off, and any failure doing so is ignored.
        setOnShowListener(dialog -> {
            try {
                getWindow().setWindowAnimations(0);
            } catch (Throwable ex) {

            }

        });
    }

    /**
     * Relabels the confirm button for an install step; the views exist from the constructor, so
     * this can be called before show().
     */
    public void setInstallTip() {
        confirm.setText("立即安装");
    }

    /**
     * Every show starts a new fetch; an exception while starting it is logged, not thrown, so the
     * dialog stays open.
     */
    @Override
    public void show() {
        super.show();
        try {
            loadUrl(url);
        } catch (Exception e) {
            Log.e(TAG, "load error url:" + url, e);
        }
    }
}
