/*
 * Renders one list row holding up to two of an account's works side by side, each half showing a
 * cover, title and click count. initView inflates the layout, caches the child views, builds its
 * own image loader and display options, and reads the app configuration; bindView depends on all
 * of these. bindView stores each work as its half's tag. onClick reads those tags either to open
 * the work as a forum note with a single video or to open a web page for deleting it. The delete
 * icons appear only when the logged-in user created the left work.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Bitmap;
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
import cn.ralvonex.light.bo.ListTwoBo;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.LoginUserManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ItemWorkView extends BaseConverView implements View.OnClickListener {
    private final static String TAG = ItemWorkView.class.getSimpleName();
    private Context mContext;
    private View mLayoutView;
    private View mLyItemLeft;
    private View mLyItemRight;
    private ImageView mIvCoverLeft;
    private ImageView mIvCoverRight;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private ImageView mIvTypeLeft;
    private TextView mTitleLeft;
    private TextView mCountLeft;
    private TextView mTitleRight;
    private ImageView mIvTypeRight;
    private TextView mCountRight;
    /**
     * App configuration used both for the login check in bindView and for opening notes in
     * onClick.
     */
    private ConfigurationEx mConfiguration;
    private ImageView mIvDeleteLeft;
    private ImageView mIvDeleteRight;

    public ItemWorkView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Maps a work to a ForumNote holding exactly one VideoInfo built from the work's index id,
     * video URL and size, and tags it with video type "vision". The work's item id becomes the
     * category id and its bbs id, passed through Integer.valueOf, the note id.
     */
    private ForumNote convertToForumNote(RalvonexAccountListInfoBo boLeft) {
        ForumNote forumNote = new ForumNote();
        forumNote.setAuthor(boLeft.getCreateUser());
        forumNote.setTitle(boLeft.getTitle());
        forumNote.setCategoryId(boLeft.getItemId());
        forumNote.setNoteId(Integer.valueOf(boLeft.getBbsId()));
        forumNote.setAuthorId(boLeft.getCreateUserId());
        ArrayList<VideoInfo> videoInfos = new ArrayList<>();
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoId(boLeft.getIndexId());
        videoInfo.setVideoUrl(boLeft.getVideoUrl());
        videoInfo.setWidth(boLeft.getVideoWidth());
        videoInfo.setHeight(boLeft.getVideoHeight());
        videoInfos.add(videoInfo);
        forumNote.setVideoInfoList(videoInfos);
        forumNote.setVideoType("vision");
        return forumNote;
    }

    /**
     * Builds the delete page address by appending the work's id to a URL prefix taken from
     * resources, then opens it as a REPORT web page; a null tag opens nothing.
     */
    private void goDeleteWeb(RalvonexAccountListInfoBo tag) {
        if (tag != null) {
            String tyAccountDeleteUrl = getResources().getString(R.string.ty_account_delete_url);
            String url = tyAccountDeleteUrl + tag.getId();
            ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.REPORT);
        }
    }

    /**
     * Four click sources share onClick, which tells them apart by view id.
     */
    private void initListener() {
        mLyItemLeft.setOnClickListener(this);
        mLyItemRight.setOnClickListener(this);
        mIvDeleteLeft.setOnClickListener(this);
        mIvDeleteRight.setOnClickListener(this);
    }

    @Override
    public void bindView(Entity entity, int position) {
        Log.d(TAG, "living.... bindView entity = " + entity + "; position = " + position);
        if (entity instanceof ListTwoBo) {
            ListTwoBo two = (ListTwoBo) entity;
            // Set from the left work only, then reused for the right delete icon.
            boolean canDelete = false;

            // This cast assumes the ListTwoBo holds RalvonexAccountListInfoBo. Any other type throws
            // ClassCastException.
            RalvonexAccountListInfoBo boLeft = (RalvonexAccountListInfoBo) two.getLeftBo();
            if (boLeft != null) {
                mLyItemLeft.setVisibility(View.VISIBLE);
                mLyItemLeft.setTag(boLeft);
                // The neutral placeholder goes in first so a reused row shows no previous cover
                // while the thumbnail loads.
                mIvCoverLeft.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
                mImageLoader.displayImage(boLeft.getThumbUrl(), mIvCoverLeft, mOptions);
                mTitleLeft.setText(boLeft.getTitle());
                mCountLeft.setText(String.valueOf(boLeft.getClickNum()));
                // Ownership needs a logged-in user whose id equals the work's creator id. For
                // example, user 42 sees the delete icon on a work created by 42 but not on one
                // created by 7.
                if (LoginUserManager.isLogined(mConfiguration) && LoginUserManager.getLoginedUserId(mConfiguration) == boLeft.getCreateUserId()) {
                    mIvDeleteLeft.setVisibility(View.VISIBLE);
                    canDelete = true;
                } else {
                    mIvDeleteLeft.setVisibility(View.GONE);
                    canDelete = false;
                }
            } else {
                mLyItemLeft.setVisibility(View.INVISIBLE);
            }

            RalvonexAccountListInfoBo boRight = (RalvonexAccountListInfoBo) two.getRightBo();
            if (boRight != null) {
                mLyItemRight.setVisibility(View.VISIBLE);
                mLyItemRight.setTag(boRight);
                mIvCoverRight.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
                mImageLoader.displayImage(boRight.getThumbUrl(), mIvCoverRight, mOptions);
                mTitleRight.setText(boRight.getTitle());
                mCountRight.setText(String.valueOf(boRight.getClickNum()));
                // The right icon follows the left check rather than the right work's creator. If
                // the left work belongs to the logged-in user, both icons show; if the left half
                // is empty, canDelete stays false and the right icon is hidden.
                if (canDelete) {
                    mIvDeleteRight.setVisibility(View.VISIBLE);
                } else {
                    mIvDeleteRight.setVisibility(View.GONE);
                }
            } else {
                mLyItemRight.setVisibility(View.INVISIBLE);
            }
        }
        // Colors are re-applied on every bind, even when the entity isn't a ListTwoBo.
        mLayoutView.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
        mTitleLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mCountLeft.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mTitleRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        mCountRight.setTextColor(StyleUtils.getLiveMsgColor(mContext));
    }

    @Override
    protected void initView(Context context) {
        // Attaching the layout to this view is what lets the findViewById calls below resolve the
        // row's children.
        LayoutInflater.from(context).inflate(R.layout.item_list_works, this, true);
        mContext = context;
        mLayoutView = findViewById(R.id.item_layout);
        mLyItemLeft = findViewById(R.id.ly_item_left);
        mLyItemRight = findViewById(R.id.ly_item_right);
        // 作品的描述
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitleRight = (TextView) findViewById(R.id.tv_title_right);
        // 作品的热度
        mCountLeft = (TextView) findViewById(R.id.tv_count_left);
        mCountRight = (TextView) findViewById(R.id.tv_count_right);
        // 作品的封面
        mIvCoverLeft = (ImageView) findViewById(R.id.iv_cover_left);
        mIvCoverRight = (ImageView) findViewById(R.id.iv_cover_right);
        // 作品的功能区删除按钮
        mIvDeleteLeft = (ImageView) findViewById(R.id.iv_delete_left);
        mIvDeleteRight = (ImageView) findViewById(R.id.iv_delete_right);
        // 作品的类型图标
        mIvTypeLeft = (ImageView) findViewById(R.id.iv_type_left);
        mIvTypeRight = (ImageView) findViewById(R.id.iv_type_right);

        // Empty URIs and failed loads both show the default big image, and results are cached in
        // memory and on disk. RGB_565 stores two bytes per pixel instead of four.
        mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ty_default_image_big);
        builder.showImageOnFail(R.drawable.ty_default_image_big);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        // Must be set before bindView runs, since its login check reads this configuration.
        mConfiguration = ApplicationController.getConfiguration(mContext);
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_left:
                // The delete icons carry no tag of their own, so the work is read from the
                // matching half container.
                RalvonexAccountListInfoBo tag = (RalvonexAccountListInfoBo) mLyItemLeft.getTag();
                goDeleteWeb(tag);
                break;
            case R.id.iv_delete_right:
                tag = (RalvonexAccountListInfoBo) mLyItemRight.getTag();
                goDeleteWeb(tag);
                break;
            // Both halves share one path: the clicked container's own tag is the work, which is
            // converted to a note and opened.
            case R.id.ly_item_left:
            case R.id.ly_item_right:
                RalvonexAccountListInfoBo boLeft = (RalvonexAccountListInfoBo) v.getTag();
                ActivityBuilder.openNoteActivity(mContext,mConfiguration,convertToForumNote(boLeft));
                break;
        }
    }

}
