/*
 * Handles a tapped QA push. When the payload marks an inner notification and carries a note id n
 * and a category id c, it opens that note directly. Otherwise it records a QA push statistic and
 * opens QARemindActivity. Notifications of this kind are always enabled.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.QARemindActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.util.IntegerUtils;
import cn.ralvonex.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QA动态推荐
 */
public class QARemindReceiverMessage extends EmptyReceiverMessage {


    @Override
    public void notificationClicked(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        try {
            // If isInnerNotify is missing, it is treated as false and the fallback below is used.
            boolean isInnerNotify = data.optBoolean("isInnerNotify", false);
            if (isInnerNotify && data.has("n") && data.has("c")) {
                String noteId = (String) data.get("n");
                String catId = (String) data.get("c");
                // Both ids must be non-empty strings; if either is empty, control falls through to
                // the QA screen instead of opening a note.
                if (!StringUtils.isEmpty(noteId) && !StringUtils.isEmpty(catId)) {
                    ForumNote bo = new ForumNote();
                    bo.setCategoryId(catId);
                    // The note id arrives as a string and is converted with IntegerUtils.parseInt
                    // before it is stored on the note.
                    bo.setNoteId(IntegerUtils.parseInt(noteId));
                    ActivityBuilder.openNormalNoteActivity(context, oldConfiguration, bo, true, false, false);
                    // Returning here skips the QA statistic, which is recorded only on the
                    // fallback path.
                    return;
                }
            }
            UserEventStatistics.statePushEvent(context, R.string.stat_push_qa);
            Intent intent = new Intent(context, QARemindActivity.class);
            context.startActivity(intent);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        return true;
    }


}
