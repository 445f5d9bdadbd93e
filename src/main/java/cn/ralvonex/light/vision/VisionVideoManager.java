/*
 * Enum singleton holding process-wide list state: the RecyclerView scroll state, a user-visibility
 * flag and an RxJava Disposable. Callers report scrolling through setScrollState and read it back
 * with getScrollState. Marking the view invisible through setIsUserVisible also calls release,
 * which disposes the Disposable only when it is non-null and not yet disposed, so repeated calls
 * do nothing further.
 */
package cn.ralvonex.light.vision;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.light.bo.VisionFollowVideoBo;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 天涯视界业务逻辑管理单例类
 * <p/>
 */
public enum VisionVideoManager {
    INSTANCE;

    /**
     * Starts idle, matching a list that has not been scrolled yet.
     */
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean mIsUserVisible = true;

    private VisionFollowVideoBo mVisionFollowVideoBo;
    private VideoInfo mCurVideoInfo;

    
    private Disposable mDisposable;
    private DisposableObserver mDisposableObserver;
    /**
     * A single-thread executor runs submitted tasks one at a time, in submission order.
     */
    private Executor mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * 检测当前是否连接WiFi
     */
    private boolean checkNetwork(Context context) {
        return ContextUtils.isWifiConnecting(context);
    }

    /**
     * 恢复
     */
    public void resume() {
    }

    /**
     * 获取当前滚动状态
     */
    public int getScrollState() {
        return mScrollState;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * 设置当前View是否可见
     */
    public void setIsUserVisible(boolean isVisible) {
        this.mIsUserVisible = isVisible;
        if (!isVisible) {
            release();
        }
    }

    /**
     * 设置当前滚动状态
     */
    public void setScrollState(int scrollState) {
        mScrollState = scrollState;
    }


    private void addPlayCount2Service() {


    }


}
