/*
 * Item-click version of the click filter: onItemClickNoDouble runs only when more than 800 ms have
 * passed since this instance last accepted a click.
 */
package cn.ralvonex.light.module;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemClickNoDoubleListener implements AdapterView.OnItemClickListener {

    private static final int DELAYTIME = 800;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Dropped clicks leave lastClickTime unchanged, so after an accepted click, a click 500 ms
        // later is dropped and one at 900 ms fires.
        if (((currentTime - lastClickTime) > DELAYTIME)) {
            lastClickTime = currentTime;
            onItemClickNoDouble(parent, view, position, id);
        }
    }

    public abstract void onItemClickNoDouble(AdapterView<?> parent, View view, int position,
                                             long id);

}
