/*
 * Wraps a screen's data callback for a silent load. Background work and progress updates go to the
 * screen, while start and finish are swallowed, so the value runBackgroundTask returns never
 * reaches the screen's onTaskFinished.
 */
package cn.ralvonex.light.profile;

import cn.ralvonex.task.DataRequest;
import cn.ralvonex.task.OnDataCallback;

/**
 * A quiet load for the profile screen: the request runs and fills the screen as the screen's own
 * would, but its end is not reported (no error shown when it fails).
 */
public class PreviewLoadCallback implements OnDataCallback {

    private final OnDataCallback screen;

    public PreviewLoadCallback(OnDataCallback screen) {
        this.screen = screen;
    }

    @Override
    public void onTaskStarted(Object data) {
    }

    @Override
    public Object runBackgroundTask(DataRequest dataRequest, Object data) {
        return screen.runBackgroundTask(dataRequest, data);
    }

    @Override
    public void onTaskProgress(Object data, Object... values) {
        screen.onTaskProgress(data, values);
    }

    /**
     * Empty: neither a result nor a failure is shown.
     */
    @Override
    public void onTaskFinished(Object result, Object data) {
    }
}
