package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.NoticeBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexBo;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexItemBo;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.bd.BaiduAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.RalvonexAdApi;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.groupimage.CompositionAvatarView;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.IntegerUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * new microbbs list adapter
 */
public class NewMicrobbsListAdapter extends BaseAdapter {
    private final Context mContext;
    private final ConfigurationEx configuration;
    private final DisplayImageOptions options;
    /**
     * Every element must be a NewMicrobbsBo, because getView, insertAd and removeAd cast elements
     * without checking. The list is held by reference, so inserting and removing the ad row
     * changes the caller's list, which must be mutable.
     */
    private List<Entity> mList;
    /**
     * The latest ad row built by insertAd. It stays null until the first call, and addToList adds
     * nothing while it is null.
     */
    private NewMicrobbsBo mAdBo = null;
    private boolean mIsAddAd = false;

    public NewMicrobbsListAdapter(Context context, List<Entity> list) {
        this.mList = list;
        this.mContext = context;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        configuration = ApplicationController.getConfiguration(context);
    }

    /**
     * Puts mAdBo at index 6 (the seventh row) when the list has seven or more rows, and otherwise
     * appends it, so with 4 rows it becomes row 5. Nothing happens when shouldShowAd returns
     * false, when mAdBo is null, or when the list already contains it, so repeated refreshes don't
     * duplicate the ad.
     */
    private void addToList() {
        if (CyAdvertisementManager.shouldShowAd(mContext, configuration, 10030138)) {
            if (mAdBo != null && !mList.contains(mAdBo)) {
                if (mList.size() < 7) {
                    mList.add(mAdBo);
                } else {
                    mList.add(6, mAdBo);
                }
            }

        }
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the ad row is inserted or removed.
        return position;
    }

