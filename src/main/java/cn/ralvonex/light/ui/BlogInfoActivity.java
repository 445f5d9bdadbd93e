/*
 * Shows one blog's details. The intent supplies the category id, onCreate builds the views and
 * starts a load task, and the two async callbacks switch on the TaskData type (initial load,
 * subscribe, unsubscribe) to call the server and then update the screen. The loaded BlogDetailInfo
 * is shared state: binding it enables the subscribe button, the subscribe handlers flip its flag
 * and record the change in the local blog database, and leaving the screen compares that flag with
 * the one passed in to return a result. Theme colours are applied on creation and again whenever
 * night mode changes.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HorizontalListViewAdapter;
import cn.ralvonex.light.bo.BlogAdminInfo;
import cn.ralvonex.light.bo.BlogAdminList;
import cn.ralvonex.light.bo.BlogDetailInfo;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.BlogInfosDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.HorizontalListView;
import cn.ralvonex.network.BlogConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客详情信息
 */
public class BlogInfoActivity extends ActionBarActivityBase implements View.OnClickListener, AdapterView.OnItemSelectedListener, AsyncLoadDataListenerEx {
    private static final String TAG = "BlogInfoActivity";
    /**
     * Task type codes carried in each TaskData; a switch in onGetAsyncLoadData picks the server
     * request and a switch in onGetAsyncLoadDataCompleted picks the matching screen update.
     */
    private static final int TYPE_LOAD_INIT = 1;
    private static final int TYPE_ATTENTION = 2;
    private static final int TYPE_CANCEL_ATTENTION = 3;
    /**
     * %1$s is replaced with the first admin's user id in binderDataToView to build the avatar
     * address.
     */
    private static final String AVATAR_IMAGE_URL_FORMAT = "http://tx.tianyaui.com/logo/%1$s";

    private HorizontalListViewAdapter mAdminInfoListViewAdapter;
    private String mCategoryId;
    private int mCategoryType;
    /**
     * Backing list handed to the horizontal adapter; it is only appended to, so the adapter must
     * be notified after each change.
     */
    private final List<Entity> mAdminInfoList = new ArrayList<Entity>();
    private HorizontalListView mAdminListView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private TextView mBlogNameView;
    private TextView mBlogMoneyView;
    private TextView mBlogSubscriptionsView;
    private TextView mLookBlogHistory;
    private Button mAttentionView;
    /**
     * Subscription state as given by the caller; back() compares it with the loaded state to
     * decide whether to return a result.
     */
    private boolean mIsAttention;
    /**
     * Kept after binding so a later subscribe can store the avatar address with the local blog
     * record; it stays null when the blog has no admins.
     */
    private String mImageUrl;
    private ImageView mHeaderImageView; // 头部ICON

