/*
 * Adds message-style options to RewardNoMobileDialog: a custom string and text size for text1,
 * hiding text2 unless hasTitle was called, hiding the cancel button with its divider, and a cancel
 * text color. onCreate reads each option once, after super.onCreate. They therefore override the
 * base texts and colors, and they must be set before the first show.
 */
package cn.ralvonex.light.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.WidgetUtils;

/**
 * 消息类型的弹出框，标题+副标题 【标题、副标题、取消按下按钮可以自定义文字】
 */
public class RewardMessageDialog extends RewardNoMobileDialog {

    /**
     * -1 keeps the layout's text size; only positive values are applied.
     */
    protected int titleTextSize = -1;
    protected String message;
    protected boolean hasTitle = false;// 是否显示标题
    protected boolean onlyOkButton = false;// 只显示确定按钮
    private int cancelBtnTextColorResId;

    public RewardMessageDialog(Activity activity) {
        super(activity);
    }

    public RewardMessageDialog hasTitle() {
        hasTitle = true;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!hasTitle) {
            WidgetUtils.setGone(root, R.id.text2);
        }

        TextView tvMessage = (TextView) root.findViewById(R.id.text1);
        if (titleTextSize > 0) {
            tvMessage.setTextSize(titleTextSize);
        }
        // A non-empty message replaces the text1 string the base set from titleResId.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }

        if (onlyOkButton) {
            WidgetUtils.setGone(root, R.id.cancel);
            WidgetUtils.setGone(root, R.id.divider2);
        }

        // Applied after the base has colored both buttons blue, so this color wins for cancel; 0
        // keeps the blue.
        if (this.cancelBtnTextColorResId > 0) {
            WidgetUtils.setTextColorOnMode(act, root, R.id.cancel, cancelBtnTextColorResId);
        }

    }

    public RewardMessageDialog onlyOkButton() {
        onlyOkButton = true;
        return this;
    }

    public RewardMessageDialog setCancelButtonTextColorResId(int cancelBtnTextColorResId) {
        this.cancelBtnTextColorResId = cancelBtnTextColorResId;
        return this;
    }

    public RewardMessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public RewardMessageDialog setMessageTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }


}
