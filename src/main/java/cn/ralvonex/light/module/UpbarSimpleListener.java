/*
 * Marker type for top-bar callbacks; the nested listener reports clicks, and its index constants
 * identify the left, right and second-right buttons.
 */
package cn.ralvonex.light.module;

import android.view.View;

public interface UpbarSimpleListener {

    interface OnUpbarButtonClickListener extends UpbarSimpleListener {

        void onUpbarButtonClick(View button, int index, String title);

        public final int TOPBUTTONINDEX_LEFTBUTTON = 0;
        public final int TOPBUTTONINDEX_RIGHTBUTTON = 1;
        public final int TOPBUTTONINDEX_RIGHTSECONDBUTTON = 2;
    }
}
