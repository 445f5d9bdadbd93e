/*
 * onFinishInflate finds the child views of the inflated layout and makes this row the action
 * button's click listener. bind then copies a DownloadListItemInfo into the views and keeps it. A
 * click on the action button reads that kept info to pause or resume through the manager set with
 * setDownloadManager. Until both bind and setDownloadManager have run, clicks do nothing. bind
 * sets every view's state each time, so a reused row keeps nothing from its previous download.
 */
package cn.ralvonex.light.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.download.Downloads;
import cn.ralvonex.download.UsuallyDownloadManager;
import cn.ralvonex.light.R;

/**
 * One row of the download list (R.layout.download_item): the title, the progress and the state of
 * a download, its checked state in the selection mode, and a button that pauses a running download
 * or resumes a paused or failed one.
 */
public class DownloadListItem extends LinearLayout implements View.OnClickListener {

    /**
     * The only status treated as paused; every other status that isStatusCompleted rejects shows
     * as running.
     */
    private static final int STATUS_PAUSED = 193;

    private CheckBox mCheckBox;
    private TextView mTitleView;
    private TextView mStatusView;
    private ProgressBar mProgressBar;
    private ImageButton mActionButton;
    private UsuallyDownloadManager mDownloadManager;
    private DownloadListItemInfo mInfo;

    public DownloadListItem(Context context) {
        super(context);
    }

    public DownloadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckBox = (CheckBox) findViewById(R.id.download_item_check);
        mTitleView = (TextView) findViewById(R.id.download_item_title);
        mStatusView = (TextView) findViewById(R.id.download_item_status);
        mProgressBar = (ProgressBar) findViewById(R.id.download_item_progress);
        mActionButton = (ImageButton) findViewById(R.id.download_item_action);
        mActionButton.setOnClickListener(this);
    }

    public void setDownloadManager(UsuallyDownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    public void bind(Context context, DownloadListItemInfo info) {
        mInfo = info;
        mCheckBox.setChecked(info.isChecked());
        mTitleView.setText(TextUtils.isEmpty(info.mTitle) ? context.getString(R.string.download_unknown_title) : info.mTitle);
        // Percent done, computed in long arithmetic: 512 of 2048 bytes gives 25, and an unknown
        // total (0 or below) gives 0.
        int progress = info.mTotalBytes > 0 ? (int) (info.mCurrentBytes * 100 / info.mTotalBytes) : 0;
        mProgressBar.setProgress(progress);
        boolean completed = Downloads.DownloadColumns.isStatusCompleted(info.mStatus);
        // Checked before completed below, so any 2xx status shows as ended with no action button,
        // whatever isStatusCompleted says. Completed statuses outside 2xx show as failed.
        boolean succeeded = info.mStatus >= 200 && info.mStatus < 300;
        mProgressBar.setVisibility(completed ? View.GONE : View.VISIBLE);
        if (succeeded) {
            mStatusView.setText(R.string.download_end);
            mActionButton.setVisibility(View.GONE);
        } else if (completed) {
            mStatusView.setText(R.string.downloadstatus_failed);
            mActionButton.setVisibility(View.VISIBLE);
            // A failed row gets the resume image, like a paused one, since onClick resumes both.
            mActionButton.setImageResource(R.drawable.downloads_running_selector);
        } else if (info.mStatus == STATUS_PAUSED) {
            mStatusView.setText(R.string.downloadstatus_downloading_pause);
            mActionButton.setVisibility(View.VISIBLE);
            mActionButton.setImageResource(R.drawable.downloads_running_selector);
        } else {
            mStatusView.setText(R.string.downloadstatus_downloading);
            mActionButton.setVisibility(View.VISIBLE);
            mActionButton.setImageResource(R.drawable.downloads_pause_selector);
        }
    }

    @Override
    public void onClick(View v) {
        if (mInfo == null || mDownloadManager == null) {
            return;
        }
        boolean completed = Downloads.DownloadColumns.isStatusCompleted(mInfo.mStatus);
        // Mirrors bind: paused and completed rows resume and all others pause. The decision uses
        // the status from the last bind, not the database's present one.
        if (mInfo.mStatus == STATUS_PAUSED || completed) {
            mDownloadManager.resumeDownload(mInfo.mId);
        } else {
            mDownloadManager.pauseDownload(mInfo.mId);
        }
    }
}