    private ConfigurationEx mConfiguration;
    /**
     * Null until the initial load succeeds; rebindStateToAttentionView and the subscribe
     * completion handlers dereference it.
     */
    private BlogDetailInfo mBlogDetailInfo;
    private DisplayImageOptions mOptions;
    private RelativeLayout mBlogHistoryLayout; // 博客历史的入口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mCategoryId = intent.getStringExtra("extra_blog_category_id");
            // A missing type defaults to 1 and a missing attention flag to false.
            mCategoryType = intent.getIntExtra("extra_blog_category_type", 1);
            mIsAttention = intent.getBooleanExtra("extra_blog_attention", false);
            // Without an id there is nothing to load, so the screen closes before any layout or
            // task is created.
            if (TextUtils.isEmpty(mCategoryId)) {
                ContextUtils.showToast(this, R.string.blog_info_toast_id_not_exist);
                finish();
                return;
            }
        }
        setContentView(R.layout.blog_info);
        mConfiguration = ApplicationController.getConfiguration(this);
        // Image options: a stub blog icon shows while loading, images are cached in memory and on
        // disk, and RGB_565 uses two bytes per pixel instead of four.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showStubImage(StyleUtils.getDefaultBlogIconRes(this));
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();

        // initView must come first because applyTheme and the load callbacks write to the view
        // fields it assigns.
        initView();
        loadDataFromServer();
        this.applyThemeWithConfigArg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void attenToServer() {
        new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(TYPE_ATTENTION, null, false), null).execute();
    }

    private void back() {
        // Acts only when the subscription state changed during this visit: opened with false and
        // then subscribed gives true, so RESULT_OK with true is returned and the screen finishes;
        // with no change no result is set.
        if (mBlogDetailInfo != null && mIsAttention != mBlogDetailInfo.isAttention()) {
            Intent intent = new Intent();
            intent.putExtra("extra_blog_attention", mBlogDetailInfo.isAttention());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void bindAvatarToImageView(String imageUrl, ImageView imageView, DisplayImageOptions options) {
        ImageLoader mImageLoader = ImageLoaderUtils.createImageLoader(this);
        // With null options nothing is displayed.
        if (options != null) {
            mImageLoader.displayImage(imageUrl, imageView, options);
        }
    }

    /*
     * 将服务器返回的数据绑定到界面上.
     */
    private void binderDataToView(BlogDetailInfo blogDetailInfo) {
        if (blogDetailInfo == null) {
            return;
        }
        mBlogDetailInfo = blogDetailInfo;
        mAttentionView.setEnabled(true);
        BlogAdminList blogAdminList = mBlogDetailInfo.getAdminList();
        // The first admin's name becomes the title; the size check keeps get(0) from running on an
        // empty list.
        if (blogAdminList != null && blogAdminList.getAdminList().size() > 0) {
            // Appends rather than replaces, so each successful load adds its admins to the list
            // already shown.
            mAdminInfoList.addAll(blogAdminList.getAdminList());
            mAdminInfoListViewAdapter.notifyDataSetChanged();
            BlogAdminInfo blogAdminInfo = (BlogAdminInfo) mAdminInfoList.get(0);
            mTitleView.setText(blogAdminInfo.getUserName());
        }

        mDescriptionView.setText(mBlogDetailInfo.getDescription());
        mBlogNameView.setText(mBlogDetailInfo.getTitle());
        // Concatenation turns the value into a String so setText treats it as text.
        mBlogMoneyView.setText(mBlogDetailInfo.getMoney() + "");
        mBlogSubscriptionsView.setText(mBlogDetailInfo.getSubscriptions() + "");
        boolean isAttention = mBlogDetailInfo.isAttention();
        // Also writes the flag back into the model, and sets the button's look and label.
        rebindStateToAttentionView(isAttention);
        // The avatar is only requested when at least one admin exists.
        if (!mAdminInfoList.isEmpty()) {
            mImageUrl = String.format(AVATAR_IMAGE_URL_FORMAT, ((BlogAdminInfo) mAdminInfoList.get(0)).getUserId());
            bindAvatarToImageView(mImageUrl, mHeaderImageView, mOptions);
        }
    }

    private void loadDataFromServer() {
        new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(TYPE_LOAD_INIT, null, false), null).execute();
    }

    private void cancelAttenToServer() {
        new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(TYPE_CANCEL_ATTENTION, null, false), null).execute();
    }

    private void initView() {
        mLookBlogHistory = (TextView) findViewById(R.id.look_blog_history);
        mBlogHistoryLayout = (RelativeLayout) findViewById(R.id.blog_history_layout);
        mBlogHistoryLayout.setOnClickListener(this);
        mAdminListView = (HorizontalListView) findViewById(R.id.moderators);
        mTitleView = (TextView) findViewById(R.id.title);
        mDescriptionView = (TextView) findViewById(R.id.description);
        mBlogNameView = (TextView) findViewById(R.id.blog_name);
        mBlogMoneyView = (TextView) findViewById(R.id.blog_money);
        mBlogSubscriptionsView = (TextView) findViewById(R.id.blog_subscriptions);
        mAttentionView = (Button) findViewById(R.id.attention);
        mHeaderImageView = (ImageView) findViewById(R.id.head_icon);
        mAdminInfoListViewAdapter = new HorizontalListViewAdapter(mAdminInfoList, BlogInfoActivity.this);
        mAdminListView.setAdapter(mAdminInfoListViewAdapter);
        mAdminListView.setOnItemSelectedListener(this);
        mAttentionView.setOnClickListener(this);

        // The button stays disabled until a successful load binds data, and a disabled button
        // delivers no clicks, so onClick's attention branch only runs with mBlogDetailInfo set.
        if (mBlogDetailInfo == null) {
            mAttentionView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.attention) {
            // The current loaded state picks the opposite action: subscribed means unsubscribe,
            // otherwise subscribe.
            if (mBlogDetailInfo.isAttention()) {
                cancelAttenToServer();
            } else {
                attenToServer();
            }
        } else if (id == R.id.blog_history_layout) {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_blog_detail_history);
            // The title is passed as null when no details have loaded yet.
            ActivityBuilder.showBlogInfoHistoryActivity(this, mBlogDetailInfo != null ? mBlogDetailInfo.getTitle() : null, mCategoryId, mCategoryType);
        }
    }

    private void rebindStateToAttentionView(boolean isAttention) {
        // Keeping the model in sync means the next click chooses the opposite request and back()
        // can see the change.
        mBlogDetailInfo.setAttention(isAttention);
        if (isAttention) {
            mAttentionView.setBackgroundResource(R.drawable.blog_detail_info_cancel_order_selector);
            mAttentionView.setTextColor(getResources().getColor(R.color.font_maincolor));
            mAttentionView.setText(R.string.blog_info_cancel_attention);
        } else {
            mAttentionView.setBackgroundResource(R.drawable.blog_detail_info_order_selector);
            mAttentionView.setTextColor(getResources().getColor(R.color.white));
            mAttentionView.setText(R.string.blog_info_attention);
        }
    }

    @Override
    public void onBackPressed() {
        // back() runs first so a changed state is returned as the result before the default back
        // handling closes the screen.
        back();
        super.onBackPressed();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object arg) {
        // Returns null when there is no task data or no logged-in user; the completion handler
        // then treats the null result as a failure.
        if (arg == null) {
            return null;
        }
        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user == null) {
            return null;
        }
        int actionType = ((TaskData) arg).getType();
        switch (actionType) {
        // Each case returns the server result, which onGetAsyncLoadDataCompleted casts to
        // ClientRecvObject.
        case TYPE_LOAD_INIT: {
            return BlogConnector.getBlogByBlogId(this, user, mCategoryId, BlogDetailInfo.ENTITY_CREATOR);
        }
        case TYPE_ATTENTION: {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_info_open);
            return NewMicrobbsConnector.addWireSub(this, mCategoryId, user);
        }
        case TYPE_CANCEL_ATTENTION: {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_info_cancel);
            return NewMicrobbsConnector.delWireSub(this, mCategoryId, user);
        }
        default:
            return null;
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object resultObj) {
        // resultObj is whatever onGetAsyncLoadData returned, which may be null.
        int actionType = ((TaskData) data).getType();
        ClientRecvObject result = (ClientRecvObject) resultObj;
        switch (actionType) {
        case TYPE_CANCEL_ATTENTION: {
            // On success the button flips to the unsubscribed look, a toast confirms, and the blog
            // is removed from the local database by its category id.
            if (result != null && result.isSuccess()) {
                rebindStateToAttentionView(false);
                ContextUtils.showToast(this, R.string.cancle_order_blog_success);
                BlogInfoBo blogInfo = new BlogInfoBo();
                blogInfo.setBlogId(mBlogDetailInfo.getCategoryId());
                BlogInfosDBDataManager.delWireDBAndNotice(this, blogInfo, LoginUserManager.getLoginUser(mConfiguration));
            } else {
                // The result passed here may be null, for example when no user was logged in.
                ClientMessageUtils.showErrorMessage(this, result);
            }
            break;
        }
        case TYPE_LOAD_INIT: {
            // A failed initial load shows no message and leaves the subscribe button disabled.
            if (result != null && result.isSuccess()) {
                BlogDetailInfo blogDetailInfo = (BlogDetailInfo) result.getClientData();
                binderDataToView(blogDetailInfo);
            }
            break;
        }
        case TYPE_ATTENTION: {
            if (result != null && result.isSuccess()) {
                // On success the local record is built from the loaded details plus mImageUrl
                // before being added to the database.
                rebindStateToAttentionView(true);
                ContextUtils.showToast(this, R.string.order_blog_success);
                BlogInfoBo blogInfo = new BlogInfoBo();
                blogInfo.setBlogId(mBlogDetailInfo.getCategoryId());
                blogInfo.setName(mBlogDetailInfo.getTitle());
                blogInfo.setDes(mBlogDetailInfo.getDescription());
                blogInfo.setIconResUrl(mImageUrl);
                BlogInfosDBDataManager.addWireDBAndNotice(this, blogInfo, LoginUserManager.getLoginUser(mConfiguration));
            } else {
                ClientMessageUtils.showErrorMessage(this, result);
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void applyTheme(boolean isNight) {
        super.applyTheme(isNight);
        // Labels use the main colour and values the secondary colour; each day/night resource pair
        // is resolved through StyleUtils.applyDrawableToView.
        findViewById(R.id.blog_detail_info_main_view).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        ((TextView) findViewById(R.id.owner_tv)).setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        ((TextView) findViewById(R.id.blog_name_tv)).setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        ((TextView) findViewById(R.id.blog_money_tv)).setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        ((TextView) findViewById(R.id.blog_subscriptions_tv)).setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        ((TextView) findViewById(R.id.description_tv)).setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));

        mTitleView.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        int fontSecondary = getResources().getColor(R.color.font_secondarycolor);
        mDescriptionView.setTextColor(fontSecondary);
        mBlogNameView.setTextColor(fontSecondary);
        mBlogMoneyView.setTextColor(fontSecondary);
        mBlogSubscriptionsView.setTextColor(fontSecondary);
        mLookBlogHistory.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));

        mBlogHistoryLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.drawable.blog_detail_info_history_selector, R.drawable.blog_detail_info_history_night_selector));
        int bgItemRes = StyleUtils.applyDrawableToView(this,
                R.color.blog_detail_info_item_bg_color, R.color.blog_detail_info_item_bg_night_color);
        findViewById(R.id.header_layout).setBackgroundResource(bgItemRes);
        findViewById(R.id.owner_layout).setBackgroundResource(bgItemRes);
        findViewById(R.id.description_layout).setBackgroundResource(bgItemRes);
        findViewById(R.id.blog_name_layout).setBackgroundResource(bgItemRes);
        findViewById(R.id.blog_money_layout).setBackgroundResource(bgItemRes);
        findViewById(R.id.blog_subscriptions_layout).setBackgroundResource(bgItemRes);

        int sectionLineBg = StyleUtils.applyDrawableToView(this,
                R.color.sectionline_normal_bg, R.color.sectionline_night_bg);

        findViewById(R.id.div2).setBackgroundResource(sectionLineBg);
        findViewById(R.id.div5).setBackgroundResource(sectionLineBg);
        findViewById(R.id.div6).setBackgroundResource(sectionLineBg);
        findViewById(R.id.div7).setBackgroundResource(sectionLineBg);

        // The adapter is notified so its rows are drawn again after the theme changes.
        if (mAdminInfoListViewAdapter != null) {
            mAdminInfoListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNightModeChanged() {
        this.applyThemeWithConfigArg();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // back() sets a result only if the state changed; finish then closes the screen in
            // either case.
            back();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyThemeWithConfigArg() {
        // Reads the night-mode flag from the user configuration and applies the matching theme.
        this.applyTheme(mUserConfiguration.isNightMode());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mAdminInfoList directly because the adapter is built on that same
        // list.
        BlogAdminInfo result = (BlogAdminInfo) mAdminInfoList.get(position);
        if (result != null) {
            User user = new User();
            // A minimal User carrying only the admin's id and name is enough to open that admin's
            // profile screen.
            user.setLoginId(result.getUserId());
            user.setUserName(result.getUserName());
            ActivityBuilder.showMyProfileActivity(this, user);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
