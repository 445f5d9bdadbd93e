/*
 * Drives the placeholder content shown inside a list's empty-view layout. There are two areas: a
 * general empty area with an image, a tip, a second tip and an action button, and a separate
 * no-network sub-view. The show and set methods switch between the states listed below by toggling
 * visibility and text. Login, error, network, empty-type and night-mode colours are all handled
 * this way. The visible flag, the image id and the tip texts can be saved to and restored from a
 * Bundle across recreation. setViewEnabled is the central switch; it always hides the action
 * button, so callers that want the button show it after calling it.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

/**
 * 处理无内容显示
 *
 */
public class EmptyViewHelper {

    private final View mEmptyView;
    private final Context mContext;
    /**
     * Tracks whether the image and tip are shown; it is saved and restored with the instance
     * state.
     */
    private boolean isVisible = false;
    /**
     * A value of zero means no image has been set; restore applies the image only when the id is
     * positive.
     */
    private int mImageResId = 0;
    private final ImageView mImageView;
    private final View mNotNetworkEmptyView;
    private TextView tip;
    private TextView secondTip;
    private Button tryTipBtn;
    private TextView NoNetworkTip;
    private TextView btnNoNetWorkRefresh;

    public EmptyViewHelper(Context context, View emptyView) {
        mContext = context;
        mEmptyView = emptyView;
        mImageView = (ImageView) mEmptyView.findViewById(R.id.image);
        mNotNetworkEmptyView = mEmptyView.findViewById(R.id.no_network_empty);
        mNotNetworkEmptyView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        // The text and button lookups are wrapped so that a layout lacking them, or holding a
        // different view type, leaves the matching field null. The setters null-check these
        // fields.
        try {
            tip = (TextView) mEmptyView.findViewById(R.id.tip);
            secondTip = (TextView) mEmptyView.findViewById(R.id.secondTip);
            tryTipBtn = (Button) mEmptyView.findViewById(R.id.btn_tip);
            NoNetworkTip = (TextView) mNotNetworkEmptyView.findViewById(R.id.emptytip);
            btnNoNetWorkRefresh = (TextView) mNotNetworkEmptyView.findViewById(R.id.refresh_btn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getErrorBitmapWithText(Context context, String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.error);
        if (text != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true); // 抗锯齿
            paint.setTextSize(ContextUtils.dip2px(context, 16));
            paint.setColor(context.getResources().getColor(R.color.item_press));

            // The output bitmap is 60px taller than the source, leaving a band below the image for
            // the text.
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + 60,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);

            canvas.drawBitmap(bitmap, 0, 0, paint);

            int mlenth = (int) paint.measureText(text);
            // Shrinks the text in 2px steps from 38 down to 20 until it fits the width. If it
            // still does not fit at 20, the loop ends at that size with a negative offset, so the
            // text is centred and cut at both edges.
            if (mlenth > bitmap.getWidth()) {
                for (int i = 1; i <= 10; i++) {
                    paint.setTextSize(40 - (i * 2));
                    mlenth = (int) paint.measureText(text);
                    if (mlenth <= bitmap.getWidth()) {
                        break;
                    }
                }
            }
            // The baseline sits 10px above the bottom, inside the extra band; the x offset centres
            // the measured text.
            canvas.drawText(text, (bitmap.getWidth() - mlenth) / 2, outBitmap.getHeight() - 10,
                    paint);
            // Only the source bitmap is recycled; the composed copy is returned.
            bitmap.recycle();
            return outBitmap;
        }
        return bitmap;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Shows the list again and hides all empty-state content, including the action button.
     */
    public void hideEmptyView(View listView) {
        mEmptyView.setVisibility(View.GONE);
        setViewEnabled(false);
        listView.setVisibility(View.VISIBLE);
    }

    public void onNightModeChanged() {
        mEmptyView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        mNotNetworkEmptyView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        if (tip != null) {
            tip.setTextColor(mContext.getResources().getColor(StyleUtils.getEmptyTipTextColor(mContext)));
        }
        if (secondTip != null) {
            secondTip.setTextColor(mContext.getResources().getColor(StyleUtils.getEmptySecondTipTextColor(mContext)));
        }
        if (NoNetworkTip != null) {
            NoNetworkTip.setTextColor(mContext.getResources().getColor(StyleUtils.getEmptyTipTextColor(mContext)));
        }

    }

    public void restoreInstanceState(Bundle ss) {
        // The keys must match those written by saveInstanceState. A missing tip string comes back
        // as null, and setTipText then hides the tip.
        isVisible = ss.getBoolean("instance_stateEmptyView");
        mImageResId = ss.getInt("instance_state1EmptyView");
        String tipMsg = ss.getString("instance_dataEmptyView");
        String secondTipMsg = ss.getString("instance_data2EmptyView");
        setTipText(tipMsg);
        setSecondTipText(secondTipMsg);
        if (!isVisible) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
        }
        // A zero id, meaning no image was set, leaves the image view's current drawable untouched.
        if (mImageResId > 0) {
            mImageView.setImageResource(mImageResId);
        }
    }

