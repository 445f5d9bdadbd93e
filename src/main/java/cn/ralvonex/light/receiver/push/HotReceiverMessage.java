/*
 * Handles a featured-recommendation push. A click needs a non-empty category id and a positive
 * note id. It then opens the note directly, shows PushInfoActivity with the push content, or opens
 * HotArticleActivity, depending on the type and on which activities the app holds.
 * showNotification drops pushes whose description is empty.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.PushBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ApplicationContext;
import cn.ralvonex.light.ui.HotArticleActivity;
import cn.ralvonex.light.ui.PushInfoActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 精选推荐消息展示
 */
public class HotReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        UserEventStatistics.statePushEvent(context, R.string.stat_push_card);//统计事件
        String categoryId = data.optString("c");
        int noteId = data.optInt("n");
        int type = data.optInt("type");
        String destTitle = data.optString("title");
        final int MAX_TITLE_LENGTH = 20;
        destTitle = destTitle.length() > MAX_TITLE_LENGTH ? destTitle.substring(0, MAX_TITLE_LENGTH + 1) : destTitle;
        // optInt returns 0 for a missing "n", so a payload without a note id does nothing on
        // click.
        if (!TextUtils.isEmpty(categoryId) && noteId > 0) {
            ForumNote currentNote = new ForumNote();
            currentNote.setCategoryId(categoryId);
            currentNote.setNoteId(noteId);
            // Type 4 opens the note whatever the current app state.
            if (type == 4) {
                ActivityBuilder.openNoteActivity(context, pushSetting, currentNote);
            } else {
                // With a current activity, the note opens directly only when that activity is
                // MainActivity. Any other screen gets PushInfoActivity, built from the push's
                // title, description and picture.
                if (ApplicationContext.getCurrentActivity() != null) {
                    if (ApplicationContext.getCurrentActivity() instanceof MainActivity) {
                        ActivityBuilder.openNoteActivity(context, pushSetting, currentNote);
                    } else {
                        PushBo pushBo = new PushBo();
                        pushBo.setTitle(data.optString("title"));
                        pushBo.setContent(data.optString("description"));
                        pushBo.setPic(data.optString("p"));
                        pushBo.setCategoryId(categoryId);
                        pushBo.setNoteId(noteId);
                        Intent intent = new Intent(context, PushInfoActivity.class);
                        intent.putExtra("constant_pushdata", pushBo);
                        context.startActivity(intent);
                    }
                } else {
                    // With no current activity, HotArticleActivity gets the ForumNote when a
                    // MainActivity reference is held. With neither, the same PushBo page as above
                    // is shown.
                    if (ApplicationContext.getMainActivity() != null) {
                        Intent intent = new Intent(context, HotArticleActivity.class);
                        intent.putExtra("constant_pushdata", currentNote);
                        context.startActivity(intent);
                    } else {
                        PushBo pushBo = new PushBo();
                        pushBo.setTitle(data.optString("title"));
                        pushBo.setContent(data.optString("description"));
                        pushBo.setPic(data.optString("p"));
                        pushBo.setCategoryId(categoryId);
                        pushBo.setNoteId(noteId);
                        Intent intent = new Intent(context, PushInfoActivity.class);
                        intent.putExtra("constant_pushdata", pushBo);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }

    @Override
    public void showNotification(Context context, int type, int id, String title, String description,
                                 String publicMsg) {
        // An empty or null description stops both the system notification and the in-app
        // broadcast, because the parent's display logic is never reached.
        if (!TextUtils.isEmpty(description)) {
            super.showNotification(context, type, id, title, description, publicMsg);
        }
    }
}
