/*
 * Adapter that gives empty bodies to all three SurfaceHolder.Callback methods, so a subclass
 * overrides only the surface events it needs.
 */
package com.by.kp.listener;

import android.view.SurfaceHolder;

public abstract class AbstractSurfaceCallBack implements SurfaceHolder.Callback {

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
