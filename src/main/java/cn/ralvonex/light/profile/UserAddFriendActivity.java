/*
 * Lets the signed-in user send a friend request to the user passed in the intent, with an editable
 * message and a picture verification code. The activity owns the views and passes both network
 * jobs to UserAddFriendController, which reports back through the UserAddFriendCallback methods
 * implemented here. Tapping the code image asks the controller for a new code. onShowPicVerifyCode
 * then loads the image and stores its key in mVk only once the image has loaded. The upbar's
 * second button submits the message, the typed code and that key, and isAllowUpdateRegPic blocks
 * both submitting and reloading while an image load is running.
 */
package cn.ralvonex.light.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 添加好友
 */
public class UserAddFriendActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        UserAddFriendCallback, View.OnClickListener {
    private static final String TAG = UserAddFriendActivity.class.getSimpleName();
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private UpbarView mUpbarView;
    private User mUser;
    private User mLoginUser;
    private EditText mEtAddInfo;
    private EditText mEtAddPicCode;
    private ImageView mIvPicCode;
    /**
     * True when no code image load is running. It is cleared in onLoadingStarted and set again
     * when the load completes, fails or is cancelled, or when the controller reports any error.
     */
    private boolean isAllowUpdateRegPic = true;
    private UserAddFriendController mController;
    private ConfigurationEx mConfiguration;
    /**
     * Key of the code image on screen. It is set only after that image finishes loading and
     * cleared when a load fails, is cancelled or has no usable URL, so submit sends a key that
     * matches what the user saw.
     */
    private String mVk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent there is no target user to read, so the screen closes before any layout
        // is inflated.
        if (getIntent() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_add_friend);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // initView must run before the default-message prefill below, which writes into
        // mEtAddInfo.
        initView();
        mConfiguration = ApplicationController.getConfiguration(this);
        mUser = (User) getIntent().getSerializableExtra("constant_user");
        // Both the target user and a logged-in sender are required; if either is missing, the
        // activity finishes before any image loader or controller is built.
        if (mUser == null) {
            finish();
            return;
        } else {
            mLoginUser = LoginUserManager.getLoginUser(mConfiguration);
            if (mLoginUser == null) {
                finish();
                return;
            }
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(false);
        // RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888; with these
        // options, code images are cached in memory only and not on disk.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(this);
        Log.d(TAG, "profile....===>>>>" + " savedInstanceState === " + savedInstanceState);
        // Only a fresh start fills in the default message, so after recreation the text restored
        // with the view state is not replaced.
        if (savedInstanceState == null) {
            mEtAddInfo.setText(getString(R.string.friend_request_summary, mLoginUser.getUserName()));
        }
        // The activity passes itself both as the Activity the controller runs its tasks with and
        // as the callback that receives their results.
        mController = new UserAddFriendController(this, mConfiguration, this);
        mEtAddPicCode.requestFocus();
    }

