/*
 * Non-cancelable dialog with one submit button that shows the price scaled by a thousand and the
 * price cut to two decimals. Callers chain setPrice and setSubmitOnClickListener before the dialog
 * is first shown, because onCreate reads price once when it builds the texts. Submit dismisses the
 * dialog and then calls the stored listener, if one was set.
 */
package cn.ralvonex.light.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

public class EmceeTianyabeanRechargeDialog extends Dialog {

    private final Activity mAct;
    private View.OnClickListener submitOnClickListener;
    /**
     * Read only in onCreate, and stays 0 if setPrice was not called before the first show.
     */
    private double price;

    public EmceeTianyabeanRechargeDialog(Activity act) {
        super(act);
        this.mAct = act;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rewardconfirm_tianyabean);
        setCancelable(false);

        final View root = findViewById(R.id.root);
        root.setBackgroundResource(StyleUtils.getDialogBgRes(mAct));

        // 根据主题设置分割线
        WidgetUtils.setBackgroudResources(root, new int[]{R.id.divider1, R.id.divider2, R.id.divider3},
                StyleUtils.getColorOrDrawable(mAct, R.color.sectionline_night_bg,
                        R.color.color_aaaaaa));

        WidgetUtils.setOnClickListener(root, R.id.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (submitOnClickListener != null) {
                    submitOnClickListener.onClick(v);
                }
            }
        });

        TextView text1 = (TextView) root.findViewById(R.id.text1);
        text1.setTextColor(mAct.getResources().getColor(StyleUtils.getColorOrDrawable(mAct,
                R.color.white, R.color.black)));
        // Example: price 1.5 becomes 1500.0, and its string "1500.0" goes through
        // removeDotZeroForDoubleStr. Moving the decimal point on a BigDecimal built from the
        // double's string form shifts the digits exactly instead of multiplying in floating point.
        String moneyNum = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(
                BigDecimal.valueOf(price).movePointRight(3).doubleValue()));
        String title = mAct.getString(R.string.emcee_dialog_note2, moneyNum);
        // The moneyNum substring inside the formatted title is drawn at the amount text-size
        // dimension.
        WidgetUtils.setTextInDeffirentTextSize(mAct, new String[]{moneyNum},
                title,
                new int[]{R.dimen.emceetianyabeandialog_amount_textsize},
               null,
                text1);

        // text2 shows the unscaled price, cut by getAfterDotDigit to two digits after the dot.
        WidgetUtils.setTextForTextView(null, root, R.id.text2, mAct.getString(R.string.emcee_dialog_note3, WidgetUtils.getAfterDotDigit(String.valueOf(price), 2)));
    }

    public EmceeTianyabeanRechargeDialog setSubmitOnClickListener(View.OnClickListener submitOnClickListener) {
        this.submitOnClickListener = submitOnClickListener;
        return this;
    }

    public EmceeTianyabeanRechargeDialog setPrice(double price) {
        this.price = price;
        return this;
    }
}
