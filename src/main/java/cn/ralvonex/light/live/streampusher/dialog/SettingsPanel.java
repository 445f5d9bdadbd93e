/*
 * Wraps the settings ListView in a full-width PopupWindow at the bottom of the activity's window.
 * show and hide just open and dismiss that one popup, so the same panel can be shown again.
 */
package cn.ralvonex.light.live.streampusher.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ralvonex.light.live.streampusher.adapter.SettingsAdapter;

/**
 * The push settings as a list at the bottom of the screen; a tap on a row goes to the listener
 * and closes the panel.
 */
public class SettingsPanel {

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;

    public SettingsPanel(Activity activity, SettingsAdapter adapter, final AdapterView.OnItemClickListener listener) {
        mActivity = activity;
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        // Translucent black (alpha 0xCC) behind the rows.
        listView.setBackgroundColor(0xCC000000);
        // The popup is focusable, so it takes key events such as back while it is shown.
        mPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background plus outside touchable lets a touch outside the panel dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The panel is closed before the listener runs, so it is already gone whatever the
                // listener shows next.
                hide();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void show() {
        // The decor view only supplies the window to attach to; the popup sits on the bottom edge
        // with no offset.
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        mPopupWindow.dismiss();
    }
}
