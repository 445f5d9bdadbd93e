/*
 * Shares a micro forum. The tianyafriend item opens the in-app share-to-friend screen and logs a
 * statistics event. Other platforms get the forum's name, its description and a URL built from its
 * id. The icon comes from a bitmap set through setMicrobbsIcon when one is present, and otherwise
 * from the forum's icon URL. updateItems removes the twitter item from the dialog list. shareText
 * and the friend share read mMicrobbsBo, so they rely on the constructor that sets it.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;

import java.util.List;

public class MicroBBShareDialogHelper extends ShareDialogHelper {

    MicrobbsBo mMicrobbsBo;
    /**
     * Optional icon bitmap; while it is null, shares send the forum's icon URL as the image path.
     */
    Bitmap microbbsIcon;

    public MicroBBShareDialogHelper(Activity context, SharePlatformActions sharePlatformActions, MicrobbsBo bo) {
        super(context, sharePlatformActions, ShareTypeEnum.MODULEINFO);
        this.mMicrobbsBo = bo;
    }

    public MicroBBShareDialogHelper(Activity context, SharePlatformActions sharePlatformActions) {
        super(context, sharePlatformActions, ShareTypeEnum.MODULEINFO);
    }


    public Bitmap getMicrobbsIcon() {
        return microbbsIcon;
    }

    public void setMicrobbsIcon(Bitmap microbbsIcon) {
        this.microbbsIcon = microbbsIcon;
    }

    @Override
    public void shareItem(ShareItem shareItem) {
        if ("tianyafriend".equals(shareItem.getKey())) {
            shareNoteToFriendByZhanDuan();
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.stat_note_share_to_friend);
        } else {
            super.shareItem(shareItem);
        }
    }


    // 微论坛分享给站端好友
    public void shareNoteToFriendByZhanDuan() {
        // Passes the code 8 and the forum id in two argument positions, plus the forum name and
        // icon URL for the friend screen.
        ActivityBuilder.showShareToFriendActivity(mActivity, 8, mMicrobbsBo.getId(), mMicrobbsBo.getId(), mMicrobbsBo.getName() , mMicrobbsBo.getIconImageUrl());
    }

    @Override
    public void shareText(ShareItem shareItem) {
        String title = mMicrobbsBo.getName();
        String describe = mMicrobbsBo.getDesc();
        // For wxmoment the description is sent as null.
        if (shareItem.getKey().equals("wxmoment")) {
            describe = null;
        }
        String url = mActivity.getString(R.string.microbbs_share_url, mMicrobbsBo.getId());
        String iconImageUrl = mMicrobbsBo.getIconImageUrl();
        String imagePath = iconImageUrl;
        if(microbbsIcon!=null) {
            // Writes out a mutable RGB_565 copy, which drops alpha, so the stored microbbsIcon is
            // not the bitmap handed to getDefaultShareIconPath.
            Bitmap drawableBitmap = microbbsIcon.copy(Bitmap.Config.RGB_565, true);
            imagePath = ShareNoteExecutor.getDefaultShareIconPath(mActivity, drawableBitmap);
        }

        mShareAction.share(new ShareAction.ShareActionArg(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()), title, url, imagePath, describe));
    }

    @Override
    public void updateItems(List<Entity> list) {
        ShareItem shareItem = null;
        for (Entity entity : list) {
            if (entity instanceof ShareItem && ((ShareItem) entity).getKey().equals("twitter")) {
                shareItem = (ShareItem) entity;
                break;
            }
        }
        list.remove(shareItem);
        mShareItemList = list;
    }
}
