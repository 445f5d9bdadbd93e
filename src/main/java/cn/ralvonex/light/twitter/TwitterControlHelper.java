/*
 * Opens the forward and reply screens for a post or comment, passing it under constant_data and
 * starting each screen for a result with request code 17, so results arrive in the caller's
 * onActivityResult.
 */
package cn.ralvonex.light.twitter;

import android.app.Activity;
import android.content.Intent;

import cn.ralvonex.light.ui.ForwardTwitterActivity;
import cn.ralvonex.light.ui.ReplyTwitterActivity;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;

/**
 * 跳转控制辅助类
 */
public class TwitterControlHelper {

    /**
     * 转发
     */
    public static void forward(Activity context, TwitterBo twitterData) {
        if (twitterData == null) {
            return;
        }
        // Action ids -5 and 4 are kept; any other id becomes 1 before forwarding.
        if (twitterData.getActionId() != -5 && twitterData.getActionId() != 4) {
            twitterData.setActionId(1);
        }
        Intent intent = new Intent(context, ForwardTwitterActivity.class);
        intent.putExtra("constant_data", twitterData);
        context.startActivityForResult(intent, 17);
    }

    /**
     * 回复评论
     */
    public static void replyComment(Activity context, TwitterCommentBo twitter) {
        Intent intent = new Intent(context, ReplyTwitterActivity.class);
        intent.putExtra("constant_data", twitter);
        context.startActivityForResult(intent, 17);
    }

    /**
     * 回复
     */
    public static void replyTwitter(Activity context, TwitterBo twitterData) {
        if (twitterData == null) {
            return;
        }
        // Replying to a post always sets action id 2, overwriting any earlier value.
        twitterData.setActionId(2);
        Intent intent = new Intent(context, ReplyTwitterActivity.class);
        intent.putExtra("constant_data", twitterData);
        context.startActivityForResult(intent, 17);
    }
}