    /**
     * There is only one row type, so a recycled convertView is always a NewMicrobbsView. fillData
     * must therefore reset everything a previous row may have changed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = (Entity) getItem(position);
        if (convertView == null) {
            convertView = new NewMicrobbsView(this.mContext);
        }
        ((NewMicrobbsView) convertView).fillData((NewMicrobbsBo) entity);
        return convertView;
    }

    /**
     * Builds a new ad row and swaps it into the ad slot. The row takes its text from the first
     * item of an AdRalvoNexBo entity, or from the advertisement's own title, content and picture
     * when it has no entity. Any exception is printed, and the list stays as it was at that point.
     */
    public void insertAd(CYAdvertisement cyAdvertisement, int position) {
        try {
            if (mList == null) {
                return;
            }
            String title = "";
            String content = "";
            String pic = "";
            // mAdBo is replaced before anything else. Title, content and picture stay "" when the
            // entity is not an AdRalvoNexBo or its ad list is empty.
            mAdBo = new NewMicrobbsBo();

            if (cyAdvertisement.getEntity() != null) {
                Entity entity = cyAdvertisement.getEntity();
                if (entity instanceof AdRalvoNexBo) {
                    AdRalvoNexBo bo = (AdRalvoNexBo) entity;
                    List<AdRalvoNexItemBo> adRalvonexList = bo.getAdList();
                    if (adRalvonexList != null && adRalvonexList.size() > 0) {
                        AdRalvoNexItemBo smallBo = adRalvonexList.get(0);
                        title = smallBo.getTitle();
                        content = smallBo.getDesc();
                        pic = smallBo.getAdvertiser_logo_url();
                        // The show report goes out once per advertisement, and the flag stops
                        // later rebuilds from reporting again.
                        if (!cyAdvertisement.isShowed()) {
                            RalvonexAdApi.reportForAdShow(mContext, bo);
                            cyAdvertisement.setShowed(true);
                        }
                    }
                }
            } else {
                title = cyAdvertisement.getTitle();
                content = cyAdvertisement.getContent();
                pic = cyAdvertisement.getPic();
            }
            mAdBo.setName(title);
            mAdBo.setLatestContentTitle(content);
            mAdBo.setIconResId(pic);
            // Time 0 sends ad rows to the branch in fillData that shows the advertisement label
            // instead of a date. Type 3100 is the value fillData and removeAd's callers rely on to
            // treat the row as an ad.
            mAdBo.setUnreadedNumber(0);
            mAdBo.setTime(0L);
            mAdBo.setType(3100);
            mAdBo.setCyAdvertisement(cyAdvertisement);

            // reflash is the index where addToList places the ad: 6 for seven or more rows,
            // otherwise the last row (5 rows gives 4). Removing an older ad there first means the
            // old row is gone before the new one is added. An empty list gives -1, and the
            // resulting exception is caught below, so no ad is added.
            int reflash = 0;
            if (mList.size() >= 7) {
                reflash = 6;
            } else {
                reflash = mList.size() - 1;
            }
            if (((NewMicrobbsBo) mList.get(reflash)).isAd()) {
                mList.remove(reflash);
            }
            addToList();
            // This calls the inherited no-argument notifyDataSetChanged, not the overload below,
            // so mList is kept.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新数据
     *
     * @param list item list
     */
    public void notifyDataSetChanged(List<Entity> list) {
        // Stores the new list and adds the current ad to it before redrawing, so every outside
        // refresh keeps the ad row.
        mList = list;
        addToList();
        super.notifyDataSetChanged();
    }

    /**
     * 移除广告
     *
     * @param position index
     */
    public void removeAd(int position) {
        // Only ad rows are removed. position must be a valid index, otherwise get throws.
        if (((NewMicrobbsBo) mList.get(position)).isAd()) {
            mList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * new microbbs view
     */
    class NewMicrobbsView extends LinearLayout implements OnClickListener {
        /**
         * One list row. Views are reused by getView, so fillData begins by resetting visibility,
         * badges, composite avatars and, further down, the fallback letter that an earlier row may
         * have set.
         */
        private final ImageView liveStatusIv;
        private final ImageView imgUnread;
        private final TextView tvName;
        private final TextView tvNameCenter;
        private final TextView headerText;
        private final TextView tvTime;
        private final TextView tvLastestContentTitle;
        private final TextView tvUnreadIcon;
        private final ImageView header;
        private final View divider;
        private final ConfigurationEx configuration;
        private final CompositionAvatarView compositionAvatarView;

        public NewMicrobbsView(Context context) {
            super(context);
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            factory.inflate(R.layout.new_microbbs_list_item, this);
            configuration = ApplicationController.getConfiguration(context);
            header = (ImageView) findViewById(R.id.new_microbbs_image_head);
            compositionAvatarView = (CompositionAvatarView) findViewById(R.id.dynamicDrawables);
            headerText = (TextView) findViewById(R.id.new_microbbs_image_head_text);
            tvName = (TextView) findViewById(R.id.new_microbbs_name);
            tvNameCenter = (TextView) findViewById(R.id.new_microbbs_name_center);
            tvUnreadIcon = (TextView) findViewById(R.id.new_microbbs_unread_number);
            tvLastestContentTitle = (TextView) findViewById(R.id.new_microbbs_lastest_content_title);
            tvTime = (TextView) findViewById(R.id.new_microbbs_time);
            imgUnread = (ImageView) findViewById(R.id.img_unread);
            liveStatusIv = (ImageView) findViewById(R.id.live_status_iv);
            divider = findViewById(R.id.divider);

        }

        /**
         * 绑定数据
         *
         * @param bo NewMicrobbsBo
         */
        private void fillData(NewMicrobbsBo bo) {
            final String name = bo.getName();
            final String id = bo.getId();
            final int unreadNumber = bo.getUnreadedNumber();
            String lastestContentTitle = bo.getLatestContentTitle();
            final boolean unreadFlag = bo.isUnreadFlag();
            final int newMicrobbsType = bo.getType();
            header.setVisibility(View.VISIBLE);
            compositionAvatarView.setVisibility(View.GONE);
            // Follow-notice rows add one drawable per avatar load. Without clearing, a recycled
            // row would also show the previous row's avatars.
            compositionAvatarView.clearDrawable();
            tvUnreadIcon.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvNameCenter.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            imgUnread.setVisibility(GONE);
            liveStatusIv.setVisibility(GONE);
            // Type 8 rows can show a live badge. Status 1 shows an animated badge and fills in a
            // default subtitle when the title is empty. Status 2 shows a static preview image. Any
            // other value shows no badge.
            if (newMicrobbsType == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
                if (bo.getLiveStatus() == 1) {
                    AnimationDrawable drawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.bg_live_gif);
                    liveStatusIv.setVisibility(View.VISIBLE);
                    liveStatusIv.setImageDrawable(drawable);
                    drawable.start();
                    if (TextUtils.isEmpty(lastestContentTitle)) {
                        lastestContentTitle = mContext.getResources().getString(R.string.ralvonex_living);
                    }
                } else if (bo.getLiveStatus() == 2) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.bg_live_preview);
                    liveStatusIv.setVisibility(View.VISIBLE);
                    liveStatusIv.setImageDrawable(drawable);
                }
            }
            tvLastestContentTitle.setVisibility(View.VISIBLE);
            // Badges appear only on unread rows of a logged-in user, and the badge style depends
            // on the type. Unlisted types get the gray dot.
            if (unreadFlag && LoginUserManager.isLogined(configuration)) {
                tvUnreadIcon.setVisibility(View.VISIBLE);
                switch (newMicrobbsType) {
                    case 1001:
                        if (id.equals("zhanduan") || id.equals("systemmsg")) {
                            tvUnreadIcon.setBackgroundResource(R.drawable.shape_redpoint);
                        } else if (id.equals("forum_remind")) {
                            tvUnreadIcon.setBackgroundResource(StyleUtils.getGrayPointRes(tvUnreadIcon.getContext()));
                        }
                        break;
                    case NewMicrobbsBo.TYPE_TIPS:
                        if (bo.isTips()) {
                            tvUnreadIcon.setBackgroundResource(R.drawable.shape_redpoint);
                        } else {
                            tvUnreadIcon.setBackgroundResource(StyleUtils.getGrayPointRes(mContext));
                        }
                        break;
                    case NewMicrobbsBo.TYPE_REPLY_REMIND:
                    case NewMicrobbsBo.TYPE_MARK:
                        tvUnreadIcon.setBackgroundResource(StyleUtils.getGrayPointRes(tvUnreadIcon.getContext()));
                        break;
                    case NewMicrobbsBo.TYPE_BLOG:
                        tvUnreadIcon.setBackgroundResource(R.drawable.shape_redpoint);
                        break;
                    case NewMicrobbsBo.TYPE_FOLLOW_NOTICE:
                        // Type 12 rows must carry a NoticeBo entity. A count of 0 hides the badge,
                        // and a muted notice gets the gray dot instead of the red one.
                        NoticeBo noticeBo = (NoticeBo) bo.getEntity();
                        if (noticeBo.getCount() == 0) {
                            tvUnreadIcon.setVisibility(View.GONE);
                        } else {
                            tvUnreadIcon.setVisibility(View.VISIBLE);
                        }
                        if (noticeBo.isMuted()) {
                            tvUnreadIcon.setBackgroundResource(StyleUtils.getGrayPointRes(tvUnreadIcon.getContext()));
                        } else {
                            tvUnreadIcon.setBackgroundResource(R.drawable.shape_redpoint);
                        }
                        break;
                    case NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT:
                        // With articleType 8 the numbered gray badge is used. Otherwise the number
                        // is hidden and the separate unread image shows instead.
                        if (bo.getArticleType() == 8) {
                            tvUnreadIcon.setBackgroundResource(StyleUtils.getGrayPointRes(tvUnreadIcon.getContext()));
                        } else {
                            tvUnreadIcon.setVisibility(View.GONE);
                            imgUnread.setVisibility(VISIBLE);
                        }
                        break;
                    case NewMicrobbsBo.TYPE_AD:
                        // INVISIBLE keeps the badge's space in the layout while showing nothing.
                        tvUnreadIcon.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        tvUnreadIcon.setBackgroundResource(StyleUtils.getGrayPointRes(tvUnreadIcon.getContext()));
                        break;
                }
            } else if (newMicrobbsType == 1001) {
                tvLastestContentTitle.setVisibility(View.GONE);
                tvName.setVisibility(View.GONE);
                tvNameCenter.setVisibility(View.VISIBLE);
            }
            // Ad rows show the time area even when the user is logged out, because that area
            // carries the advertisement label.
            if (LoginUserManager.isLogined(configuration) || newMicrobbsType == 3100) {
                tvTime.setVisibility(View.VISIBLE);
                long time = bo.getTime();
                if (time != 0) {
                    String str = DateUtils.getEventMsgTime(time);
                    tvTime.setText(str);
                    // Dates containing "年" are longer, so the name is capped at 190dp to leave
                    // room for them.
                    if (str.contains("年")) {
                        tvName.setMaxWidth(ContextUtils.dip2px(mContext, 190));
                    }
                } else if (newMicrobbsType == 3100 && bo.getCyAdvertisement() != null
                        && bo.getCyAdvertisement().isShowLogo()) {// 显示广告
                    // insertAd sets the time to 0, so ad rows land here. Without the logo flag
                    // they fall through to a blank label.
                    tvTime.setText(R.string.advertisement);
                } else {
                    tvTime.setText("");
                }
            }
            tvLastestContentTitle.setText(Html.fromHtml(lastestContentTitle));
            tvName.setText(name);
            tvNameCenter.setText(name);
            // Clears a letter left by an earlier row. A failed icon load below may set it again.
            headerText.setText("");
            if (newMicrobbsType != 8) {
                // Counts above 99 show the ellipse_points string instead, so 99 shows "99" and 100
                // shows the ellipsis. For type 8 a number is shown only when articleType is 8,
                // matching the badge choice above.
                tvUnreadIcon.setText(unreadNumber + "");
                if (unreadNumber > 99) {
                    tvUnreadIcon.setText(getResources().getString(
                            R.string.ellipse_points));
                }
            } else {
                if (bo.getArticleType() == 8) {
                    tvUnreadIcon.setText(unreadNumber + "");
                    if (unreadNumber > 99) {
                        tvUnreadIcon.setText(getResources().getString(
                                R.string.ellipse_points));
                    }
                } else {
                    tvUnreadIcon.setText(null);
                }
            }


            header.setImageResource(StyleUtils.getDefaultNewMicrobbsIconRes(mContext));
            // The four built-in message rows are matched by display name and given a fixed numeric
            // icon id. The non-http branch below parses that id as a resource id. This writes into
            // bo, so the change persists after binding.
            if (mContext.getString(R.string.message_system).equals(name)) {
                bo.setIconResId("2131231766");
            }
            if (mContext.getString(R.string.message_zhanduan).equals(name)) {
                bo.setIconResId("2131231769");
            }
            if (mContext.getString(R.string.forum_remind).equals(name)) {
                bo.setIconResId("2131231757");
            }
            if (mContext.getString(R.string.markup_updateprompt).equals(name)) {
                bo.setIconResId("2131231755");
            }
            final String iconResId = bo.getIconResId();
            if (bo.isBlog()) {
                header.setImageResource(R.drawable.ic_p_blog);
            } else if (bo.isTribe()) {
                header.setImageResource(R.drawable.ic_p_tribe);
            } else if (bo.isReplyRemind()) {
                header.setImageResource(R.drawable.ic_p_reply_remind);
            } else if (!TextUtils.isEmpty(name)) {
                header.setImageResource(StyleUtils.getDefaultNewMicrobbsIconRes(mContext));
            }
            // onClick reads bo from this tag. Only type 8 headers take clicks, and
            // setClickable(false) undoes a listener left on a recycled view.
            header.setTag(bo);
            if (newMicrobbsType == 8) {
                header.setOnClickListener(this);
            } else {
                header.setClickable(false);
            }
            if (!TextUtils.isEmpty(iconResId)) {
                // Icons starting with "http" load asynchronously into header. On failure, type 1
                // falls back to the blog image and types 2 and 6 to the tribe image. Type 10 keeps
                // the default icon, and other types show the name's first character in headerText.
                if (iconResId.startsWith("http")) {
                    ImageLoaderUtils.createImageLoader(mContext).displayImage(iconResId, header, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (newMicrobbsType == 1) {
                                if (view instanceof ImageView) {
                                    ((ImageView) view).setImageResource(R.drawable.ic_p_blog);
                                }
                            } else if (newMicrobbsType == 2 || newMicrobbsType == 6) {
                                if (view instanceof ImageView) {
                                    ((ImageView) view).setImageResource(R.drawable.ic_p_tribe);
                                }
                            } else if (newMicrobbsType == 10) {
                                // keeps the default icon already set on the header
                            } else if (!TextUtils.isEmpty(name)) {
                                String text = name.charAt(0) + "";
                                headerText.setText(text);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            headerText.setText("");
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    // Any other non-empty value must be a decimal resource id. A value that fails
                    // to parse is printed, and the header keeps the icon set above.
                    try {
                        int resIcon = Integer.valueOf(iconResId);
                        header.setImageResource(resIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (bo.isBlog()) {
                header.setImageResource(R.drawable.ic_p_blog);
            } else if (bo.isTribe()) {
                header.setImageResource(R.drawable.ic_p_tribe);
            } else if (bo.isMark()) {
                header.setImageResource(R.drawable.ic_p_mark);
            } else if (bo.isFollowNotice()) {
                // Follow notices replace the header with a composite of avatars, one per
                // comma-separated id in the NoticeBo's userIdSet. Each load adds its drawable when
                // it finishes, so the order follows completion. A failed load adds the tribe
                // placeholder, and a cancelled one adds nothing.
                header.setVisibility(View.GONE);
                compositionAvatarView.setVisibility(View.VISIBLE);
                Entity entity = bo.getEntity();
                NoticeBo noticeBo = (NoticeBo) entity;
                String idSet = noticeBo.getUserIdSet();
                String[] idArr = idSet.split(",");
                for (int i = 0; i < idArr.length; i++) {
                    ImageLoaderUtils.createImageLoader(mContext).loadImage(mContext.getString(R.string.tianyauseravatarurl_format, IntegerUtils.parseInt(idArr[i])), options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            compositionAvatarView.addDrawable(getResources().getDrawable(R.drawable.ic_p_tribe));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            compositionAvatarView.addDrawable(new BitmapDrawable(loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }

            tvName.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            tvNameCenter.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            divider.setBackgroundColor(StyleUtils.getColor(getContext(), R.color.color_000000, R.color.color_e0e0e0));
            this.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            // Sent on every bind of an ad row, unlike the one-time show report in insertAd.
            if (newMicrobbsType == 3100) {
                CYAdvertisement cyAdvertisement = bo.getCyAdvertisement();
                if (cyAdvertisement != null) {
                    BaiduAdManager.sendRequestShowToTY(mContext, "dsp-GDTSdk-s", String.valueOf(cyAdvertisement.getId()), null);
                }
            }
        }

        /**
         * Handles a tapped type 8 header. Two fixed article ids open forum modules, and any other
         * id opens the creator's profile and records a statistic. mContext must be an Activity.
         */
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.new_microbbs_image_head) {
                NewMicrobbsBo bo = (NewMicrobbsBo) v.getTag();
                if (bo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
                    String articleId = bo.getId();
                    if ("1411".equals(articleId)) {
                        ForumModule forumModule = new ForumModule();
                        forumModule.setId("news");
                        ActivityBuilder.showForumModuleActivity((Activity) mContext, forumModule);
                    } else if ("3962".equals(articleId)) {
                        ForumModule forumModule = new ForumModule();
                        forumModule.setId("410");
                        ActivityBuilder.showForumModuleActivity((Activity) mContext, forumModule);
                    } else {
                        User user = new User();
                        user.setLoginId(bo.getCreateUserId());
                        ActivityBuilder.showMyProfileActivity((Activity) mContext, user);
                        UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_attention_userid);
                    }
                }
            }
        }
    }

    class ViewHolder {
        ImageView header;
        TextView headerText;
        ImageView imageViewIcon;
        TextView tvName;
        TextView tvNameCenter;
        TextView tvLastestContentTitle;
        TextView tvTime;
        TextView tvUnreadIcon;
    }
}
