/*
 * Runs one step of creating a microbbs, where the user picks a type tag from a list fetched over
 * the network and can attach a located address. onCreate starts a background task:
 * onGetAsyncLoadData fetches the tags and publishes them, and onAsyncLoadUpdateDataProcess copies
 * them into the list the adapter shows. Tapping the address panel starts location, and a
 * successful result is stored and displayed. onNextClick packs the location and the chosen tag
 * into an integer-keyed map for onDataUpdateListener, and refuses to continue without a tag. The
 * permission, tag id and location survive recreation through the saved-instance bundle.
 */
package cn.ralvonex.light.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsTypeAdapter;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表权限
 *
 */
@SuppressLint("ValidFragment")
public class MicrobbsCreatePermissionFragment extends MicrobbsCreateBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {
    private final String tag = MicrobbsCreatePermissionFragment.class.getSimpleName();

    /**
     * Divider views whose background is recolored on every night-mode change.
     */
    private final int[] sDivIds = { R.id.div1, R.id.div2 };
    /**
     * Comes from the arguments (default 3) or from restored state (default 1), and is written back
     * in onSaveInstanceState.
     */
    private int mPermission;

    private ListView mSortListView;
    private TextView mMicrobbsAddresView;
    private MicrobbsTypeAdapter mMicrobbsTypeAdapter;

    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private final List<Entity> mMicrobbsTypeList = new ArrayList<Entity>();
    /**
     * The selected tag; when restored from saved state it carries only its id.
     */
    private MicrobbsTag mMicrobbsTag;
    private ConfigurationEx configuration;
    /**
     * Stays null until location succeeds or a saved location is restored; onNextClick and
     * onSaveInstanceState both read it.
     */
    private LocationBo mLocationBo;

    public MicrobbsCreatePermissionFragment() {
    }

    public MicrobbsCreatePermissionFragment(Configuration configuration) {
    }

    /**
     * Turns null into "" so that concatenation never inserts the text "null"; for example,
     * province "A" with a null city gives "A", not "Anull".
     */
    private String checkEmpty(String str){
        if (TextUtils.isEmpty(str)){
            return "";
        }
        return  str;
    }

    private void loadData() {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(getActivity(), configuration, this, null, null);
        loadDataAsyncTask.execute();
    }

    /**
     * 展示定位位置
     */
    private void showLocateAddress() {
        if (mLocationBo != null) {

            String province =  checkEmpty(mLocationBo.getProvince());
            String city = checkEmpty(mLocationBo.getCity());
            String area = checkEmpty(mLocationBo.getDistrict());
            String poi = checkEmpty(mLocationBo.getPoi());
            // The parts are joined with no separator, and empty parts drop out.
            String locationAddress = province + city + area + poi;
            // The error text is shown only when all four parts are empty.
            if (TextUtils.isEmpty(locationAddress)) {
                mMicrobbsAddresView.setText(R.string.select_microbbs_location_error);
            } else {
                mMicrobbsAddresView.setText(locationAddress);
            }
        }

    }

