/*
 * Base for the forum list pages. It shows forum modules as rows, opens a module when a row is
 * tapped, and follows or unfollows a module through background HTTP calls, after which it calls
 * the subclass's refresh(true). Subclasses fill mDataList and mAdapter; ListAdapter reads
 * mDataList live and draws each row through getListItemView. loadFollow fetches the user's
 * followed modules and stores the raw list in MemCache. It then replaces
 * Global.Cache.ForumFollowCache with their names, which getListItemView uses to label each follow
 * button, and passes the list to the attention page of ForumMainFragment.
 */
package cn.ralvonex.light.forum;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.async.BackgroundTasks;
import cn.ralvonex.light.async.HttpRequest;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.cache.MemCache;
import cn.ralvonex.light.forum.fragment.ForumAttentionFragment;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.ralvonex.SubFragmentBase;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.user.LoginUserManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 论坛页面内容的fragment基类
 */
public abstract class ForumBaseFragment extends SubFragmentBase {

    private static final String TAG = ForumBaseFragment.class.getSimpleName();
    protected static final String FORUM_PRIMARY_URL = "forumStand/getAppNavList?typeId=1&categoryId=0";
    protected static final String FORUM_SECONDARY_URL = "forumStand/getAppNavListByType?type=1";
    protected static final String FORUM_FOLLOW_URL = "group/getUserBlockAndGroup?groupType=0&pageNo=1&pageSize=30";
    /**
     * Both follow-change paths end in '?', so setFollow and removeFollow append "blockId=" plus
     * the id directly after the configured service URL.
     */
    private static final String REMOVE_FOLLOW_URL = "proxy/qing/quitWeilun?";
    private static final String ADD_FOLLOW_URL = "proxy/qing/addWeilun?";
    /**
     * Keys for MemCache entries read and written through getDataFromCache and putDataIntoCache; in
     * this class only FORUM_FOLLOW_CACHE_KEY is written, by loadFollow.
     */
    protected static final String FORUM_PRIMARY_DATA_CACHE_KEY = "forum_primary_cache_key";
    protected static final String FORUM_SECONDARY_DATA_CACHE_KEY = "forum_secondary_cache_key";
    protected static final String FORUM_GROUP_DATA_CACHE_KEY = "forum_group_data_cache_key";
    protected static final String FORUM_GROUP_CLASSIFY_CACHE_KEY = "forum_group_classify_cache_key";
    protected static final String FORUM_FOLLOW_CACHE_KEY = "forum_attention_cache_key";
    protected static final String[] mFilter = {"105", "524"};

    /**
     * Row data shared with ListAdapter, which reads it on every call, so a subclass can swap the
     * list and then call refreshListView.
     */
    protected List<Entity> mDataList;
    protected ListAdapter mAdapter;

    /**
     * Opens the screen for the tapped row's module; a null item at the position is ignored.
     */
    private void onModuleItemClick(AdapterView adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        ForumModule forumModule;

        // A row holds either a ModuleEntityObject wrapping a ForumModule or the ForumModule
        // itself; any other type fails the cast.
        if (item instanceof ModuleEntityObject) {
            forumModule = (ForumModule) ((ModuleEntityObject) item).getEntity();
        } else {
            forumModule = (ForumModule) item;
        }

        ModuleTypeEnum mode = forumModule.getType();
        String itemId = forumModule.getId();
        String itemName = forumModule.getName();

        // Only the id and name are copied into the module handed to the next screen.
        ForumModule forumModuleToShow = new ForumModule();
        forumModuleToShow.setId(itemId);
        forumModuleToShow.setName(itemName);

        // LAIBA modules open the micro-BBS screen with just the id; every other type opens the
        // module screen, which needs getContext() to be an Activity.
        if (mode == ModuleTypeEnum.LAIBA) {
            MicrobbsBo microbbsBo = new MicrobbsBo();
            microbbsBo.setId(forumModuleToShow.getId());
            ActivityBuilder.showMicroBBSActivity(getContext(), microbbsBo, null);
        } else {
            ActivityBuilder.showForumModuleActivity((Activity) getContext(), forumModuleToShow);
        }
    }

