/*
 * Base adapter for lists of posts (TwitterBo), extended by subclasses that supply the praise,
 * forward, comment, reward, avatar and delete actions. getView builds or reuses an
 * ITwitterContentView, fills it from the entity according to the user's display settings, and
 * attaches shared listeners for avatars, deletion, footer buttons and images. Footer clicks are
 * routed by view id to the abstract hooks: reward first checks the account over the network, and
 * praise first checks activation and then flips the local like state. Content views call back into
 * onUpdateTwitterComment, which loads up to three comments in an AsyncTask and writes them into
 * the visible row or refreshes the list. The small and mobile picture URL bases are passed to each
 * view and used to derive middle-size image URLs.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.OnMutilImageClickedListener;
import cn.ralvonex.light.ui.RalvoNexBeiHelper;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.view.ITwitterContentView;
import cn.ralvonex.light.view.TwitterContentNewView;
import cn.ralvonex.light.view.TwitterContentView;
import cn.ralvonex.module.OnPictureClickedListener;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.listener.OnAvatarClickListener;
import cn.ralvonex.twitter.listener.OnDeleteClickListener;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.twitter.view.AvatarImageView;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.List;

/**
 * Twitter列表展示的Adapter
 */
public abstract class TwitterListViewAdapterBase extends BaseAdapter implements
        OnAvatarClickListener, OnDeleteClickListener, ITwitterContentView.OnUpdateTwitterCommentEventListener {

    private static final String TAG = "TwitterListViewAdapter";
    /**
     * 天涯日志
     */
    public static final int PROFILELOG_TYPE = 1;
    /**
     * 天涯个人主页瀑布流
     */
    public static final int MYTIANYA_TYPE = 2;
    /**
     * 动弹主页
     */
    public static final int TWITTER_TYPE = 3;
    /**
     * 我的动弹列表
     */
    public static final int MY_TWITTER_TYPE = 4;
    /**
     * 他人的动弹列表
     */
    public static final int OTHER_TWITTER_TYPE = 5;
    /**
     * 屏幕的宽度
     */
    private final int mScreenWidth;
    /**
     * 表情转化
     */
    private final MoodImageGetter imageGetter;
    /**
     * 上下文
     */
    private final Context mContext;
    /**
     * 列表控件
     */
    private final ListView mListView;
    /**
     * 数据
     */
    private final List<Entity> entities;
    /**
     * 配置
     */
    private final ConfigurationEx configuration;
    /**
     * Adapter的类型
     */
    private final int mAdapterType;
    /**
     * 用户头像转换
     */
    private final AvatarAdapterHelper avatarAdapterHelper;
    /**
     * 图片大图点击事件
     */
    private OnPictureClickedListener picClickListener;
    /**
     * 图片的基本属性
     */
    private String mobilePic;
    /**
     * 图片的基本属性
     */
    private String smallPic;
    /**
     * url对象的超链接监听
     */
    private final OnUrlClickListener onUrlClickListener;
    /**
     * displayImageOptions
     */
    private final DisplayImageOptions options;

    /**
     * TwitterListViewAdapterBase
     */
    public TwitterListViewAdapterBase(Context context, ConfigurationEx configuration,
                                      ListView listView, List<Entity> entities, AvatarAdapterHelper avatarAdapterHelper,
                                      OnPictureClickedListener picClickListener, OnUrlClickListener onUrlClickListener, int type) {
        mContext = context;
        this.entities = entities;
        mAdapterType = type;
        this.configuration = configuration;
        this.onUrlClickListener = onUrlClickListener;
        mListView = listView;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.avatarAdapterHelper = avatarAdapterHelper;
        imageGetter = new MoodImageGetter(context);
        this.picClickListener = picClickListener;
        // The display options are built once and shared by all rows; getView hands them to a row
        // only while list images are enabled.
        options = onCreateDisplayImageOptions();
    }

    /**
     * These hooks are reached only through onclickListener. onPraise runs before the adapter flips
     * isPraisedByUser and the like count, so a subclass still sees the state from before the
     * click.
     */
    protected abstract void onPraise(TwitterBo twitterBo);

    protected abstract void onForward(TwitterBo twitterBo);

    protected abstract void onComment(TwitterBo twitterBo);

    /**
     * onReward runs only after the account lookup succeeds with an opened account, or after the
     * open-account dialog reports that the account was opened.
     */
    protected abstract void onReward(TwitterBo twitterBo);

    /**
     * 获取由小图片的url地址换算的大图的url
     */
    private String getMiddleHUrl(String smallHUrl) {
        // Returns null when either base is empty or the small URL lacks the small base, and the
        // click handler then falls back to the image's middle URI. Example: small base "s", mobile
        // base "m", URL "x/s/a.jpg" gives "x/m/a.jpg"; every occurrence of the small base is
        // replaced.
        if (TextUtils.isEmpty(smallPic) || !smallHUrl.contains(smallPic)
                || TextUtils.isEmpty(mobilePic)) {
            return null;
        }
        return smallHUrl.replace(smallPic, mobilePic);
    }

    /**
     * @return 是否展示图片
     */
    private boolean getShowPictureType() {
        // Only the NONE picture mode yields false; every other mode returns true.
        UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
        if (config.getViewPicMode() == ViewPictureModeEnum.NONE) {
            return false;
        } else {
            int type = ContextUtils.getConnectionType(mContext);
            if (type == 2) {
            }
        }
        return true;
    }

    public int getCount() {
        // A null list counts as empty; getItem likewise returns null instead of failing.
        return entities == null ? 0 : entities.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return entities == null ? null : entities.get(position);
    }

    /**
     * UniversalImageLoader 的设置
     */
    private DisplayImageOptions onCreateDisplayImageOptions() {
        // Empty URIs and failed loads both show the default drawable. Loaded images are cached in
        // memory and on disc, and RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888
        // needs.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.dongtai_default);
        builder.showImageOnFail(R.drawable.dongtai_default);
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // ImageDisplayer puts the bitmap straight into the ImageView without any transition.
        builder.displayer(new ImageDisplayer());
        return builder.build();
    }

    /**
     * 日志卡片 中  热议 的配置
     */
    private void updateCommentList(View convertView, List<Entity> commentList) {
        // Fills three fixed comment slots from the list and hides every slot beyond the list size,
        // so a reused row never shows stale comments. Example: two comments make slots 1 and 2
        // visible and slot 3 GONE; an empty list hides all three. Every entry must be a
        // TwitterCommentBo or the cast fails.
        TextView comment1 = (TextView) convertView.findViewById(R.id.comment1);
        TextView comment2 = (TextView) convertView.findViewById(R.id.comment2);
        TextView comment3 = (TextView) convertView.findViewById(R.id.comment3);

        if (commentList.size() > 0) {
            comment1.setVisibility(View.VISIBLE);
            TwitterCommentBo comment1_ = (TwitterCommentBo) commentList.get(0);
            TwitterContentNewView
                    .setSpannedText(mContext, comment1_, comment1, imageGetter,
                            onUrlClickListener);
            if (commentList.size() > 1) {
                comment2.setVisibility(View.VISIBLE);
                TwitterCommentBo comment2_ = (TwitterCommentBo) commentList.get(1);
                TwitterContentNewView.setSpannedText(mContext, comment2_, comment2, imageGetter,
                        onUrlClickListener);
            } else {
                comment2.setVisibility(View.GONE);
            }
            if (commentList.size() > 2) {
                comment3.setVisibility(View.VISIBLE);
                TwitterCommentBo comment3_ = (TwitterCommentBo) commentList.get(2);
                TwitterContentNewView
                        .setSpannedText(mContext, comment3_, comment3, imageGetter,
                                onUrlClickListener);
            } else {
                comment3.setVisibility(View.GONE);
            }
        } else {
            comment1.setVisibility(View.GONE);
            comment2.setVisibility(View.GONE);
            comment3.setVisibility(View.GONE);
        }
    }

    /**
     * These getters return the bases last set through setMobilePicUrlBase and setSmallPicUrlBase,
     * or null if none was set.
     */
    public String getMobilePicUrlBase() {
        return mobilePic;
    }

    public String getSmallPicUrlBase() {
        return smallPic;
    }

    /**
     * Twitter列表获取每个Item的Vew对象
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ITwitterContentView view = null;
        // When nothing is recycled, the profile stream, own list and others' list types get
        // TwitterContentNewView with the type; every other type gets TwitterContentView. A
        // recycled view is cast back to ITwitterContentView, so the object returned by
        // view.getView() must itself implement that interface.
        if (convertView == null) {
            switch (mAdapterType) {
                case MYTIANYA_TYPE:
                case MY_TWITTER_TYPE:
                case OTHER_TWITTER_TYPE:
                    view = new TwitterContentNewView(mContext, onUrlClickListener, mAdapterType);
                    break;
                default:
                    view = new TwitterContentView(mContext, onUrlClickListener);
                    break;
            }
        } else {
            view = (ITwitterContentView) convertView;
        }

        view.setMobilePicUrlBase(smallPic, mobilePic);
        // The adapter registers itself so the row can ask for its comments through
        // onUpdateTwitterComment.
        view.setUpdateTwitterCommentListener(this);
        Entity entity = entities.get(position);
        DisplayImageOptions options_ = null;

        // User settings are read on every bind, so a change takes effect once rows are rebound: a
        // null helper turns avatars off and null options turn list images off.
        UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
        AvatarAdapterHelper avatarAdapterHelper_ =
                (config.isDisplayAvatar() ? avatarAdapterHelper : null);

        if (config.isDisplayListImage()) {
            options_ = options;
        }

        view.fillData(entity, imageGetter, avatarAdapterHelper_, options_);

        // Image clicks are wired only while big pictures are allowed; the click handler checks the
        // same setting again when the click happens.
        if (config.isAllowViewBigPic()) {
            view.setImageClickListener(onclickListener);
        } else {
            view.setImageClickListener(null);
        }
        view.setAvatarClickListener(onClickAvatarListener);
        view.setDeleteClickListener(onClickDeleteListener);
        // All footer buttons share onclickListener, which works out the action from the clicked
        // view's id.
        view.setFooterButtonClickListener(onclickListener);
        // Called on every bind so that recycled rows follow the current night mode.
        view.onNightModeChanged();
        return view.getView();
    }

    @Override
    public abstract void onAvatarClick(int userId, String userName);

    private final View.OnClickListener onClickAvatarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks on anything other than an AvatarImageView are ignored; the user id and name
            // come from the avatar view itself.
            if (v instanceof AvatarImageView) {
                AvatarImageView avatarImageView = (AvatarImageView) v;
                onAvatarClick(avatarImageView.getUserId(), avatarImageView.getUserName());
            }
        }
    };

    @Override
    public abstract void onDeleteClick(TwitterBo twitterBo);

    private final View.OnClickListener onClickDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only an ImageView with the delete id reacts. The post is read from that view's tag
            // and shown in a confirmation dialog, and onDeleteClick runs only on the positive
            // button.
            if (!(v instanceof ImageView)) {
                return;
            }
            if (R.id.net_friend_twitter_delete == v.getId()) {
                final TwitterBo twitterBo = (TwitterBo) v.getTag();
                new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getString(R.string.twitter_delete_remind_info))
                        .setPositiveButton(mContext.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDeleteClick(twitterBo);
                                    }
                                })
                        .setNegativeButton(mContext.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 如果用户取消，则不执行删除
                                    }
                                }).show();
            }
        }
    };


    private final View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A button and its surrounding layout share each action, so either id triggers it; the
            // clicked view's tag must hold the TwitterBo for every footer action.
            int id = v.getId();
            if (id == R.id.btncomment || id == R.id.ll_comment) { // 加载评论
                TwitterBo bo = (TwitterBo) v.getTag();
                onComment(bo);
            } else if (id == R.id.btnreward || id == R.id.ll_reward) {
                final TwitterBo bo = (TwitterBo) v.getTag();
                // The login user is read when the click happens and captured for the account
                // lookup.
                final User user = LoginUserManager.getLoginUser(ApplicationController
                        .getConfiguration(mContext));
                // Without a connection the user sees a toast and no task starts.
                if (!ContextUtils.checkNetworkConnection(mContext)) {
                    ContextUtils.showToast(mContext, R.string.noconnectionremind);
                } else {
                    LoadDataAsyncTaskEx asyncTask =
                            new LoadDataAsyncTaskEx(mContext, new AsyncLoadDataListener() {
                                @Override
                                public Object onGetAsyncLoadData(LoadDataAsyncTask task,
                                                                 Object param) {
                                    // The account lookup runs in the task's load step; its result
                                    // reaches onGetAsyncLoadDataCompleted as the result argument.
                                    return TybConnector.getTybAccountInfo(mContext, user);
                                }

                                @Override
                                public void onGetAsyncLoadDataCompleted(Object param,
                                                                        Object result) {
                                    ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                                    // A missing or failed response shows an error toast and stops,
                                    // so no reward is given.
                                    if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                                        ContextUtils
                                                .showToast(mContext, R.string.fail_access_account);
                                        return;
                                    }
                                    TybAccountInfoBo tybAccountInfo =
                                            (TybAccountInfoBo) clientRecvObject.getClientData();
                                    // With no account info, or an account that is not open, the
                                    // open-account dialog is shown; the reward then happens only
                                    // if its onOpend callback fires.
                                    if (tybAccountInfo == null || !tybAccountInfo.isOpenAcctount()) {
                                        RalvoNexBeiHelper.showOpenAccountDlg(mContext,
                                                new RalvoNexBeiHelper.IOnOpenAccount() {
                                                    @Override
                                                    public void onOpend() {
                                                        onReward(bo);
                                                    }
                                                });
                                        return;
                                    }
                                    onReward(bo);
                                }

                                @Override
                                public void onGetAsyncLoadDataCanceled(Object param) {
                                }
                            }, null, null);
                    asyncTask.execute();
                }
            } else if (id == R.id.btnforward || id == R.id.ll_forward) {
                TwitterBo bo = (TwitterBo) v.getTag();
                onForward(bo);
            } else if (id == R.id.btnpraise || id == R.id.ll_praise) {
                final TwitterBo bo = (TwitterBo) v.getTag();
                // mContext must be an Activity here or this cast fails.
                CheckActivedUtils.checkUserActived((Activity) mContext, configuration,
                        new CheckActivedUtils.ActiveCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    onPraise(bo);
                                    // The local state flips after onPraise. Example: 5 likes and
                                    // not praised gives 6 and praised; clicking again gives 5 and
                                    // not praised. notifyDataSetChanged then redraws the counts.
                                    if (!bo.isPraisedByUser()) {
                                        bo.setLikeCount(bo.getLikeCount() + 1);
                                    } else {
                                        bo.setLikeCount(bo.getLikeCount() - 1);
                                    }
                                    bo.setPraisedByUser(!bo.isPraisedByUser());
                                    notifyDataSetChanged();
                                }
                            }
                        });
            } else {
                // 添加userconfig判断
                if (picClickListener != null && v.getTag() != null) {
                    UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
                    // The setting is read again at click time, so turning off big pictures after a
                    // row was bound still blocks the viewer.
                    if (config.isAllowViewBigPic()) {
                        Object obj = v.getTag();
                        if (obj instanceof RalvonexImage) {
                            RalvonexImage item = (RalvonexImage) v.getTag();
                            String midurl = getMiddleHUrl(item.getSmallUri());
                            if (midurl == null) {
                                midurl = item.getMiddleUri();
                            }
                            // The listener gets the small URI as the original, the derived URL (or
                            // the middle URI as fallback) as the middle URL, and the middle URI as
                            // the zoom URL.
                            String zoomUrl = item.getMiddleUri();
                            String originUrl = item.getSmallUri();
                            picClickListener.onPictureClicked(originUrl, midurl, zoomUrl);
                        } else if (obj instanceof List) {
                            // A list tag is passed on only if the listener also implements
                            // OnMutilImageClickedListener; otherwise the click does nothing.
                            if (picClickListener instanceof OnMutilImageClickedListener) {
                                ((OnMutilImageClickedListener) picClickListener)
                                        .OnMutilImageClicked((List) obj);
                            }
                        }
                    }
                }
            }
        }
    };

    public void onUpdateTwitterComment(TwitterBo twitterBo, String tag) {
        // A post whose comment list is non-null, even if empty, counts as loaded, so it is fetched
        // only once; the tag lets the task find the row later.
        if (twitterBo.getCommentList() == null) {
            new TwitterCommentAsyncTask(twitterBo, tag).execute();
        }
    }

    private class TwitterCommentAsyncTask extends AsyncTask<Void, EntityBoList, Void> {
        /**
         * Three matches the three comment slots that updateCommentList fills.
         */
        private static final int MAX_COMMENT_COUNT = 3;
        private final TwitterBo twitterBo;
        private final String tag;

        public TwitterCommentAsyncTask(TwitterBo twitterBo, String tag) {
            this.twitterBo = twitterBo;
            this.tag = tag;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TwitterBo bo = twitterBo;
            // Checked again in the background, since another task may have loaded the comments
            // after this one was queued.
            if (bo.getCommentList() == null) {

                ClientRecvObject commentRecvObject =
                        TwitterConnector.getComment(mContext,
                                LoginUserManager.getLoginUser(configuration), bo.getId(), bo
                                        .getUserId(), MAX_COMMENT_COUNT, 1);

                // On failure nothing is published, so the comment list stays null and a later
                // request tries again.
                if (commentRecvObject != null && commentRecvObject.isSuccess()) {
                    publishProgress((EntityBoList) commentRecvObject.getClientData());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(EntityBoList... values) {
            // Checked again on the UI thread: if another task for the same post delivered first,
            // this result is dropped.
            if (twitterBo.getCommentList() == null) {
                EntityBoList entityBoList = values[0];
                twitterBo.setCommentList(entityBoList.getEntityList());
                // The (Object) cast selects findViewWithTag(Object). A row that is on screen gets
                // its slots updated directly; otherwise the whole list is rebound and picks up the
                // stored comments.
                View view = mListView.findViewWithTag((Object) tag);
                if (view != null) {
                    updateCommentList(view, entityBoList.getEntityList());
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The new bases reach rows on their next getView and are read by getMiddleHUrl on the next
     * image click.
     */
    public void setMobilePicUrlBase(String mobilePic_) {
        mobilePic = mobilePic_;
    }

    public void setSmallPicUrlBase(String smallPic_) {
        smallPic = smallPic_;
    }

    private class ImageDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedForm) {
            // The wrapped view must be an ImageView for this cast; the bitmap is set directly with
            // no animation.
            ImageView imageView = (ImageView) imageAware.getWrappedView();
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The listener is read when the click happens, so replacing it takes effect for rows that are
     * already bound.
     */
    public void setOnPictureClickedListener(OnPictureClickedListener picClickListener) {
        this.picClickListener = picClickListener;
    }
}
