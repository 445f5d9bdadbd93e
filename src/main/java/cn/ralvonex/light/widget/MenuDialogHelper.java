/*
 * Builds a bottom-anchored grid menu from an XML resource. The constructor parses each item
 * element into a MenuItem, resolving its id, title and icon names through ResUtils, then wraps the
 * list in a MenuDialog whose adapter renders it. Tapping an icon reports that item's id to the
 * listener and closes the dialog. The helper, the dialog and the adapter all hold the same list
 * object, so updateMenuItem followed by notifyMenuItemChanged refreshes an open menu. A
 * MenuCallBackListener may also edit that list just before each show.
 */
package cn.ralvonex.light.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuDialogHelper {

    private static final String TAG = "MenuDialog";
    /**
     * Column count used when the caller does not supply one.
     */
    private static final int DEFUALT_COLUMN_COUNT = 3;
    private Activity mActivity;
    private OnMenuItemSelectedListener listener;
    private final int mResId;
    /**
     * This one list is shared by reference with MenuDialog and MenuItemAdapter, so edits made here
     * appear in the grid after notifyDataSetChanged.
     */
    private final List<MenuItem> mMenuItems = new ArrayList<MenuItem>();
    private MenuDialog menuDialog;
    private final int mMenuColumCounts;
    /**
     * Each grid icon carries its MenuItem as the view tag, set in MenuItemAdapter.getView. A click
     * forwards that item's id, then closes the menu whether or not a listener is set.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem menuItem = (MenuItem) v.getTag();
            if (listener != null) {
                listener.onMenuItemSelected(menuItem.id);
            }

            if (menuDialog != null && menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
        }
    };

    public MenuDialogHelper(Activity activity, int resId, OnMenuItemSelectedListener listener) {
        this(activity, resId, DEFUALT_COLUMN_COUNT, listener);
    }

    public MenuDialogHelper(Activity activity, int resId, int columCounts, OnMenuItemSelectedListener listener) {
        this.mActivity = activity;
        this.mResId = resId;
        this.listener = listener;
        this.mMenuColumCounts = columCounts;
        // Items must be loaded before the dialog is built, because MenuDialog.onCreate derives the
        // grid's column count from the list size.
        initLoadMenuItem();
        menuDialog = new MenuDialog(activity, listener, mMenuItems, onClickListener, mMenuColumCounts, this);
    }

    private void initLoadMenuItem() {
        // Parses at most once. Within the constructor the final list always starts empty, so this
        // always parses there.
        if (mMenuItems.size() > 0) {
            return;
        }
        try {
            final Resources res = mActivity.getResources();
            XmlResourceParser parser = res.getXml(mResId);
            // The parser starts on START_DOCUMENT; advancing once puts it on the first real event
            // before the loop reads the event type.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String elementName = parser.getName();
                        // Only elements named item are collected, at any nesting depth, in
                        // document order; all other tags are skipped.
                        if ("item".equals(elementName)) {
                            // Each attribute holds a resource name that ResUtils resolves against
                            // the activity. getView later treats a negative drawable id as having
                            // no icon.
                            String id = parser.getAttributeValue(null, "id");
                            int idResouces = ResUtils.getResId(mActivity, id);
                            String titleKey = parser.getAttributeValue(null, "title");
                            String titleValue = ResUtils.getResourceText(mActivity, titleKey);
                            String drawableKey = parser.getAttributeValue(null, "icon");
                            int drawableId = ResUtils.getDrawableId(mActivity, drawableKey);
                            String nightDrawableKey = parser.getAttributeValue(null, "nighticon");
                            int nightDrawableId = ResUtils.getDrawableId(mActivity, nightDrawableKey);
                            mMenuItems.add(new MenuItem(idResouces, titleValue, drawableId, nightDrawableId));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            menuDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return menuDialog != null && menuDialog.isShowing();
    }

    /**
     * Call this after updateMenuItem or other list edits so the grid redraws. The adapter is
     * created in MenuDialog's constructor, so it exists once the dialog does.
     */
    public void notifyMenuItemChanged() {
        if (menuDialog == null) {
            return;
        }
        if (menuDialog.getAdapter() != null) {
            ((MenuItemAdapter) menuDialog.getAdapter()).notifyDataSetChanged();
        }
    }

    public void show() {
        if (menuDialog == null) {
            menuDialog = new MenuDialog(mActivity, listener, mMenuItems, onClickListener, mMenuColumCounts, this);
        }
        if (!isShowing()) {
            // The key listener is reinstalled on every show made while the menu is hidden.
            menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        // The MENU key toggles the menu closed: its down event is swallowed and
                        // its up event dismisses, so pressing MENU while open does not reopen it.
                        // Other keys return false and get default handling.
                        case KeyEvent.KEYCODE_MENU:
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                return true;
                            } else {
                                if (menuDialog.isShowing()) {
                                    menuDialog.dismiss();
                                }
                                return true;
                            }
                        default:
                            ;
                    }
                    return false;
                }
            });

            menuDialog.show();
        }
    }

    /**
     * Changes only the first item whose id matches; an unknown id does nothing. It does not
     * redraw, so follow it with notifyMenuItemChanged when the menu is visible.
     */
    public void updateMenuItem(int id, String title, int drawableId, int nightDrawableId) {
        for (MenuItem item : mMenuItems) {
            if (item.id == id) {
                item.title = title;
                item.drawableId = drawableId;
                item.nightDrawableId = nightDrawableId;
                break;
            }
        }
    }

    public interface OnMenuItemSelectedListener {
        public void onMenuItemSelected(int id);
    }

    /**
     * 菜单打开之前可回调修改菜单
     */
    public interface MenuCallBackListener extends OnMenuItemSelectedListener {
        /**
         * Return true when the list was changed so the adapter is refreshed before the dialog
         * appears.
         */
        boolean onBeforeOpenMenu(MenuDialogHelper helper, List<MenuItem> menuItems);
    }

    /**
     * Grid dialog that shares the helper's item list and item click listener. It also keeps a
     * back-reference to the helper so MenuCallBackListener can call helper methods before opening.
     */
    public static class MenuDialog extends AlertDialog {
        private final List<MenuItem> mMenuItems;
        private BaseAdapter adapter;
        private Context context;
        private OnMenuItemSelectedListener listener;
        private View.OnClickListener clickListener;
        private GridView gridView;
        private int columnCounts;
        private MenuDialogHelper helper;

        /**
         * 构造函数
         *
         * @param context
         * @param menuItems
         * @param itemClickListener
         */
        public MenuDialog(Context context, OnMenuItemSelectedListener listener, final List<MenuItem> menuItems,
                          View.OnClickListener itemClickListener, int columCounts, MenuDialogHelper helper) {
            super(context, R.style.share_dialog);
            this.context = context;
            this.listener = listener;
            mMenuItems = menuItems;
            this.clickListener = itemClickListener;
            this.columnCounts = columCounts;
            this.helper = helper;
            // Created here rather than in onCreate so that getAdapter is usable even before the
            // dialog is first shown.
            adapter = new MenuItemAdapter(menuItems, context, itemClickListener);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        public BaseAdapter getAdapter() {
            return adapter;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View menuView = inflater.inflate(R.layout.menu_dialog, null);
            //菜单内容
            gridView = (GridView) menuView.findViewById(R.id.gridview);
            // Columns are the smaller of the item count and the configured count. For example, 2
            // items with 3 columns gives a 2-column grid, so the items span the full width.
            if (mMenuItems.size() < columnCounts) {
                gridView.setNumColumns(mMenuItems.size());
            } else {
                gridView.setNumColumns(columnCounts);
            }
            setContentView(menuView);
            gridView.setAdapter(adapter);
            gridView.setBackgroundResource(StyleUtils.getMenuViewBg(getContext()));
            //菜单框样式
            Window dialogWindow = getWindow();
            dialogWindow.setBackgroundDrawableResource(StyleUtils.getMenuViewBg(getContext()));
            // Anchors the window to the bottom edge and stretches it across the screen width.
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // When AdapterPhoneConfig reports this brand check, and only for ActionBarActivityBase
            // hosts, the window is lifted 45dp above the bottom edge.
            if (AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
                if (context instanceof ActionBarActivityBase) {
                    lp.y = ContextUtils.dip2px(context, 45);
                }
            }
            lp.width = WindowManager.LayoutParams.FILL_PARENT; //设置宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.share_dialog_animation); //设置窗口弹出动画
            setCanceledOnTouchOutside(true);
        }

        @Override
        public void show() {
            // Runs before every show, so edits the callback makes to the shared list are drawn on
            // this opening.
            if (listener != null && listener instanceof MenuCallBackListener) {
                if (((MenuCallBackListener) listener).onBeforeOpenMenu(helper, mMenuItems)) {
                    adapter.notifyDataSetChanged();
                }
            }

            super.show();

            // onCreate runs only once, so the day or night backgrounds are applied again here on
            // each show to follow a mode change. gridView is set by then, because the first
            // super.show triggers onCreate.
            getWindow().setBackgroundDrawableResource(StyleUtils.getMenuViewBg(getContext()));
            gridView.setBackgroundResource(StyleUtils.getMenuViewBg(getContext()));
        }
    }

    private static class MenuItemAdapter extends BaseAdapter {
        private List<MenuItem> mMenuItems;
        Context context;
        View.OnClickListener onClickListener;

        public MenuItemAdapter(List<MenuItem> menuItems, Context context, View.OnClickListener listener) {
            mMenuItems = menuItems;
            this.context = context;
            this.onClickListener = listener;
        }

        /**
         * Grid cells are never selectable as list items; clicks arrive only through the ImageView
         * listener set in getView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * 返回Item个数
         */
        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        /**
         * 返回指定位置数据
         */
        @Override
        public Object getItem(int position) {
            return mMenuItems.get(position);
        }

        /**
         * 返回Item的ID
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 返回Item的View
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = mMenuItems.get(position);
            View view = null;
            // A recycled view is reused, and every field below is overwritten so it cannot keep
            // the previous item's data.
            if (convertView != null) {
                view = convertView;
            } else {
                view = View.inflate(context, R.layout.menu_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(item.getTitle());
            textView.setTextColor(context.getResources().getColor(StyleUtils.getMenuViewTextColor(context)));
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
            // Night mode uses the night icon id. A negative id clears the image so that a recycled
            // view does not show a stale icon.
            if (config != null && config.isNightMode()) {

                if (item.getNightDrawableId() >= 0) {
                    imageView.setImageResource(item.getNightDrawableId());
                } else {
                    imageView.setImageBitmap(null);
                }
            } else {
                if (item.getDrawableId() >= 0) {
                    imageView.setImageResource(item.getDrawableId());
                } else {
                    imageView.setImageBitmap(null);
                }
            }
            // onClickListener reads this tag to learn which item was tapped.
            imageView.setTag(item);
            imageView.setOnClickListener(onClickListener);
            return view;
        }
    }

    /**
     * Menu entry whose id is fixed while its title and both icon ids can change through
     * updateMenuItem or the setters.
     */
    public static class MenuItem {
        private final int id;
        private String title;
        private int drawableId;
        private int nightDrawableId;

        public MenuItem(final int id, final String title, final int drawableId, final int nightDrawableId) {
            this.id = id;
            this.title = title;
            this.drawableId = drawableId;
            this.nightDrawableId = nightDrawableId;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        public int getId() {
            return id;
        }

        public int getNightDrawableId() {
            return nightDrawableId;
        }

        public void setNightDrawableId(int nightDrawableId) {
            this.nightDrawableId = nightDrawableId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
