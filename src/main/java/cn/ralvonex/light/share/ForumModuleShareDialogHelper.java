/*
 * Shares a forum section. The tianyafriend item hands off to the hosting
 * ForumModuleProfileActivity. Other platforms get the section name, its description, a URL built
 * from the category id, and an icon made from the category's drawable. updateItems drops the
 * twitter item from the list the dialog shows. shareText reads infoBo, so it relies on the
 * constructor that sets it.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModuleInfoBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.ui.ForumModuleProfileActivity;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;

import java.util.List;

/**
 * 分享版块
 *
 */
public class ForumModuleShareDialogHelper extends ShareDialogHelper {

    ForumModuleInfoBo infoBo;

    public ForumModuleShareDialogHelper(Activity context, SharePlatformActions sharePlatformActions, ForumModuleInfoBo in) {
        super(context, sharePlatformActions, ShareTypeEnum.MODULEINFO);
        this.infoBo = in;
    }

    public ForumModuleShareDialogHelper(Activity context, SharePlatformActions sharePlatformActions) {
        super(context, sharePlatformActions, ShareTypeEnum.MODULEINFO);
    }

    /**
     * Takes the normal-state bitmap of the category's state-list drawable and gets a file path for
     * it from ShareNoteExecutor, because ShareActionArg takes an image path rather than a bitmap.
     */
    private String getImagePath(String categoryId) {
        Bitmap drawableBitmap = StateListDrawableHelper.getStateListNormalBitmap(mActivity, StateListDrawableEnum.from(categoryId));
        return ShareNoteExecutor.getDefaultShareIconPath(mActivity, drawableBitmap);
    }


    // 版块分享给站端好友
    private void shareNoteToFriendByZhanDuan() {
        // The cast needs this helper to have been created from a ForumModuleProfileActivity; any
        // other host throws ClassCastException.
        ForumModuleProfileActivity moduleProfileActivity = (ForumModuleProfileActivity) mActivity;
        moduleProfileActivity.shareModule();
    }

    @Override
    public void shareItem(ShareItem shareItem) {
        if ("tianyafriend".equals(shareItem.getKey())) {
            shareNoteToFriendByZhanDuan();
        } else {
            super.shareItem(shareItem);
        }
    }


    @Override
    public void shareText(ShareItem shareItem) {
        String title = infoBo.getName();
        String describe = infoBo.getDescribe();
        // For wxmoment the description is sent as null, so only the title, link and icon go out.
        if (shareItem.getKey().equals("wxmoment")) {
            describe = null;
        }
        String url = mActivity.getString(R.string.forum_module_share_url, infoBo.getCategoryId());
        String imagePath = getImagePath(infoBo.getCategoryId());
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
