/*
 * A dialog that shows an answer count with a close icon and a "to answer" button. Clicks on these
 * are reported through OnDialogClickListener as CLOSECLICK or TOANSWERCLICK, and the dialog never
 * dismisses itself. The constructor inflates the layout, applies StyleUtils colors and formats the
 * count. setAnswerNum changes the count later and returns the dialog for chaining.
 */
package cn.ralvonex.light.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

public class BeMasterDialog extends Dialog implements View.OnClickListener {
    private int answernum;
    private Context context;
    private View mContentView;
    private TextView tvAnswerNum;
    /**
     * These are instance fields, not static, so comparing against them needs a dialog instance.
     */
    public final int CLOSECLICK = 1;
    public final int TOANSWERCLICK = 2;

    private OnDialogClickListener listener;

    public interface OnDialogClickListener {
        void onItemSelect(int type);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public BeMasterDialog(@NonNull Context context) {

        super(context, R.style.MyLightDialog);
        this.context = context;
        mContentView = getLayoutInflater().inflate(R.layout.dialog_answernum, null);
        setContentView(mContentView);
        // Touches outside the dialog are ignored. The back key still cancels it, as Dialog does by
        // default.
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        mContentView.findViewById(R.id.mainview).setBackgroundResource(StyleUtils.getAnswerNumDialogBg(context));
        ((TextView) mContentView.findViewById(R.id.tv_answernum_tip))
                .setTextColor(context.getResources().getColor(StyleUtils.getCommenColor00000(context)));
        tvAnswerNum = (TextView) mContentView.findViewById(R.id.tv_answernum);
        tvAnswerNum.setTextColor(context.getResources().getColor(StyleUtils.getCommenColor00000(context)));
        ((TextView) mContentView.findViewById(R.id.tv_to_answer))
                .setTextColor(context.getResources().getColor(StyleUtils.getCommenColorfffff(context)));

        // answernum is still its default 0 at this point, so the text shows 0 until setAnswerNum
        // is called.
        tvAnswerNum.setText(String.format(context.getString(R.string.answernum), answernum));
        mContentView.findViewById(R.id.tv_to_answer).setOnClickListener(this);
        mContentView.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both clicks do nothing, and the dialog stays open in every case.
        switch (v.getId()) {
        case R.id.iv_close:
            if (listener != null) {
                listener.onItemSelect(CLOSECLICK);
            }
            break;
        case R.id.tv_to_answer:
            if (listener != null) {
                listener.onItemSelect(TOANSWERCLICK);
            }
            break;
        }
    }

    /**
     * Both branches format the same answernum string. The else branch looks up and colors the view
     * the same way init does before setting the text.
     */
    public BeMasterDialog setAnswerNum(int answerNum) {
        this.answernum = answerNum;
        if (tvAnswerNum != null) {
            tvAnswerNum.setText(String.format(context.getString(R.string.answernum), answerNum));
        } else {
            tvAnswerNum = (TextView) mContentView.findViewById(R.id.tv_answernum);
            tvAnswerNum.setTextColor(context.getResources().getColor(StyleUtils.getCommenColor00000(context)));
            tvAnswerNum.setText(String.format(context.getString(R.string.answernum), answerNum));
        }
        return this;
    }

}