    public void saveInstanceState(Bundle ss) {
        ss.putBoolean("instance_stateEmptyView", isVisible);
        ss.putInt("instance_state1EmptyView", mImageResId);
        // A tip view that is absent leaves its key unset, which restores as null.
        if (tip != null) {
            ss.putString("instance_dataEmptyView", tip.getText().toString());
        }
        if (secondTip != null) {
            ss.putString("instance_data2EmptyView", secondTip.getText().toString());
        }
    }

    public void setBtnNoNetWorkRefreshListener(View.OnClickListener onRefreshLinstener) {
        if (btnNoNetWorkRefresh != null) {
            btnNoNetWorkRefresh.setOnClickListener(onRefreshLinstener);
        }
    }

    public void setEmptyView(int emptyImageResId) {
        setViewEnabled(true);
        mImageResId = emptyImageResId;
        mImageView.setImageResource(emptyImageResId);
    }

    /**
     * setEmptyView already calls setViewEnabled(true), so the first call here repeats it.
     */
    public void setErrorEmptyView() {
        setViewEnabled(true);
        setEmptyView(R.drawable.error);
    }


    public void setNeedLoginView(boolean show) {
        if (!show) {
            setViewEnabled(false);
        } else {
            // This order matters: setViewEnabled hides the button, so setTipBtnText must come
            // after it for the login button to appear.
            setViewEnabled(true);
            setEmptyView(R.drawable.empty_img);
            setTipText(R.string.login_to_follow);
            setTipBtnText(R.string.login_now);
            mNotNetworkEmptyView.setVisibility(View.GONE);
        }
    }

    public void setNetworkErrorView(boolean show) {
        if (!show) {
            mNotNetworkEmptyView.setVisibility(View.GONE);
        } else {
            // Hides the general empty content so that only the no-network sub-view is shown.
            setViewEnabled(false);
            mNotNetworkEmptyView.setVisibility(View.VISIBLE);
            if (NoNetworkTip != null) {
                NoNetworkTip.setText(R.string.no_net_work);
            }
        }
    }

    public void setNoNetworkEmptyView(boolean show) {
        if (!show) {
            mNotNetworkEmptyView.setVisibility(View.GONE);
        } else {
            setViewEnabled(false);
            mNotNetworkEmptyView.setVisibility(View.VISIBLE);
            if (NoNetworkTip != null) {
                NoNetworkTip.setText(R.string.note_empty_network);
            }
        }
    }

    public void setNoNetworkEmptyView(Context context,boolean show) {
        if (!show) {
            mNotNetworkEmptyView.setVisibility(View.GONE);
        } else {
            setViewEnabled(false);
            mNotNetworkEmptyView.setVisibility(View.VISIBLE);
            if (NoNetworkTip != null) {
                // A device that reports a connection gets the connect-error message, and one
                // without a connection gets the no-network message.
                if (ContextUtils.checkNetworkConnection(context)) {
                    NoNetworkTip.setText(R.string.networkconnecterror);
                } else {
                    NoNetworkTip.setText(R.string.note_empty_network);
                }
            }
        }
    }

    public void setNotnetworkEmptyViewBackgroundColor(int color) {
        mNotNetworkEmptyView.setBackgroundColor(color);
    }

    public void setSecondTipText(int tipTextResId) {
        if (secondTip != null) {
            // Non-positive ids hide the view, so -1 serves as a hide value.
            if (tipTextResId > 0) {
                secondTip.setText(tipTextResId);
                secondTip.setVisibility(View.VISIBLE);
            } else {
                secondTip.setVisibility(View.GONE);
            }
        }
    }

    public void setTipBtnText(String tipBtnText) {
        if ((tryTipBtn != null)) {
            if (tipBtnText != null) {
                tryTipBtn.setText(tipBtnText);
                tryTipBtn.setVisibility(View.VISIBLE);
            } else {
                tryTipBtn.setVisibility(View.GONE);
            }
        }
    }

