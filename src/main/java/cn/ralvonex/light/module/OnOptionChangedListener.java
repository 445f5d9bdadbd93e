package cn.ralvonex.light.module;

import android.view.View;

import cn.ralvonex.option.Option;

/**
 * 选项修改监听
 */
public interface OnOptionChangedListener {
    /**
     * Reports which option changed and the view that changed it.
     */
    void onOptionChanged(View caller, Option option);
}
