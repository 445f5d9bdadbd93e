/*
 * Holds the reply bar passed at construction for the receiver's whole life. A broadcast acts only
 * when its action matches and its reason is the home key.
 */
package cn.ralvonex.light.forum.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.light.view.NoteReplyInputBar;

/**
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS while a thread is open. When the home key closes the
 * system dialogs, the reply bar's cover window and soft keyboard are taken down, as
 * NoteCommentActivity's own receiver does for its reply box.
 */
public class HomeBroadcastReceiver extends BroadcastReceiver {

    private final NoteReplyInputBar mInputBar;

    public HomeBroadcastReceiver(NoteReplyInputBar inputBar) {
        mInputBar = inputBar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // TextUtils.equals tolerates a missing reason extra, which simply fails the test; a null
        // bar makes the receiver do nothing.
        if (TextUtils.equals(intent.getStringExtra("reason"), "homekey") && mInputBar != null) {
            mInputBar.hideCoverView();
            mInputBar.hideSoftInput();
        }
    }
}
