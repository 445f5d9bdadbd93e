/*
 * Callback that receives a View when the list should load its next page.
 */
package cn.ralvonex.light.reader.view.recyclerview;

import android.view.View;

public abstract interface OnListLoadNextPageListener {

    void onLoadNextPage(View view);


}
