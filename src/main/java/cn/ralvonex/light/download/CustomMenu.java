/*
 * Each addDropDownMenu call wraps a button in a DropDownMenu whose PopupMenu is inflated from the
 * given resource and shown on every click of the button. All popups report item clicks to the one
 * CustomMenu, which passes them to its listener. The listener is read at click time, so it may be
 * set before or after menus are added.
 */
package cn.ralvonex.light.download;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Drop-down menus on buttons (the "n selected" button of a selection mode): a click on the button
 * opens the menu inflated from the given menu resource, and a click on an item goes to the listener
 * set with setOnMenuItemClickListener.
 */
public class CustomMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * One button with its pop-up menu.
     */
    public static class DropDownMenu {
        private final Button mButton;
        private final PopupMenu mPopupMenu;
        private final Menu mMenu;

        public DropDownMenu(Context context, Button selectionMenu, int menuId,
                            PopupMenu.OnMenuItemClickListener listener) {
            mButton = selectionMenu;
            mPopupMenu = new PopupMenu(context, mButton);
            mMenu = mPopupMenu.getMenu();
            // The popup's own menu is inflated and kept in mMenu, so findItem can reach items
            // before the popup is ever shown.
            mPopupMenu.getMenuInflater().inflate(menuId, mMenu);
            mPopupMenu.setOnMenuItemClickListener(listener);
            // Replaces any click listener the button already had.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.show();
                }
            });
        }

        public MenuItem findItem(int id) {
            return mMenu.findItem(id);
        }

        public void setTitle(CharSequence title) {
            mButton.setText(title);
        }
    }

    private final Context mContext;
    private PopupMenu.OnMenuItemClickListener mListener;

    public CustomMenu(Context context) {
        mContext = context;
    }

    public DropDownMenu addDropDownMenu(Button selectButton, int menuId) {
        return new DropDownMenu(mContext, selectButton, menuId, this);
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false, meaning not handled, both when no listener is set and when the listener
        // declines the item.
        return mListener != null && mListener.onMenuItemClick(item);
    }
}
