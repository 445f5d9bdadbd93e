/*
 * Lets the user pick a province section, either from a list or from the head view, which shows the
 * province found by location lookup. The section list is loaded on an IO thread, from a cache kept
 * for 7 days or from the server, then handed to the adapter on the main thread. Only after the
 * list arrives does the location lookup start, because matching a province needs the list. A
 * 3-second timer shows a location error unless the lookup matches first. Any choice is cached,
 * posted as a CheckProvinceEvent and returned to the activity as its result.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ChooseProvinceAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.event.CheckProvinceEvent;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.NetUtil;
import cn.ralvonex.light.view.ChooseProvinceHeadView;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChooseProvinceFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, ChooseProvinceHeadView.HeadViewClickListener {

    private PullToRefreshListView mListView;
    private Disposable disposable;
    private User user;
    private List<Entity> provinceList;
    private ChooseProvinceAdapter adapter;
    private ChooseProvinceHeadView headView;
    private ForumSection nowProvince;
    /**
     * Read in onCreateView before initView, so the head view and adapter get the right theme.
     */
    private boolean isNightMode;
    /**
     * Reset to false before each lookup; the location callback ignores its result while this is
     * true.
     */
    private boolean isTimeOut;
    /**
     * The 3-second timeout subscription; the callback disposes it on a successful match so the
     * error does not appear.
     */
    private Disposable timeDisposable;

    private boolean cacheExpire(String name) {
        // The timestamp and the list are stored under two separate keys derived from name, here
        // "city".
        String key_ = "ForumTabFragment_" + name;
        EntityCacheject data = CacheDataManager.getDataFromCache(getContext(), key_);
        if (data != null && data.getCacheData() != null) {
            Date createDate = (Date) data.getCacheData();
            return DateUtils.checkExpireByDay(createDate, 7);
        }
        // With no stored timestamp the cache counts as expired, forcing a server load.
        return true;
    }

    private List<Entity> getCacheList(String name) {
        String key_data = "ForumTabFragment_data_" + name;
        EntityCacheject cacheData = CacheDataManager.getDataFromCache(getContext(), key_data);
        if (cacheData != null && cacheData.getCacheData() != null) {
            return (ArrayList<Entity>) cacheData.getCacheData();
        }
        return null;
    }

    private List<Entity> getNetCityList(String name) {
        // The request is built from the logged-in user; name only shapes the cache keys.
        ClientRecvObject clientRecvObject = QingConnecor.getLeftAreaForumById(getContext(), user);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ArrayList<Entity> list = (ArrayList<Entity>) clientRecvObject.getClientData();
            // Only a non-empty list refreshes the cache, so an empty reply does not overwrite
            // older data or reset the 7-day clock.
            if (null != list && !list.isEmpty()) {
                String key_ = "ForumTabFragment_" + name;
                CacheDataManager.setDataToCache(getContext(), key_, new Date());
                String key_data = "ForumTabFragment_data_" + name;
                CacheDataManager.setDataToCache(getContext(), key_data, list);
            }
            // Returns the server list even when empty; null means the request failed.
            return list;
        }
        return null;
    }

    private void getNowLocation() {
        // Shows the in-progress state first, so a quick failure below replaces it.
        headView.setLocationing();
        // Without a network the lookup is not started and no timer is set.
        if (!NetUtil.isConnected(getContext())) {
            headView.setLocationError();
            return;
        }
        isTimeOut = false;
        ((LightApplication) getContext().getApplicationContext()).requestLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(LocationBo locationBo, int code) {
                // Results that arrive after the timeout flag is set are dropped; only code 1 with
                // a location counts.
                if (!isTimeOut) {
                    if (code == 1) {
                        if (locationBo != null) {
                            if (timeDisposable != null) {
                                timeDisposable.dispose();
                            }
                            // The match result is ignored: with no match nowProvince keeps its old
                            // value and the head view keeps its last text.
                            getNowProvince(locationBo.getProvince());
                        }
                    }
                }
            }
        });
        // Cancels a timer left from an earlier lookup, so a relocation click does not show two
        // errors.
        if (timeDisposable != null) {
            timeDisposable.dispose();
        }
        // 3秒内未定位成功则显示定位失败
        timeDisposable = Observable.interval(3, 3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The first tick comes after 3 s; disposing here stops later ticks, so the
                        // error is shown once.
                        timeDisposable.dispose();
                        headView.setLocationError();
                    }
                });

    }

    private boolean getNowProvince(String province) {
        // Removes the city and province suffix characters so the name can match a section, e.g.
        // "广东省" becomes "广东". If nothing remains, contains("") is true and the first section
        // matches.
        province = province.replace("市", "");
        province = province.replace("省", "");
        // The first section whose name contains the cleaned text wins, so list order settles ties.
        for (Entity entity : provinceList) {
            ForumSection section = (ForumSection) entity;
            if (section.getName().contains(province)) {
                nowProvince = section;
                headView.setProvince(section.getName());
                return true;
            }
        }
        return false;
    }

    private void initView() {
        // Pull-to-refresh is off; the list is only a picker.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);
        headView = new ChooseProvinceHeadView(getContext(), isNightMode);
        headView.setListener(this);
        mListView.getRefreshableView().addHeaderView(headView);
        adapter = new ChooseProvinceAdapter(isNightMode);
        mListView.setAdapter(adapter);
        // The user must be set before getProvinceList, whose background step passes it to the
        // server request.
        user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getContext()));
        getProvinceList();
    }

    public void dealClick(ForumSection section) {
        if (section != null) {
            // The choice is saved under a fixed key so later screens can read the last province.
            CacheDataManager.setDataToCache(getContext(), "last_choose_province", section);
            EventBus.getDefault().post(new CheckProvinceEvent(section));
            Intent intent = new Intent();
            intent.putExtra("provinceMode", section);
            // The caller gets the section under "provinceMode" with RESULT_OK, and this screen
            // closes.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    public void getProvinceList() {
        // Observable.just runs the map once, on the IO scheduler, with "city" as the cache name.
        disposable = Observable.just("city")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<Entity>>() {
                    @Override
                    public List<Entity> apply(String name) throws Exception {
                        List<Entity> addAreaData = null;
                        // An expired or missing cache goes straight to the server.
                        if (cacheExpire(name)) {
                            addAreaData = getNetCityList(name);
                        } else {
                            addAreaData = getCacheList(name);
                            // A fresh but empty cache still falls back to the server.
                            if (null == addAreaData || addAreaData.isEmpty()) {
                                addAreaData = getNetCityList(name);
                            }
                        }
                        // The result is never null, so the adapter and the province match always
                        // get a list.
                        if (null == addAreaData) addAreaData = new ArrayList<>();
                        return addAreaData;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Entity>>() {
                    @Override
                    public void accept(List<Entity> list) throws Exception {
                        provinceList = list;
                        adapter.setProvinceList(provinceList);
                        // Started only here, after provinceList is set, because getNowProvince
                        // loops over it.
                        getNowLocation();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_remind, container, false);
        UserConfiguration config =
                (RalvonexUserConfiguration) UserConfigurationUtils
                        .getConfig(getContext());
        // A missing config falls back to day mode.
        isNightMode = config != null && config.isNightMode();
        if (isNightMode) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.application_bg_night));
        } else {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.application_bg));
        }
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // initView needs mListView and isNightMode, so it runs after both are set.
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending list load so its main-thread step does not touch views after destroy.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is checked against the adapter count before provinceList is indexed by it.
        if (id >= 0 && id < adapter.getCount()) {
            dealClick((ForumSection) provinceList.get((int) id));
        }
    }

    @Override
    public void onHeadViewClick() {
        // nowProvince stays null until a location matches, and dealClick ignores null, so an early
        // tap does nothing.
        dealClick(nowProvince);
    }

    @Override
    public void onReLocationProvince() {
        // Starts a new lookup; getNowLocation cancels the old timer itself.
        getNowLocation();
    }
}
