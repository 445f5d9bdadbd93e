/*
 * Binds a RalvonexAccountListInfoBo into a row: the title, a thumbnail loaded through the shared
 * image options, and the creation time shown as relative text. bindView keeps the entity as the
 * tag of moreImageView, and onClick reads it from there for both clickable views, so every click
 * depends on an earlier successful bind. Sharing builds a ShareContent and a
 * VideoShareDialogHelper, which needs mContext to be an Activity. Opening the row turns the entity
 * into a ForumNote with a single video.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.VideoShareDialogHelper;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * List row for a RalvonexAccountListInfoBo video article. Tapping the row opens it as a note; the
 * more button opens an owner menu or goes straight to sharing.
 */
public class RalvonexAccountListVideoItemView extends BaseConverView implements View.OnClickListener {
    private Context mContext;
    private View mainView;
    private ImageView img;
    private TextView tvTitle;
    private TextView tvTime;
    private View divider;
    private View bottomView;
    private ImageView moreImageView;
    private View moreView;
    private DisplayImageOptions option;
    private ImageLoader mImageLoader;
    private ConfigurationEx mConfiguration;

    public RalvonexAccountListVideoItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.tianyaaccount_list_video_item, this);
        mainView = view.findViewById(R.id.main);
        mainView.setOnClickListener(this);
        img = (ImageView) view.findViewById(R.id.img);
        tvTitle = (TextView) view.findViewById(R.id.title);
        tvTime = (TextView) view.findViewById(R.id.time_tv);
        divider = view.findViewById(R.id.divider);
        moreImageView = (ImageView) view.findViewById(R.id.more);
        moreView = view.findViewById(R.id.more_relative);
        moreView.setOnClickListener(this);
        bottomView = view.findViewById(R.id.bottom_layout);
        mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ty_default_image_big);
        builder.showImageOnFail(R.drawable.ty_default_image_big);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
        mConfiguration = ApplicationController.getConfiguration(mContext);
    }

    public void bindView(Entity entity, int position) {
        if (!(entity instanceof RalvonexAccountListInfoBo))
            return;
        final RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) entity;

        // The tag sits on moreImageView even though the click listeners are on mainView and
        // moreView; onClick must read it from this same view.
        moreImageView.setTag(ralvonexAccountListInfoBo);
        tvTitle.setText(ralvonexAccountListInfoBo.getTitle());
        tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        img.setVisibility(View.VISIBLE);
        // The default picture is reset before loading, so a reused row never shows the previous
        // thumbnail while the new one loads.
        img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ty_default_image_big));
        mImageLoader.displayImage(ralvonexAccountListInfoBo.getThumbUrl(), img, option);
        divider.setVisibility(View.VISIBLE);
        divider.setBackgroundResource(StyleUtils.getTyAccountDividerBg(mContext));

        // createTime is read as epoch milliseconds, turned into a full date string, then into
        // relative text. The text is only set when the result is non-empty.
        String UpdateTime = TimeUtil.parseNatureTime(DateUtils.convertDateToFullString(new Date(ralvonexAccountListInfoBo.getCreateTime())));
        if (!TextUtils.isEmpty(UpdateTime)) {
            tvTime.setText(UpdateTime);
        }
        setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
    }

    private void share(RalvonexAccountListInfoBo entity) {
        // The summary is vision_share_summary formatted with the creator's name.
        String desc = mContext.getResources().getString(R.string.vision_share_summary, entity.getCreateUser());
        // The first two ShareContent arguments are null; the title, article link and summary fill
        // the rest.
        ShareContent mShareContent = new ShareContent(null, null, entity.getTitle(), entity.getArticleLink(), desc);
        new VideoShareDialogHelper((Activity) mContext, new ShareNoteExecutor(mContext), entity.getThumbUrl(), mShareContent).showShareDialog();
    }

    public void onClick(View view) {
        final int id = view.getId();
        final RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) moreImageView.getTag();

        if (id == R.id.main) {
            ActivityBuilder.openNoteActivity(mContext, mConfiguration, convertToForumNote(ralvonexAccountListInfoBo));
        } else if (id == R.id.more_relative) {
            // The owner check compares the logged-in user id with the entity's creator id.
            // Non-owners skip the menu and the network check.
            if (LoginUserManager.isLogined(mConfiguration) && LoginUserManager.getLoginedUserId(mConfiguration) == ralvonexAccountListInfoBo.getCreateUserId()) {
                SingleListDialog singleListDialog = new SingleListDialog(mContext);
                singleListDialog.setCanceledOnTouchOutside(true);
                singleListDialog.setTitleVisible(false);
                singleListDialog.setListEntries(getResources().getStringArray(R.array.ralvonex_account_list_info_menu), new OnDialogItemClickListener() {
                    public void onItemClickListener(int position) {
                        if (position == 0) {
                            if (ContextUtils.checkNetworkConnection(mContext)) {
                                share(ralvonexAccountListInfoBo);
                            } else {
                                ContextUtils.showToast(mContext, R.string.noconnectionremind);
                            }
                        } else if (position == 1) {
                            // Deletion opens a web page at ty_account_delete_url followed by the
                            // entity id, shown with the REPORT web view type.
                            String url = getResources().getString(R.string.ty_account_delete_url) + ralvonexAccountListInfoBo.getId();
                            ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.REPORT);
                        }
                    }
                });
                singleListDialog.show();
            } else {
                share(ralvonexAccountListInfoBo);
            }
        }
    }

    /**
     * Builds just enough of a ForumNote to open it: title, category from itemId and note id from
     * bbsId. It also adds a one-element video list holding indexId and videoUrl, and sets the
     * video type to "vision".
     */
    private ForumNote convertToForumNote(RalvonexAccountListInfoBo entity) {
        ForumNote forumNote = new ForumNote();
        forumNote.setTitle(entity.getTitle());
        forumNote.setCategoryId(entity.getItemId());
        forumNote.setNoteId(Integer.valueOf(entity.getBbsId()));
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoId(entity.getIndexId());
        videoInfo.setVideoUrl(entity.getVideoUrl());
        ArrayList<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
        videoInfoList.add(videoInfo);
        forumNote.setVideoInfoList(videoInfoList);
        forumNote.setVideoType("vision");
        return forumNote;
    }
}
