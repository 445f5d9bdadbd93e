/*
 * Single-method callback given an EmceeProfileBo to initialise profile details.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.light.bo.EmceeProfileBo;

public interface EmceeProfileIniter {
    /**
     * 初始化主播详情
     */
    void initProfile(EmceeProfileBo bo);
}
