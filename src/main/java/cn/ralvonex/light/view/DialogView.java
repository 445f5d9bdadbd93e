/*
 * A dialog whose content is a caller-supplied layout, inflated in the constructor so callers can
 * fill views through getView or setViewContent before it is shown. onCreate sizes the window
 * relative to screen width and always shows the close button. It also shows a confirm button when
 * item is 2, or a cancel button when item is 3. Button clicks go to an OnBtnClickListener as 0
 * (confirm), 1 (cancel) or 2 (close). The layout must contain R.id.close, plus R.id.confirm for
 * item 2 or R.id.cancel for item 3.
 */
package cn.ralvonex.light.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class DialogView extends Dialog implements OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private View view;
    private OnBtnClickListener oncl;
    int layout;
    private int position;
    private int gravity = Gravity.CENTER;
    private int Tag;
    private View close;
    private TextView confirm, cancel;
    /**
     * 2--仅显示确定按钮 3--仅显示取消按钮
     */
    private int item = 2;

    /**
     * Inflating here, not in onCreate, means getView works before the dialog is first shown.
     */
    public DialogView(Context context, int layout, int theme, int item) {
        super(context, theme);
        this.context = context;
        this.layout = layout;
        this.item = item;
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(layout, null);
    }

    public DialogView(Context context, int layout) {
        this(context, layout, R.style.NormalDialogStyle, 2);
    }

    public DialogView(Context context, int layout, int item) {
        this(context, layout, R.style.NormalDialogStyle, item);
    }

    public void setOnBtnClickListener(OnBtnClickListener onclick) {
        this.oncl = onclick;
    }

    public void setTag(int tag) {
        this.Tag = tag;
    }

    /**
     * res must name a TextView in the inflated layout. It is made visible because the layout may
     * hide it by default.
     */
    public void setViewContent(int res, String strc) {

        TextView textView = (TextView) getView(res);

        textView.setText(strc);
        textView.setVisibility(View.VISIBLE);

    }

    public interface OnBtnClickListener {
        /**
         * 0--确认按钮 1--取消按钮 2--关闭按钮
         *
         * @param res 被点击的按钮
         */
        void onclick(int res);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Searches only the inflated content and returns null if the id is absent.
     */
    public View getView(int resid) {
        return view.findViewById(resid);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();

        // Clicks are ignored when no listener is set or when the id matches none of the three
        // buttons.
        switch (i) {
            case R.id.confirm:
                if (oncl != null) {
                    oncl.onclick(0);
                }
                break;
            case R.id.cancel:
                if (oncl != null) {
                    oncl.onclick(1);
                }
                break;
            case R.id.close:
                if (oncl != null) {
                    oncl.onclick(2);
                }
                break;
        }
    }

    /**
     * This has an effect only if called before the first show, because onCreate reads the gravity
     * once.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(view);

        setCanceledOnTouchOutside(false);
        // On a screen 1080 px wide, the content is at least 432 px tall and the window is 918 px
        // wide.
        view.setMinimumHeight((int) ((float) getScreenWidth() * 0.4f));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (getScreenWidth() * 0.85f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.gravity = gravity;
        dialogWindow.setAttributes(lp);
        close = view.findViewById(R.id.close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(this);
        // Any item value other than 2 or 3 leaves only the close button wired up.
        if (item == 2) {
            confirm = (TextView) view.findViewById(R.id.confirm);
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(this);
        }

        if (item == 3) {
            cancel = (TextView) view.findViewById(R.id.cancel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(this);
        }
    }
}
