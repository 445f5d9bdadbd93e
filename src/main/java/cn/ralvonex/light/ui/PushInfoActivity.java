/*
 * Shows one push message as a card, taken from the PushBo serialised under "constant_pushdata".
 * The card holds a bold title, the message text cut to a maximum length and an optional image.
 * Whether an image URL is present decides the card's height. readMore opens either a user profile
 * or a forum note, depending on the push kind, and then closes the screen. close and readMore are
 * public methods that take a View, the form used by click handlers declared in a layout.
 */
package cn.ralvonex.light.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.PushBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.receiver.push.RewardReceiverMessage;
import cn.ralvonex.light.util.StyleUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 长图推送界面
 */
public class PushInfoActivity extends ActivityExBase {
    private PushBo mPushBo;

    private ConfigurationEx configuration = null;

    /**
     * Message text longer than this many characters is shortened before display.
     */
    private static final int MAX = 200;
    private TextView mTitleTv;
    private TextView mContentTv;

    private RelativeLayout mainview;
    private View mDividerView;
    private Button mReadMoreBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pushinfo);
        mPushBo = (PushBo) getIntent().getSerializableExtra("constant_pushdata");
        configuration = ApplicationController.getConfiguration(this);
        mainview = findViewById(R.id.fragment_layout);
        mDividerView = findViewById(R.id.divider_view);
        initView();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.getPaint().setFakeBoldText(true);
        mTitleTv.setText(mPushBo.getTitle());
        mContentTv = findViewById(R.id.content_tv);
        mReadMoreBtn = findViewById(R.id.readMoreBtn);
        String content = mPushBo.getContent();
        if (content != null) {
            if (content.length() > MAX) {
                // For example, a 250-character text keeps its first 199 characters, then " ...
                // ..." is appended.
                content = content.substring(0, MAX - 1) + "... ...";
            }
            mContentTv.setText(content);
        }

        ImageView imageView = findViewById(R.id.image);


        final String image = mPushBo.getPic();
        // The cast requires the card's parent to be a RelativeLayout. The height set below is
        // written back with setLayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainview.getLayoutParams();
        if (!TextUtils.isEmpty(image)) {
            // The image is cached in memory and on disc, decoded as RGB_565 and drawn by
            // ImageDisplayer, which resizes the view to fit it.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory();
            builder.cacheOnDisc();
            builder.displayer(new ImageDisplayer());
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            DisplayImageOptions options = builder.build();
            ImageLoaderUtils.createImageLoader(this).displayImage(image, imageView, options);
            layoutParams.height = (int) getResources().getDimension(R.dimen.push_info_image_height);
        } else {
            layoutParams.height = (int) getResources().getDimension(R.dimen.push_info_only_text_height);
        }
        mainview.setLayoutParams(layoutParams);

        // Uses the same test as readMore, so the button text matches what a tap will open.
        if (RewardReceiverMessage.isReward(mPushBo)
                && mPushBo.getUserId() > 0)
            mReadMoreBtn.setText(R.string.push_reward_user_more);

        onNightModeChanged();
    }

    /**
     * Fits the bitmap to the view's current width and scales the height to keep the bitmap's
     * aspect ratio. For example, a 300x200 bitmap in a 600-pixel-wide view gets a height of
     * 600*200/300 = 400.
     */
    private class ImageDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bmp, ImageAware imageAware, LoadedFrom loadedFrom) {
            int orgImageWidth = bmp.getWidth();
            ImageView imageView = (ImageView) imageAware.getWrappedView();
            int width = imageView.getWidth();
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = width * bmp.getHeight() / orgImageWidth;
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bmp);
        }
    }

    /**
     * The note carries only the category id and note id from the push, which are what
     * openNoteActivity receives here.
     */
    private ForumNote getForumNote(PushBo pushBo) {
        ForumNote forumNote = new ForumNote();
        forumNote.setCategoryId(pushBo.getCategoryId());
        forumNote.setNoteId(pushBo.getNoteId());
        return forumNote;
    }

    public void close(View view) {
        finish();
    }

    @Override
    public void onNightModeChanged() {
        mainview.setBackgroundResource(StyleUtils.getPushInfoBgRes(this));
        mTitleTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mDividerView.setBackgroundResource(StyleUtils.getListDivRes(this));
        mContentTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));

    }

    public void readMore(View view) {
        /**
         * 感谢类推送：userId大于0时打开该用户的资料，否则打开对应的帖子
         */
        if (RewardReceiverMessage.isReward(mPushBo)) {
            if (mPushBo.getUserId() > 0) {
                User user = new User();
                user.setLoginId(mPushBo.getUserId());
                ActivityBuilder.showProfileActivity(this, user);
            } else {
                // 打开对应的帖子
                ActivityBuilder.openNoteActivity(this, configuration, getForumNote(mPushBo));
            }
        } else {
            // 打开对应的帖子
            ActivityBuilder.openNoteActivity(this, configuration, getForumNote(mPushBo));
        }
        // Runs after every branch, so the push card always closes once the next screen has been
        // started.
        close(view);
    }
}
