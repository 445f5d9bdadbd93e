/*
 * Shows one microbbs invitation or application passed in as a MicrobbsInvite under
 * "microbbsInvite", and lets the user accept or ignore it. Each network step is a
 * LoadDataAsyncTaskEx whose TaskData type picks the action: LOAD_MICROBBS_INFO fetches the
 * circle's details for its icon, and ACCEPT_TYPE and IGNORE_TYPE answer the item.
 * onGetAsyncLoadData runs the request, and onGetAsyncLoadDataCompleted applies the result, closing
 * with RESULT_OK after a successful answer. mInvitedBo and mMicrobbsBo are the state these
 * callbacks share.
 */
package cn.ralvonex.light.microbbs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsInvite;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.RoundedImageView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.TimeUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MicroBBsApplyContentActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener {
    /**
     * Task types. ACCEPT_TYPE and IGNORE_TYPE are also sent to the server as the action code, so
     * their values 1 and 2 matter.
     */
    private final static int LOAD_MICROBBS_INFO = 0;
    private final static int ACCEPT_TYPE = 1;
    private final static int IGNORE_TYPE = 2;
    private View mMainView;
    private RoundedImageView mApplyUserAvatar;
    private TextView mApplyUserName;
    private ImageView mInvMicrobbsAvatar;
    private TextView mInvMicrobbsName;
    private ConfigurationEx mConfiguration;
    private UpbarView mUpbarView;
    private TextView mApplyTime;
    private TextView mApplyMicrobbsAction;
    private TextView mMicrobbsApplyContent;
    private MicrobbsInvite mInvitedBo;
    private DisplayImageOptions options;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    /**
     * Circle details: onCreate sets the category id, and the info task overwrites the fields in
     * place through copyFromMicroBbs when it succeeds.
     */
    private final MicrobbsBo mMicrobbsBo = new MicrobbsBo();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.microbbs_apply_content);

        // Icon options: memory and disk caching, RGB_565 bitmaps, and the default circle icon when
        // the URL is empty or loading fails.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.showImageForEmptyUri(StyleUtils.getDefaultMicrobbsIconRes(this));
        builder.showImageOnFail(StyleUtils.getDefaultMicrobbsIconRes(this));

        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        mConfiguration = ApplicationController.getConfiguration(this);
        mMainView = findViewById(R.id.mainview);
        mUpbarView = (UpbarView) findViewById(R.id.upbar);
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);
        // Every view filled below reads from this object.
        mInvitedBo = (MicrobbsInvite) getIntent().getSerializableExtra("microbbsInvite");
        mApplyUserAvatar = (RoundedImageView) findViewById(R.id.main_microbbs_avatar);
        mApplyUserAvatar.setOnClickListener(this);
        mInvMicrobbsAvatar = (ImageView) findViewById(R.id.second_microbbs_avatar);
        mInvMicrobbsName = (TextView) findViewById(R.id.second_microbbs_name);
        mApplyUserName = (TextView) findViewById(R.id.apply_microbbs_name);
        mApplyTime = (TextView) findViewById(R.id.apply_time);
        mApplyMicrobbsAction = (TextView) findViewById(R.id.microbbs_apply_action);
        mMicrobbsApplyContent = (TextView) findViewById(R.id.microbbs_apply_content);
        mAvatarAdapterHelper.showAvatar(mApplyUserAvatar, mInvitedBo.getOtherUserId());
        mApplyUserName.setText(mInvitedBo.getOtherUserName());
        mApplyTime.setText(TimeUtil.getTimeDesc(this, (mInvitedBo.getUpdateTime())));
        // Default action text is the category name with a leading space; for invitations it is
        // replaced further down.
        mApplyMicrobbsAction.setText(getString(R.string.microbbs_apply_notify, " " + mInvitedBo.getCategoryName()));
        mInvMicrobbsName.setText(mInvitedBo.getCategoryName());

        // Content "无" is treated like no message, so the view is hidden and cleared. Any other
        // non-empty text is wrapped in quotation marks.
        if (!TextUtils.isEmpty(mInvitedBo.getContent())) {
            if ("无".equals(mInvitedBo.getContent())) {
                mMicrobbsApplyContent.setVisibility(View.GONE);
                mMicrobbsApplyContent.setText("");
            } else {
                mMicrobbsApplyContent.setVisibility(View.VISIBLE);
                String content = "“" + mInvitedBo.getContent() + "”";
                mMicrobbsApplyContent.setText(content);
            }
        } else {
            mMicrobbsApplyContent.setVisibility(View.GONE);
            mMicrobbsApplyContent.setText("");
        }
        // Type 0 is an invitation: the message is hidden, the invited-circle block is shown, and
        // the invite title and label are used. Other types show the message view and the
        // application title. This overrides the visibility set just above, so for applications the
        // message view is visible even when its text was cleared.
        if (mInvitedBo.getType() == 0) {
            mMicrobbsApplyContent.setVisibility(View.GONE);
            (findViewById(R.id.inv_microbbs_layout)).setVisibility(View.VISIBLE);
            mUpbarView.setWindowTitle(R.string.microbbs_invited);
            mApplyMicrobbsAction.setText(R.string.microbbs_invite_notify_label);
        } else {
            mMicrobbsApplyContent.setVisibility(View.VISIBLE);
            (findViewById(R.id.inv_microbbs_layout)).setVisibility(View.GONE);
            mUpbarView.setWindowTitle(R.string.microbbs_apply);
        }
        // The info task reads mInvitedBo.getCategoryId() directly rather than mMicrobbsBo, so
        // setting the id on the next line does not affect it.
        initMicrobbsBoInfo(true);
        mMicrobbsBo.setId(mInvitedBo.getCategoryId());
        findViewById(R.id.next_btn).setOnClickListener(this);
        mUpbarView.setUpbarCallbackListener(this);
        onNightModeChanged();
    }

    /**
     * flag true shows the load_data progress text; false passes no message.
     */
    private void initMicrobbsBoInfo(boolean flag) {
        TaskData taskData = new TaskData(LOAD_MICROBBS_INFO);
        new LoadDataAsyncTaskEx(this, this, taskData, flag ? getString(R.string.load_data) : null).execute();
    }

    /**
     * The icon is shown only when the details supplied a non-empty URL; otherwise the view keeps
     * what the layout set.
     */
    private void showMicrobbsIcon() {
        String imgUrl = mMicrobbsBo.getIconImageUrl();
        // 有可能为null
        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            ImageLoaderUtils.createImageLoader(this).displayImage(imgUrl, mInvMicrobbsAvatar, options);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... process) {

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        TaskData taskData = (TaskData) data;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientRecvObject = null;
        // The info load needs only the category id. Accept and ignore take the MicrobbsInvite
        // carried in TaskData and choose the invite or apply endpoint by its type; the two
        // endpoints take the action code and the other user's id in opposite order.
        if (taskData.getType() == LOAD_MICROBBS_INFO) {
            clientRecvObject = MicrobbsConnector.getMicrobbsInfo(this, mInvitedBo.getCategoryId(), user);
        } else {
            MicrobbsInvite microbbsInvite = (MicrobbsInvite) taskData.getObjectData();
            if (microbbsInvite.getType() == 0) {
                clientRecvObject = MicrobbsConnector.handleMicrobbsInvite(this, microbbsInvite.getId(),
                        microbbsInvite.getCategoryId(), taskData.getType(),
                        microbbsInvite.getOtherUserId(), LoginUserManager.getLoginUser(mConfiguration));
            } else {
                clientRecvObject = MicrobbsConnector.handleMicrobbsApply(this, microbbsInvite.getId(),
                        microbbsInvite.getCategoryId(), microbbsInvite.getOtherUserId(), taskData.getType(),
                        LoginUserManager.getLoginUser(mConfiguration));
            }

        }
        return clientRecvObject;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientResp = (ClientRecvObject) result;
        // A failed info load is silent, and the icon is simply not shown. A successful accept or
        // ignore shows a toast, sets RESULT_OK and closes; a failure shows the error and keeps the
        // screen open so the user can try again.
        if (taskData.getType() == LOAD_MICROBBS_INFO) {
            if (clientResp != null && clientResp.isSuccess()) {
                // 加载成功
                MicrobbsBo microbbsBo = (MicrobbsBo) clientResp.getClientData();
                mMicrobbsBo.copyFromMicroBbs(microbbsBo);
                showMicrobbsIcon();
            }
        } else {// 1 接受邀请， 2忽略邀请
            if (clientResp != null && clientResp.isSuccess()) {
                // 加载成功
                if (taskData.getType() == ACCEPT_TYPE) {
                    ContextUtils.showToast(this, getString(R.string.microbbs_accept));
                } else {
                    ContextUtils.showToast(this, getString(R.string.microbbs_reject));
                }
                this.setResult(Activity.RESULT_OK);
                finish();
            } else {
                ClientMessageUtils.showErrorMessage(this, clientResp);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        int mianColor = this.getResources().getColor(StyleUtils.getMainColorRes(this));
        int secondColor = this.getResources().getColor(StyleUtils.getSecondaryColorRes(this));
        mApplyUserName.setTextColor(mianColor);
        mApplyMicrobbsAction.setTextColor(mianColor);
        mMicrobbsApplyContent.setTextColor(secondColor);
        mInvMicrobbsName.setTextColor(mianColor);
        mApplyTime.setTextColor(secondColor);
        this.findViewById(R.id.sectionline_angle_1).setBackgroundResource(StyleUtils.getSectionLine(this));
        this.findViewById(R.id.sectionline_angle_2).setBackgroundResource(StyleUtils.getSectionLine(this));
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        if (configuration != null && configuration.isNightMode()) {
            ((ImageView) this.findViewById(R.id.diver_1)).setImageResource(R.drawable.microbbs_apply_line_night);
        } else {
            ((ImageView) this.findViewById(R.id.diver_1)).setImageResource(R.drawable.microbbs_apply_line_date);
        }
        this.findViewById(R.id.sectionline).setBackgroundResource(StyleUtils.getSectionLine(this));
    }

    @Override
    public void onUpbarButtonClick(View view, int button, String data) {
        // The left button closes the screen; the right button ignores the item.
        if (button == TOPBUTTONINDEX_LEFTBUTTON) {
            this.finish();
        } else if (button == TOPBUTTONINDEX_RIGHTBUTTON) {
            ignoreMicrobbs();
        }
    }

    private void ignoreMicrobbs() {
        TaskData taskData = new TaskData(IGNORE_TYPE, mInvitedBo);
        new LoadDataAsyncTaskEx(this, this, taskData, getString(R.string.submiting)).execute();
    }

    private void acceptMicrobbs() {
        TaskData taskData = new TaskData(ACCEPT_TYPE, mInvitedBo);
        new LoadDataAsyncTaskEx(this, this, taskData, getString(R.string.submiting)).execute();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // next_btn accepts the item. Tapping the avatar opens the other user's profile, but only
        // when that user's id is positive.
        if (id == R.id.next_btn) {
            acceptMicrobbs();
        }else if(id==R.id.main_microbbs_avatar){
            User user=new User();
            user.setLoginId(mInvitedBo.getOtherUserId());
            if(user.getLoginId()>0)
                ActivityBuilder.showMyProfileActivity(this, user);
        }
    }
}