    public void setTipBtnText(int tipBtnStringId) {
        if ((tryTipBtn != null)) {
            if (tipBtnStringId > 0) {
                tryTipBtn.setText(tipBtnStringId);
                tryTipBtn.setVisibility(View.VISIBLE);
            } else {
                tryTipBtn.setVisibility(View.GONE);
            }
        }
    }

    public void setTipText(int tipStringResId) {
        if (tip != null) {
            if (tipStringResId > 0) {
                tip.setText(tipStringResId);
                tip.setVisibility(View.VISIBLE);
            } else {
                tip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the text and leaves the tip's visibility as it is.
     */
    public void setTipTextOnly(int tipStringResId) {
        if (tipStringResId > 0 && tip != null) {
            tip.setText(tipStringResId);
        }
    }

    /**
     * 设置部落登录
     */
    public void setTribeLoginView(boolean show) {
        if (!show) {
            setViewEnabled(false);
        } else {
            // Same sequence as setNeedLoginView, differing only in the tip text.
            setViewEnabled(true);
            setEmptyView(R.drawable.empty_img);
            setTipText(R.string.login_to_tribe);
            setTipBtnText(R.string.login_now);
            mNotNetworkEmptyView.setVisibility(View.GONE);
        }
    }

    public void setViewEnabled(boolean enabled) {
        isVisible = enabled;
        if (!enabled) {
            mImageView.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
            if (secondTip != null) {
                secondTip.setVisibility(View.GONE);
            }
            // With -1 the tip is hidden again, which also covers the case where tip is null.
            setTipText(-1);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
        }
        // The button is hidden in both branches; callers that need it must show it afterwards.
        if (tryTipBtn != null) {
            tryTipBtn.setVisibility(View.GONE);
        }

    }

    /**
     * The login button is shown after setViewEnabled has hidden it, and the no-network view is
     * hidden so it cannot overlap.
     */
    public void showAsNeedLogin(@NonNull String loginTip) {
        setViewEnabled(true);
        setEmptyView(R.drawable.empty_img);
        setTipBtnText(R.string.login_now);
        setTipText(loginTip);
        mNotNetworkEmptyView.setVisibility(View.GONE);
    }

    public void showAsNoNetworkView(@NonNull PullToRefreshListView listView) {
        mNotNetworkEmptyView.setVisibility(View.VISIBLE);
        // Hands the no-network sub-view to the list as its empty view, so the list toggles its
        // visibility from now on.
        listView.setEmptyView(mNotNetworkEmptyView);
    }

    public void showEmptyView(View listView) {
        mEmptyView.setVisibility(View.VISIBLE);
        setViewEnabled(true);
        listView.setVisibility(View.GONE);
    }

    public void setTipTextOnly(String tipString) {
        if (tipString != null && tip != null) {
            tip.setText(tipString);
        }
    }

    public void setEmptyView(EmptyViewTypeEnum emptyViewType) {
        // REQUESTS and MESSAGE keep these defaults, the other named types change only the tip, and
        // any other type clears both ids and hides the content.
        int imageResId = R.drawable.error;
        int tipResId = R.string.empty_message;
        switch (emptyViewType) {
            case REQUESTS:
            case MESSAGE:
                break;
            case MY_ARTICLES:
                tipResId = R.string.empty_issue;
                break;
            case REPLIES:
                tipResId = R.string.empty_reply;
                break;
            case NOTICE:
                tipResId = R.string.empty_notice_line1;
                break;
            default:
                imageResId = 0;
                tipResId = 0;
                break;
        }
        // Unlike setViewEnabled, this branch leaves the action button and second tip as they are.
        if ((imageResId == 0) || (tipResId == 0)) {
            mImageResId = 0;
            isVisible = false;
            mImageView.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
        } else {
            mImageResId = imageResId;
            isVisible = true;
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(imageResId);
            tip.setVisibility(View.VISIBLE);
            tip.setText(tipResId);
        }
    }

    public void setSecondTipText(String tipString) {
        if (secondTip != null) {
            if (tipString != null) {
                secondTip.setText(tipString);
                secondTip.setVisibility(View.VISIBLE);
            } else {
                secondTip.setVisibility(View.GONE);
            }
        }
    }

    public void setTipText(String tipString) {
        if (tip != null) {
            if (tipString != null) {
                tip.setText(tipString);
                tip.setVisibility(View.VISIBLE);
            } else {
                tip.setVisibility(View.GONE);
            }
        }
    }
}
