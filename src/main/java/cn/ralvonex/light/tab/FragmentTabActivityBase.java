/*
 * Base FragmentActivity for tab screens. On create it registers itself with ActivityStack and
 * ActivityLifecycleHelper, then inflates the subclass layout and calls initViews. On destroy it
 * removes both registrations before the framework teardown. When the activity is hosted inside a
 * parent, options-menu calls go to that parent. Pause and resume are reported to the Baidu
 * StatService, and the back key is routed through handleBackPressed to ModuleManager.
 */
package cn.ralvonex.light.tab;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;

import cn.ralvonex.app.ActivityStack;
import cn.ralvonex.light.module.ModuleManager;

public abstract class FragmentTabActivityBase extends FragmentActivity implements TabActivityCallback {

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        ActivityLifecycleHelper.onActivityCreated(this);
        // A layout id of 0 or less skips both setContentView and initViews, so initViews is then
        // never called.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            initViews(savedInstanceState);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getParent() != null) return getParent().onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        ActivityLifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key reaches handleBackPressed; any other key, or a false return, falls
        // through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) handled = handleBackPressed();
        if (!handled) return super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (getParent() != null) return getParent().onMenuOpened(featureId, menu);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.baidu.mobstat.StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.baidu.mobstat.StatService.onResume(this);
        ActivityLifecycleHelper.onActivityResumed(this);
    }

    /**
     * Whenever a ModuleManager instance exists, this sends it action 3 and consumes the key.
     * Without one it returns false, so the activity's default back handling runs.
     */
    protected boolean handleBackPressed() {
        if (ModuleManager.getInstance() != null) {
            ModuleManager.getInstance().dispatchAction(3);
            return true;
        } else return false;
    }

}
