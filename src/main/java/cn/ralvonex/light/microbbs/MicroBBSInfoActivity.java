/*
 * Shows the detail screen for one group and lets its members and managers act on it. onCreate
 * takes the MicrobbsBo passed in the intent, builds the views, and starts a LOAD_MICROBBS_INFO
 * task. Every network call goes through LoadDataAsyncTaskEx with a TaskData type.
 * onGetAsyncLoadData picks the connector call for that type, and onGetAsyncLoadDataCompleted
 * applies the result to the views. After a load, initialData fills in the fields, and
 * getManageList works out whether the login user is a manager or the chief before
 * refreshManagerModule shows or wires the matching rows. Edits to the name, description, icon,
 * location and push setting update the shared mMicrobbsBo. Leaving the screen returns that object
 * to the caller with a data_changed flag.
 */
package cn.ralvonex.light.microbbs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.ModuleManager;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HorizontalListViewAdapter;
import cn.ralvonex.light.bo.CategoryIdForDelete;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.share.MicroBBShareDialogHelper;
import cn.ralvonex.light.share.ShareExecutorBaiduStateImpl;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.FriendInviteActivity;
import cn.ralvonex.light.ui.QRcodeActivity;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.HorizontalListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.network.PushConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.HtmlUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own click listener, async-task listener, top-bar listener and manager-list selection
 * listener, so each callback below dispatches on a view id, task type or button index.
 */
