/*
 * Shows the user's followed modules in the main list. A list header holds a horizontal strip of
 * area modules for one province, chosen by name. requestData starts a location lookup and two
 * async tasks, KEY_LOAD_FOLLOW_DATA and KEY_LOAD_CITY_DATA, which finish in no fixed order. Follow
 * results replace mList and append a null footer. City results fill mAllCities, and showPosition
 * then copies the children of the section matching mLastCity into mMyCities for CityAdapter. The
 * location result is compared with mLastCity to offer a switch. initContentView registers with
 * EventBus, and onDestroy unregisters.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.event.CheckProvinceEvent;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.MicroBBSCreateActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ChooseProvinceActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 关注列表,可以显示自己当前关注的版块列表， 本地的城市板块列表.
 */
public class MarkView extends ForumBaseView {

    /**
     * Task types dispatched by sendRequestData and processRequestData; any other type gets a null
     * request and is ignored on return.
     */
    private static final int KEY_LOAD_FOLLOW_DATA = 21;
    private static final int KEY_LOAD_CITY_DATA = 22;
    /**
     * Every section from the last city load; showPosition casts each entry to ForumSection and
     * matches on its name.
     */
    private final List<Entity> mAllCities = new ArrayList<Entity>();
    /**
     * Children of the matched section and the backing list of CityAdapter; each change is followed
     * by notifyDataSetChanged.
     */
    private final List<Entity> mMyCities = new ArrayList<Entity>();
    private HorizontalListView mCityList;
    private CityAdapter mCityAdapter;
    private LinearLayout mPositionLayout;
    private LinearLayout mGPSPositionLayout;
    private LinearLayout mSubPositionLayout;
    private LinearLayout mEmptyCityLayout;
    private View mChangePositionView;
    private TextView mExchangeView;
    private TextView mPositionView1;
    private TextView mPositionView2;
    /**
     * Area name currently shown. It is read from the saved configuration at setup and replaced by
     * a chosen province or the GPS province. It is stored without 市 and 省 once showPosition finds
     * a match, and is null after the reload button.
     */
    private String mLastCity;
    /**
     * Last successful location; it stays null until one arrives, and exchangePositionView does
     * nothing until then.
     */
    private LocationBo mGpsLocationBo;

    public MarkView(Context context) {
        super(context);
    }

    /**
     * Strips 市 and 省 from the GPS province and city and compares both with mLastCity. Example:
     * province "A省", city "B市" and mLastCity "A" match, so the plain position text and change
     * button show; with mLastCity "C" the sub layout offers a switch to "B" instead.
     */
    private void exchangePositionView() {
        if (mGpsLocationBo == null) {
            return;
        }
        String city = mGpsLocationBo.getCity().replace("市", "").replace("省", "");
        if (mGpsLocationBo.getProvince().replace("市", "").replace("省", "").equals(mLastCity)
                || city.equals(mLastCity)) {
            mPositionView1.setVisibility(View.VISIBLE);
            mChangePositionView.setVisibility(View.VISIBLE);
            mSubPositionLayout.setVisibility(View.GONE);
        } else {
            // The text names the GPS city, while the exchange button's handler switches using the
            // GPS province.
            mPositionView2.setText("定位到您在" + city + ",您可");
            mExchangeView.setText("切换到" + city);
            mPositionView1.setVisibility(View.GONE);
            mChangePositionView.setVisibility(View.GONE);
            mSubPositionLayout.setVisibility(View.VISIBLE);

        }
    }

    private void showLastPosition() {
        showPosition(mLastCity);
    }

