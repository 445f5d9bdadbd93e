/*
 * Hosts the frequently-used tab: it inflates a layout around a ForumHistoryListView and keeps that
 * list in step with history data, login state and night mode. init registers a ContentObserver on
 * the history content URI, and each change refreshes the list's info text. The caller must call
 * onDestroy to unregister that observer. The static hasOftenHistory lets callers decide whether
 * the tab is worth showing: it checks module history first and then the visited-post history. The
 * static gForumModuleBg is shared by all instances and is re-picked by each one's init.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.HistoryDBDataManager;
import cn.ralvonex.data.ModuleHistoryDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;
import java.util.Random;

public class OftenTabView extends RelativeLayout implements EventSimpleListener.OnNightModeChangedEventListener {

    private Context mContext;

    /**
     * 历史访问的版面
     */
    private ForumHistoryListView mForumHistoryListView;

    /**
     * Passed as the entity list argument to ModuleHistoryDBDataManager.getModuleListByNoEntityList
     * in both lookups; it is always null.
     */
    private static final List<Entity> gCollectedCategory = null;

    /**
     * 版面背景图片
     */
    public static int gForumModuleBg;
    /**
     * 历史访问帖子的监听器
     */
    private HistoryObserver mHistoryObserver;

    public OftenTabView(Context context) {
        super(context);
        init(context);
    }

    public OftenTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OftenTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    @Override
    public void onBrightnessChanged() {
    }

    /**
     * 根据模块集合得到模块列表的适配器
     * 
     * @param historyList 模块集合
     * @return 模块列表的适配器
     */
    private BaseAdapter getModuleAdapter(final List<Entity> historyList) {
        return new BaseAdapter() {

            @Override
            public int getCount() {
                return historyList.size();
            }

            @Override
            public Object getItem(int position) {
                return historyList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.forummodule_item, null);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                TextView textView = (TextView) convertView.findViewById(R.id.textViewLabel);
                // The click listener is set again on every bind because a recycled view must open
                // the entity at its new position, not the one it first showed.
                final Entity entity = historyList.get(position);
                // Only ForumModule entries get an icon and label. The icon variant is
                // gForumModuleBg plus the position, e.g. offset 7 at row 3 asks for variant 10.
                if (entity instanceof ForumModule) {
                    ForumModule module = (ForumModule) entity;
                    imageView.setImageDrawable(StateListDrawableHelper.getStateListDrawable(getContext(),
                            StateListDrawableEnum.from(module.getId()), gForumModuleBg + position));
                    textView.setText(module.getName());
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (entity != null && entity instanceof ForumModule) {
                            openForumModule((ForumModule) entity);
                        }
                    }

                });
                return convertView;
            }

        };
    }

    /**
     * 是否显示常用。
     * 
     * @param context 上下文
     * @param userId 用户ID
     * @return 如果有访问历史是true,否则是false
     */
    public static boolean hasOftenHistory(Activity context, int userId) {
        // First tries up to 8 modules from module history; only if that gives null or an empty
        // list does it query the visited-post history.
        List<Entity> list = ModuleHistoryDBDataManager.getModuleListByNoEntityList(context, gCollectedCategory, userId,
                8);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            Uri uri = HistoryDBDataManager.getContentUri(context);
            String selection = "TYPE=0";
            String[] selectionArgs = null;
            // A logged-in user matches their own rows. Otherwise the query matches rows with no
            // user or user 0. For example, userId 42 gives "TYPE=0 AND (USERID=?)" with argument
            // "42".
            if (userId > 0) {
                selection += " AND (USERID=?)";
                selectionArgs = new String[]{String.valueOf(userId)};
            } else {
                selection += " AND (USERID IS NULL OR USERID=0)";
            }
            // The row cap of 10 is added through the sort-order string, so it only works if the
            // provider passes that text straight into its query.
            String sortOrder = "TIME_STAMP DESC limit 10";
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                int count = cursor.getCount();
                // Only the row count is needed, so the cursor is closed right away and does not
                // leak.
                cursor.close();
                return count > 0;
            } else {
                return false;
            }
        }
    }

    /**
     * 进入板块
     */
    private void openForumModule(ForumModule module) {
        // The cast requires that this view was created with an Activity context. Any other Context
        // throws ClassCastException here.
        ActivityBuilder.showForumModuleActivity((Activity) getContext(), module);
    }

    public static void updateCollectedList(List<Entity> itemList) {
    }

    private void updateNoteListView(Cursor cursor) {
    }

    public void onDestroy() {
        if (mHistoryObserver != null) {
            // Must be paired with init's registration. Otherwise the resolver keeps a reference to
            // this view's observer after the view is gone.
            mContext.getContentResolver().unregisterContentObserver(mHistoryObserver);
        }
    }

    /**
     * 刷新用户状态
     */
    public void onLoginStatusChanged() {
        if (mForumHistoryListView!=null) {
            mForumHistoryListView.onLoginStatusChanged();
        }
    }

    @Override
    public void onNightModeChanged() {
        if (mForumHistoryListView != null) {
            // The divider is cleared before the list applies its own night-mode styling.
            mForumHistoryListView.setDivider(null);
            mForumHistoryListView.onNightModeChanged();
        }
    }

    /**
     * 按照是否登录来更新版面
     */
    public void updateView() {
        ConfigurationEx configuration = ApplicationController.getConfiguration(getContext());
        int userId = LoginUserManager.getLoginedUserId(configuration);
        List<Entity> list = ModuleHistoryDBDataManager.getModuleListByNoEntityList(getContext(), gCollectedCategory,
                userId, 8);
        updateView(list, null);
    }

    private void updateView(List<Entity> list, Cursor cursor) {
        int count = list != null ? list.size() : 0;

        updateNoteListView(cursor);
    }

    private void init(Context context) {
        mContext = context;
        mHistoryObserver = new HistoryObserver();
        // The true flag also reports changes to URIs below the history URI.
        context.getContentResolver().registerContentObserver(HistoryDBDataManager.getContentUri(context), true,
                mHistoryObserver);
        Random random = new Random();
        gForumModuleBg = random.nextInt(20);
        View rootView = View.inflate(context, R.layout.oftentabview, null);
        mForumHistoryListView = (ForumHistoryListView) rootView.findViewById(R.id.oftenTabNoteList);
        mForumHistoryListView.refreshInfoTv();
        mForumHistoryListView.setMode(false);
        // -1 is MATCH_PARENT, so the inflated layout fills this view in both directions.
        addView(rootView, -1, -1);
        updateView();
        // Called once at creation so the list starts in the current theme, not just after the
        // first mode switch.
        onNightModeChanged();
    }

    /**
     * 历史访问的版面的监听器
     */
    private class HistoryObserver extends ContentObserver {

        public HistoryObserver() {
            // The Handler is bound to the constructing thread's Looper, so onChange runs on that
            // thread. Since init runs in the view constructor, that is normally the UI thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            mForumHistoryListView.refreshInfoTv();
        }

    }
}
