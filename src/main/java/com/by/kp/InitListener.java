/*
 * A single-method callback that receives an integer code plus any number of extra arguments.
 */
package com.by.kp;

/**
 * sdk初始化回调
 */
public interface InitListener {
    void onInitEvent(int code, Object... args);
}