    /**
     * 定位地理位置
     */
    private void startLocation() {
        LightApplication application = (LightApplication) getActivity().getApplication();
        application.startLocation(new LightApplication.OnLocationListener() {

            @Override
            public void onLocationEnd(LocationBo result, int errorCode) {
                // Any errorCode other than 1, or a null result, counts as failure and leaves
                // mLocationBo unchanged.
                if (errorCode != 1 || result == null) {
                    mMicrobbsAddresView.setText(R.string.select_microbbs_location_error);
                } else {
                    try {
                        mLocationBo = result;
                        showLocateAddress();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(final Object state, final Object... values) {
        // values[0] is the list that onGetAsyncLoadData passed to publishProcessData.
        List<Entity> result = (List<Entity>) values[0];
        // A null list keeps the current entries rather than clearing them.
        if (result == null) {
            return;
        }
        // Clearing and refilling the shared list, then notifying, lets the adapter pick up the new
        // tags without a new adapter.
        mMicrobbsTypeList.clear();
        mMicrobbsTypeList.addAll(result);
        mMicrobbsTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object state) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object state, Object result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.microbbs_address_panel:
                // Location is started only when the network is available; otherwise a toast is
                // shown and nothing else changes.
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    try {
                        startLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ContextUtils.showToast(getActivity(), R.string.noconnection);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // If the fragment has no arguments, mPermission stays 0.
            mPermission = data.getInt("permission", 3);
        }
        loadData();
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.microbbs_create_permission, container, false);
        mainView = view.findViewById(R.id.mainview);
        mSortListView = (ListView) view.findViewById(R.id.sortlist);
        mMicrobbsAddresView = (TextView) view.findViewById(R.id.microbbs_address);
        View addressPanel = view.findViewById(R.id.microbbs_address_panel);
        addressPanel.setOnClickListener(this);
        view.requestLayout();

        // 检查是否存在指定的key和需要设定的圈子名称
        if (savedInstanceState != null) {
            // Restored values override the ones read from the arguments in onCreate.
            mPermission = savedInstanceState.getInt("permission", 1);
            String tagId = savedInstanceState.getString("tagid");
            if (tagId != null) {
                mMicrobbsTag = new MicrobbsTag();
                mMicrobbsTag.setId(tagId);
            }

            mLocationBo = (LocationBo) savedInstanceState.getSerializable("location");
            if (mLocationBo != null) {
                showLocateAddress();
            } else {
                // With no saved state at all, the address text keeps whatever the layout defines.
                mMicrobbsAddresView.setText(R.string.select_microbbs_location);
            }
        }

        // The adapter is built after the restore so that it receives the restored tag as its
        // selection.
        mMicrobbsTypeAdapter = new MicrobbsTypeAdapter(getActivity(), mMicrobbsTypeList, mMicrobbsTag);
        mSortListView.setDivider(null);
        mSortListView.setAdapter(mMicrobbsTypeAdapter);
        mSortListView.setOnItemClickListener(this);

        View sortListPanel = view.findViewById(R.id.sortlist_panel);
        sortListPanel.setVisibility(View.VISIBLE);
        // This has to come after mainView and mSortListView are assigned, because it recolors
        // both.
        onNightModeChanged();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The tapped item becomes the selection, and refreshing the adapter moves the highlight.
        mMicrobbsTag = (MicrobbsTag) mMicrobbsTypeAdapter.getItem(index);
        mMicrobbsTypeAdapter.setSelectedTag(mMicrobbsTag);
        mMicrobbsTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onNextClick() {
        Map<Integer, String> data = new HashMap<Integer, String>();
        if (mLocationBo != null) {
            // Key 9007 holds the joined address, and 9008 and 9009 hold longitude and latitude as
            // strings.
            data.put(9007, checkEmpty(mLocationBo.getProvince()) + checkEmpty(mLocationBo.getCity()) + checkEmpty(mLocationBo.getDistrict()) + checkEmpty(mLocationBo.getPoi()));
            data.put(9008, String.valueOf(mLocationBo.getLongitude()));
            data.put(9009, String.valueOf(mLocationBo.getLatitude()));
        } else {
            // Without a location, 9007 maps to null and no coordinate keys are added.
            data.put(9007, null);
        }

        if (mMicrobbsTag != null) {
            data.put(9003, mMicrobbsTag.getId());
        } else {
            ContextUtils.showToast(getActivity(), R.string.microbbsplsselecttype);
            // Returning false without calling the listener keeps the user on this step until a tag
            // is chosen.
            return false;
        }

        onDataUpdateListener.onDataUpdate(data, null);
        return true;
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        EntityListView.initList(mSortListView);
        int sectionLineResId = StyleUtils.getSectionLine(getActivity());
        int color = getResources().getColor(sectionLineResId);
        for (int id : sDivIds) {
            // Assumes the layout under mainView contains both divider ids; a missing one would
            // make v null.
            View v = mainView.findViewById(id);
            v.setBackgroundColor(color);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("permission", mPermission);
        if (mMicrobbsTag != null) {
            // Only the id is saved, which is why onCreateView rebuilds a tag that holds just the
            // id.
            outState.putString("tagid", mMicrobbsTag.getId());
        }

        if (mLocationBo != null) {
            outState.putSerializable("location", mLocationBo);
        }
    }

    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask sender, final Object state) {
        // Runs in the task's background work; the list is published only when the response exists
        // and reports success.
        ClientRecvObject clientRecvObject = MicrobbsConnector.getMicrobbsTagListForCreateMicrobbs(getActivity(), LoginUserManager.getLoginUser(configuration));
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            List<Entity> entityList = (List<Entity>) clientRecvObject.getClientData();
            sender.publishProcessData(entityList);
        }
        // Returning null is harmless, because onGetAsyncLoadDataCompleted ignores its result.
        return null;
    }
}
