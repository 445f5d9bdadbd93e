/*
 * Registration spans onCreate to onDestroy, so the event callbacks, empty by default, can run
 * while the fragment has no view. The fragment also owns at most one progress dialog.
 * showLoadingProgress closes any earlier one before making a new one, and dismissLoadingProgress
 * closes and forgets it, even when dismissing fails.
 */
package cn.ralvonex.light.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

/**
 * Base of the app's content fragments. Registers itself with EventHandlerManager while it exists, so
 * subclasses receive night-mode, brightness and login-status changes by overriding the callbacks.
 */
public abstract class BaseFragment extends Fragment implements EventSimpleListener.OnNightModeChangedEventListener,
        EventSimpleListener.OnLoginStatusChangedEventListener {

    private Dialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHandlerManager.getInstance().registerEventListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandlerManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onNightModeChanged() {
    }

    @Override
    public void onBrightnessChanged() {
    }

    @Override
    public void onLoginStatusChanged() {
    }

    /**
     * The fragment's pull-to-refresh list, for fragments that show one; null otherwise.
     */
    public PullToRefreshListView getRefreshListView() {
        return null;
    }

    /**
     * Reloads the fragment's data; subclasses that can refresh override it.
     */
    public void onRefresh() {
    }

    /**
     * Shows a progress dialog with the message; with cancelable the user may close it, which calls
     * onDialogCancel.
     */
    protected void showLoadingProgress(String message, boolean cancelable) {
        // A detached fragment has no activity for the dialog, so nothing is shown and any earlier
        // dialog stays.
        if (getActivity() == null) {
            return;
        }
        dismissLoadingProgress();
        mProgressDialog = new LoadDataAsyncTaskDialog(getActivity(), message);
        // When not cancelable, the back key can't close the dialog, so onDialogCancel fires only
        // for cancelable dialogs. Closing through dismissLoadingProgress does not count as a
        // cancel.
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDialogCancel();
            }
        });
        // Showing can throw when the activity is finishing. The error is only printed and
        // mProgressDialog stays set, so a later dismiss still clears it.
        try {
            mProgressDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void dismissLoadingProgress() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the next show starts fresh.
            mProgressDialog = null;
        }
    }

    /**
     * Called when the user cancels the progress dialog of a running load.
     */
    protected void onDialogCancel() {
    }
}
