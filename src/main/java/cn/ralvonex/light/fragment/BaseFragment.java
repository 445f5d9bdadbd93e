package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;

/**
 * Base of the app's content fragments. Registers itself with EventHandlerManager while it exists, so
 * subclasses receive night-mode, brightness and login-status changes by overriding the callbacks.
 */
public abstract class BaseFragment extends Fragment implements EventSimpleListener.OnNightModeChangedEventListener,
        EventSimpleListener.OnLoginStatusChangedEventListener {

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
     * Reloads the fragment's data; subclasses that can refresh override it.
     */
    public void onRefresh() {
    }

    /**
     * Called when the user cancels the progress dialog of a running load.
     */
    protected void onDialogCancel() {
    }
}
