/*
 * Callback delivering integer-keyed string data together with a TakePictureHelper.
 */
package cn.ralvonex.light.module;

import java.util.Map;

/**
 * 数据更新接口
 */
public interface OnDataUpdateListener {
    public void onDataUpdate(Map<Integer, String> data, TakePictureHelper takePictureHelper);
}
