/*
 * Lists forum groups for one chosen category and lets the user switch category from a popup tied
 * to the main activity's header. refresh shows cached data for the default category, always
 * refetches the group list through loadGroup, and makes sure the category list is loaded from
 * cache or network; selectClassify changes mClassifyId and reloads. Only the default category's
 * groups are cached, and a first-visit tips banner can be closed for good through the
 * configuration.
 */
package cn.ralvonex.light.forum.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.async.HttpRequest;
import cn.ralvonex.light.forum.ForumBaseFragment;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.ralvonex.MainFragmentBase;
import cn.ralvonex.light.util.ClassifyUtil;
import cn.ralvonex.light.view.MainActivityHeaderBar;
import cn.ralvonex.log.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class ForumGroupFragment extends ForumBaseFragment {
    private static final String TAG = ForumGroupFragment.class.getSimpleName();
    /**
     * The selected category id is appended to this URL, e.g. id 5 ends it with categoryId=5.
     */
    private static final String URL_GROUP_LIST = "forumStand/getAppNavList?typeId=2&categoryId=";
    private static final String URL_GROUP_CLASSIFY = "forumStand/getAppNavCategory?typeId=2";
    /**
     * Starting category; only its group list is written to and shown from the cache.
     */
    private static final String DEFAULT_CLASSIFY = "0";

    /**
     * Null until categories arrive from cache or network; the popup does nothing while it is null.
     */
    private List<ClassifyUtil> mClassifyList;
    private String mClassifyText;
    private String mClassifyId = DEFAULT_CLASSIFY;
    /**
     * Index of the selected category in the popup, -1 until one is picked.
     */
    private int mClassifyIndex = -1;
    private static final String CONFIG_FIRST_VISIT = "forum_group_first_visit";
    protected ImageLoader mImageLoader = null;
    protected DisplayImageOptions mOptions;

    /**
     * Fetches the category list and caches it; a failure is ignored, which leaves the popup
     * unavailable.
     */
    private void loadClassify() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String serviceUrl = ConfigurationFactory.getSetting(getContext()).getServiceUrl();
        String url = serviceUrl + URL_GROUP_CLASSIFY;
        HttpRequest<ClassifyUtil> request = new HttpRequest<>();
        request.request(activity, url, ClassifyUtil.class, new LoadDataListener() {
            @Override
            public void onSuccess(List<?> list) {
                Log.d(TAG, "loadClassify: " + list.size());
                mClassifyList = (List<ClassifyUtil>) list;
                putDataIntoCache("forum_group_classify_cache_key", mClassifyList);
            }

            @Override
            public void onFailed() {

            }
        }, false, true);
    }

    private void loadGroup() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Progress shows only when no rows are on screen.
        if (mDataList == null || mDataList.size() == 0) {
            showProgressView();
        }

        String serviceUrl = ConfigurationFactory.getSetting(getContext()).getServiceUrl();
        // mClassifyId must already hold the wanted category, which is why selectClassify sets it
        // before calling here.
        String url = serviceUrl + URL_GROUP_LIST + mClassifyId;
        HttpRequest<ForumModule> request = new HttpRequest<>();
        request.request(activity, url, ForumModule.class, new LoadDataListener() {
            @Override
            public void onSuccess(List<?> list) {
                Log.d(TAG, "loadGroup: " + (list == null ? 0 : list.size()));
                removeEmptyView();
                mDataList = (List<Entity>) list;
                refreshListView();
                // Caching only the default category keeps the cache matching what refresh expects
                // to show.
                if (mClassifyId.contentEquals(DEFAULT_CLASSIFY)) {
                    putDataIntoCache("forum_group_data_cache_key", list);
                }
            }

            @Override
            public void onFailed() {
                // When rows are already shown, a failure keeps them and only resets the list
                // state; the error view and toast appear only on an empty list.
                if (mDataList == null || mDataList.size() == 0) {
                    showNetworkErrorView();
                    showNoNetworkToast();
                }
                resetListViewState();
            }
        }, true, true);
    }

    /**
     * Tapping the tips text switches the parent forum fragment to its first page, if one is
     * attached.
     */
    private void onTipsClicked(View view) {
        Log.d(TAG, "layout_tips clicked");
        MainFragmentBase fragment = getForumMainFragment();
        if (fragment != null) {
            fragment.switchTo(0);
        }
    }

    /**
     * Hides the banner and stores the visited flag, so initContentView keeps it hidden on later
     * visits.
     */
    private void hideTipsAndMarkVisited(View view, View btnClose) {
        View viewById = view.findViewById(R.id.layout_tips);
        viewById.setVisibility(View.GONE);
        mConfiguration.setFirstVisitPage(ForumGroupFragment.CONFIG_FIRST_VISIT, false);
    }

    /**
     * The network is asked only on a cache miss.
     */
    private void tryToLoadClassify() {
        mClassifyList = (List<ClassifyUtil>) getDataFromCache("forum_group_classify_cache_key");
        if (mClassifyList == null) {
            loadClassify();
        }
    }

    /**
     * The category named top100, in any letter case, is shown with the tribe label instead of its
     * own name.
     */
    private void selectClassify(Activity activity, View view, ClassifyUtil category, int position) {
        if (category.name.equalsIgnoreCase("top100")) {
            mClassifyText = "部落";
        } else {
            mClassifyText = category.name;
        }
        // Id and index are stored before loadGroup, which reads mClassifyId for its URL.
        mClassifyId = category.id;
        mClassifyIndex = position;
        loadGroup();
        // The activity must be a MainActivity; any other type fails this cast.
        MainActivityHeaderBar headerBar = ((MainActivity) activity).getHeaderBar();
        if (headerBar == null) {
            return;
        }
        headerBar.setText(mClassifyText);
    }

    public String getClassifyText() {
        return mClassifyText;
    }

    /**
     * Reuses the recycled view when given, hides the follow button and loads the icon, then lets
     * the base class fill in the rest.
     */
    @Override
    protected View getListItemView(int position, View convertView, ViewGroup parent,
                                   Object item) {
        View itemParentView;
        if (convertView == null) {
            itemParentView = View.inflate(getContext(), R.layout.item_mainforum_list, null);
        } else {
            itemParentView = convertView;
        }
        itemParentView.findViewById(R.id.btn_follow).setVisibility(View.GONE);

        ForumModule markViewItem = (ForumModule) item;
        ImageView icon = (ImageView) itemParentView.findViewById(R.id.item_icon);

        if (!TextUtils.isEmpty(markViewItem.getIconImageUrl())) {
            mImageLoader.displayImage(markViewItem.getIconImageUrl(), icon, mOptions, null);
        }

        return super.getListItemView(position, itemParentView, parent, item);
    }


    @Override
    protected void initContentView(View root) {
        // The base runs first; its adapter is then replaced and attached directly to the list
        // view.
        super.initContentView(root);

        mAdapter = new ListAdapter();
        mListView.setAdapter((android.widget.ListAdapter) mAdapter);
        mImageLoader = ImageLoaderUtils.createImageLoader(getContext());

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.image_default_loading);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        optionsBuilder.showImageOnFail(R.drawable.image_default_loading);
        optionsBuilder.displayer(new RoundedBitmapDisplayer(10));
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = optionsBuilder.build();
        RelativeLayout layoutTips = (RelativeLayout) root.findViewById(R.id.layout_tips);
        // The tips banner shows only until the close button clears the first-visit flag.
        if (mConfiguration.isFirstVisitPage(ForumGroupFragment.CONFIG_FIRST_VISIT)) {
            layoutTips.setVisibility(View.VISIBLE);
            TextView textView = (TextView) root.findViewById(R.id.tv_updatenum);
            textView.setOnClickListener(view -> onTipsClicked(view));

        } else {
            layoutTips.setVisibility(View.GONE);
        }
        ImageView btnClose = (ImageView) root.findViewById(R.id.btn_close);
        // The close listener is attached whether or not the banner is visible.
        btnClose.setOnClickListener(view -> hideTipsAndMarkVisited(root, view));
    }

    @Override
    protected void loadData() {
        refresh(false);
    }

    @Override
    protected void refresh(boolean fromMenu) {
        Log.d(TAG, "refresh: " + fromMenu + "/" + mClassifyId + "/" + (mDataList != null ? mDataList.size() : 0)
                + "/" + (mClassifyList != null ? mClassifyList.size() : 0));
        // Cached data is shown only for the default category, and fresh data still loads.
        boolean shownFromCache = mClassifyId.contentEquals(DEFAULT_CLASSIFY) && showDataFromCache();

        // The group list is always refetched; when the cache was shown, showDataFromCache has
        // already requested the categories, so they are not requested twice.
        loadGroup();
        if (!shownFromCache) {
            tryToLoadClassify();
        }
    }

    /**
     * Does nothing until categories are loaded; the chosen entry goes to selectClassify, and minX
     * and maxX are passed through to the popup.
     */
    public void showClassifyPopWin(@NonNull Activity activity, int minX, int maxX) {
        List<ClassifyUtil> classifyList = mClassifyList;
        if (classifyList == null) {
            return;
        }

        ClassifyUtil.showPopupWindow(activity, "热门分类", classifyList, mClassifyIndex,
                (view, classify, index) -> selectClassify(activity, view, classify, index), minX, maxX);
    }

    @Override
    protected boolean showDataFromCache() {
        List fetchDataList = (List) getDataFromCache("forum_group_data_cache_key");
        Log.d(TAG, "showDataFromCache: " + (fetchDataList != null ? fetchDataList.size() : 0));
        // A null or empty cache reports false, so the caller treats the cache as missed.
        if (fetchDataList == null || fetchDataList.size() == 0) {
            return false;
        }
        mDataList = fetchDataList;
        refreshListView();
        // Showing cached rows also starts the category load, which refresh relies on.
        tryToLoadClassify();
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_mainforum_root;
    }


}
