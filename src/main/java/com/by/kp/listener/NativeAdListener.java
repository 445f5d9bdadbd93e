package com.by.kp.listener;

import com.by.kp.AdItem;

import java.util.List;

public interface NativeAdListener {
    /**
     * 自定义广告加载成功时回调 AdItem对象列表
     * @param list
     */
    void onADLoaded(List<AdItem> list);
    /**
     * 广告加载失败时回调
     * @param errorCode
     */
    void onADLoadFail(int errorCode);

    /**
     *  广告加载无数据时回调
     * @param errorCode
     */
    void onNoAD(int errorCode);
}
