/*
 * Shows one account list entry as a plain row with a title, an optional image, a creation time,
 * two dividers and a "more" control. bindView fills these views and stores the entry in
 * moreImageView's tag, which onClick reads, so a bind must come before any tap. The image appears
 * only when the user's picture mode is not NONE. Tapping "more" shows a share/delete menu to the
 * logged-in creator and shares directly for everyone else. Shares from this row use type 3, the
 * entry's article link, an empty summary and no user.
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
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.share.RalvonexAccountShareDialogHelper;
import cn.ralvonex.light.share.RalvonexAccountShareExecutor;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * 账号列表条目视图
 */
public class RalvonexAccountListItemView extends BaseConverView implements View.OnClickListener {
    private View moreView;
    private View divider;
    private ImageView img;
    private ImageView moreImageView;
    private TextView tvTitle;
    private TextView tvTime;
    private Context mContext;
    private ImageLoader mImageLoader;
    private String accountId;
    private DisplayImageOptions option;
    private ConfigurationEx mConfiguration;

    /**
     * accountId is read only by share().
     */
    public RalvonexAccountListItemView(final Context context, String accountId) {
        super(context);
        this.accountId = accountId;
    }

    @Override
    protected void initView(final Context context) {
        mContext = context;
        // The layout's children are attached directly to this view, so later lookups such as the
        // bottom divider in bindView find them here.
        View view = LayoutInflater.from(context).inflate(R.layout.tianyaaccount_list_item, this);
        tvTitle = (TextView) view.findViewById(R.id.title);
        img = (ImageView) view.findViewById(R.id.img);
        tvTime = (TextView) view.findViewById(R.id.time_tv);
        moreImageView = (ImageView) view.findViewById(R.id.more);
        moreView = view.findViewById(R.id.more_relative);
        moreView.setOnClickListener(this);
        divider = view.findViewById(R.id.divider);
        mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Empty and failed image loads fall back to the medium default image; images are cached in
        // memory and on disk and decoded as RGB_565.
        builder.showImageForEmptyUri(R.drawable.ty_default_image_med);
        builder.showImageOnFail(R.drawable.ty_default_image_med);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
        // This configuration feeds the login and owner check in onClick.
        mConfiguration = ApplicationController.getConfiguration(mContext);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.more_relative:
                // The tag is the info object set by bindView; the owner menu appears only when the
                // logged-in user's id equals its creator id.
                final RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) moreImageView.getTag();
                if (LoginUserManager.isLogined(mConfiguration) && LoginUserManager.getLoginedUserId(mConfiguration) == ralvonexAccountListInfoBo.getCreateUserId()) {
                    SingleListDialog singleListDialog = new SingleListDialog(mContext);
                    singleListDialog.setCanceledOnTouchOutside(true);
                    singleListDialog.setTitleVisible(false);
                    // Index 0 shares after a network check and index 1 opens the delete page built
                    // from the base URL plus the entry id.
                    singleListDialog.setListEntries(getResources().getStringArray(R.array.ralvonex_account_list_info_menu), new OnDialogItemClickListener() {
                        @Override
                        public void onItemClickListener(int which) {
                            switch (which) {
                                case 0:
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
                    // Non-owners share directly, with no network check.
                    share(ralvonexAccountListInfoBo);
                }
                break;
        }
    }

    @Override
    public void bindView(Entity entity, int position) {
        if (entity instanceof RalvonexAccountListInfoBo) {
            RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) entity;
            // The background is reapplied on every bind so each row follows the current style.
            this.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            moreImageView.setTag(ralvonexAccountListInfoBo);
            tvTitle.setText(ralvonexAccountListInfoBo.getTitle());
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

            // The user configuration must be a RalvonexUserConfiguration, or this cast throws.
            RalvonexUserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
            // With picture mode NONE the image is removed from the layout entirely; in any other
            // mode the placeholder is shown first, then the URL is loaded.
            if (userConfiguration.getViewPicMode().equals(ViewPictureModeEnum.NONE)) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ty_default_image_med));
                mImageLoader.displayImage(ralvonexAccountListInfoBo.getImgUrl(), img, option);
            }
            // The create time is read as epoch milliseconds and turned into relative wording; an
            // empty result leaves the old text.
            String timeStr = DateUtils.convertDateToFullString(new Date(ralvonexAccountListInfoBo.getCreateTime()));
            timeStr = TimeUtil.parseNatureTime(timeStr);
            if (!TextUtils.isEmpty(timeStr)) {
                tvTime.setText(timeStr);
            }
            divider.setBackgroundResource(StyleUtils.getTyAccountDividerBg(mContext));
            // The bottom divider is looked up by id on each bind instead of being kept in a field.
            View bottom_divider = findViewById(R.id.dividerBottom);
            bottom_divider.setBackgroundResource(StyleUtils.getTyAccountDividerBg(mContext));
        }

    }

    /**
     * Type 3 is passed to both the executor and the helper, the user is null, the link is the
     * entry's article link and the summary is set to an empty string.
     */
    private void share(RalvonexAccountListInfoBo ralvonexAccountListInfoBo) {
        RalvonexAccountShareExecutor eventListener = new RalvonexAccountShareExecutor((Activity) mContext, accountId, ralvonexAccountListInfoBo.getTitle(), 3);
        RalvonexAccountShareDialogHelper ralvonexAccountShareDialogHelper = new RalvonexAccountShareDialogHelper((Activity) mContext, eventListener, 3, accountId, String.valueOf(ralvonexAccountListInfoBo.getId()), null);
        ralvonexAccountShareDialogHelper.setTitle(ralvonexAccountListInfoBo.getTitle());
        ralvonexAccountShareDialogHelper.setUrl(ralvonexAccountListInfoBo.getArticleLink());
        ralvonexAccountShareDialogHelper.setSummary("");
        ralvonexAccountShareDialogHelper.showShareDialog();
    }
}
