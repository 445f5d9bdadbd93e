/*
 * Holds the optional running module that can take tab back presses.
 */
package cn.ralvonex.light.module;

/**
 * 模块管理：tab 主界面的返回键先交给当前模块处理（FragmentTabActivityBase.handleBackPressed）。
 * 没有模块在运行时 getInstance() 为 null，返回键照常处理。
 */
public class ModuleManager {

    /**
     * 返回键
     */
    public static final int ACTION_BACK = 3;

    private static ModuleManager sInstance;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return sInstance;
    }

    public void dispatchAction(int action) {
        // A back press clears the instance, so getInstance then returns null and later presses are
        // handled normally. Other actions are ignored.
        if (action == ACTION_BACK) {
            sInstance = null;
        }
    }
}
