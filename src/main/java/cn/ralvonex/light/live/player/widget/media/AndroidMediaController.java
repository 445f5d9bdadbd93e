/*
 * Extends the platform MediaController so that showing and hiding it also shows and hides the
 * hosting activity's support action bar. Views passed to showOnce are made visible along with the
 * controller and are hidden and forgotten on the next hide, so each one shows for a single round
 * only.
 */
package cn.ralvonex.light.live.player.widget.media;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;

/**
 * 播放控制条：系统的 MediaController，显示、隐藏时同时显示、隐藏所在界面的标题栏，
 * 以及用 showOnce 指定只随这一次显示的视图。
 */
public class AndroidMediaController extends MediaController implements IMediaController {

    private final AppCompatActivity mActivity;
    /**
     * Views to hide on the next hide(), which also empties this list.
     */
    private final ArrayList<View> mShowOnceArray = new ArrayList<View>();

    public AndroidMediaController(Context context, boolean useFastForward, AppCompatActivity activity) {
        super(context, useFastForward);
        mActivity = activity;
    }

    @Override
    public void show() {
        super.show();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Hides every view added through showOnce since the last hide, then forgets them so a
        // later show leaves them hidden.
        for (View view : mShowOnceArray) {
            view.setVisibility(View.GONE);
        }
        mShowOnceArray.clear();
    }

    @Override
    public void showOnce(View view) {
        mShowOnceArray.add(view);
        view.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * @param timeout 显示多久后自动隐藏（毫秒），0 为一直显示到 hide()
     */
    public void showController(int timeout) {
        show(timeout);
    }

    private ActionBar getActionBar() {
        // Without an activity there is no action bar, and show and hide affect only the
        // controller.
        return mActivity == null ? null : mActivity.getSupportActionBar();
    }
}
