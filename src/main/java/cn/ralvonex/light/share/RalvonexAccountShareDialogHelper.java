/*
 * Builds share actions for one Ralvonex account item, whose kind comes from the type given to the
 * six-argument constructor. Callers set the title, summary, URL and image through the setters
 * before any share runs, because both share paths read those fields. shareItem sends the in-app
 * friend key to a friend-picker screen and logs one stat for the type, and passes every other key
 * to the base class. shareText builds the ShareActionArg handed to the platform action, and it
 * changes the content, image and URL depending on the platform key.
 */
package cn.ralvonex.light.share;

import android.app.Activity;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.profile.ShareToFriendActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;

import java.util.List;

/**
 * Share dialog for a Ralvonex account's info, column or article, chosen by type. The in-app friend
 * key is handled here, and every other key goes to the base class.
 */
public class RalvonexAccountShareDialogHelper extends ShareDialogHelper {
    /**
     * Key of the in-app friend item. Both shareItem and shareText compare ShareItem.getKey()
     * against it.
     */
    private static final String ShareToFriendKey = "tianyafriend";
    private User mUser;
    private String accountId;
    private String addId;
    private String mTitle;
    /**
     * Default content text. setSummary replaces it, and shareText sends it as the last
     * ShareActionArg argument.
     */
    private String mSummary = "天涯社区客户端";
    private String mUrl;
    private String mImgPath;

    /**
     * Holds one of the three TYPE_ constants. The two-argument constructor leaves it at 0, and
     * then no friend screen opens, no stat is logged and no query is appended.
     */
    private int type;

    public static final int TYPE_SHARE_RALVONEX_ACCOUNT_INFO = 1;// 分享天涯号信息
    public static final int TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN = 2;// 分享天涯号专栏
    public static final int TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE = 3;// 分享天涯号文章

    public RalvonexAccountShareDialogHelper(Activity context, SharePlatformActions shareAction) {
        super(context, shareAction);

    }

    /**
     * Only this constructor sets the type, ids and user. The user is read only for type 1.
     */
    public RalvonexAccountShareDialogHelper(Activity context, SharePlatformActions shareAction, int type,
            String accountId, String addId, User user) {
        super(context, shareAction, ShareTypeEnum.NORMAL);
        this.type = type;
        this.accountId = accountId;
        this.addId = addId;
        mUser = user;
    }

    /**
     * Opens the share-to-friend screen with a card that matches the type. Type 1 sends the user's
     * login id, twice, and the user name as a name card. Types 2 and 3 send the account id, the
     * add id, the title as the summary and the image path.
     */
    private void shareNoteToFriendByZhanDuan() {
        String imgUrl = mImgPath;
        String summary = mTitle;
        if (type == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {
            String authorName = mUser.getUserName();
            String authorId = String.valueOf(mUser.getLoginId());
            ActivityBuilder.showShareToFriendActivity(mActivity, ShareToFriendActivity.TYPE_NAME_CARD, authorId,
                    authorId, authorName);
        } else if (type == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
            ActivityBuilder.showShareToFriendActivity(mActivity, ShareToFriendActivity.TYPE_RALVONEX_ACCOUNT_COLUMN_CARD, accountId, addId,
                    summary, imgUrl);
        } else if (type == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
            ActivityBuilder.showShareToFriendActivity(mActivity, ShareToFriendActivity.TYPE_RALVONEX_ACCOUNT_ARTICLE_CARD, accountId, addId,
                    summary, imgUrl);
        }
    }

    public String getImgPath() {
        return mImgPath;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setImgPath(String mImgPath) {
        this.mImgPath = mImgPath;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public void shareItem(final ShareItem shareItem) {
        if (ShareToFriendKey.equals(shareItem.getKey())) {
            shareNoteToFriendByZhanDuan();
            // The friend screen opens first, then one stat is logged. The stat text is the type's
            // stat string with the friend label formatted in.
            String baseStat = mActivity.getString(R.string.stat_ralvonex_account_to_friend);
            if (type == TYPE_SHARE_RALVONEX_ACCOUNT_INFO) {// 分享天涯号的信息

                UserEventStatistics.stateRalvonexAccountEvent(mActivity,
                        mActivity.getString(R.string.stat_ralvonex_account_shared, baseStat));
            } else if (type == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN) {
                UserEventStatistics
                        .stateRalvonexAccountEvent(mActivity, mActivity.getString(
                                R.string.stat_ralvonex_account_column_shared, baseStat));
            } else if (type == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
                UserEventStatistics.stateRalvonexAccountEvent(mActivity, mActivity
                        .getString(R.string.stat_ralvonex_account_article_shared, baseStat));
            }

            return;
        } else {
            super.shareItem(shareItem);
        }

    }

    @Override
    public void shareText(final ShareItem model) {
        String summary = mTitle;
        String content = mSummary;

        if (model.getKey().equals("wxmoment")) {// 目前朋友圈分享不分享content
            content = null;
        }
        // Each call reads mUrl again, so the query appended below for the twitter key never builds
        // up across calls.
        String url = mUrl;
        String imgPath = null;
        // An image is attached for every platform other than the in-app friend key.
        if (!ShareToFriendKey.equals(model.getKey())) {
            imgPath = mImgPath;
        }
        if (model.getKey().equals("twitter")) {// 天涯号的分享链接
            // Types 2 and 3 append the ids as they are. For example, account "a1" and add "7" give
            // mUrl + "?companyid=a1&id=7". Type 1 keeps the plain URL.
            if (type == TYPE_SHARE_RALVONEX_ACCOUNT_COLUMN || type == TYPE_SHARE_RALVONEX_ACCOUNT_ARTICLE) {
                url += "?companyid=" + accountId + "&id=" + addId;
            }
        }

        // PlatformEnumType.from maps the key to a platform. The title goes in the second argument,
        // and mSummary (or null for moments) goes in the last.
        mShareAction.share(new ShareAction.ShareActionArg(SharePlatformActions.PlatformEnumType.from(model.getKey()),
                summary, url, imgPath, content));
    }

    @Override
    public void updateItems(List<Entity> shareItems) {
        // Replaces the whole list. Nothing is appended to it.
        mShareItemList = shareItems;
    }
}
