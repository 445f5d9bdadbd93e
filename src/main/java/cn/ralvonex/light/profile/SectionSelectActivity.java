/*
 * Shows a grid of recommended sections and returns the tapped one to the caller as an activity
 * result. The grid comes from parallel resource arrays, filtered by the "constant_issuetype"
 * extra, and the adapter marks the section named by "constant_forumname". loadCurLocSection then
 * puts a city section first: the module cached in ForumFavoriteHelper if there is one, otherwise
 * the first result of a background search for the application's current city. Tapping an item sets
 * RESULT_OK with name, id and image extras; any other exit leaves the RESULT_CANCELED set in
 * initViews.
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.ModuleDBDataManager;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.SectionSelGridAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.SearchConnector;
import cn.ralvonex.option.DrawableOption;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 板块选择器
 */
public class SectionSelectActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {
    /**
     * Values compared against the "constant_issuetype" extra to filter the grid.
     */
    public static final String ISSUE_VIDEO = "video";
    public static final String ISSUE_TUSHUO = "tushuo";
    private static final String TAG = SectionSelectActivity.class.getSimpleName();
    private GridView mGridView;
    private SectionSelGridAdapter mGridAdapter;
    private List<DrawableOption> mGridList;
    private ConfigurationEx configuration;
    private UpbarView upbarView;
    private String mSelSection;
    /**
     * Read from the application only when no city module is cached; onGetAsyncLoadData needs it to
     * be non-null.
     */
    private LocationBo mCurLoction;
    private String mIssueType;

    /**
     * Returns the chosen section's name, id and image resource to the caller, then closes.
     */
    private void chooseSection(String name, String id, int image) {
        Intent intent = new Intent();
        intent.putExtra("constant_forumname", name);
        intent.putExtra("constant_forumid", id);
        intent.putExtra("constant_forumimage", image);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void getCurLoction() {
        LightApplication application = ((LightApplication) this.getApplication());
        mCurLoction = application.getLocationBo();
    }

    /**
     * Reads names, ids and logos as parallel arrays by index, so the id and logo arrays need at
     * least as many entries as the names. With the video type the picture entry is dropped, with
     * the tushuo type the video entry is dropped, and any other type, null included, keeps every
     * entry.
     */
    private List<DrawableOption> initRecommandItems() {
        String[] sectionNames = getResources().getStringArray(R.array.recommand_section_name_items);
        String[] sectionIds = getResources().getStringArray(R.array.recommand_section_id_items);
        TypedArray sectionLogos = getResources().obtainTypedArray(R.array.recommand_section_drawable_items);
        String pictureTitle = getResources().getString(R.string.recommand_section_item_picture);
        String videoTitle = getResources().getString(R.string.recommand_section_item_video);

        List<DrawableOption> list = new ArrayList<DrawableOption>();
        for (int i = 0; i < sectionNames.length; i++) {
            if (ISSUE_VIDEO.equals(mIssueType)) {
                if (pictureTitle.equals(sectionNames[i])) {
                    continue;
                }
            } else if (ISSUE_TUSHUO.equals(mIssueType)) {
                if (videoTitle.equals(sectionNames[i])) {
                    continue;
                }
            }
            // getResourceId returns 0 when the logo array has no resource at i.
            DrawableOption item = new DrawableOption(sectionNames[i], 5, sectionLogos.getResourceId(i, 0));
            item.setTitle(sectionNames[i]);
            item.setId(sectionIds[i]);
            list.add(item);
        }

        return list;
    }

    private void initUpbarView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setWindowTitle("");//隐藏
        upbarView.setCenterButtonText(R.string.section_select_title);
    }

    private void initViews() {
        mGridView = (GridView) findViewById(R.id.recommand_section_gv);
        mGridView.setOnItemClickListener(this);

        // The default result, so leaving by back or the upbar reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        mGridList = initRecommandItems();
        mGridAdapter = new SectionSelGridAdapter(this, mGridList);
        // The adapter highlights the section whose name came in with the intent.
        mGridAdapter.setmCurSection(mSelSection);
        mGridView.setAdapter(mGridAdapter);

    }

    private void loadCurLocSection() {
        // A cached city module is inserted at position 0 at once, with no search.
        ForumModule module = ForumFavoriteHelper.getTempCityModule();
        if (module != null) {
            DrawableOption item = new DrawableOption(module.getName(), 5, R.drawable.ic_place);
            item.setTitle(module.getName());
            item.setId(module.getId());
            mGridList.add(0, item);
            mGridAdapter.notifyDataSetChanged();
            return;
        }

        getCurLoction();
        // Without a location there is no city item and no search.
        if (mCurLoction == null) {
            return;
        }

        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, this, true, null);
        task.execute();
    }

    @Override
    public synchronized void onAsyncLoadUpdateDataProcess(Object taskData, Object... processData) {
        List modules = (List) processData[0];
        if (taskData == null || modules.size() <= 0) {
            return;
        }

        ForumModule module = (ForumModule) modules.get(0);
        ForumFavoriteHelper.setTempCityModule(module);
        DrawableOption item = new DrawableOption(module.getName(), 5, R.drawable.ic_place);
        item.setTitle(module.getName());
        item.setId(module.getId());
        mGridList.add(0, item);
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_select_main);
        configuration = ApplicationController.getConfiguration(this);
        mSelSection = this.getIntent().getStringExtra("constant_forumname");

        mIssueType = this.getIntent().getStringExtra("constant_issuetype");
        initUpbarView();
        initViews();
        loadCurLocSection();
        onNightModeChanged();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object param) {
        String curCityName = mCurLoction.getCity();
        // replace removes every occurrence of the character "市" from the city name, not just a
        // trailing one.
        if (curCityName.contains("市")) {
            curCityName = curCityName.replace("市", "");
        }

        List modules = null;
        ClientRecvObject clientRecvObject = SearchConnector.searchForum(getApplicationContext(), curCityName);
        // Falls back to the local module database when the network reply is null or unsuccessful.
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            modules = (List) clientRecvObject.getClientData();
        } else {
            modules = ModuleDBDataManager.searchModule(getApplicationContext(), curCityName);
        }
        // Publishes the modules from whichever source answered; the returned reply is not used,
        // because onGetAsyncLoadDataCompleted is empty.
        asyncTask.publishProcessData(modules);

        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the item straight from the adapter at the clicked position, with no offset.
        DrawableOption item = (DrawableOption) mGridAdapter.getItem(position);
        chooseSection(item.getTitle(), item.getId(), item.getDrawable());
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        onNightModeChangedCoverView();
        View layoutParent = findViewById(R.id.layout_parent);
        // Background resources for the parent layout and the grid come from StyleUtils for the
        // current mode.
        layoutParent.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        mGridView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onUpbarButtonClick(View view, int direction, String info) {
        if (direction == 0) {
            finish();
        }
    }
}