    /**
     * A null or empty name changes nothing. Otherwise the stripped name is searched for as a
     * substring of each section name in list order, and the first section containing it wins, so
     * "A" matches a section named "A省". With no hit, mMyCities, mLastCity and every visibility
     * stay unchanged.
     */
    private void showPosition(String lastCity) {
        if (!TextUtils.isEmpty(lastCity)) {
            lastCity = lastCity.replace("市", "").replace("省", "");
            // A null name or children throws NullPointerException, and an entry that isn't a
            // ForumSection throws ClassCastException; either is caught and printed, leaving
            // whatever was already updated.
            try {
                for (Entity entity : mAllCities) {
                    ForumSection pfm = (ForumSection) entity;
                    if (pfm.getName().contains(lastCity)) {
                        mMyCities.clear();
                        mMyCities.addAll(pfm.getChildren());
                        mCityAdapter.notifyDataSetChanged();

                        /**界面处理，设置位置等于可用**/
                        mLastCity = lastCity;
                        mPositionLayout.setVisibility(View.VISIBLE);
                        mCityList.setVisibility(View.VISIBLE);
                        mSubPositionLayout.setVisibility(View.GONE);
                        mGPSPositionLayout.setVisibility(View.GONE);
                        mEmptyCityLayout.setVisibility(View.GONE);
                        // Runs after mLastCity was set to the stripped name, so it compares
                        // against the new value; mLastCity changes here only on a match.
                        exchangePositionView();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected View getListItemView(int position, View convertView, ViewGroup parent, Object data) {
        // A null item is the footer sentinel added after the follow list. It is inflated anew on
        // each call and never recycled, and its tag is null so the item branch below never reuses
        // it.
        if (data == null) {
            View footView = LayoutInflater.from(getContext()).inflate(R.layout.item_markview_list_footer, parent, false);
            footView.findViewById(R.id.btn_build).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creating a tribe needs a login; without one the login screen opens and
                    // nothing else happens.
                    if (!LoginUserManager.isLogined(mCfg)) {
                        ActivityBuilder.showLoginActivityForResult(((Activity) getContext()), 2, 109);
                        return;
                    }
                    Intent intent = new Intent(getContext(), MicroBBSCreateActivity.class);
                    getContext().startActivity(intent);
                }
            });
            ((TextView) footView.findViewById(R.id.txt_login_p1)).setTextColor
                    (StyleUtils.getColor(getContext(), R.color.color_888888, R.color.color_000000));
            if (!LoginUserManager.isLogined(mCfg)) {
                footView.findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            } else {
                footView.findViewById(R.id.layout_login).setVisibility(View.GONE);
                // With a login, the empty-data block shows only when the adapter holds exactly one
                // row, as when the follow list is empty and only the footer was added.
                if (mListAdapter.getCount() == 1) {
                    footView.findViewById(R.id.layout_empty_data).setVisibility(View.VISIBLE);
                } else {
                    footView.findViewById(R.id.layout_empty_data).setVisibility(View.GONE);
                }
            }
            footView.findViewById(R.id.layout_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityBuilder.showLoginActivityForResult(((Activity) getContext()), 2, 109);
                }
            });
            footView.setTag(null);
            return footView;
        }
        // A recycled view is reused only if it carries a module tag; the footer's null tag forces
        // a fresh item layout.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(getContext(), R.layout.item_markview_follow, null);
        }
        ForumModule forumModule = (ForumModule) data;
        // Tagging marks this as an item row for the recycling check above.
        convertView.setTag(forumModule);
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_icon);
        TextView tagView = (TextView) convertView.findViewById(R.id.item_tag);
        View divider = convertView.findViewById(R.id.divider);
        if (!TextUtils.isEmpty(forumModule.getIconImageUrl())) {
            mImageLoader.displayImage(forumModule.getIconImageUrl(), imageView, mOptions, null);
        }
        divider.setBackgroundColor(StyleUtils.getColor(getContext(), R.color.color_2b2b2b, R.color.color_e0e0e0));
        title.setTextColor(StyleUtils.getColor(getContext(), R.color.color_888888, R.color.color_000000));
        tagView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_222222, R.color.white));
        // The tag label appears only for LAIBA modules; permission 3 picks the first label, and
        // any other value picks the second.
        if (forumModule.getType() == ModuleTypeEnum.LAIBA) {
            tagView.setVisibility(View.VISIBLE);
            if (forumModule.getPermission() == 3) {
                tagView.setText("私密部落");
            } else {
                tagView.setText("部落");
            }
        } else {
            tagView.setVisibility(View.GONE);
        }
        StateListDrawableHelper.setStateListDrawableToImageView(getContext(), forumModule.getId(), imageView, position);
        title.setText(forumModule.getName());

        return convertView;
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        // Pairs with onDestroy; until that call the view stays registered and keeps receiving
        // events.
        EventBus.getDefault().register(this);
        // Seeds mLastCity before any data arrives, so the first city result can match it without
        // waiting for a location.
        mLastCity = ((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getContext())).getLastCity();
        mEmptyView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData(true);
            }
        });
        mEmptyView.findViewById(R.id.btn_build).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MicroBBSCreateActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void initListView(PullToRefreshListView pullToRefreshListView) {
        super.initListView(pullToRefreshListView);
        View topView = LayoutInflater.from(getContext()).inflate(R.layout.item_markview_list_head, null);
        mListView.getRefreshableView().addHeaderView(topView);
        mCityAdapter = new CityAdapter();
        mCityList = (HorizontalListView) topView.findViewById(R.id.cities);
        // The city strip stays hidden until a location succeeds or a match is shown.
        mCityList.setVisibility(View.GONE);
        mCityList.setAdapter(mCityAdapter);
        mCityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // ModuleEntityObject wrappers are unwrapped; any other non-null item is cast
                // directly to ForumModule.
                Object object = parent.getItemAtPosition(position);
                if (object == null) {
                    return;
                }

                ForumModule entity;
                if (object instanceof ModuleEntityObject) {
                    ModuleEntityObject obj = (ModuleEntityObject) object;
                    entity = (ForumModule) obj.getEntity();
                } else {
                    entity = (ForumModule) object;
                }
                ActivityBuilder.showForumModuleActivity((Activity) getContext(), entity);
                UserEventStatistics.stateForumEvent(getContext(), "导航-城市版块");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One handler opens ChooseProvinceActivity from the header's choose button, the empty
        // view's choose button and the change button.
        View.OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChooseProvinceActivity.class);
                getContext().startActivity(intent);
            }
        };
        topView.findViewById(R.id.btn_choose).setOnClickListener(listener);
        mEmptyView.findViewById(R.id.btn_choose).setOnClickListener(listener);
        mChangePositionView = topView.findViewById(R.id.btn_change);
        mChangePositionView.setOnClickListener(listener);
        mExchangeView = (TextView) topView.findViewById(R.id.btn_exchange);
        mExchangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mGpsLocationBo is non-null here: this button sits in mSubPositionLayout, which
                // only exchangePositionView makes visible, and only after a location arrived. The
                // GPS province is applied and saved under the "lastcity" key.
                showPosition(mGpsLocationBo.getProvince());
                UserConfigurationUtils.saveConfig(getContext(), "lastcity", mGpsLocationBo.getProvince());
                UserEventStatistics.stateForumEvent(getContext(), "导航-切换城市");
            }
        });

        mPositionLayout = (LinearLayout) topView.findViewById(R.id.layout_position);
        mSubPositionLayout = (LinearLayout) topView.findViewById(R.id.layout_subposition);
        mGPSPositionLayout = (LinearLayout) topView.findViewById(R.id.layout_gps_position);
        mEmptyCityLayout = (LinearLayout) topView.findViewById(R.id.layout_empty_city);

        // All position blocks start hidden; the location and city results decide which one shows.
        mPositionLayout.setVisibility(View.GONE);
        mSubPositionLayout.setVisibility(View.GONE);
        mGPSPositionLayout.setVisibility(View.GONE);
        mEmptyCityLayout.setVisibility(View.GONE);

        OnClickListener reloadPositionListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing mLastCity lets the next successful location adopt the GPS province in
                // reloadPosition.
                mLastCity = null;
                mPositionLayout.setVisibility(View.GONE);
                mGPSPositionLayout.setVisibility(View.GONE);
                mEmptyCityLayout.setVisibility(View.GONE);
                reloadPosition();
            }
        };
        topView.findViewById(R.id.btn_reload).setOnClickListener(reloadPositionListener);

        View.OnClickListener reloadDataListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                requestData(true);
            }
        };
        // The empty view's reload refetches follows, cities and location together.
        mEmptyView.findViewById(R.id.btn_reload).setOnClickListener(reloadDataListener);

        mPositionView1 = (TextView) topView.findViewById(R.id.txt_position1);
        mPositionView2 = (TextView) topView.findViewById(R.id.txt_position2);
        View divider = topView.findViewById(R.id.divider);
        divider.setBackgroundColor(StyleUtils.getColor(getContext(), R.color.color_2b2b2b, R.color.color_e0e0e0));
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Named for EventBus delivery on the main thread. A null section is ignored; otherwise its
     * name becomes mLastCity unstripped (showPosition strips it on a match), and everything
     * reloads.
     */
    public void onEventMainThread(CheckProvinceEvent event) {
        ForumModule module = event.getForumSection();
        if (module != null) {
            mLastCity = module.getName();
            showPosition(mLastCity);
            requestData(true);
        }
    }

    @Override
    protected void processRequestData(int type, Object obj) {
        // Follow results replace mList and append a null footer sentinel, which getListItemView
        // renders. City results replace mAllCities and re-run the match for mLastCity. Other types
        // are ignored, and the base class isn't called.
        if (KEY_LOAD_FOLLOW_DATA == type) {
            mList.clear();
            mList.addAll((Collection) obj);
            mList.add(null);
            mListAdapter.notifyDataSetChanged();
        } else if (KEY_LOAD_CITY_DATA == type) {
            mAllCities.clear();
            if (obj != null) {
                // A null result leaves mAllCities empty, so showLastPosition finds no match and
                // the header stays as it was.
                mAllCities.addAll((Collection) obj);
            }
            showLastPosition();
        }
    }

    /**
     * Starts an asynchronous lookup; errorCode 1 with a non-null result counts as success. On
     * success the position block and strip show and the result is kept; on failure the empty-city
     * block shows. The GPS block is hidden either way.
     */
    public void reloadPosition() {
        ((LightApplication) getContext().getApplicationContext()).startLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(LocationBo bo, int errorCode) {
                if (errorCode == 1 && bo != null) {
                    mPositionLayout.setVisibility(View.VISIBLE);
                    mCityList.setVisibility(View.VISIBLE);
                    mGpsLocationBo = bo;
                    // A chosen or saved area takes priority: the GPS province is adopted only when
                    // none is set, and otherwise exchangePositionView just offers the switch.
                    if (TextUtils.isEmpty(mLastCity)) {
                        mLastCity = bo.getProvince();
                        showPosition(mLastCity);
                    }
                    exchangePositionView();
                } else {
                    mPositionLayout.setVisibility(View.GONE);
                    mCityList.setVisibility(View.GONE);
                    mEmptyCityLayout.setVisibility(View.VISIBLE);
                }
                mGPSPositionLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void requestData(boolean isLoadMore) {
        // The three lookups run in parallel. If the location arrives before the city data,
        // showPosition finds nothing yet, but mLastCity is already set, and the later city
        // result's showLastPosition applies it. In the other order, the city result has already
        // matched any existing mLastCity.
        reloadPosition();
        LoadDataAsyncTaskEx task1 = new LoadDataAsyncTaskEx(getContext(), mCfg, mListener,
                new TaskData(KEY_LOAD_FOLLOW_DATA, null, isLoadMore), getContext().getString(R.string.load_data));
        task1.execute();
        LoadDataAsyncTaskEx task2 = new LoadDataAsyncTaskEx(getContext(), mCfg, mListener,
                new TaskData(KEY_LOAD_CITY_DATA, null, isLoadMore), getContext().getString(R.string.load_data));
        task2.execute();
    }

    @Override
    protected void requestDataComplete(TaskData taskData, ClientRecvObject result) {
        // An empty (not null) follow list resets mList to only the footer, so the login or
        // empty-data prompt shows.
        if (taskData.getType() == KEY_LOAD_FOLLOW_DATA && result != null) {
            List<ForumModule> list = (List) result.getClientData();
            if (list != null && list.size() == 0) {
                mList.clear();
                mList.add(null);
                mListAdapter.notifyDataSetChanged();
            }
        }
        // Without a connection the empty view switches to its no-network and empty-city blocks and
        // hides the position parts and the city strip.
        if (!ContextUtils.checkNetworkConnection(getContext())) {
            mEmptyView.findViewById(R.id.layout_position).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.layout_subposition).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.layout_gps_position).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.layout_empty_city).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.layout_not_network).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.layout_empty_data).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.cities).setVisibility(View.GONE);
        }
    }

    @Override
    protected ClientRecvObject sendRequestData(TaskData taskData) {
        // Unlike the other views, unknown types return null here instead of going to the base
        // class.
        if (taskData.getType() == KEY_LOAD_FOLLOW_DATA) {
            return MarkConnector.getFollows(getContext(), mUser);
        } else if (taskData.getType() == KEY_LOAD_CITY_DATA) {
            return QingConnecor.getLeftAreaForumById(getContext(), mUser);
        }
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_markview_root;
    }

    @Override
    protected String getStatisticsLabel() {
        return "导航-关注版块";
    }

    /**
     * Adapter for the horizontal strip, backed by mMyCities; every entry is cast to ForumSection,
     * and every id is 0.
     */
    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMyCities.size();
        }

        @Override
        public Object getItem(int i) {
            return mMyCities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_markview_my_city, null);
            }
            ForumSection forumModule = (ForumSection) getItem(i);
            TextView title = (TextView) view.findViewById(R.id.item_title);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_icon);
            // The state-list drawable goes on first; the remote icon loads only when a URL is
            // present.
            StateListDrawableHelper.setStateListDrawableToImageView(getContext(), forumModule.getId(), imageView, i);
            if (!TextUtils.isEmpty(forumModule.getIconImageUrl())) {
                mImageLoader.displayImage(forumModule.getIconImageUrl(), imageView, mOptions, null);
            }
            title.setText(forumModule.getName());
            title.setTextColor(StyleUtils.getColor(getContext(), R.color.color_888888, R.color.color_000000));
            return view;
        }
    }

}