public class MicroBBSInfoActivity extends ActivityExBase implements View.OnClickListener,
        AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Extra key under which the current manager list is handed to the member list screen.
     */
    public static final String MANAGERS_DATA = "managers";
    final String TAG = MicroBBSInfoActivity.class.getSimpleName();
    /**
     * The task type constants are matched in both onGetAsyncLoadData and
     * onGetAsyncLoadDataCompleted, so their values must stay distinct from one another.
     */
    private static final int LOAD_MICROBBS_INFO = 0;
    /**
     * Request codes for the edit screen, matched in onActivityResult to decide whether the
     * returned text is a new name or a new description.
     */
    private static final int REQUESTCODE_UPDATE_NAME = 124;
    private static final int REQUESTCODE_UPDATE_DESC = 125;
    private static final int LOADTYPE_QUIT = 2;
    private static final int LOADTYPE_UPDATEICON = 3;
    private static final int SUBMIT_LOCATION = 4;
    private static final int SWITCH_PUSH_MICROBBS = 5;
    /**
     * Dividers recoloured on every theme change. Each id must exist in the layout, because
     * findViewById would otherwise return null and the loop would throw.
     */
    private static final int[] sDivIds = {R.id.div3, R.id.div6, R.id.div7, R.id.div8, R.id.div13};
    private UpbarView mUpbarView;

    private ImageView mHeadImg;
    private ImageView mHeadIcon;
    private TextView mNameTv;
    private HorizontalListView mManagerListView;
    private TextView mChiefTv;
    private TextView mTimeContentTv;
    private TextView mTimeTv;
    private TextView mNoteNumTv;
    private TextView mMemberNumTv;
    private TextView mSortTv;
    private TextView mSortContentTv;
    private TextView mQrTv;
    private TextView mPersonalCardTv;
    private TextView mInviteFriendTv;
    private TextView mMenbersTv;
    private TextView mDesContentTv;
    private TextView mDesTv;
    private Button mQuitBtn;
    private View mQRLayout;
    private View mInviteLayout;
    private View mMembersLayout;
    private View mSortLayout;
    private View mMainLayout;
    /**
     * Set from the launching intent and then updated in place by server loads and local edits.
     * This same instance is sent back in every result intent.
     */
    private MicrobbsBo mMicrobbsBo;
    private ConfigurationEx mConfiguration;
    private TakePictureHelper takePictureHelper;
    /**
     * Set to true by checkManager when the login user appears in the manager list. Nothing in this
     * class sets it back to false.
     */
    private boolean mIsManager = false;
    private boolean mIsMember = false;
    private DisplayImageOptions mDisplayImageOptions = null;
    /**
     * Set while walking the manager list: true when the login user's id matches a level 5 entry.
     */
    private boolean mIsChief = false;
    private View mDescriptionLayout;
    /**
     * One list instance is handed to the adapter in initView. getManageList refills it in place
     * and then notifies the adapter.
     */
    private final List<Entity> mManagerList = new ArrayList<>();
    private HorizontalListViewAdapter mManagerListViewAdapter;
    private TextView mMicrobbsAddressTv;
    private TextView mMicrobbsAddressLabel;
    /**
     * Reported to the caller as the "data_changed" extra whenever the screen finishes.
     */
    private boolean mIsDataChanged = false;
    private View mHeaderLayout;
    private View mMicrobbsLayout;
    private TextView mOwnerNoneTv;
    private ImageView mSecretIcon;
    /**
     * Name of the private preferences file that caches a submitted position for each login user
     * and group.
     */
    private static final String LOCATION_KEY = "locationKey";
    private SharedPreferences mSharedPreferences;
    /**
     * Stays 0 until a level 5 manager is found. The address row click compares against it and
     * rejects 0.
     */
    private int mChiefId;
    private TextView mPushMicrobbsMessageLabel;
    private ImageView mPushMicrobbsMessageSwitch;
    /**
     * Current push state. It only changes in updatePushSwitch, after the server has confirmed the
     * change.
     */
    private boolean mIsPushMicrobbs;
    private MicroBBShareDialogHelper shareDialogHelper;
    private View mPersonalCardLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Any result other than OK ends here. The picture helper reports a failure, except when
        // the user cancelled, which is silent.
        if (resultCode != RESULT_OK) {
            if (takePictureHelper != null && resultCode != RESULT_CANCELED) {
                takePictureHelper.showFailedMessage(requestCode);
            }
            return;
        }
        // Both edit branches read the new value from "constant_data", update the view and the
        // model, flag the change, and notify listeners that the user's groups changed.
        if (REQUESTCODE_UPDATE_NAME == requestCode) {
            if (resultIntent != null) {
                String name = resultIntent.getStringExtra("constant_data");
                mNameTv.setText(name);
                mMicrobbsBo.setName(name);
                mIsDataChanged = true;
                EventHandlerManager.getInstance().notifyMyMicrobbsChanged();
                ContextUtils.showToast(this, R.string.update_info_success);
            }
        } else if (REQUESTCODE_UPDATE_DESC == requestCode) {
            if (resultIntent != null) {
                String desc = resultIntent.getStringExtra("constant_data");
                // An empty description is stored as is but shown as the "none" string, matching
                // the rule in initialData.
                if (!TextUtils.isEmpty(desc)) {
                    mDesContentTv.setText(Html.fromHtml(desc));
                } else {
                    mDesContentTv.setText(getString(R.string.none));
                }
                mMicrobbsBo.setDesc(desc);
                mIsDataChanged = true;
                EventHandlerManager.getInstance().notifyMyMicrobbsChanged();
                ContextUtils.showToast(this, R.string.update_info_success);
            }
        } else if (3023 == requestCode) {
            if (resultIntent != null) {
                PhotoBo photoBo = (PhotoBo) resultIntent.getSerializableExtra("constant_data");
                takePictureHelper.setPicture(photoBo);
            }
        } else if (ActivityBuilder.ACTIVITY_RESULT_UPDATEUSERCARD == requestCode) {
            // nothing to do after the personal card screen
        } else if (ActivityBuilder.ACTIVITY_RESULT_MEMBERLIST == requestCode) {
            // On return from the member list, reload silently so that manager changes show up
            // without a loading bar.
            loadMicrobbsBoInfo(false);
        } else {
            // Every other request code goes to the picture helper. When its crop step succeeds,
            // the listener set in onCreate starts the icon upload. Request code 4023 also shows a
            // success toast.
            takePictureHelper.onActivityResult(requestCode, resultCode, resultIntent);
            if (4023 == requestCode) {
                ContextUtils.showToast(this, R.string.update_info_success);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The configuration and the model must be set before initView and loadMicrobbsBoInfo,
        // which read them. The intent must carry extras, or getSerializable is called on null.
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mMicrobbsBo = (MicrobbsBo) bundle.getSerializable("constant_data");
        // The key spelling "constant_is_memeber" must match the one used by callers and by the
        // result intents below.
        mIsMember = getIntent().getBooleanExtra("constant_is_memeber", false);
        // display options for the microbbs icon
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Icon options: images are cached in memory and on disc, and the default group icon is
        // used for an empty URI or a failed load. RGB_565 stores 2 bytes per pixel instead of 4
        // for ARGB_8888.
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.showImageForEmptyUri(StyleUtils.getDefaultMicrobbsIconRes(this));
        builder.showImageOnFail(StyleUtils.getDefaultMicrobbsIconRes(this));
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mDisplayImageOptions = builder.build();
        setContentView(R.layout.microbbs_info);
        initView();
        // The info load starts here, before the picture helper and share helper are built further
        // down.
        loadMicrobbsBoInfo(true);
        // The helper is given request code 2213. Its crop callback is the only place that starts
        // an icon upload.
        takePictureHelper = new TakePictureHelper(MicroBBSInfoActivity.this, mConfiguration, 2213, new TakePictureHelper.ImageCropListener() {

            @Override
            public void cropSuccess() {
                updateMicrobbsIcon();
            }
        });
        // Applies the initial theme colours. It has to run after initView, because it touches the
        // bound views directly.
        onNightModeChanged();

        // The share helper is only built when a model was passed in. The upbar share button and
        // the icon listener in initialData call it.
        if (mMicrobbsBo != null) {
            final ShareExecutorBaiduStateImpl shareExecutor = new ShareExecutorBaiduStateImpl(this);
            shareExecutor.setBaiduEventName(R.string.stat_microbbs_shared);
            shareDialogHelper = new MicroBBShareDialogHelper(this, shareExecutor, mMicrobbsBo);
        }

    }

    /**
     * Binds every view and wires the rows that anyone can click. The edit rows, the header icon,
     * the address row and the personal card row get their listeners later, in refreshManagerModule
     * or initialData, depending on role and permission.
     */
    private void initView() {
        mMainLayout = findViewById(R.id.main);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mHeadImg = (ImageView) findViewById(R.id.head_icon);
        mHeadIcon = (ImageView) findViewById(R.id.small_icon);
        mNameTv = (TextView) findViewById(R.id.name);
        mMemberNumTv = (TextView) findViewById(R.id.member_number_tv);
        mNoteNumTv = (TextView) findViewById(R.id.note_number_tv);
        mSecretIcon = (ImageView) findViewById(R.id.secret_icon);
        mChiefTv = (TextView) findViewById(R.id.owner_tv);
        mManagerListView = (HorizontalListView) findViewById(R.id.moderators);
        mManagerListViewAdapter = new HorizontalListViewAdapter(mManagerList, this);
        mManagerListView.setAdapter(mManagerListViewAdapter);
        // Selecting a manager opens that user's profile in onItemSelected.
        mManagerListView.setOnItemSelectedListener(this);
        mDesTv = (TextView) findViewById(R.id.description_tv);
        mDesContentTv = (TextView) findViewById(R.id.descrition);
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mTimeContentTv = (TextView) findViewById(R.id.time_content);
        mQrTv = (TextView) findViewById(R.id.qr_tv);
        mSortTv = (TextView) findViewById(R.id.sort_tv);
        mSortContentTv = (TextView) findViewById(R.id.sort_content);
        mPersonalCardTv = (TextView) findViewById(R.id.card_tv);
        mPersonalCardLayout = findViewById(R.id.personal_card_layout);
        mInviteFriendTv = (TextView) findViewById(R.id.invite_friend_tv);
        mMenbersTv = (TextView) findViewById(R.id.members_tv);
        mMicrobbsAddressTv = (TextView) findViewById(R.id.microbbs_address);
        mMicrobbsAddressLabel = (TextView) findViewById(R.id.microbbs_address_label);

        mPushMicrobbsMessageSwitch = (ImageView) findViewById(R.id.push_message_switch);
        mPushMicrobbsMessageLabel = (TextView) findViewById(R.id.microbbs_push_label);

        mPushMicrobbsMessageSwitch.setOnClickListener(this);

        mHeaderLayout = findViewById(R.id.header_layout);
        mDescriptionLayout = findViewById(R.id.description_layout);
        mQRLayout = findViewById(R.id.qr_layout);
        mInviteLayout = findViewById(R.id.invite_friend_layout);
        mMembersLayout = findViewById(R.id.members_layout);
        mSortLayout = findViewById(R.id.sort_layout);
        mQuitBtn = (Button) findViewById(R.id.quit);
        mMicrobbsLayout = findViewById(R.id.microbbs_address_layout);
        mQRLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mMembersLayout.setOnClickListener(this);
        mQuitBtn.setOnClickListener(this);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setRightButtonType(UpbarView.UpbarButtonType.image);
        mUpbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this,R.drawable.note_navigation_share_normal_selector));
        mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        mOwnerNoneTv = (TextView) findViewById(R.id.owner_tv_none);
    }

    private void initialData() {
        // Called after each successful info load. When the icon finishes loading, the bitmap is
        // also given to the share helper so that shares can include it.
        ImageLoaderUtils.createImageLoader(this).displayImage(mMicrobbsBo.getIconImageUrl(), mHeadImg,
                mDisplayImageOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri, final View view) {

                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        shareDialogHelper.setMicrobbsIcon(loadedImage);
                    }
                });

        mNameTv.setText(mMicrobbsBo.getName());

        mMemberNumTv.setText(String.valueOf(mMicrobbsBo.getMemberCount()));
        mNoteNumTv.setText(String.valueOf(mMicrobbsBo.getArticleCount()));
        if (!TextUtils.isEmpty(mMicrobbsBo.getDesc())) {
            // The stored description is passed through HtmlUtils.filterHtml before being rendered
            // as HTML.
            String desc = HtmlUtils.filterHtml(mMicrobbsBo.getDesc());
            mDesContentTv.setText(Html.fromHtml(desc));
        } else {
            mDesContentTv.setText(getString(R.string.none));
        }

        // A server position takes priority. Without one, the position cached by savePosition is
        // used. The key is the login id followed by the group id as text, because the + result is
        // assigned to a String.
        String locationName = mMicrobbsBo.getPosition();
        if (TextUtils.isEmpty(locationName)) {
            if (mSharedPreferences == null) {
                mSharedPreferences = this.getSharedPreferences(LOCATION_KEY, Context.MODE_PRIVATE);
            }
            String key = LoginUserManager.getLoginUser(mConfiguration).getLoginId() + mMicrobbsBo.getId();
            locationName = mSharedPreferences.getString(key, null);
        }

        // Any text containing "null" is rejected. For example, a province of "A" with a null city
        // concatenates to "Anull…" in startLocation and stays hidden here.
        if (!TextUtils.isEmpty(locationName) && !locationName.contains("null")) {
            mMicrobbsAddressTv.setText(locationName);
            mMicrobbsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.div8).setVisibility(View.VISIBLE);
        }

        // The creation time is stored as text and parsed as a long. A non-numeric value would
        // throw NumberFormatException.
        mTimeContentTv.setText(FeedViewUtil.getTimeDesc(this, Long.parseLong(mMicrobbsBo.getCreateTime())));
        // Permission 3 shows the personal card row with its divider. Any other permission shows
        // the sort row instead. The two rows are never both made visible here.
        if (mMicrobbsBo.getPermission() == 3) {
            mPersonalCardLayout.setVisibility(View.VISIBLE);
            mPersonalCardLayout.setOnClickListener(this);
            findViewById(R.id.div13).setVisibility(View.VISIBLE);
        } else {
            mSortContentTv.setText(mMicrobbsBo.getSortName());
            mSortLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.div7).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载微吧详细信息
     */
    private void loadMicrobbsBoInfo(boolean showLoaddingBar) {
        String messsage = null;
        if (showLoaddingBar) {
            messsage = getString(R.string.load_data);
        }
        new LoadDataAsyncTaskEx(this, this, new TaskData(
                LOAD_MICROBBS_INFO), messsage).execute();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.push_message_switch:
                // Requests the opposite of the current state. mIsPushMicrobbs itself only flips
                // after the server accepts, in updatePushSwitch.
                changePushSwitch(!mIsPushMicrobbs);
                break;
            case R.id.head_icon:
                // Clears any earlier pick before starting a new local picture selection, so hasPic
                // reflects only the new choice.
                takePictureHelper.clearPicture();
                takePictureHelper.takeLocalPicture();
                UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_edit_header);
                break;
            case R.id.description_layout:
                intent = new Intent(MicroBBSInfoActivity.this, MicroBBSInfoEditActivity.class);
                intent.putExtra("constant_data", mMicrobbsBo);
                // The edit type tells MicroBBSInfoEditActivity which field to edit: 1479 pairs
                // with the description request code, and 1478 with the name request code.
                intent.putExtra("constant_edittype", 1479);
                startActivityForResult(intent, REQUESTCODE_UPDATE_DESC);
                UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_edit_desc);
                break;
            case R.id.header_layout:
                intent = new Intent(MicroBBSInfoActivity.this, MicroBBSInfoEditActivity.class);
                intent.putExtra("constant_data", mMicrobbsBo);
                intent.putExtra("constant_edittype", 1478);
                startActivityForResult(intent, REQUESTCODE_UPDATE_NAME);
                UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_edit_name);
                break;
            case R.id.qr_layout:
                intent = new Intent(this, QRcodeActivity.class);
                intent.putExtra("constant_data", mMicrobbsBo);
                startActivity(intent);
                break;
            case R.id.invite_friend_layout:
                intent = new Intent(this, FriendInviteActivity.class);
                intent.putExtra("constant_data", mMicrobbsBo);
                startActivity(intent);
                break;
            case R.id.members_layout:
                intent = new Intent(this, MicroBBSMemberListActivity.class);
                intent.putExtra("constant_data", mMicrobbsBo);
                intent.putExtra("constant_is_manager", mIsManager);
                // The cast works because mManagerList is an ArrayList, which implements
                // Serializable.
                intent.putExtra(MANAGERS_DATA, (Serializable) mManagerList);
                startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_MEMBERLIST);
                if(mMicrobbsBo.getPermission() == 3){
                    UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_member_buluo);
                }else{
                    UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_member_laiba);
                }
                break;
            case R.id.quit:
                quitMicrobbs();
                break;
            case R.id.microbbs_address_layout:
                // Only the chief can change the location. Before the managers have loaded,
                // mChiefId is 0 and this check fails.
                if (LoginUserManager.getLoginUser(mConfiguration).getLoginId() == mChiefId && mChiefId != 0) {
                    startLocation();
                }
                break;
            case R.id.personal_card_layout:
                if (mMicrobbsBo.getPermission() == 3) {
                    intent = new Intent(this, SecretMicroBBSUserInfoActivity.class);
                    intent.putExtra("constant_data", mMicrobbsBo);
                    startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_UPDATEUSERCARD);
                    UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_buluo_card);
                }
                break;
            default:
                break;
        }

    }

    private void quitMicrobbs() {
        // Checks connectivity before showing the confirmation dialog, so the dialog never appears
        // offline.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;
        }
        final MessageDialog dlg = new MessageDialog(this);
        dlg.setTitle(getResources().getString(R.string.quit_mircobbs_notify_format, mMicrobbsBo.getName()));
        dlg.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {

            @Override
            public void onDialogCreate(boolean isCreated) {
                dlg.setOkButtonText(R.string.ok);
                dlg.setCancelButtonText(R.string.cancel);
            }
        });
        dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dlg.dismiss();
                // A button index of 1 starts the quit task. Any other index only dismisses the
                // dialog.
                if (which == 1) {
                    new LoadDataAsyncTaskEx(MicroBBSInfoActivity.this, mConfiguration, MicroBBSInfoActivity.this,
                            new TaskData(LOADTYPE_QUIT), getString(R.string.loading)).execute();
                }
            }
        });
        dlg.show();
    }

    /**
     * Applies role-based visibility after the manager list has been read. For example, a plain
     * member sees the quit button and the list label, while a manager gets the management label
     * and no quit button. Apart from the quit button, rows are only ever made visible here, never
     * hidden again.
     */
    private void refreshManagerModule() {
        if (mIsMember) {
            mQuitBtn.setVisibility(View.VISIBLE);
        } else {
            mQuitBtn.setVisibility(View.GONE);
        }
        if (mIsManager) {
            mMenbersTv.setText("成员管理");
            mQuitBtn.setVisibility(View.GONE);
        } else {
            mMenbersTv.setText("成员列表");
        }
        // Invite is offered to members of a permission 1 group, or to any manager.
        if (((mMicrobbsBo.getPermission() == 1) && mIsMember) || mIsManager) {
            mInviteLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.div10).setVisibility(View.VISIBLE);
        }
        // Only the chief of a permission 3 group gets the icon, name and description edit
        // handlers.
        if (mMicrobbsBo.getPermission() == 3 && mIsChief) {
            mHeadIcon.setVisibility(View.VISIBLE);
            mDescriptionLayout.setOnClickListener(this);
            mHeadImg.setOnClickListener(this);
            mHeaderLayout.setOnClickListener(this);
        }
        //private microbbs
        if (mMicrobbsBo.getPermission() == 3) {
            mSecretIcon.setVisibility(View.VISIBLE);
        }
        // The chief always sees the address row, even with no position yet, and it becomes
        // clickable to start locating.
        if (mIsChief) {
            mMicrobbsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.div8).setVisibility(View.VISIBLE);
            mMicrobbsLayout.setOnClickListener(this);
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
        TaskData taskData = (TaskData) object;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientRecvObject = null;
        if (taskData.getType() == LOAD_MICROBBS_INFO) {
            clientRecvObject = MicrobbsConnector.getMicrobbsInfo(this, mMicrobbsBo.getId(), loginUser);
        } else if (taskData.getType() == LOADTYPE_QUIT) {
            clientRecvObject = SecretMicrobbsConnector.quitSecretMicrobbs(this, mMicrobbsBo.getId(), loginUser);
        } else if (taskData.getType() == LOADTYPE_UPDATEICON) {
            // With no picked picture, nothing is uploaded and null is returned, which the
            // completion handler ignores.
            if (takePictureHelper.hasPic()) {
                PhotoBo photo = takePictureHelper.uploadPicture(false);
                if (photo == null) {
                    // A null upload result is reported through the shared upload-failure object,
                    // so the completion handler shows its message.
                    return FileUploadHelper.clientRecvObjectUploadFileFailed;
                }
                if (photo.getClientRecvObject() != null) {
                    return photo.getClientRecvObject();
                }
                // updateMicrobbsInfo sends the whole model, so the new URL is set first. It is
                // then restored if the request fails, returns no result, or returns a non-zero
                // error code.
                String oldIconmage = mMicrobbsBo.getIconImageUrl();
                mMicrobbsBo.setIconImageUrl(photo.getMiddleurl());
                clientRecvObject = MicrobbsConnector.updateMicrobbsInfo(this, mMicrobbsBo, loginUser);
                if (clientRecvObject == null || !clientRecvObject.isSuccess() || clientRecvObject.getErrorCode() != 0) {
                    mMicrobbsBo.setIconImageUrl(oldIconmage);
                } else {
                    // On success, the photo is published as progress, so
                    // onAsyncLoadUpdateDataProcess redraws the icon on the UI side.
                    loadDataAsyncTask.publishProcessData(photo);
                }
            }
        } else if (taskData.getType() == SUBMIT_LOCATION) {
            MicrobbsBo microbbs = (MicrobbsBo) taskData.getObjectData();
            clientRecvObject = MicrobbsConnector.updateMicrobbsInfo(getApplicationContext(), microbbs, LoginUserManager
                    .getLoginUser(mConfiguration));
        } else if (taskData.getType() == SWITCH_PUSH_MICROBBS) {
            // The boolean was boxed as an Object in changePushSwitch and is unboxed here.
            boolean isChecked = (boolean) taskData.getObjectData();
            return PushConnector.setBlockRemind(this, mMicrobbsBo.getId(), isChecked, loginUser);
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object param) {
        TaskData taskData = (TaskData) object;
        ClientRecvObject clientRecvObject = (ClientRecvObject) param;
        if (taskData.getType() == LOAD_MICROBBS_INFO) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                MicrobbsBo microbbs = (MicrobbsBo) clientRecvObject.getClientData();
                // Copies into the existing object instead of replacing the reference, so the
                // instance returned to the caller and used by later edits carries the new data.
                mMicrobbsBo.copyFromMicroBbs(microbbs);
                // initialData must run before getManageList: the first fills the fields, and the
                // second sets the roles that decide which rows appear.
                initialData();
                getManageList();
            }
        } else if (taskData.getType() == LOADTYPE_QUIT) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                mIsDataChanged = true;
                // After a successful quit, the group is announced on the event bus with the delete
                // flag set and removed from the local table for this user. The screen then
                // finishes with is-member set to false.
                ContextUtils.showToast(this, "退出部落成功");
                Intent i = new Intent();
                i.putExtra("constant_data", mMicrobbsBo);
                i.putExtra("data_changed", mIsDataChanged);
                i.putExtra("constant_is_memeber", false);
                EventHandlerManager.getInstance().notifyMyMicrobbsChanged();
                CategoryIdForDelete messageEvent = new CategoryIdForDelete();
                messageEvent.setCategoryId(String.valueOf(mMicrobbsBo.getId()));
                messageEvent.setToDelete(true);
                EventBus.getDefault().post(messageEvent);
                User user = LoginUserManager.getLoginUser(mConfiguration);
                NewMicobbsDBDataManager.delete(this, messageEvent.getCategoryId(), user.getLoginId());
                setResult(RESULT_OK, i);
                finish();
            }
        } else if (taskData.getType() == LOADTYPE_UPDATEICON) {
            // Only an explicit failure shows a toast. A null result, for example when no picture
            // was picked, is silent.
            if (clientRecvObject != null && !clientRecvObject.isSuccess()) {
                ContextUtils.showToast(this, clientRecvObject.getMessage());
            }
        } else if (taskData.getType() == SUBMIT_LOCATION) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Caches the accepted position so that initialData can fall back to it when the
                // server returns none.
                savePosition(mMicrobbsBo.getPosition());
                mMicrobbsAddressTv.setText(mMicrobbsBo.getPosition());
                ContextUtils.showToast(this, R.string.submit_microbbs_location_success);
            } else {
                mMicrobbsAddressTv.setText(R.string.submit_microbbs_location_error);
            }
        } else if (taskData.getType() == SWITCH_PUSH_MICROBBS) {
            boolean isChecked = (boolean) taskData.getObjectData();
            // A null or failed result shows the error through ClientMessageUtils, and the switch
            // is left unchanged.
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            } else {
                updatePushSwitch(isChecked);
            }
        }
    }

    /**
     * Refills the shared manager list from the loaded model and works out the roles. A level 5
     * entry sets the chief id and whether the login user is the chief. An empty list shows the
     * "none" text instead of the list. checkManager must run before refreshManagerModule, which
     * reads both role flags.
     */
    private void getManageList() {
        List<ModuleManager> list = mMicrobbsBo.getManagerList();
        if (mManagerList != null) {
            mManagerList.clear();
            mManagerList.addAll(list);
            mManagerListViewAdapter.notifyDataSetChanged();
            StringBuilder builder = new StringBuilder();
            int myUserId = LoginUserManager.getLoginedUserId(mConfiguration);
            if (mManagerList.size() > 0) {
                for (Entity entity : mManagerList) {
                    ModuleManager managerBo = (ModuleManager) entity;
                    builder.append(managerBo.getUserName());
                    builder.append("  ");
                    if (managerBo.getLevel() == 5) {
                        int userId = managerBo.getUserId();
                        mIsChief = myUserId == userId;
                        mChiefId = managerBo.getUserId();
                    }
                }
            } else {
                mOwnerNoneTv.setVisibility(View.VISIBLE);
                mManagerListView.setVisibility(View.GONE);
            }
            checkManager(mManagerList);
            refreshManagerModule();
        }
    }

    /**
     * Sets mIsManager on the first manager whose user id equals the login user's id, then stops
     * searching.
     */
    private void checkManager(List<Entity> list) {
        if (list != null) {
            int loginUserId = LoginUserManager.getLoginedUserId(mConfiguration);
            for (Entity entity : list) {
                ModuleManager manager = (ModuleManager) entity;
                if (manager.getUserId() == loginUserId) {
                    mIsManager = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object[] param) {
        // Progress only carries a PhotoBo from a successful icon update. The model already holds
        // the new URL, so redisplaying it shows the new icon.
        if (param != null && param[0] instanceof PhotoBo) {
            ImageLoaderUtils.createImageLoader(this).displayImage(mMicrobbsBo.getIconImageUrl(), mHeadImg, mDisplayImageOptions);
            mIsDataChanged = true;
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (takePictureHelper != null) {
            takePictureHelper.clearPicture();
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("constant_data", mMicrobbsBo);
        i.putExtra("constant_is_memeber", true);
        i.putExtra("data_changed", mIsDataChanged);
        setResult(RESULT_OK, i);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mMainLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        //---------------分隔线---------------//
        int sectionLine = StyleUtils.getSectionLine(this);
        for (int id : sDivIds) {
            findViewById(id).setBackgroundResource(sectionLine);
        }

        //---------------开始配置item背景---------------//
        mHeaderLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.color.blog_detail_info_item_bg_color, R.color.blog_detail_info_item_bg_night_color));
        mDescriptionLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.color.blog_detail_info_item_bg_color, R.color.blog_detail_info_item_bg_night_color));
        mQRLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.drawable.blog_detail_info_history_selector, R.drawable.blog_detail_info_history_night_selector));
        mSortLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this, R.color.blog_detail_info_item_bg_color,
                R.color.blog_detail_info_item_bg_night_color));
        mMembersLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.drawable.blog_detail_info_history_selector, R.drawable.blog_detail_info_history_night_selector));
        mInviteLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.drawable.blog_detail_info_history_selector, R.drawable.blog_detail_info_history_night_selector));
        findViewById(R.id.owner_layout).setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.color.blog_detail_info_item_bg_color, R.color.blog_detail_info_item_bg_night_color));
        findViewById(R.id.time).setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.color.blog_detail_info_item_bg_color, R.color.blog_detail_info_item_bg_night_color));
        findViewById(R.id.microbbs_address_layout).setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.color.blog_detail_info_item_bg_color, R.color.blog_detail_info_item_bg_night_color));
        findViewById(R.id.personal_card_layout).setBackgroundResource(StyleUtils.applyDrawableToView(this,
                R.color.blog_detail_info_item_bg_color, R.color.blog_detail_info_item_bg_night_color));


        //---------------开始配置文本颜色---------------//
        int mainTextColor = getResources().getColor(StyleUtils.getMainColorRes(this));
        int fontSecondaryTextColor = getResources().getColor(R.color.font_secondarycolor);
        mDesContentTv.setTextColor(mainTextColor);
        mNameTv.setTextColor(mainTextColor);
        mMemberNumTv.setTextColor(mainTextColor);
        mNoteNumTv.setTextColor(mainTextColor);
        mChiefTv.setTextColor(mainTextColor);
        mDesTv.setTextColor(mainTextColor);
        mTimeTv.setTextColor(mainTextColor);
        mTimeContentTv.setTextColor(fontSecondaryTextColor);
        mQrTv.setTextColor(mainTextColor);
        mSortTv.setTextColor(mainTextColor);
        mSortContentTv.setTextColor(fontSecondaryTextColor);
        mPersonalCardTv.setTextColor(mainTextColor);
        mInviteFriendTv.setTextColor(mainTextColor);
        mMenbersTv.setTextColor(mainTextColor);
        mMicrobbsAddressLabel.setTextColor(mainTextColor);
        mPushMicrobbsMessageLabel.setTextColor(mainTextColor);
        mMicrobbsAddressTv.setTextColor(fontSecondaryTextColor);
        mQuitBtn.setBackgroundResource(R.drawable.microbbs_info_quit_selector);
        mQuitBtn.setTextColor(getResources().getColor(android.R.color.white));
        mOwnerNoneTv.setTextColor(mainTextColor);
        //---------------文本结束---------------//

        if (mManagerListViewAdapter != null) {
            mManagerListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull @NotNull final String[] permissions,
                                           @NonNull @NotNull final int[] grantResults) {
        // Once PermissionUtil accepts the grant, request 1021 continues with takePhoto and request
        // 1020 continues with getPicFromPhone on the picture helper.
        if (PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this)) {
            if (1021 == requestCode) {
                if (takePictureHelper != null) {
                    takePictureHelper.takePhoto();
                }
            } else if (1020 == requestCode) {
                if (takePictureHelper != null) {
                    takePictureHelper.getPicFromPhone();
                }
            }
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        ModuleManager moduleManager = (ModuleManager) mManagerList.get(position);
        if (moduleManager != null) {
            User user = new User();
            user.setLoginId(moduleManager.getUserId());
            user.setUserName(moduleManager.getUserName());
            ActivityBuilder.showMyProfileActivity(MicroBBSInfoActivity.this, user);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }

    private void startLocation() {
        ((LightApplication) getApplication()).startLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(LocationBo bo, int state) {
                if (state == 1 && bo != null) {
                    try {
                        String posString = bo.getProvince() + bo.getCity() + bo.getDistrict() + bo.getPoi();
                        mMicrobbsBo.setPosition(posString);
                        mMicrobbsBo.setLongitude(bo.getLongitude());
                        mMicrobbsBo.setLatitude(bo.getLatitude());
                        submitAddress();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ContextUtils.showToast(MicroBBSInfoActivity.this, R.string.select_microbbs_location_error);
                    }
                }
            }
        });
    }

    /**
     * Writes to the same preferences key that initialData reads. commit writes synchronously
     * before returning.
     */
    private void savePosition(String position) {
        if (mMicrobbsBo != null) {
            if (mSharedPreferences == null) {
                mSharedPreferences = this.getSharedPreferences(LOCATION_KEY, Context.MODE_PRIVATE);
            }
            String key = LoginUserManager.getLoginUser(mConfiguration).getLoginId() + mMicrobbsBo.getId();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, position);
            editor.commit();
        }
    }

    private void submitAddress() {
        // Sends the whole model, which already holds the new position, coordinates and every other
        // field, through updateMicrobbsInfo.
        TaskData data = new TaskData(SUBMIT_LOCATION, mMicrobbsBo);
        new LoadDataAsyncTaskEx(this, this, data, getString(R.string.load_data)).execute();
    }

    private void changePushSwitch(boolean isChecked) {
        // The boolean is boxed as an Object for TaskData. No loading message is passed.
        TaskData data = new TaskData(SWITCH_PUSH_MICROBBS, (Object) isChecked);
        new LoadDataAsyncTaskEx(this, this, data).execute();
    }

    /**
     * Called only after the server has accepted a push change. It shows the switch, clears the
     * click listener on the surrounding row, and sets the checkbox image for the new state.
     */
    private void updatePushSwitch(boolean isPush) {
        mPushMicrobbsMessageSwitch.setVisibility(View.VISIBLE);
        mPushMicrobbsMessageLabel.setText(R.string.push_message_switch);
        findViewById(R.id.microbbs_push_layout).setOnClickListener(null);
        mIsPushMicrobbs = isPush;
        mPushMicrobbsMessageSwitch.setImageResource(isPush ? R.drawable.ic_checkbox_on
                 : R.drawable.ic_checkbox_off);
    }

    private void updateMicrobbsIcon() {
        // Started from the crop listener. The worker uploads the picked picture, then saves the
        // new icon URL.
        TaskData data = new TaskData(LOADTYPE_UPDATEICON);
        new LoadDataAsyncTaskEx(this, this, data).execute();
    }

    @Override
    public void onUpbarButtonClick(final View v, final int index, final String text) {
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            Intent i = new Intent();
            i.putExtra("constant_data", mMicrobbsBo);
            i.putExtra("constant_is_memeber", true);
            i.putExtra("data_changed", mIsDataChanged);
            setResult(RESULT_OK, i);
            finish();
        } else if (index == TOPBUTTONINDEX_RIGHTBUTTON) {
            if (mMicrobbsBo.getPermission() == 3) {
                shareDialogHelper.shareNoteToFriendByZhanDuan();
            } else {
                shareDialogHelper.showShareDialog();
            }
        }
    }
}
