/*
 * Callback for a focus header picture click, passing its CmsPictureBo.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.CmsPictureBo;

public interface OnFocusHeaderPictureClickEventListener {
    void onFocusHeaderPictureClick(CmsPictureBo entity);
}
