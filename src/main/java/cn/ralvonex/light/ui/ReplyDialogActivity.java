/*
 * Turns a failed or finished post from the reply service into a dialog, and closes the activity
 * when that dialog goes. onCreate reads the flags, message and code from the launching intent. It
 * ends at once if no IssueData is attached, or shows a toast and ends when isTuShuo is set.
 * Otherwise showRetryDialog picks the buttons from the data's source and from mCode. Dismissing
 * the dialog runs onDismiss, which calls finish. For sources other than quick issue notes, the
 * save button hands the data back to IssueReplyService through saveDraft.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.IssueReplyService.IssueData;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.log.Log;

/**
 * 重试所用的Activity
 */
public class ReplyDialogActivity extends ActivityExBase implements
        DialogInterface.OnDismissListener {
    private static final String TAG = ReplyDialogActivity.class.getSimpleName();
    private static ConfigurationEx mConfiguration;
    private boolean mIsSeretBulu;
    private boolean mIsPublicBulu;
    private boolean mIsUploadImageSupported;
    private boolean mIsBlog;
    private boolean mIsFromPublish;
    private boolean mIsFromIssueNote;
    private boolean mIsFromQA;
    private boolean mIsFromImageIssue;
    private int mCode;
    private String mMsg;

    /**
     * Starts IssueReplyService with the data and the save-draft event. It passes the same source
     * flags this activity received, so the service can see where the post came from.
     */
    private void saveDraft(IssueData data) {
        final Intent intent = new Intent(ReplyDialogActivity.this, IssueReplyService.class);
        intent.putExtra("SERVICE_DATA", data);
        intent.putExtra(IssueReplyService.EVENT_TYPE, IssueReplyService.EVENT_SAVE_DRAFT);
        intent.putExtra("isFromIssue", mIsFromIssueNote);
        intent.putExtra("isFromQA", mIsFromQA);
        intent.putExtra("isFromPublish", mIsFromPublish);
        intent.putExtra("mIsImageIssue", mIsFromImageIssue);
        startService(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_dialog);
        // Assigned to a static field, so the value is shared across all instances of this
        // activity.
        mConfiguration = ApplicationController.getConfiguration(this);
        Intent intent = getIntent();
        // Missing extras fall back to defaults: true here, false for the other flags, 0 for mCode
        // and null for mMsg.
        mIsUploadImageSupported = intent.getBooleanExtra("isUploadImageSupported",
                true);
        mIsSeretBulu = intent.getBooleanExtra("mIsSeretbulu", false);
        mIsPublicBulu = intent.getBooleanExtra("mIsPublicBulu", false);
        mIsBlog = intent.getBooleanExtra("mIsBlog", false);
        mIsFromPublish = intent.getBooleanExtra("isFromPublish", false);
        mIsFromImageIssue = intent.getBooleanExtra("mIsImageIssue", false);
        mMsg = intent.getStringExtra("constant_data");
        mCode = intent.getIntExtra("constant_value", 0);
        mIsFromIssueNote = intent.getBooleanExtra("isFromIssue", false);
        mIsFromQA = intent.getBooleanExtra("isFromQA", false);
        IssueData ServiceData = (IssueData) intent.getSerializableExtra("SERVICE_DATA");
        // There is nothing to show or save without the data, so the activity closes without any
        // UI.
        if (ServiceData == null) {
            finish();
            return;
        }
        // When isTuShuo is set, no dialog is offered; the failure is only reported with a long
        // toast.
        if (ServiceData.isTuShuo()) {
            Toast.makeText(this, getString(R.string.replyfailed), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showRetryDialog(this, ServiceData);
    }

    /**
     * Left empty, so a night-mode change does not rebuild or restyle the dialog.
     */
    @Override
    public void onNightModeChanged() {

    }

    /**
     * The dialog registers this activity as its dismiss listener, so every way of closing it also
     * ends the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Button index 1 is the OK button and 0 is the cancel button, as the listeners below handle
     * them.
     */
    public void showRetryDialog(Activity context, final IssueData data) {
        final RalvoNexCustomDialog customDialog = new RalvoNexCustomDialog(context);
        Log.d(TAG, "data getFrom-" + data.getFrom());

        if (data.getFrom() == IssueReplyService.FROM_QUICK_ISSUE_NOTE) {
            String title = data.getTitle();
            // For quick issue notes, the message from the intent becomes the title and the post
            // title becomes the subtitle, wrapped in the bracket characters given as Unicode
            // escapes.
            customDialog.setTitle(mMsg);
            customDialog.setSubTitle("\u300a" + title + "\u300b");
            // Code 100 gets a button that opens the posted forum module. Any other code, including
            // the default 0, gets only a close button.
            if (mCode == 100) {
                customDialog.setOkButtonText(R.string.go_see);
                customDialog.setCancelButtonText(R.string.note_close);
                customDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            // The entity is cast to ForumModule without a check, so quick-note
                            // data must carry a ForumModule here.
                            ForumModule forumModule = (ForumModule) data.getEntity();
                            ActivityBuilder.showForumModuleActivity(ReplyDialogActivity.this,
                                    forumModule, true, 0, 1);
                        } else if (which == 0) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                customDialog.setCancelButtonOnly();
                customDialog.setCancelButtonText(R.string.note_close);
                customDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        } else {
            // Any source other than a quick issue note gets a save-to-draft choice, with the
            // message as the subtitle.
            customDialog.setOkButtonText(R.string.save_to_draft);
            customDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        customDialog.dismiss();
                    }

                    // Saving starts the service before dismissing, because the dismiss also
                    // finishes this activity.
                    if (which == 1) {
                        saveDraft(data);
                        customDialog.dismiss();
                    }
                }
            });
            customDialog.setCancelButtonText(android.R.string.cancel);
            customDialog.setSubTitle(mMsg);
        }

        customDialog.setOnDismissListener(this);
        customDialog.show();
    }
}
