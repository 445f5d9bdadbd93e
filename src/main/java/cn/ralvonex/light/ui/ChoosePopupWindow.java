/*
 * Shows a full-screen publish menu over an activity and sends each tap to its destination: the
 * gallery, the text editor, the mood page, the publish screen, live setup or the video recorder.
 * Video, live and image taps first pass a permission check. For video, when the per-user flag in
 * the configuration does not yet mark the account as existing, a two-step RxJava chain checks the
 * account and opens it if needed. That work runs on an IO thread while a loading dialog shows on
 * the main thread. The chain's disposable is kept so that dismiss cancels any work still pending,
 * and each end of the chain in turn dismisses the popup.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AuthObjBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.recordvideo.RecordVideoActivity;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.profile.PublishMoodActivity;
import cn.ralvonex.light.tab.LiveTabController;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

/**
 * Full-screen popup that offers the publish choices (video, live, text, image, mood, publish) and,
 * for video, opens the user's Ralvonex account in the background when needed.
 */
public class ChoosePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Request codes handed to the permission check for the video, live and image taps
     * respectively.
     */
    public static int REQUESTCODE_VIDEO = 1000;
    public static int REQUESTCODE_LIVE = 1001;
    public static int REQUESTCODE_IMAGE = 1002;
    private static final String TAG = ChoosePopupWindow.class.getSimpleName();
    /**
     * Sent to the gallery as its maximum selection count.
     */
    private static final int maxPictureCount = 9;
    private Activity mContext;
    private View rootView;
    private TextView mLiveTextView;
    private TextView mVideoTextView;
    private TextView mTextTextView;
    private TextView mImageTextView;
    private TextView mMoodTextView;
    private TextView mPublishTextView;
    private TextView mDayTv;
    private TextView mWeekTv;
    private TextView mDateTv;
    private ImageView mCloseIcon;
    private View mMainView;
    private LiveTabController mController;
    private ConfigurationEx mConfiguration;
    private LoadDataAsyncTaskDialog mProgressDialog;
    /**
     * Holds the observer of the latest account chain so dismiss can cancel it; it stays null until
     * the first chain starts.
     */
    private Disposable openTyAccountDisposable;

    public ChoosePopupWindow(Activity context) {
        this.mContext = context;
        // The layout is inflated without a parent, and the popup is then sized to the full display
        // width and height.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.choose_main, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(rootView);
        // 设置弹出窗口的宽
        this.setWidth(w);
        // 设置弹出窗口的高
        this.setHeight(h);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.update();
        setAnimationStyle(R.style.AnimationPopupFade);
        // initView must run before onNightModeChanged, which recolors the views it looks up; the
        // configuration must be read before the controller is built, because the controller
        // receives it.
        initView();
        mConfiguration = ApplicationController.getConfiguration(mContext);
        mController = new LiveTabController(mContext, mConfiguration);
        onNightModeChanged();
    }

    private void initDateView() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // seven-entry name array; a Wednesday gives 4, which is index 3, the fourth name. The day
        // view shows the day of the month alone, and the date view shows month and year in the
        // MM/yyyy pattern.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String[] days = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", };
        mDayTv.setText(String.valueOf(day));
        mWeekTv.setText(days[week - 1]);
        mDateTv.setText(DateUtils.getDateString(calendar.getTime(), "MM/yyyy"));
    }

    public void showPopupWindow() {
        // Acts as a toggle: a call while the popup is showing closes it instead of showing it
        // again.
        if (!this.isShowing()) {
            // Anchored to the activity's decor view at bottom center with no offset; since the
            // popup fills the display, it covers the whole screen.
            this.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            this.dismiss();
        }
    }

    private void initView() {
        mMainView = rootView.findViewById(R.id.main);
        mCloseIcon = (ImageView) rootView.findViewById(R.id.ic_closeIcon);
        mVideoTextView = (TextView) rootView.findViewById(R.id.textview_video);
        mLiveTextView = (TextView) rootView.findViewById(R.id.textview_live);
        mTextTextView = (TextView) rootView.findViewById(R.id.textview_text);
        mImageTextView = (TextView) rootView.findViewById(R.id.textview_image);
        mMoodTextView = (TextView) rootView.findViewById(R.id.textview_mood);
        mPublishTextView = (TextView) rootView.findViewById(R.id.textview_publish);
        mDayTv = (TextView) rootView.findViewById(R.id.add_day_tv);
        mWeekTv = (TextView) rootView.findViewById(R.id.add_week_tv);
        mDateTv = (TextView) rootView.findViewById(R.id.add_date_tv);

        // The main view gets this listener too, but no branch in onClick matches its id, so taps
        // on it are caught and do nothing.
        mMainView.setOnClickListener(this);
        mLiveTextView.setOnClickListener(this);
        mVideoTextView.setOnClickListener(this);
        mTextTextView.setOnClickListener(this);
        mImageTextView.setOnClickListener(this);
        mMoodTextView.setOnClickListener(this);
        mPublishTextView.setOnClickListener(this);
        mCloseIcon.setOnClickListener(this);

        mCloseIcon.setImageResource(StyleUtils.getNavCloseRes(mContext));
        initDateView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_video) {
            UserEventStatistics.stateBaiduEvent(mContext, R.string.stat_main_choose_video);
            // The action runs right away only when the check returns true; otherwise nothing more
            // happens here and the popup stays open.
            if (PermissionUtil.checkAndRequestPermission(new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE" }, mContext,
                    REQUESTCODE_VIDEO)) {
                clickVideo();
            }
        } else if (id == R.id.textview_live) {
            String[] permissions = new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO" };
            UserEventStatistics.stateBaiduEvent(mContext, R.string.stat_main_choose_live);
            if (PermissionUtil.checkAndRequestPermission(permissions, mContext, REQUESTCODE_LIVE)) {
                clickLive();
            }
        } else if (id == R.id.ic_closeIcon) {
            // Going through the overridden dismiss also cancels a pending account chain.
            this.dismiss();
        } else if (id == R.id.textview_image) {
            UserEventStatistics.stateIssueEvent(mContext, R.string.stat_issue_plus_image);
            if (PermissionUtil.checkAndRequestPermission(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, mContext, REQUESTCODE_IMAGE)) {
                clickImage();
            }
        } else if (id == R.id.textview_text) {
            UserEventStatistics.stateIssueEvent(mContext, R.string.stat_issue_plus_text);
            startIssueActivity();
            this.dismiss();
        } else if (id == R.id.textview_mood) {
            // Mood and publish record no statistics event, unlike the other four choices.
            Intent intent = new Intent(mContext, PublishMoodActivity.class);
            mContext.startActivity(intent);
            this.dismiss();
        } else if (id == R.id.textview_publish) {
            clickPublish();
        }
    }

    public void clickImage() {
        startGalleryExActivity();
        this.dismiss();
    }

    public void clickPublish() {
        // The publish screen receives a new forum module whose name is set to the empty string.
        ForumModule forum = new ForumModule();
        forum.setName("");
        ActivityBuilder.showPriPublishActivity(mContext, forum);
        this.dismiss();
    }

    /**
     * With the account already known to exist, this opens the recorder and closes the popup.
     * Otherwise it needs the network, and without it the user gets a toast and the popup stays open.
     */
    public void clickVideo() {
        // The flag is kept per logged-in user id in the configuration; both chain steps set it to
        // true on success, so later taps skip the network.
        if (mConfiguration.isTyAccountExist(LoginUserManager.getLoginedUserId(mConfiguration))) {
            mContext.startActivity(new Intent(mContext, RecordVideoActivity.class));
            this.dismiss();
        } else {
            if (!ContextUtils.checkNetworkConnection(mContext)) {
                ContextUtils.showToast(mContext, R.string.noconnectionremind);
                return;
            }
            // The popup is not closed here; the chain's observer closes it when the chain ends.
            openTyAccountSilencely();
        }
    }

    public void clickLive() {
        // The popup is closed whether or not a controller exists.
        if (mController != null) {
            mController.checkLogintoEmceeAuth();
        }
        this.dismiss();
    }

    private void startIssueActivity() {
        Intent intent = new Intent(mContext, IssueArticleActivity.class);
        mContext.startActivity(intent);
    }

    private void startGalleryExActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, GalleryExActivity.class);
        intent.putExtra("constant_max_count", maxPictureCount);
        intent.putExtra("is_selected_photo", 0);
        // Started through the hosting activity with request code 3026, so the result is delivered
        // to that activity's onActivityResult, not to this popup.
        mContext.startActivityForResult(intent, 3026);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Disposing an observer that has already finished has no effect, while disposing a running
        // chain also triggers its doFinally, which hides the loading dialog.
        if (openTyAccountDisposable != null) {
            openTyAccountDisposable.dispose();
        }
    }

    public void onNightModeChanged() {
        // A null configuration falls back to the second color; only night mode picks the first.
        UserConfiguration UserConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
        if (UserConfiguration != null && UserConfiguration.isNightMode()) {
            setBackgroundDrawable(new ColorDrawable(0xe6000000));
        } else {
            setBackgroundDrawable(new ColorDrawable(0xf2363d44));
        }

        // Everything is recolored on each call, so the method can be rerun whenever the theme
        // changes after construction.
        mCloseIcon.setImageResource(StyleUtils.getNavCloseRes(mContext));
        mVideoTextView.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColor00000(mContext)));
        mLiveTextView.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColor00000(mContext)));
        mTextTextView.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColor00000(mContext)));
        mImageTextView.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColor00000(mContext)));
        mMoodTextView.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColor00000(mContext)));
        mPublishTextView.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColor00000(mContext)));
    }

    /***************************************************************************************
     * 开通天涯帐号
     **************************************************************************************/

    /**
     * 封装任务结果码
     */
    static class TaskResultCode {
        static final int TY_ACCOUNT_EXIST_YES = 1001;
        static final int TY_ACCOUNT_EXIST_NO = 1002;
        static final int OPEN_TY_ACCOUNT_SUCCESS = 1003;
        static final int OPEN_TY_ACCOUNT_FAILED = 1004;
    }

    /**
     * 检查当前用户是否开通天涯
     */
    private Observable<Integer> checkoutTyExistObservable() {
        return Observable.<Integer>create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> e) throws Exception {
                Log.d(TAG, "checkoutTyExistObservable call");

                // Blocking network call; it runs on the IO scheduler chosen in
                // openTyAccountSilencely, and an exception thrown here reaches the observer's
                // onError.
                ClientRecvObject clientRecvObject = RalvonexAccountConnector.isRalvonexAccountExist(mContext, LoginUserManager.getLoginUser(mConfiguration));
                // A null result, a failed result or null data emits nothing and just completes, so
                // the open step never runs and the observer sees only onComplete, which closes the
                // popup without opening the recorder.
                if (clientRecvObject != null) {
                    if (clientRecvObject.isSuccess()) {
                        SimpleStringParse stringBo = (SimpleStringParse) clientRecvObject.getClientData();
                        if (stringBo != null) {
                            // Only the exact string "true" counts as existing, and only that case
                            // stores the flag.
                            if ("true".equals(stringBo.getSimpleStr())) {
                                mConfiguration.setTyAccountExist(LoginUserManager.getLoginedUserId(mConfiguration), true);
                                e.onNext(TaskResultCode.TY_ACCOUNT_EXIST_YES);
                            } else {
                                e.onNext(TaskResultCode.TY_ACCOUNT_EXIST_NO);
                            }
                        }
                    }
                }

                e.onComplete();
            }
        });
    }

    /**
     * 开通天涯帐号
     */
    private Observable<Integer> openTyAccountObservable(final Integer code) {
        return Observable.<Integer>create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> e) throws Exception {
                // The Integer is unboxed for this comparison, so values are compared, not
                // references; only the not-existing code triggers the save.
                if (code == TaskResultCode.TY_ACCOUNT_EXIST_NO) {
                    AuthObjBo authObjBo = new AuthObjBo();
                    authObjBo.setTyNOType("4");
                    ClientRecvObject result = LiveConnector.saveAuthInfo(mContext, LoginUserManager.getLoginUser(mConfiguration), authObjBo);
                    if (result != null && result.isSuccess()) {
                        // After a successful save the flag is stored just as for an account that
                        // already existed.
                        mConfiguration.setTyAccountExist(LoginUserManager.getLoginedUserId(mConfiguration), true);
                        e.onNext(TaskResultCode.OPEN_TY_ACCOUNT_SUCCESS);
                    } else {
                        e.onNext(TaskResultCode.OPEN_TY_ACCOUNT_FAILED);
                    }

                } else {
                    e.onNext(code);
                }

                e.onComplete();
            }
        });
    }

    /**
     * 检查用户是否开通天涯，没有则开通天涯账号
     */
    private void openTyAccountSilencely() {
        // flatMap runs the open step for each code the check emits, so zero or one code reaches
        // the observer. The outer subscribeOn(mainThread) makes doOnSubscribe show the dialog on
        // the main thread, and the inner subscribeOn(io) moves both create blocks onto the IO
        // scheduler. observeOn then brings results back to the main thread.
        Observable chain = checkoutTyExistObservable().flatMap(new Function<Integer, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(@io.reactivex.annotations.NonNull Integer resultCode) throws Exception {
                return openTyAccountObservable(resultCode);
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                // The dialog is created on the first chain and reused by later ones.
                if (mProgressDialog == null) {
                    mProgressDialog = new LoadDataAsyncTaskDialog(mContext, mContext.getString(R.string.loading_wait));
                }
                mProgressDialog.show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                // doFinally runs after completion, error or disposal, so the dialog is hidden on
                // every path, including a dismiss during the request.
                dismissLoading();
            }
        });

        // An account that exists or was just opened opens the recorder; every end closes the popup.
        DisposableObserver observer = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                // Any other code, a failed open for example, only closes the popup; onComplete
                // then calls dismiss a second time.
                if (integer == TaskResultCode.TY_ACCOUNT_EXIST_YES || integer == TaskResultCode.OPEN_TY_ACCOUNT_SUCCESS) {
                    mContext.startActivity(new Intent(mContext, RecordVideoActivity.class));
                }
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                dismiss();
            }

            @Override
            public void onComplete() {
                dismiss();
            }
        };

        chain.subscribeWith(observer);
        // Stored so that dismiss can cancel this chain.
        openTyAccountDisposable = (Disposable) observer;
    }

    private void dismissLoading() {
        // Guards against a dialog that was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
