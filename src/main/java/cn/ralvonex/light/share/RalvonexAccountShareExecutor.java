/*
 * Extends the note share executor so that Ralvonex account shares are counted by kind. share takes
 * the screenshot platform out of the normal path and handles it here; every other arg goes to the
 * superclass. Each overridden per-platform method calls its superclass version first and then
 * logs. The account id and title given to the constructor are used only by the screenshot path,
 * and the type chooses which stat string is logged.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.ScreenShotActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.util.PictureUtils;

import java.util.Date;

/**
 * Wraps ShareNoteExecutor. Each platform method shares through the superclass first, then logs one
 * event. The event text is the type-specific stat string with the platform label formatted in. A
 * type other than 1, 2 or 3 still shares but logs nothing. The type constants have the same values
 * as those in RalvonexAccountShareDialogHelper.
 */
public class RalvonexAccountShareExecutor extends ShareNoteExecutor {

    public static final int TYPE_SHARE_RALVONEX_ACCOUNT_INFO = 1;// 分享天涯号信息
    public static final int TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN = 2;// 分享天涯号专栏
    public static final int TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE = 3;// 分享天涯号文章
    /**
     * Used as the image name passed to downLoadImage and as the constant_data extra.
     * String.valueOf turns null into the text "null".
     */
    private String mAccountId;
    /**
     * Sent to the screenshot screen as the constant_title extra.
     */
    private String mTitle;
    /**
     * Kept as an Activity, separate from the superclass's mContext, because startActivityForResult
     * and the stat helper need it.
     */
    private Activity mActivity;
    /**
     * Set once at construction. Every logging branch compares it against the three constants
     * above.
     */
    private int mType;

    public RalvonexAccountShareExecutor(Activity context, String accountId, String title, int type) {
        super(context);
        mActivity = context;
        mAccountId = accountId;
        mTitle = title;
        mType = type;
    }

    /**
     * Captures the screen at a scale of 0.67 and saves it through downLoadImage under the account
     * id. It then opens ScreenShotActivity with the saved uri, the account id and the title. The
     * stat is logged after the launch call, with the screenshot label as the platform part.
     */
    private void screenshot() {
        Bitmap bitmap = PictureUtils.takeScreenShot(mActivity, (float) 0.67);
        new Date();
        // The returned string is passed on unchanged as the constant_value extra.
        String uri = PictureUtils.downLoadImage(mActivity, bitmap, String.valueOf(mAccountId), 50);
        Intent intent = new Intent(mContext, ScreenShotActivity.class);
        intent.putExtra("constant_value", uri);
        intent.putExtra("constant_data", String.valueOf(mAccountId));
        intent.putExtra("constant_title", mTitle);
        // The calling activity's onActivityResult gets this launch's result under request code
        // 2110.
        mActivity.startActivityForResult(intent, 2110);
        String baseStat = mContext.getString(R.string.stat_screenshot_share);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void QZone(ShareAction.ShareActionArg args) {
        super.QZone(args);
        // Worked case: type 2 logs stat_ralvonex_account_column_shared formatted with the text of
        // share_qzone.
        String baseStat = mContext.getString(R.string.share_qzone);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void qq(ShareAction.ShareActionArg args) {
        super.qq(args);
        String baseStat = mContext.getString(R.string.share_qq);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void renren(String title, String content, String url) {
        super.renren(title, content, url);
        String baseStat = mContext.getString(R.string.share_renren);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    /**
     * A SCREENSHOT_TYPE arg never reaches super.share, and screenshot logs its own event. Any
     * other type goes to the superclass unchanged.
     */
    @Override
    public void share(ShareAction.ShareActionArg args) {
        if (SharePlatformActions.PlatformEnumType.SCREENSHOT_TYPE == args.Type) {
            screenshot();
        } else {
            super.share(args);
        }
    }

    @Override
    public void sinaWeibo(String title, String content, String url) {
        super.sinaWeibo(title, content, url);
        String baseStat = mContext.getString(R.string.share_sinaweibo);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void sms(String title, String content, String url) {
        super.sms(title, content, url);
        String baseStat = mContext.getString(R.string.share_sms);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void tencentWeobo(String title, String content, String url) {
        super.tencentWeobo(title, content, url);
        String baseStat = mContext.getString(R.string.share_tencentweibo);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void twitter(String title, String content, String url) {
        super.twitter(title, content, url);
        String baseStat = mContext.getString(R.string.share_twitter);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void wxChat(ShareAction.ShareActionArg args) {
        super.wxChat(args);
        String baseStat = mContext.getString(R.string.share_wxchat);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }

    @Override
    public void wxMoments(String title, String content, String url) {
        super.wxMoments(title, content, url);
        String baseStat = mContext.getString(R.string.share_wxmoment);
        if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_column_shared, baseStat));
        } else if (mType == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                    mActivity.getString(R.string.stat_ralvonex_account_article_shared, baseStat));
        }
    }
}
