/*
 * Drives the forum tab bar's drop-down category picker. It loads three string lists in the
 * background: recommend classifications, 别院 channel tags and 部落 tags. Each comes from a cache no
 * older than CACHE_OUTDATED, or else from the network, and the list that matches the tapped tab is
 * shown in a grid inside a PopupWindow. onResume starts the loads and sets the first-click flag;
 * changeTabButtonImage then either logs a statistics event or opens the popup. Picking a grid item
 * relabels the tab, notifies every registered OnGridViewChangedEventListener, remembers the
 * selected position for the next opening and dismisses the popup, whose dismiss listener restores
 * the arrow image and the dimming.
 */
package cn.ralvonex.light.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.RecommendClassifyBo;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumTabAdapter;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.PreferConnector;
import cn.ralvonex.light.util.ClientRecvErrorException;
import cn.ralvonex.light.util.DefaultDisposableObserver;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.TabButtonGroupView;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.widget.RedTipTextView;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ForumActionBarController {
    /**
     * Cache keys that onResume passes to the three loaders; each list is read from and written
     * back under its own key.
     */
    private static final String KEY_TECH_CACHE = "key_tech_cache";
    private static final String KEY_RECOMMENDCLASSIFY_CACHE = "key_recommendclassify_cache";
    private static final String KEY_MICROBBS_CACHE = "key_microbbs_cache";
    private Context mContext;
    private ConfigurationEx mConfiguration;
    private View mView = null;
    private GridView mGridView;
    private PopupWindow mPopupWindow;
    private ImageView mCloseIcon;
    private TextView mCategoryTitle;
    /**
     * Set by onResume and cleared at the end of every changeTabButtonImage call. While it is true,
     * a tap on a matching tab only logs an event, except the first tap on position 1 while
     * mFirstinit still holds.
     */
    private boolean mFirstClick;
    /**
     * Stays true until the popup has been opened for position 1, which lets that first tap open
     * the popup even while mFirstClick is set.
     */
    private boolean mFirstinit = true;
    /**
     * Holds the subscription from the most recent load call; each call to a loader replaces it.
     */
    private Disposable mDisposable;
    /**
     * Notified in registration order when a grid item is picked; addOnGridViewChangedEventListener
     * keeps out null and duplicates.
     */
    private List<OnGridViewChangedEventListener> mOnGridViewChangedEventListeners = new ArrayList<>();
    /**
     * Used instead of window dimming only when the popup was opened from the BBS tab.
     */
    private OnBBSTabFragmentBGListener onBBSTabFragmentBGListener;
    // 别院
    private List<String> mTechChannelList;
    /**
     * Always begins with the fixed "推荐" entry, which getRecommendItem puts back first each time it
     * refills the list.
     */
    private List<String> mRecommendClassifyList;
    /**
     * Only a loop temporary: it holds the last tag name read while mTechChannelList is filled.
     */
    private String mChannel;
    // 部落
    private String mCategory;
    /**
     * Maps each 部落 tag name to its MicrobbsTag so a grid tap can pass the entity to listeners;
     * names from the other lists look up null. Entries are only added or overwritten, never
     * removed.
     */
    private Map<String, Entity> mLaibaMap;
    private List<String> mCategoryList;

    /**
     * True while the popup shows the 部落 list (index 3). It selects whether mLaibaPosition or
     * mTechPosition is read for preselection and written on a tap.
     */
    private boolean mIsLaiba;
    /**
     * Grid positions preselected in the adapter; mTechPosition is shared by the index 1 and index
     * 2 lists.
     */
    private int mTechPosition;
    private int mLaibaPosition;
    /**
     * 86400 (60*60*24), the age limit handed to DateUtils.checkExpire for all three caches.
     */
    private static final int CACHE_OUTDATED = 60 * 60 * 24;

    /**
     * The lists start empty except the recommend list, so a popup opened before any load finishes
     * shows only "推荐".
     */
    public ForumActionBarController(Context context, ConfigurationEx configuration) {
        mContext = context;
        mConfiguration = configuration;
        mCategoryList = new ArrayList<>();
        mTechChannelList = new ArrayList<>();
        mRecommendClassifyList = new ArrayList<>();
        mRecommendClassifyList.add("推荐");
        mLaibaMap = new HashMap<>();
    }

    /**
     * Handles a tap on the tab at position, which must be a valid index into both the layouts and
     * the images. Only tabs tagged 别院, 部落 or 推荐 react. For example, right after onResume
     * (mFirstClick and mFirstinit both true), tapping position 1 opens the popup and clears
     * mFirstinit, while tapping position 2 only logs an event. Either way mFirstClick is cleared,
     * so the next tap opens the popup.
     */
    public void changeTabButtonImage(int position, TabButtonGroupView tabButtonGroupView, boolean isFromBBSTab) {
        if (tabButtonGroupView == null) {
            return;
        }

        List<RelativeLayout> tabLayouts = tabButtonGroupView.getGroupLayout();
        List<ImageView> tabImages = tabButtonGroupView.getTabImg();
        if ((tabLayouts != null) && !tabLayouts.isEmpty() && (tabImages != null) && !tabImages.isEmpty()
                && isHospitalOrTribe(position, tabLayouts)) {
            if ((mFirstClick) && ((!mFirstinit) || (position != 1))) {
                stateBaiduEvent(position, tabLayouts);
            } else {
                ImageView tabImage = tabImages.get(position);
                // Flips the arrow up; the popup's dismiss listener sets it back to tab_down.
                tabImage.setImageResource(R.drawable.tab_up);
                showPopwindow(position, tabButtonGroupView, tabImage, isFromBBSTab);
                if (mFirstinit && (position == 1))
                    mFirstinit = false;
            }
        }
        // Cleared even when the tab does not match, so any tap ends the first-click state.
        mFirstClick = false;
    }

    /**
     * Loads recommend categories into mRecommendClassifyList, with the cache stored under
     * cacheKey.
     */
    private void getRecommendItem(final Context context, final String cacheKey) {
        mDisposable = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Entity>> e) throws Exception {

                List<Entity> blogCategories = null;
                // Runs on the io scheduler, so the cache read and network call stay off the main
                // thread.
                final EntityCacheject cacheObj = CacheDataManager.getDataFromCache(context, cacheKey);
                if ((cacheObj != null) && (cacheObj.getCacheData() != null)) {
                    // An expired cache is refreshed from the network and the reply is written
                    // back; an unexpired cache is used as is.
                    if (DateUtils.checkExpire(cacheObj.getLastUpdateDate(), CACHE_OUTDATED)) {
                        if (ContextUtils.checkNetworkConnection(context)) {
                            ClientRecvObject clientRecvObject = PreferConnector.getRecommendClassifyList(context,
                                    LoginUserManager.getLoginUser(mConfiguration));
                            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                                e.onError(new ClientRecvErrorException());
                            } else {
                                ArrayList<Entity> clientData = (ArrayList<Entity>) clientRecvObject.getClientData();
                                blogCategories = clientData;
                                //将内容存储到cache中
                                CacheDataManager.setDataToCache(context, cacheKey, clientData);
                            }
                        } else {
                            e.onError(new NetworkErrorException());
                        }
                    } else {
                        blogCategories = (List<Entity>) cacheObj.getCacheData();
                    }

                    // A null or empty result is still delivered as an empty list, which onNext
                    // ignores, so the previous entries stay.
                    if (blogCategories != null && blogCategories.size() > 0) {
                        e.onNext(blogCategories);
                        e.onComplete();
                    } else {
                        e.onNext(new ArrayList<Entity>(1));
                        e.onComplete();
                    }
                } else {
                    // With no cache the list always comes from the network, and a successful reply
                    // is cached under cacheKey.
                    if (ContextUtils.checkNetworkConnection(context)) {
                        ClientRecvObject clientRecvObject = PreferConnector.getRecommendClassifyList(context,
                                LoginUserManager.getLoginUser(mConfiguration));
                        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                            e.onError(new ClientRecvErrorException());
                        } else {
                            ArrayList<Entity> clientData = (ArrayList<Entity>) clientRecvObject.getClientData();
                            blogCategories = clientData;
                            //将内容存储到cache中
                            CacheDataManager.setDataToCache(context, cacheKey, clientData);
                        }
                    } else {
                        e.onError(new NetworkErrorException());
                    }

                    if (blogCategories != null) {
                        e.onNext(blogCategories);
                        e.onComplete();
                    } else {
                        e.onNext(new ArrayList<Entity>(1));
                        e.onComplete();
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DefaultDisposableObserver<List<Entity>>() {


                    // A failed server reply is ignored silently; only a missing network connection
                    // shows a message.
                    public void onError(@NonNull Throwable throwable) {
                        if (throwable instanceof ClientRecvErrorException) {
                            return;
                        }
                        if (throwable instanceof NetworkErrorException) {
                            ContextUtils.showNetErrorMessage(context);
                        }

                    }

                    // Rebuilds the list as "推荐" followed by each non-empty name in server order.
                    // "海南" and "重庆" are kept only when the stored location matches. For example,
                    // names [A, 海南, 重庆] with a province containing 重庆 give [推荐, A, 重庆], and with
                    // no LocationBo give [推荐, A].
                    public void onNext(@NonNull List<Entity> entities) {
                        if (entities == null || entities.size() <= 0) {
                            return;
                        }
                        if (mRecommendClassifyList != null) {
                            mRecommendClassifyList.clear();
                            mRecommendClassifyList.add("推荐");
                            // context must be an Activity whose application is a
                            // LightApplication, or this cast throws.
                            LocationBo locationBo = ((LightApplication) ((Activity) context).getApplication()).getLocationBo();
                            for (int i = 0; i < entities.size(); i++) {
                                // Assumes every entity from this request is a RecommendClassifyBo;
                                // any other type throws ClassCastException.
                                RecommendClassifyBo classifyBo = (RecommendClassifyBo) entities.get(i);
                                String strName = classifyBo.getItemName();
                                if (!TextUtils.isEmpty(strName) && mRecommendClassifyList != null) {
                                    if (strName.equals("海南") || strName.equals("重庆")) {
                                        if (locationBo != null) {
                                            if (strName.equals("海南") && locationBo.getProvince().contains("海南")) {
                                                mRecommendClassifyList.add("海南");
                                            } else if (strName.equals("重庆") && (locationBo.getProvince().contains("重庆") || locationBo.getCity().contains("重庆"))) {
                                                mRecommendClassifyList.add("重庆");
                                            }
                                        }
                                    } else {
                                        mRecommendClassifyList.add(strName);
                                    }
                                }
                            }
                        }
                    }


                });
    }


    /**
     * Loads 别院 or 部落 tag names for typeId, with the cache stored under cacheKey.
     */
    public void getMicrobbsCategoryList(final Context context, final int typeId,
                                        final String cacheKey) {
        // Follows the same cache-or-network path as getRecommendItem, but fetches tags for typeId
        // through MicrobbsConnector.
        mDisposable = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<List<Entity>> e) throws Exception {

                List<Entity> blogCategories = null;
                final EntityCacheject cacheObj = CacheDataManager.getDataFromCache(context, cacheKey);
                if ((cacheObj != null) && (cacheObj.getCacheData() != null)) {
                    if (DateUtils.checkExpire(cacheObj.getLastUpdateDate(), CACHE_OUTDATED)) {
                        if (ContextUtils.checkNetworkConnection(context)) {
                            ClientRecvObject clientRecvObject = MicrobbsConnector.getMicrobbsCategoryList(context,
                                    LoginUserManager.getLoginUser(mConfiguration), typeId);
                            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                                e.onError(new ClientRecvErrorException());
                            } else {
                                ArrayList<Entity> clientData = (ArrayList<Entity>) clientRecvObject.getClientData();
                                blogCategories = clientData;
                                //将内容存储到cache中
                                CacheDataManager.setDataToCache(context, cacheKey, clientData);
                            }
                        } else {
                            e.onError(new NetworkErrorException());
                        }
                    } else {
                        blogCategories = (List<Entity>) cacheObj.getCacheData();
                    }

                    if (blogCategories != null && blogCategories.size() > 0) {
                        e.onNext(blogCategories);
                        e.onComplete();
                    } else {
                        e.onNext(new ArrayList<Entity>(1));
                        e.onComplete();
                    }
                } else {
                    if (ContextUtils.checkNetworkConnection(context)) {
                        ClientRecvObject clientRecvObject = MicrobbsConnector.getMicrobbsCategoryList(context,
                                LoginUserManager.getLoginUser(mConfiguration), typeId);
                        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                            e.onError(new ClientRecvErrorException());
                        } else {
                            ArrayList<Entity> clientData = (ArrayList<Entity>) clientRecvObject.getClientData();
                            blogCategories = clientData;
                            //将内容存储到cache中
                            CacheDataManager.setDataToCache(context, cacheKey, clientData);
                        }
                    } else {
                        e.onError(new NetworkErrorException());
                    }

                    if (blogCategories != null) {
                        e.onNext(blogCategories);
                        e.onComplete();
                    } else {
                        e.onNext(new ArrayList<Entity>(1));
                        e.onComplete();
                    }
                }

            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DefaultDisposableObserver<List<Entity>>() {

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        if (throwable instanceof ClientRecvErrorException) {
                            return;
                        }
                        if (throwable instanceof NetworkErrorException) {
                            ContextUtils.showNetErrorMessage(context);
                        }

                    }

                    @Override
                    public void onNext(@NonNull List<Entity> entities) {
                        if (entities == null || entities.size() <= 0) {
                            return;
                        }
                        // typeId 1 refills mTechChannelList; typeId 2 refills mCategoryList and
                        // adds to mLaibaMap. Any other id is loaded and cached but changes no
                        // field.
                        if (typeId == 1) {//别院
                            mTechChannelList.clear();
                            for (int i = 0; i < entities.size(); i++) {
                                // Assumes each entity from this request is a MicrobbsTag; names
                                // that are empty are skipped.
                                MicrobbsTag microbbsTagCategory = (MicrobbsTag) entities.get(i);
                                mChannel = microbbsTagCategory.getName();
                                if (!TextUtils.isEmpty(mChannel) && mTechChannelList != null) {
                                    mTechChannelList.add(mChannel);
                                }
                            }
                        } else if (typeId == 2) {//部落
                            mCategoryList.clear();
                            for (int i = 0; i < entities.size(); i++) {
                                MicrobbsTag microbbsTagCategory = (MicrobbsTag) entities.get(i);
                                mCategory = microbbsTagCategory.getName();
                                if (!TextUtils.isEmpty(mCategory) && mCategoryList != null) {
                                    mCategoryList.add(mCategory);
                                    mLaibaMap.put(mCategory, microbbsTagCategory);
                                }
                            }
                        }

                    }


                });
    }


    public boolean isFirstClick() {
        return mFirstClick;
    }


    /**
     * Shows the arrow image only at position, and only when that tab is tagged 别院, 部落 or 推荐; all
     * other images become invisible. The loop runs over groupValues but indexes tabImg, so tabImg
     * needs at least as many entries. A non-matching selected tab keeps its current visibility.
     */
    public void setSelectImage(int position, TabButtonGroupView switchView) {
        if (switchView == null) {
            return;
        }
        List<RelativeLayout> tabLayouts = switchView.getGroupLayout();
        List<ImageView> tabImg = switchView.getTabImg();
        CharSequence[] groupValues = switchView.getGroupValue();
        if ((tabLayouts == null) || (tabLayouts.isEmpty()))
            return;
        if ((tabImg == null) || (tabImg.isEmpty()))
            return;
        if ((groupValues == null) || (groupValues.length == 0))
            return;
        for (int i = 0; i < groupValues.length; i++) {
            ImageView tabImage = tabImg.get(i);
            if (i == position) {
                if (isHospitalOrTribe(i, tabLayouts)) {
                    tabImage.setVisibility(View.VISIBLE);
                } else {
                    continue;
                }
            } else {
                tabImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true for tabs tagged 别院, 部落 or 推荐. The tag at position must be non-null and position
     * must be in range, or this throws.
     */
    public boolean isHospitalOrTribe(int position, List<RelativeLayout> tabLayouts) {
        if (("别院".equals(tabLayouts.get(position).getTag().toString())
                || "部落".equals(tabLayouts.get(position).getTag().toString())))
            return true;
        else if ("推荐".equals(tabLayouts.get(position).getTag().toString())) {
            return true;
        }
        return false;
    }

    /**
     * index picks the list: 1 shows recommend classes, 2 shows 别院 channels and 3 shows 部落 tags.
     * Any other index shows an empty grid and leaves the title and mIsLaiba unchanged.
     */
    private void showPopwindow(final int index, final TabButtonGroupView forumTabGroupView,
                               final ImageView selectImg, boolean isFromBBSTab) {
        List<String> list = new ArrayList<>();
        // Built only once. The isFromBBSTab value of this first call fixes the layout, height,
        // close icon and animation for every later opening.
        if (mPopupWindow == null) {
            if (isFromBBSTab) {
                mView = LayoutInflater.from(mContext).inflate(R.layout.bbs_class_pop2, null);
            } else {
                mView = LayoutInflater.from(mContext).inflate(R.layout.bbs_class_pop, null);
            }
            mCategoryTitle = (TextView) mView.findViewById(R.id.all_type);
            mCategoryTitle.setTextColor(StyleUtils.getColorOnMode(mContext, R.color.color_aaaaaa));
            mGridView = (GridView) mView.findViewById(R.id.gridview);
            // Only the non-BBS layout has the close icon, and the click listener below is set only
            // in that case.
            if (!isFromBBSTab) {
                mCloseIcon = (ImageView) mView.findViewById(R.id.close);
            }
            if (isFromBBSTab) {
                mPopupWindow = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            } else {
                mPopupWindow = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            }

            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setClippingEnabled(false);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (isFromBBSTab) {
                mPopupWindow.setAnimationStyle(R.style.pop_anim2);
            } else {
                mPopupWindow.setAnimationStyle(R.style.pop_anim);
            }
        }
        if (index == 1) { // 如果是推荐
            mIsLaiba = false;
            mCategoryTitle.setText(mContext.getString(R.string.recommend_class_title));
            list.clear();
            // removeDuplicate also dedups the field list itself in place before its entries are
            // copied into the grid's list.
            list.addAll(removeDuplicate(mRecommendClassifyList));
        } else if (index == 2) { // 如果是别院
            mIsLaiba = false;
            mCategoryTitle.setText(mContext.getString(R.string.teach_class_title));
            list.clear();
            list.addAll(removeDuplicate(mTechChannelList));
        } else if (index == 3) { // 如果是部落
            mIsLaiba = true;
            mCategoryTitle.setText(mContext.getString(R.string.bbs_class_title));
            list.clear();
            list.addAll(removeDuplicate(mCategoryList));
        }
        if (!isFromBBSTab) {
            mCloseIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
        }
        // Rebound on every opening so the handler uses the current index and tab group.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = (String) parent.getAdapter().getItem(position);
                // Null unless text is a 部落 name recorded in mLaibaMap.
                Entity entity = mLaibaMap.get(text);
                if (!TextUtils.isEmpty(text)) {
                    // The "TOP100" entry relabels the tab as "部落", while listeners still receive
                    // "TOP100".
                    if ("TOP100".equals(text)) {
                        setTabText(index, "部落", forumTabGroupView);
                    } else {
                        setTabText(index, text, forumTabGroupView);
                    }

                    for (OnGridViewChangedEventListener listener : mOnGridViewChangedEventListeners) {
                        listener.onChanged(text, index, entity);
                    }
                }
                // The position is stored even when the picked text is empty, and then no listener
                // is told.
                if (mIsLaiba) { // 如果是论坛
                    mLaibaPosition = position;
                } else {
                    mTechPosition = position;
                }
                mPopupWindow.dismiss();
            }
        });
        ForumTabAdapter adapter = new ForumTabAdapter(mContext, list);
        if (mIsLaiba) { // 如果论坛
            adapter.setSelectPosition(mLaibaPosition);
            UserEventStatistics.stateBaiduEvent(mContext, R.string.laiba_class_forum);
        } else {
            adapter.setSelectPosition(mTechPosition);
            UserEventStatistics.stateBaiduEvent(mContext, R.string.tech_class_forum);
        }
        mGridView.setAdapter(adapter);
        // The mode-dependent background is applied only on API 16 and later, where
        // View.setBackground exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mView.setBackground(mContext.getResources().getDrawable(StyleUtils.getTopDrawableOnMode(mContext, R.drawable.forum_tab_pop_bg)));
        }
        // Undoes the opening effects: restores the arrow image, and either sets window alpha back
        // to 1.0 or reports the background off to the BBS listener.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                selectImg.setImageResource(R.drawable.tab_down);
                if (!isFromBBSTab) {
                    WindowManager.LayoutParams windowAttributes = ((Activity) mContext).getWindow().getAttributes();
                    windowAttributes.alpha = 1.0F;
                    ((Activity) mContext).getWindow().setAttributes(windowAttributes);
                } else if (onBBSTabFragmentBGListener != null) {
                    onBBSTabFragmentBGListener.onBackgroundChange(false);
                }
            }
        });
        // Dimming happens only outside night mode: the activity window goes to alpha 0.4, or on
        // the BBS tab the listener is told the background is on.
        UserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
        if (userConfiguration != null && !userConfiguration.isNightMode()) {
            if (!isFromBBSTab) {
                WindowManager.LayoutParams windowAttributes = ((Activity) mContext).getWindow().getAttributes();
                windowAttributes.alpha = 0.4F;
                ((Activity) mContext).getWindow().setAttributes(windowAttributes);
            } else if (onBBSTabFragmentBGListener != null) {
                onBBSTabFragmentBGListener.onBackgroundChange(true);
            }
        }
        // Anchored at the top of the decor view and pushed down 78dp converted to pixels.
        if (mPopupWindow != null)
            mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.TOP, 0, ContextUtils.dip2px(mContext, 78));
    }

    /**
     * Logs a tab-specific statistics event for 别院 or 部落; a 推荐 tab logs nothing.
     */
    private void stateBaiduEvent(int position, List<RelativeLayout> tabLayouts) {
        if ("别院".equals(tabLayouts.get(position).getTag().toString())) {
            UserEventStatistics.stateBaiduEvent(mContext, R.string.tech_forum);
        } else if ("部落".equals(tabLayouts.get(position).getTag().toString())) {
            UserEventStatistics.stateBaiduEvent(mContext, R.string.laiba_forum);
        }
    }

    /**
     * Disposes only the subscription held in mDisposable, which after onResume is the recommend
     * load.
     */
    public void onDestory() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }

    }

    /**
     * Re-arms the first-click state and starts the three loads in order. Each load replaces
     * mDisposable, so the recommend load is the one held at the end.
     */
    public void onResume(Context context) {
        mFirstClick = true;
        getMicrobbsCategoryList(context, 1, KEY_TECH_CACHE);
        getMicrobbsCategoryList(context, 2, KEY_MICROBBS_CACHE);
        getRecommendItem(context, KEY_RECOMMENDCLASSIFY_CACHE);
    }

    public void setFirstClick(boolean firstClick) {
        mFirstClick = firstClick;
    }

    public void setFirstInit(boolean firstInit) {
        mFirstinit = firstInit;
    }

    /**
     * Changes the label only on tabs tagged 别院, 部落 or 推荐. For position 2 it also moves
     * mTechPosition to the text's index in mTechChannelList, or to 0 when absent: with [A, B, C],
     * "C" gives 2 and "X" gives 0.
     */
    public void setTabText(int position, String text, TabButtonGroupView forumTabGroupView) {
        if (forumTabGroupView == null) {
            return;
        }
        List<RelativeLayout> tabLayouts = forumTabGroupView.getGroupLayout();
        if (tabLayouts == null)
            return;
        List<RedTipTextView> groupButtons;
        if (isHospitalOrTribe(position, tabLayouts)) {
            groupButtons = forumTabGroupView.getGroupButtons();
            if ((groupButtons != null) && !groupButtons.isEmpty()) {
                RedTipTextView tabButton = groupButtons.get(position);
                if (tabButton != null)
                    tabButton.setText(text);
            }
        }
        if (position == 2) {
            mTechPosition = mTechChannelList.indexOf(text);
            if (mTechPosition == -1)
                mTechPosition = 0;
        }
    }

    /**
     * Dedups the passed list in place, keeping each first occurrence in order, and returns that
     * same list. For example, [推荐, A, 推荐, B] becomes [推荐, A, B].
     */
    private List<String> removeDuplicate(List<String> list) {
        LinkedHashSet set = new LinkedHashSet<String>(list.size());
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    public interface OnGridViewChangedEventListener {

        /**
         * name is the picked text, index is the tab position the popup was opened for, and entity
         * is the mLaibaMap match or null.
         */
        void onChanged(String name, int index, Entity entity);
    }

    public interface OnBBSTabFragmentBGListener {
        /**
         * Receives true when the BBS-tab popup opens outside night mode, and false on every
         * dismiss of a popup opened from the BBS tab.
         */
        void onBackgroundChange(boolean isBackgroundOn);
    }

    public void addOnGridViewChangedEventListener(OnGridViewChangedEventListener listener) {
        if (listener != null && !mOnGridViewChangedEventListeners.contains(listener)) {
            mOnGridViewChangedEventListeners.add(listener);
        }
    }

    /**
     * Holds only one listener; a new call replaces the previous one.
     */
    public void setOnBBSTabFragmentBGListener(OnBBSTabFragmentBGListener listener) {
        onBBSTabFragmentBGListener = listener;
    }
}
