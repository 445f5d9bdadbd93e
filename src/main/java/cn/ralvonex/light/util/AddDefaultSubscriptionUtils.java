/*
 * Follows a fixed list of accounts for a user once per login id, with the network call made on a
 * background thread. The per-user flag is set only when the batch call returns non-null, so a
 * failed attempt runs again on the next call.
 */
package cn.ralvonex.light.util;

import android.content.Context;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.network.LiveConnector;

/**
 * 添加默认关注
 */

public class AddDefaultSubscriptionUtils {
    public static void addDefaultSubscription(final Context context, final User user, final ConfigurationEx configuration) {

        // At version code 57 or later the done-flag is cleared once per login id, so users who
        // were already handled get the default follows one more time.
        if (configuration.getCurrentVersionCode() >= 57 && !configuration.hasResetAddDefaultFollow(user.getLoginId())) {
            configuration.setHasAddDefaultFollow(user.getLoginId(), false);
            configuration.setHasResetAddDefaultFollow(user.getLoginId(), true);
        }

        if (configuration.hasAddDefaultFollow(user.getLoginId())) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                // Joins the ids with commas and no trailing comma; for example ids 1, 2, 3 give
                // "1,2,3".
                for (int i = 0; i < Constants.DEFAULT_FOLLOWIDS.length; i++) {
                    if (i < Constants.DEFAULT_FOLLOWIDS.length - 1) {
                        sb.append(Constants.DEFAULT_FOLLOWIDS[i] + ",");
                    } else {
                        sb.append(Constants.DEFAULT_FOLLOWIDS[i]);
                    }
                }
                if (LiveConnector.followRalvonexNumBatch(context, user, sb.toString()) != null) {
                    configuration.setHasAddDefaultFollow(user.getLoginId(), true);
                }
            }
        }).start();
    }
}
