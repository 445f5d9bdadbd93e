/*
 * Turns a pushed blog notice into a NewMicrobbsBo and, on click, opens BlogViewActivity with it
 * marked unread. Most fields come from a JSON string nested under the "data" key, but the title
 * comes from the outer object.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.ui.BlogViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送过来的博文确认消息，进入博文页
 */
public class BlogViewReceiverMessage extends EmptyReceiverMessage {

    /**
     * Returns null when the message has no "data" key, and the click then does nothing. If a field
     * is missing, the JSONException is printed and the object still comes back, holding only the
     * fields set before the failure.
     */
    private NewMicrobbsBo getNewMicrobbsBoFromMessage(JSONObject data) {
        NewMicrobbsBo microbbs = null;
        if (data.has("data")) {
            microbbs = new NewMicrobbsBo();
            try {
                final String str = data.getString("data");
                // Backslashes are stripped before parsing, so escaped quotes in the nested text
                // become plain ones: {\"sid\":\"7\"} turns into {"sid":"7"}.
                JSONObject jsb = new JSONObject(str.replace("\\", ""));
                microbbs.setId(jsb.getString("sid"));
                microbbs.setType(jsb.getInt("eType"));
                microbbs.setTime((long) jsb.getLong("time"));
                microbbs.setLatestContentTitle(data.getString("title"));
                microbbs.setName(jsb.getString("eName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return microbbs;
    }

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        final NewMicrobbsBo microbbs = getNewMicrobbsBoFromMessage(data);
        if (microbbs != null) {
            microbbs.setUnreadFlag(true);
            microbbs.setUnreadedNumber(5);
            Intent intent = new Intent(context, BlogViewActivity.class);
            intent.putExtra("extra_blog_entity", microbbs);
            intent.putExtra("boolean_value", true);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }

}
