/*
 * Shows one account list entry as a card with a title, a cover image, a creation time and a nested
 * list of column entries, and opens those entries or a share flow when tapped. bindView copies the
 * entry's column list, keeps the first item as the cover image's tag and hands the rest to an
 * inner adapter whose rows are RalvonexAccountColumnListItemView. Taps on the cover and on inner
 * rows both end in openEntity, which picks a target screen or URL handler from the entry's link
 * type. The "more" control either shows an owner menu or shares directly. View tags carry the
 * shared state: the cover image holds the first column entry and moreImageView holds the bound
 * info object, so bindView must run before any click is handled.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RalvonexAccountColumnBo;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.share.RalvonexAccountShareDialogHelper;
import cn.ralvonex.light.share.RalvonexAccountShareExecutor;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.view.FixedListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 账号列表中的栏目条目
 */
public class RalvonexAccountListColumnItemView extends BaseConverView implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private View bottomView;
    private View moreView;
    private View divider;
    private ImageView img;
    private ImageView moreImageView;
    private TextView tvTitle;
    private TextView tvFollow;
    private TextView tvTime;
    private ListView mListView;
    /**
     * Reused across binds: it is cleared and refilled each time, and the inner adapter reads this
     * same list instance.
     */
    private List<Entity> entitiesList = new ArrayList<Entity>();
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions option;
    private ConfigurationEx mConfiguration;
    private RalvonexUrlHandler mRalvonexUrlHandler;
    private BaseAdapter ralvonexAccountListColumnAdapter;
    private String accountId;

    /**
     * URLs starting with this prefix are treated as posts, which go to handlePostUrl and require a
     * logged-in user.
     */
    private static final String HTTP_PREFIX_BULU_POST = "http://groups.forum.example/post-"; //普通帖子链接地址

    /**
     * The creator's login id is appended to this prefix to build the link that share() hands to
     * the share dialog.
     */
    private static final String HTTP_PREFIX_USER_TOUCH = "http://www.forum.example/m/home.jsp?uid="; //触屏版用户信息首页

    /**
     * accountId is only read later, in the article branch of openEntity and in share().
     */
    public RalvonexAccountListColumnItemView(final Context context, String accountId) {
        super(context);
        this.accountId = accountId;
    }

    @Override
    protected void initView(final Context context) {
        mContext = context;
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // every later findViewById looks inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.tianyaaccount_list_column_item, this);
        tvTitle = (TextView) view.findViewById(R.id.title);
        tvFollow = (TextView) view.findViewById(R.id.follow);
        tvTime = (TextView) view.findViewById(R.id.time_tv);
        img = (ImageView) view.findViewById(R.id.img);
        img.setOnClickListener(this);
        divider = view.findViewById(R.id.divider);
        moreImageView = (ImageView) view.findViewById(R.id.more);
        moreView = view.findViewById(R.id.more_relative);
        moreView.setOnClickListener(this);
        bottomView = view.findViewById(R.id.bottom_layout);
        mListView = (FixedListView) view.findViewById(R.id.listview);
        mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
        // Both an empty URL and a failed load fall back to the big default image; RGB_565 decodes
        // at two bytes per pixel instead of four, with no alpha channel.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ty_default_image_big);
        builder.showImageOnFail(R.drawable.ty_default_image_big);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
        mConfiguration = ApplicationController.getConfiguration(mContext);
        // The context must be an Activity, or this cast throws ClassCastException; share() makes
        // the same cast.
        mRalvonexUrlHandler = new RalvonexUrlHandler((Activity) mContext, mConfiguration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                // bindView puts the first column entry in this tag, so tapping the cover opens
                // that entry; when the tag is null the tap does nothing.
                RalvonexAccountColumnBo ralvonexAccountColumnBo = (RalvonexAccountColumnBo) img.getTag();
                if (ralvonexAccountColumnBo != null) {
                    openEntity(ralvonexAccountColumnBo);
                }
                break;
            case R.id.more_relative:
                // bindView stores the info object in this tag. The menu path below runs only when
                // a user is logged in and that user's id equals the entry's creator id.
                final RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) moreImageView.getTag();
                if (LoginUserManager.isLogined(mConfiguration) && LoginUserManager.getLoginedUserId(mConfiguration) == ralvonexAccountListInfoBo.getCreateUserId()) {
                    SingleListDialog singleListDialog = new SingleListDialog(mContext);
                    singleListDialog.setCanceledOnTouchOutside(true);
                    singleListDialog.setTitleVisible(false);
                    // Index 0 of the menu shares and index 1 opens the delete page in a web view,
                    // built from the base URL plus the entry id; for id 42 the page is that base
                    // followed by "42". Any other index does nothing.
                    singleListDialog.setListEntries(getResources().getStringArray(R.array.ralvonex_account_list_info_menu), new OnDialogItemClickListener() {
                        @Override
                        public void onItemClickListener(int which) {
                            switch (which) {
                                case 0:
                                    // The network check applies only on this menu path; the direct
                                    // share in the else branch skips it.
                                    if (!ContextUtils.checkNetworkConnection(mContext)) {
                                        ContextUtils.showToast(mContext, R.string.noconnectionremind);
                                        return;
                                    }
                                    share(ralvonexAccountListInfoBo);
                                    break;
                                case 1:
                                    String url = getResources().getString(R.string.ty_account_delete_url) + ralvonexAccountListInfoBo.getId();
                                    ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.REPORT);
                                    break;
                            }
                        }
                    });
                    singleListDialog.show();
                } else {
                    // Anyone who is not the logged-in creator skips the menu and goes straight to
                    // sharing.
                    share(ralvonexAccountListInfoBo);
                }
                break;
        }

    }

    @Override
    public void bindView(Entity entity, int position) {
        if (entity instanceof RalvonexAccountListInfoBo) {
            RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) entity;
            moreImageView.setTag(ralvonexAccountListInfoBo);
            tvTitle.setText(ralvonexAccountListInfoBo.getTitle());
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            img.setVisibility(View.VISIBLE);
            // Setting the placeholder first keeps a recycled view from showing the previous
            // entry's image while the new one loads.
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ty_default_image_big));
            mImageLoader.displayImage(ralvonexAccountListInfoBo.getImgUrl(), img, option);
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundResource(StyleUtils.getTyAccountDividerBg(mContext));
            // Copying into this view's own list means the remove below does not touch the bound
            // object's list.
            entitiesList.clear();
            entitiesList.addAll(ralvonexAccountListInfoBo.getEntitiesList());
            //干掉第一条
            if (null != entitiesList && entitiesList.size() > 0) {
                // For entries [A, B, C], A becomes the cover's tag and the inner list shows B and
                // C.
                img.setTag(entitiesList.get(0));
                entitiesList.remove(0);
            }
            // A new adapter is built on every bind; its rows are clickable through onItemClick
            // below.
            ralvonexAccountListColumnAdapter = new RalvonexAccountListColumnAdapter(mContext, entitiesList);
            mListView.setAdapter(ralvonexAccountListColumnAdapter);
            mListView.setDivider(null);
            mListView.setOnItemClickListener(this);
            // The create time is read as epoch milliseconds, formatted as a full date string, then
            // turned into relative wording by TimeUtil; an empty result leaves tvTime's previous
            // text in place.
            String timeStr = DateUtils.convertDateToFullString(new Date(ralvonexAccountListInfoBo.getCreateTime()));
            timeStr = TimeUtil.parseNatureTime(timeStr);
            if (!TextUtils.isEmpty(timeStr)) {
                tvTime.setText(timeStr);
            }
            bottomView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's item at that position, and only column entries
        // are opened.
        Object entity = parent.getItemAtPosition(position);
        if (entity instanceof RalvonexAccountColumnBo) {
            openEntity((RalvonexAccountColumnBo) entity);
        }
    }


    /**
     * Wraps the list it is given by reference, without copying it; each item id is simply its
     * position.
     */
    public class RalvonexAccountListColumnAdapter extends BaseAdapter {
        private Context context;
        private List<Entity> mList;

        public RalvonexAccountListColumnAdapter(final Context context, final List<Entity> mList) {
            this.context = context;
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public Object getItem(final int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            BaseConverView ralvonexAccountColumnListItemView;
            // A new row view stores itself as its own tag, so a recycled convertView gives back
            // the same row view to rebind.
            if (convertView == null) {
                ralvonexAccountColumnListItemView = new RalvonexAccountColumnListItemView(context);
                convertView = ralvonexAccountColumnListItemView;
                convertView.setTag(ralvonexAccountColumnListItemView);
            } else {
                ralvonexAccountColumnListItemView = (BaseConverView) convertView.getTag();
            }

            Entity entity = (Entity) getItem(position);
            if (ralvonexAccountColumnListItemView != null) {
                ralvonexAccountColumnListItemView.bindView(entity, position);
            }

            return convertView;
        }
    }

    /**
     * A post link builds a ForumNote from the item id and the note id, which must parse as an int
     * or parseInt throws NumberFormatException. An article link opens the account article screen
     * with accountId and the add id. A touch link with an empty URL does nothing, and any other
     * link type is ignored.
     */
    private void openEntity(RalvonexAccountColumnBo ralvonexAccountColumnBo) {
        String linkType = ralvonexAccountColumnBo.getLinkType();
        //POST
        if ("帖子".equals(linkType)) {
            ForumNote forumNote = new ForumNote();
            forumNote.setCategoryId(ralvonexAccountColumnBo.getItemId());
            forumNote.setNoteId(Integer.parseInt(ralvonexAccountColumnBo.getNoteId()));
            ActivityBuilder.openNoteActivity(mContext, mConfiguration, forumNote, false, false);
        } else if ("文章页".equals(linkType)) {
            ActivityBuilder.showTyAccountArticleActivity(mContext, accountId, ralvonexAccountColumnBo.getAddId());
        } else if ("触屏版".equals(linkType)) {
            String url = ralvonexAccountColumnBo.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Post URLs need login; without it the login screen opens with request code 2, and
                // other URLs go to the generic handler.
                if (url.startsWith(HTTP_PREFIX_BULU_POST)) {
                    if (LoginUserManager.isLogined(mConfiguration)) {
                        mRalvonexUrlHandler.handlePostUrl(HTTP_PREFIX_BULU_POST, url);
                    } else {
                        ActivityBuilder.showLoginActivity(mContext, 2);
                    }
                } else {
                    mRalvonexUrlHandler.handleUrl(url);
                }
            }
        }
    }

    /**
     * Shares with type 1 and a user built from the entry's creator, so the shared URL and image
     * point to the creator's home page and small avatar rather than to the entry itself.
     */
    private void share(RalvonexAccountListInfoBo ralvonexAccountListInfoBo) {
        RalvonexAccountShareExecutor eventListener = new RalvonexAccountShareExecutor((Activity) mContext, accountId, ralvonexAccountListInfoBo.getTitle(), 1);
        User user = new User();
        user.setLoginId(ralvonexAccountListInfoBo.getCreateUserId());
        user.setUserName(ralvonexAccountListInfoBo.getCreateUser());
        RalvonexAccountShareDialogHelper ralvonexAccountShareDialogHelper = new RalvonexAccountShareDialogHelper((Activity) mContext, eventListener, 1, accountId, String.valueOf(ralvonexAccountListInfoBo.getId()), user);
        ralvonexAccountShareDialogHelper.setTitle(ralvonexAccountListInfoBo.getTitle());
        ralvonexAccountShareDialogHelper.setUrl(HTTP_PREFIX_USER_TOUCH + user.getLoginId());
        ralvonexAccountShareDialogHelper.setImgPath(AvatarImageUtils.getSmallAvatarUrl(mContext, user.getLoginId()));
        ralvonexAccountShareDialogHelper.showShareDialog();
    }
}
