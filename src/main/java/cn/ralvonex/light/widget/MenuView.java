/*
 * Shows a popup grid of menu entries anchored to the bottom of the screen, loads the entries from
 * an XML menu resource, and reports the chosen entry's id to a listener. Items are parsed into
 * mMenuItems on the first show. The popup content, grid and adapter are also built lazily then and
 * reused, so later shows only refresh the adapter. Menu key events toggle the popup through
 * dispatchKeyEvent, and isJustVisible keeps the key press that closes the menu from reopening it
 * on release. A MenuCallBackListener can edit the item list or cancel each opening, and
 * updateMenuItem plus notifyMenuItemChanged change entries in place.
 */
package cn.ralvonex.light.widget;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuView {

    private static final String TAG = "MenuView";
    private static final int DEFUALT_COLUMN_COUNT = 3;
    /**
     * One empty drawable shared by every instance; it is set as the popup background when autoHide
     * is on, and updateBackgroundDrawable(false) removes it again.
     */
    private static final BitmapDrawable mBitmapDrawable = new BitmapDrawable();
    /**
     * Filled once from the XML resource; the adapter reads this list directly, so changes appear
     * after a notifyDataSetChanged.
     */
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private final int mResId;
    private final Activity mActivity;
    private final OnMenuItemSelectedListener listener;
    /**
     * Used as a divisor when the grid's column count is derived, so it must not be zero.
     */
    private final int mMenuColumCounts;
    private final boolean mAutoHide;
    private PopupWindow mMenuWindow;
    private View mMainView = null;
    private BaseAdapter adapter;
    private GridView gridView;
    /**
     * Anchor for the popup and base for the touch geometry; when null, the activity's content or
     * decor view is used instead.
     */
    private View mParentView = null;
    /**
     * Area in root-view coordinates where touches above the popup are swallowed; while it is null
     * the interceptor lets every touch through.
     */
    private Rect noResponseSize;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (noResponseSize == null)
                return false;
            // A negative y means the touch lies above the popup's top edge, outside its content.
            if (event.getY() < 0) {
                View rootView = mParentView;
                if (rootView == null)
                    rootView = mActivity.getWindow().getDecorView();
                float x = event.getX();
                if (!(x < noResponseSize.left || x > noResponseSize.right)) {
                    // Converts the popup-local y into a root-view y, on the basis that the popup
                    // sits at the root's bottom. For example, root height 1920, popup height 400
                    // and touch y -100 give 1420, which is then tested against top and bottom.
                    int width = rootView.getHeight() - v.getHeight() + (int) event.getY();
                    // Returning true consumes the touch, so the popup does not handle it as an
                    // outside touch.
                    if (!(width < noResponseSize.top || width > noResponseSize.bottom))
                        return true;
                }
            }
            return false;
        }
    };
    /**
     * Set when a key press has just closed the menu, so the matching key release does not reopen
     * it at once.
     */
    private boolean isJustVisible = false;
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each grid image carries its MenuItem as a tag, which MenuItemAdapter.getView sets.
            MenuItem item = (MenuItem) v.getTag();
            if (listener != null)
                listener.onMenuItemSelected(item.id);

            // The popup is closed after every selection, even when there is no listener.
            if (mMenuWindow != null)
                mMenuWindow.dismiss();
        }
    };

    /**
     * 构造函数
     *
     * @param context 当前活动
     * @param resId 菜单xml资源
     */
    public MenuView(Activity context, int resId, OnMenuItemSelectedListener listener) {
        this(context, resId, DEFUALT_COLUMN_COUNT, true, listener);
    }

    public MenuView(Activity context, int resId, boolean autoHide, OnMenuItemSelectedListener listener) {
        this(context, resId, DEFUALT_COLUMN_COUNT, autoHide, listener);
    }

    /**
     * @param context 当前活动
     * @param resId 菜单xml资源
     * @param autoHide 是否自动隐藏
     */
    public MenuView(Activity context, int resId, int columCounts, boolean autoHide, OnMenuItemSelectedListener listener) {
        this.mActivity = context;
        mResId = resId;
        this.listener = listener;
        this.mMenuColumCounts = columCounts;
        this.mAutoHide = autoHide;
    }

    /**
     * 功能描述：初始化MenuItem
     */
    private void initLoadMenuItem() {
        // Items load only once. If the resource produced no items, the parse runs again on the
        // next show.
        if (mMenuItems.size() > 0)
            return;
        try {
            XmlResourceParser parser = mActivity.getResources().getXml(mResId);
            int n;
            // The first next() moves past START_DOCUMENT; the loop then reads the current event
            // and advances at the end of each pass.
            parser.next();
            while ((n = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if (n == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("item".equals(tagName)) {
                        // For each item tag, ResUtils resolves the id, title, icon and nighticon
                        // attribute strings to resource ids or text.
                        String temp = parser.getAttributeValue(null, "id");
                        int id = ResUtils.getResId(mActivity, temp);
                        temp = parser.getAttributeValue(null, "title");
                        String title = ResUtils.getResourceText(mActivity, temp);
                        temp = parser.getAttributeValue(null, "icon");
                        int drawableId = ResUtils.getDrawableId(mActivity, temp);
                        temp = parser.getAttributeValue(null, "nighticon");
                        int nightDrawableId = ResUtils.getDrawableId(mActivity, temp);
                        mMenuItems.add(new MenuItem(id, title, drawableId, nightDrawableId));
                    }
                }
                parser.next();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计点击
     */
    private void statMenu() {
        // Chooses the statistics event by the menu resource this view shows; any other resource
        // falls into the generic event.
        if (mResId == R.xml.menu_main) {
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.stat_menu_main);
        } else if (mResId == R.xml.menu_note || mResId == R.xml.menu_note_fast || mResId == R.xml.menu_twitter) {
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.stat_menu_note);
        } else if (mResId == R.xml.menu_module) {
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.stat_menu_forum);
        } else {
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.stat_menu_all);
        }
    }

    /**
     * A press while the menu is showing hides it and sets isJustVisible. A release while it is
     * hidden opens it, unless that flag is set. Every release clears the flag, and the event is
     * always reported as handled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isMenuShowing()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isJustVisible = true;
                hideMainMenu();
            } else {
                isJustVisible = false;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (!isJustVisible) {
                showMainMenu();
            }

            isJustVisible = false;
        }

        return true;
    }

    /**
     * Applies the same toggle as dispatchKeyEvent(KeyEvent); keyCode is not consulted.
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        if (isMenuShowing()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isJustVisible = true;
                hideMainMenu();
            } else {
                isJustVisible = false;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (!isJustVisible) {
                showMainMenu();
            }

            isJustVisible = false;
        }

        return true;
    }

    /**
     * 收起主菜单
     */
    public void hideMainMenu() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
        }
    }

    /**
     * 功能描述：当前是否菜单显示中
     *
     * @return 是否显示中
     */
    public boolean isMenuShowing() {
        return (mMenuWindow != null && mMenuWindow.isShowing());
    }

    /**
     * 功能描述：通知刷新
     */
    public void notifyMenuItemChanged() {
        // There is nothing to refresh until the first show builds the grid.
        if (mMainView == null)
            return;
        if (gridView.getAdapter() != null) {
            ((MenuItemAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void setNoResponseSize(Rect noResponseSize) {
        this.noResponseSize = noResponseSize;
    }

    public void setParentView(View parent) {
        this.mParentView = parent;
    }

    /**
     * 显示MainMenu
     */
    public void showMainMenu(View view) {
        // The view stays stored, so later calls to showMainMenu() also anchor to it.
        this.mParentView = view;
        showMainMenu();
    }

    public void showMainMenu() {
        // The first show builds the content view once; later shows only refresh the adapter so
        // that edits to mMenuItems appear.
        if (mMainView == null) {
            mMainView = View.inflate(mActivity, R.layout.menu_main, null);
            mMainView.findViewById(R.id.gray_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideMainMenu();
                }
            });
            // Items must be loaded before the column count below is derived from their number.
            initLoadMenuItem();
            gridView = (GridView) mMainView.findViewById(R.id.gridview);
            // The column count is the item count modulo the configured count, and a remainder of
            // zero means the configured count. For example, with 3 columns, 6 items give 3 and 5
            // items give 2.
            int gridViewColumnCount = mMenuItems.size() % mMenuColumCounts;
            if (gridViewColumnCount == 0) {
                gridViewColumnCount = mMenuColumCounts;
            }
            gridView.setNumColumns(gridViewColumnCount);
            // Stores the adapter in the field that later refreshes use; the grid and the popup
            // content are reused after this.
            adapter = new MenuItemAdapter();
            gridView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();

        // The window wraps the content view once and keeps these settings across shows.
        if (mMenuWindow == null) {
            mMenuWindow = new PopupWindow(mMainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mMenuWindow.setOutsideTouchable(true);// 设置能够接受touch事件
            // Intercepts touches so taps inside noResponseSize can be swallowed.
            mMenuWindow.setTouchInterceptor(touchListener);
            if (mAutoHide)
                mMenuWindow.setBackgroundDrawable(mBitmapDrawable);// 设置一张空白背景
            mMenuWindow.setAnimationStyle(R.style.menu_popup_in_out);
        }

        // The callback runs before every opening and may edit the item list or return false to
        // cancel. The view and window are already built and refreshed at that point.
        if (listener != null && listener instanceof MenuCallBackListener) {
            MenuCallBackListener l = (MenuCallBackListener) listener;
            if (!l.onBeforeOpenMenu(this, mMenuItems)) // 回调要求不打开菜单
                return;
        }

        // Anchor fallback order: the stored parent view, then the activity's content view, then
        // its decor view.
        View rootView = mParentView;
        if (rootView == null) {
            try {
                rootView = mActivity.findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rootView == null)
                rootView = mActivity.getWindow().getDecorView();
        }

        // The background is reapplied on each show, so the current style from StyleUtils is used.
        gridView.setBackgroundResource(StyleUtils.getMenuViewBg(mActivity));

        mMenuWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        // Statistics are recorded only when the menu actually opens, not when the callback cancels
        // it.
        statMenu();
    }

    /**
     * 功能描述：切换菜单的显示与隐藏
     */
    public void switchMainMenu() {
        if (isMenuShowing()) {
            hideMainMenu();
        } else {
            showMainMenu();
        }
    }

    /**
     * Affects only an existing window; before the first show, the autoHide flag from the
     * constructor applies.
     */
    public void updateBackgroundDrawable(boolean autoHide) {
        if (mMenuWindow != null) {
            if (autoHide)
                mMenuWindow.setBackgroundDrawable(mBitmapDrawable);
            else
                mMenuWindow.setBackgroundDrawable(null);
        }
    }

    /**
     * Changes the first item with a matching id, if there is one. The grid is not redrawn until
     * notifyMenuItemChanged is called or the menu is shown again.
     */
    public void updateMenuItem(int id, String newTitle, int drawableId, int nightDrawbaleId) {
        for (MenuItem item : mMenuItems) {
            if (item.id == id) {
                item.title = newTitle;
                item.drawableId = drawableId;
                item.nightDrawableId = nightDrawbaleId;
                break;
            }
        }
    }

    public static interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int menuId);
    }

    /**
     * One entry with its id, its title, and its day and night drawable ids; a negative drawable id
     * shows no image.
     */
    public static class MenuItem {

        private final int id;
        private String title;
        private int drawableId;

        private int nightDrawableId;

        public MenuItem(int id, String title, int drawableId, int nightDrawableId) {
            this.id = id;
            this.title = title;
            this.drawableId = drawableId;
            this.nightDrawableId = nightDrawableId;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getId() {
            return id;
        }

        public int getNightDrawableId() {
            return nightDrawableId;
        }

        public String getTitle() {
            return title;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        public void setNightDrawableId(int nightDrawableId) {
            this.nightDrawableId = nightDrawableId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static interface MenuCallBackListener extends OnMenuItemSelectedListener {
        /**
         * 功能描述：显示之前回调
         *
         * @param menuView 菜单
         * @param menuItems 菜单项
         * @return true 打开,false, 不打开菜单
         */
        boolean onBeforeOpenMenu(MenuView menuView, List<MenuItem> menuItems);
    }

    /**
     * Builds one cell per item in mMenuItems and chooses each icon by the user's night-mode
     * setting.
     */
    private class MenuItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = mMenuItems.get(position);
            // Recycled cells are reused; every field is set again below, so no old data remains.
            if (convertView == null)
                convertView = View.inflate(mActivity, R.layout.menu_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(item.title);
            textView.setTextColor(mActivity.getResources().getColor(StyleUtils.getMenuViewTextColor(mActivity)));
            ImageView imgView = (ImageView) convertView.findViewById(R.id.image);
            UserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mActivity);
            // A null configuration falls back to the day icon.
            if (configuration != null && configuration.isNightMode()) {
                if (item.nightDrawableId >= 0)
                    imgView.setImageResource(item.nightDrawableId);
                else
                    imgView.setImageBitmap(null);
            } else {
                if (item.drawableId >= 0)
                    imgView.setImageResource(item.drawableId);
                else
                    imgView.setImageBitmap(null);
            }

            // Clicks are handled on the image, which carries the item as its tag for
            // onClickListener.
            imgView.setTag(item);
            imgView.setOnClickListener(onClickListener);
            return convertView;
        }

        /**
         * Rows are disabled, so the grid itself never reports item clicks; selection comes only
         * through the image click listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }
}
