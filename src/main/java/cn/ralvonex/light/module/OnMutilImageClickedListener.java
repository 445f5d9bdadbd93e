/*
 * Extends OnPictureClickedListener with a callback taking a whole list of image entities, so
 * implementers handle both.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.module.OnPictureClickedListener;

import java.util.List;

public interface OnMutilImageClickedListener extends OnPictureClickedListener {
    void OnMutilImageClicked(List<Entity> imageList);
}
