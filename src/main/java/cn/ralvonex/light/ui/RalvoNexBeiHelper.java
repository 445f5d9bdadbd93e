/*
 * Builds and shows the open-account dialog: both overloads build an OpenRalvoNexBeiDialog with
 * optional click listeners and a callback, set its title from a string resource and show it at
 * once.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.widget.OpenRalvoNexBeiDialog;

public class RalvoNexBeiHelper {

    public static void showOpenAccountDlg(Context context, final IOnOpenAccount callback) {
        // Passes null for both click listeners.
        showOpenAccountDlg(context, null, null, callback);
    }

    public static void showOpenAccountDlg(Context context, View.OnClickListener positiveListener, View.OnClickListener cancelListener, final IOnOpenAccount callback) {
        OpenRalvoNexBeiDialog dialog = new OpenRalvoNexBeiDialog(context, positiveListener, cancelListener, callback);
        dialog.setTitle(R.string.tianyabei_not_open);
        dialog.show();
    }

    public interface IOnOpenAccount {
        void onOpend();
    }

}
