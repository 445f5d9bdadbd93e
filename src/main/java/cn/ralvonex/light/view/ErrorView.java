/*
 * Builds placeholder views from the error_view layout: a hint text and one button, used for the
 * login prompt, the network error and the empty-data cases. Each static factory creates a fresh
 * ErrorView and returns only the inflated child view, not the ErrorView itself, after one of the
 * getView overloads has filled it in.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class ErrorView extends LinearLayout {
    private final View mView;

    public ErrorView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and never added to this layout; callers get this view directly
        // from getView.
        mView = inflater.inflate(R.layout.error_view, null);
    }

    /**
     * 获取需要登录提示页
     *
     * @param context 传递的上下文对象
     * @return 返回需要登录提示页
     */
    public static View getNeedLoginView(@NonNull Context context, @Nullable View.OnClickListener listener) {
        return new ErrorView(context).getView("马上登录", listener, "登录后查看更多精彩内容！");
    }

    /**
     * 获取网络错误的view
     *
     * @param context   上下文对象
     * @param errorHint 网络出错的提示信息
     * @return 返回网络出错提示页
     */
    public static View getNetworkErrorView(@NonNull Context context, @Nullable String errorHint,
                                           @Nullable View.OnClickListener listener) {
        if (errorHint == null) {
            // Default hint used when the caller passes none.
            errorHint = "世界上最远的距离是没网！";
        }
        return new ErrorView(context).getView("点击刷新", listener, errorHint);
    }

    /**
     * 获取没有数据提示view
     */
    public static View getNoDataView(@NonNull Context context, @NonNull String message) {
        return new ErrorView(context).getView(message);
    }

    /**
     * A null hintText hides the hint, and a null listener leaves the button without a click
     * handler. Both overloads fill the same mView, so a second call on one instance changes the
     * view that was already returned.
     */
    public View getView(@NonNull String btnContent, @Nullable View.OnClickListener listener,
                        @Nullable String hintText) {
        TextView hintTextView = (TextView) mView.findViewById(R.id.hint_text);
        if (hintText != null) {
            hintTextView.setText(hintText);
        } else {
            hintTextView.setVisibility(View.GONE);
        }

        Button refreshBtn = (Button) mView.findViewById(R.id.refresh_btn);
        refreshBtn.setText(btnContent);
        if (listener != null) {
            refreshBtn.setOnClickListener(listener);
        }
        return mView;
    }

    /**
     * Hides the button and shows message as the hint, for the no-data case.
     */
    public View getView(@NonNull String message) {
        Button refreshButton = (Button) mView.findViewById(R.id.refresh_btn);
        refreshButton.setVisibility(View.GONE);
        TextView hintView = (TextView) mView.findViewById(R.id.hint_text);
        hintView.setText(message);
        return mView;
    }
}