    /**
     * Finds the main forum fragment registered under the tag "1" in the activity's support
     * fragment manager; returns null when the fragment is detached or the manager is missing, so
     * callers must null-check.
     */
    protected ForumMainFragment getForumMainFragment() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return null;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            return null;
        }
        return (ForumMainFragment) manager.findFragmentByTag(String.valueOf(1));
    }

    /**
     * Handles a tap on a row's follow button; a user who is not logged in is sent to the login
     * screen for a result and no request is made.
     */
    private void onFollowClick(String blockId, View view) {
        TextView textView = (TextView) view;

        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivityForResult((Activity) getContext(), 2, 109);
            return;
        }

        Log.e(TAG, "getListItemView@ForumBaseViewExt: " + textView.getTag() + "/" + textView.getText() + "/" + blockId);
        // The current state is read from the button's label that getListItemView set: "已关注" means
        // followed, so the tap unfollows; any other label follows.
        if ("已关注".contentEquals(textView.getText())) {
            removeFollow(blockId);
        } else {
            setFollow(blockId);
        }
    }

    /**
     * Binds one module to a recycled row view; the follow button's look depends on whether the
     * module's name is in ForumFollowCache, which loadFollow fills with names from convertTo.
     */
    protected View getListItemView(int position, View convertView, ViewGroup parent, Object info) {

        ForumModule item = (ForumModule) info;

        String itemId = item.getId();
        String itemName = item.getName();
        String itemSignature = item.getDescribe();

        TextView titleView = convertView.findViewById(R.id.item_title);
        TextView descView = convertView.findViewById(R.id.item_desc);
        ImageView iconView = convertView.findViewById(R.id.item_icon);
        TextView followView = convertView.findViewById(R.id.btn_follow);
        View divider = convertView.findViewById(R.id.divider);

        int colorId = StyleUtils.getColor(getContext(), R.color.color_000000, R.color.color_e0e0e0);
        divider.setBackgroundColor(colorId);
        StateListDrawableHelper.setStateListDrawableToImageView(getContext(), itemId, iconView, position);
        titleView.setText(itemName);
        descView.setText(itemSignature);

        titleView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_e3e3e3, R.color.color_000000));
        descView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
        if (Global.Cache.ForumFollowCache.contains(itemName)) {
            followView.setText("已关注");
            followView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
            followView.setBackground(StyleUtils.getDrawable(getContext(), R.drawable.bg_item_forum_follow,
                    R.drawable.bg_item_forum_follow_n));
        } else {
            followView.setText("关注");
            followView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_1d5588, R.color.color_308ee3));
            followView.setBackground(StyleUtils.getDrawable(getContext(), R.drawable.bg_item_forum_unfollow,
                    R.drawable.bg_item_forum_unfollow_n));
        }
        followView.setTag(itemName);
        // The click sends the module id as blockId, while the tag holds the name used for the
        // cache match.
        followView.setOnClickListener(v -> onFollowClick(itemId, v));
        return convertView;
    }

    /**
     * Sends the follow request off the UI thread; doInBackground returns 0 on success, -1 when not
     * logged in, -2 for a null response, -3 when the JSON "success" field is "0", and -4 when
     * parsing throws. A response with no "success" field counts as success.
     */
    private void setFollow(String blockId) {
        BackgroundTasks tasks = new BackgroundTasks<>();
        tasks.put(tasks.new Task(getContext()) {

            @Override
            public Object doInBackground(Object context) {
                if (!MyUserManager.isLogined()) {
                    Log.d(TAG, "AddFollow@ForumBaseViewExt: log timeout");
                    return -1;
                }

                String serviceURL = ConfigurationFactory.getSetting(ForumBaseFragment.this.getContext()).getServiceUrl();
                String url = (serviceURL + ADD_FOLLOW_URL + "blockId=" + blockId);
                String cookie = MyUserManager.getCookies();
                String reuslt = TyClientDataUtils.getServerRawData(ForumBaseFragment.this.getContext(), url, cookie);
                Log.d(TAG, "AddFollow@ForumBaseViewExt: " + url + "/" + reuslt);
                if (reuslt == null) {
                    return -2;
                }
                try {
                    JSONObject jsonObject = new JSONObject(reuslt);
                    if (jsonObject.has("success")) {
                        if (jsonObject.getString("success").contentEquals("0")) {
                            return -3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -4;
                }
                return 0;
            }

            @Override
            public void onPostExecute(Object reult) {
                // Only 0 shows the success toast; every error code shows the same network toast.
                // refresh(true) runs in both cases, so the list is reloaded whatever the outcome.
                if ((int) reult == 0) {
                    Toast.makeText(ForumBaseFragment.this.getContext(), "已成功关注", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForumBaseFragment.this.getContext(), "网络异常！", Toast.LENGTH_SHORT).show();
                }
                ForumBaseFragment.this.refresh(true);
            }

        }, false).start();
    }

    /**
     * Same flow and result codes as setFollow, but calls the unfollow path and shows the unfollow
     * toast on 0.
     */
    private void removeFollow(String blockId) {
        BackgroundTasks tasks = new BackgroundTasks<>();
        tasks.put(tasks.new Task(getContext()) {

            @Override
            public Object doInBackground(Object context) {
                if (!MyUserManager.isLogined()) {
                    Log.d(TAG, "AddFollow@ForumBaseViewExt: log timeout");
                    return -1;
                }

                String serviceURL = ConfigurationFactory.getSetting(ForumBaseFragment.this.getContext()).getServiceUrl();
                String url = (serviceURL + REMOVE_FOLLOW_URL + "blockId=" + blockId);
                String cookie = MyUserManager.getCookies();
                String reuslt = TyClientDataUtils.getServerRawData(ForumBaseFragment.this.getContext(), url, cookie);
                Log.d(TAG, "removeFollow@doInBackground: " + url + "/" + reuslt);
                if (reuslt == null) {
                    return -2;
                }
                try {
                    JSONObject jsonObject = new JSONObject(reuslt);
                    if (jsonObject.has("success")) {
                        if (jsonObject.getString("success").contentEquals("0")) {
                            return -3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -4;
                }
                return 0;
            }

            @Override
            public void onPostExecute(Object reult) {
                if ((int) reult == 0) {
                    Toast.makeText(ForumBaseFragment.this.getContext(), "已取消关注", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForumBaseFragment.this.getContext(), "网络异常！", Toast.LENGTH_SHORT).show();
                }
                ForumBaseFragment.this.refresh(true);
            }

        }, false).start();
    }

    /**
     * Collects module names in input order and skips modules with a null name, so [A, null, B]
     * gives ["A", "B"]; an empty input gives an empty list.
     */
    protected List<String> convertTo(@NonNull List<ForumModule> modules) {
        List<String> modulesName = new ArrayList<>();
        String name;
        for (ForumModule module : modules) {
            name = module.getName();
            if (name != null) {
                modulesName.add(name);
            }
        }
        return modulesName;
    }

    protected Object getDataFromCache(@NonNull String cacheKey) {
        return MemCache.getInstance().get(cacheKey);
    }

    protected void putDataIntoCache(@NonNull String cacheKey, @NonNull Object data) {
        MemCache.getInstance().put(cacheKey, data);
    }

    @Override
    protected boolean showDataFromCache() {
        return false;
    }

    @Override
    protected boolean canPullDownRefresh() {
        return true;
    }

    @Override
    protected boolean canPullUpRefresh() {
        return true;
    }

    /**
     * The load mode is ignored: every pull-down or pull-up triggers a forced refresh.
     */
    @Override
    protected void refreshData(int mLoadMode) {
        refresh(true);
    }

    protected abstract void refresh(boolean isForce);

    /**
     * Redraws only when there is data and an adapter; with a null or empty mDataList the adapter
     * is not notified, so rows shown earlier stay on screen.
     */
    @Override
    public void refreshListView() {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            resetListViewState();
        }
    }

    /**
     * Requests the followed modules; when the fragment is detached it returns without calling the
     * listener. The listener may be null; on failure it is only forwarded.
     */
    protected void loadFollow(@Nullable LoadDataListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String gqzReviewUrl = ConfigurationFactory.getSetting(activity).getServiceUrl();
        gqzReviewUrl += FORUM_FOLLOW_URL;

        new HttpRequest<ForumModule>().request(activity, gqzReviewUrl, ForumModule.class,
                new LoadDataListener() {

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "loadFollow", ForumBaseFragment.class, "onFailed");
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }

                    @Override
                    public void onSuccess(List<?> list) {
                        // On success, the raw list is cached first. Then the global name list used
                        // by getListItemView is replaced. Then the page-0 fragment, if the main
                        // fragment is still found, gets the data.
                        // The caller's listener is notified last.
                        putDataIntoCache(FORUM_FOLLOW_CACHE_KEY, list);
                        Global.Cache.ForumFollowCache = convertTo((List<ForumModule>) list);
                        Log.d(TAG, "loadFollow", ForumBaseFragment.class, "" + list.size());
                        ForumMainFragment mainFragment = getForumMainFragment();
                        if (mainFragment != null) {
                            // Index 0 is set to a ForumAttentionFragment in
                            // ForumMainFragment.initContentView, which this cast depends on.
                            ForumAttentionFragment fragment = (ForumAttentionFragment)
                                    mainFragment.getFragment(0);
                            fragment.resetData(list);
                            fragment.refreshListView();
                        }
                        if (listener != null) {
                            listener.onSuccess(list);
                        }
                    }
                }, false, true);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Turns off the header, login and network requirements that the base fragment would otherwise
     * apply to these pages.
     */
    @Override
    protected void initContentView(View rootView) {
        setNeedHeaderView(false);
        setNeedLogin(false);
        setNeedNetwork(false);
    }

    @Override
    protected void setListViewItemClickListener() {
        mListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) ->
                onModuleItemClick(adapterView, view, position, id));
    }

    /**
     * Reads the enclosing fragment's mDataList on each call; getCount returns 0 for a null list.
     * getItemId returns 0 for every row, and onModuleItemClick does not use the id.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object info = getItem(position);
            return getListItemView(position, convertView, parent, info);
        }
    }
}
