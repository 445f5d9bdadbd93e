/*
 * Base two-button dialog that the message and password dialogs extend. Callers set string resource
 * ids and click listeners through chained setters. onCreate then inflates the layout, fills text1,
 * text2, cancel and submit from those ids, wires both buttons to dismiss and then call their
 * listener, and applies theme-dependent colors. Subclasses call super.onCreate first and then use
 * root and the protected fields. Text ids set after the first show are not displayed.
 */
package cn.ralvonex.light.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

/**
 * 非手机号相关的通用对话框
 */
public class RewardNoMobileDialog extends Dialog {

    protected final Activity act;
    protected int titleResId;
    protected int subTitleResId;
    protected int cancelTextResId;
    protected int submitTextResId;

    protected View root;
    protected View.OnClickListener cancelOnClickListener;
    protected View.OnClickListener submitOnClickListener;

    public RewardNoMobileDialog(Activity activity) {
        super(activity);
        act = activity;
    }

    /**
     * Pairs viewIds with resIds by index, so resIds must be at least as long as viewIds.
     */
    private void setText(int[] viewIds, int[] resIds) {
        for (int i = 0; i < viewIds.length; i++) {
            setText(viewIds[i], resIds[i]);
        }
    }

    private void setText(int viewId, int resId) {
        TextView tv = (TextView) findViewById(viewId);
        // A resId of 0 (never set) keeps the layout's own text, and a view that is not found is
        // skipped.
        if (tv != null && resId > 0) {
            tv.setText(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reward_no_mobile_dialog_layout);
        // A transparent window background leaves only root's themed background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Kept in a field so that subclasses can look up their own views through root after
        // super.onCreate.
        root = findViewById(R.id.root);
        root.setBackgroundResource(StyleUtils.getDialogBgRes(act));


        // 设置显示的文字
        int[] viewIds = new int[]{R.id.text1, R.id.text2, R.id.cancel, R.id.submit};
        int[] resIds = new int[]{titleResId, subTitleResId, cancelTextResId, submitTextResId};
        setText(viewIds, resIds);

        // 取消
        WidgetUtils.setOnClickListener(root, R.id.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs after this dialog
                // has been asked to close.
                dismiss();
                if (cancelOnClickListener != null) {
                    cancelOnClickListener.onClick(v);
                }
            }
        });

        // 提交
        WidgetUtils.setOnClickListener(root, R.id.submit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (submitOnClickListener != null) {
                    submitOnClickListener.onClick(v);
                }
            }
        });

        // 根据主题设置颜色及图片
        WidgetUtils.setTextColor(act, root, new int[]{R.id.text1}, StyleUtils.getDialogTitleColorRes(act));
        WidgetUtils.setTextColor(act, root, new int[]{R.id.text2}, StyleUtils.getDialogMessageColorRes(act));
        WidgetUtils.setBackgroudResources(root, new int[]{R.id.divider1, R.id.divider2},
                StyleUtils.getColorOrDrawable(act, R.color.sectionline_night_bg,
                        R.color.color_aaaaaa));
        // Both buttons get the theme's button background and blue text, which subclasses may
        // recolor afterwards.
        WidgetUtils.setBackgroudResources(root, new int[]{R.id.cancel, R.id.submit}, StyleUtils.getDialogButtonBgRes(act));
        WidgetUtils.setTextColor(act, root, new int[]{R.id.cancel, R.id.submit}, StyleUtils.getDialogButtonBlueColorRes(act));
    }

    /**
     * Listeners are read at click time, so both listener setters still take effect after the
     * dialog is shown.
     */
    public RewardNoMobileDialog setCancelOnClickListener(View.OnClickListener cancelOnClickListener) {
        this.cancelOnClickListener = cancelOnClickListener;
        return this;
    }

    public RewardNoMobileDialog setCancelTextResId(int cancelTextResId) {
        this.cancelTextResId = cancelTextResId;
        return this;
    }

    public RewardNoMobileDialog setSubTitleResId(int subTitleResId) {
        this.subTitleResId = subTitleResId;
        return this;
    }

    public RewardNoMobileDialog setSubmitOnClickListener(View.OnClickListener submitOnClickListener) {
        this.submitOnClickListener = submitOnClickListener;
        return this;
    }

    public RewardNoMobileDialog setSubmitTextResId(int submitTextResId) {
        this.submitTextResId = submitTextResId;
        return this;
    }

    public RewardNoMobileDialog setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

}
