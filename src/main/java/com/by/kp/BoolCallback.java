/*
 * Callback that receives a single boolean when the watched state changes.
 */
package com.by.kp;

public interface  BoolCallback{

        void onChanged(boolean bitmap);

    }
