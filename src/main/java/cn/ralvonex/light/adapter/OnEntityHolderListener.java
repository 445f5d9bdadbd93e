/*
 * Callback that lets an adapter ask for the image resource and the title to show for an entity and
 * its view.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;

import cn.ralvonex.bo.Entity;

/**
 * Adapter监听
 */

public interface OnEntityHolderListener {

    int OnSetHolderImage(Context context, Entity entity, View v);

    String OnSetHolderTitle(Context context, Entity entity, View v);

}