    private void initView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mIvPicCode = (ImageView) findViewById(R.id.iv_verify_code);
        mEtAddInfo = (EditText) findViewById(R.id.et_profile_verify_info);
        mEtAddPicCode = (EditText) findViewById(R.id.et_verify_code);
        mUpbarView.setUpbarCallbackListener(this);
        mIvPicCode.setOnClickListener(this);
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String value) {
        // Index 0 hides the keyboard for both fields and leaves; index 1 sends the request; other
        // indexes are ignored.
        if (index == 0) {
            ContextUtils.hideSoftInput(this, mEtAddInfo);
            ContextUtils.hideSoftInput(this, mEtAddPicCode);
            finish();
        } else if (index == 1) {
            submit();
        }
    }

    private void submit() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, getString(R.string.noconnection));
            return;
        }
        // The statistic is recorded before the image-load check, so a tap rejected by that check
        // is still counted.
        UserEventStatistics.stateMyEvent(this, R.string.stat_my_strange_add_send);
        if (isAllowUpdateRegPic) {
            String verifyInfo = mEtAddInfo.getText().toString();
            String verifyCode = mEtAddPicCode.getText().toString();
            Log.d(TAG, "profile.... submit content = " + verifyInfo + "; regCode = " + verifyCode + "; mVk = " + mVk);
            // A message the user cleared falls back to the same default text onCreate inserts, so
            // the request never goes out with a blank message.
            if (StringUtils.isBlank(verifyInfo)) {
                verifyInfo = getString(R.string.friend_request_summary, mLoginUser.getUserName());
            }
            Log.d(TAG, "profile.... submit content = " + verifyInfo + "; regCode = " + verifyCode + "; mVk = " + mVk);
            ContextUtils.hideSoftInput(this, mEtAddInfo);
            ContextUtils.hideSoftInput(this, mEtAddPicCode);
            // The result comes back through showAddFriendMsg on success or onErrorMessage with
            // request type 1 on failure.
            mController.addFriend(verifyInfo, mUser.getLoginId(), mLoginUser, verifyCode, mVk);
        } else {
            ContextUtils.showToast(this, R.string.profile_please_enter_right_vcode);
        }
    }

    @Override
    public void showAddFriendMsg(boolean isSubmitting) {
        // The controller calls this with true only after the server accepts the request, and the
        // screen then closes.
        if (isSubmitting) {
            ContextUtils.showToast(this, R.string.send_friend_request_success);
            finish();
        } else {
            ContextUtils.showToast(this, R.string.send_friend_request_fail);
        }
    }

    @Override
    public void onErrorMessage(int requestType, int errorCode, String errorMessage) {
        // 如果发送失败，则图片可以重新加载
        isAllowUpdateRegPic = true;
        // Request type 0 is the controller's verify-code task and 1 its add-friend task: a failed
        // code load shows the failure image, while a failed request shows the server's message as
        // a toast.
        if (requestType == 0) {
            mIvPicCode.setImageDrawable(getResources().getDrawable(R.drawable.ic_regcode_fail));
        } else if (requestType == 1) {
            ContextUtils.showToast(this, errorMessage);
        }
    }

    @Override
    public void onNightModeChanged() {
    }

    @Override
    public void onShowPicVerifyCode(final UserRegCode userRegCode) {
        Log.d(TAG,"profile.... ==>>>showPicVerifyCode === userRegCode = " + userRegCode);
        // A missing code object or an empty image URL is handled like a failed load: the failure
        // image is shown and the key is cleared.
        if (userRegCode != null && !"".equals(userRegCode.getImageUrl())) {
            Log.d(TAG, "profile.... imgUrl = " + userRegCode.getImageUrl());
            mImageLoader.displayImage(userRegCode.getImageUrl(),
                    mIvPicCode, mOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String url, View view) {
                            isAllowUpdateRegPic = false;
                        }

                        @Override
                        public void onLoadingFailed(String url, View view, FailReason failReason) {
                            isAllowUpdateRegPic = true;
                            mIvPicCode.setImageDrawable(getResources().getDrawable(R.drawable.ic_regcode_fail));
                            mVk = "";
                        }

                        @Override
                        public void onLoadingCancelled(String url, View view) {
                            isAllowUpdateRegPic = true;
                            mVk = "";
                        }

                        @Override
                        public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                            isAllowUpdateRegPic = true;
                            // The key is taken from the final userRegCode only here, so it is
                            // paired with an image that actually displayed.
                            mVk = userRegCode.getKey();
                        }
                    });
        } else {
            Log.e(TAG, "===>>>>getPicVerifyCode... fail....");
            mIvPicCode.setImageDrawable(getResources().getDrawable(R.drawable.ic_regcode_fail));
            mVk = "";
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_verify_code) {
            // Only switch to the progress drawable and load a new code when no image load is
            // running.
            if (isAllowUpdateRegPic) {
                // The progress drawable stays until the loader replaces it with the new code, or
                // an error path swaps in the failure image.
                mIvPicCode.setImageDrawable(getResources().getDrawable(R.drawable.progress));
                mController.loadPicVerifyCode();
            }
        }
    }
}
