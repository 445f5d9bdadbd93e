/*
 * Builds, in code, the overlay drawn over a live room: a viewer count at the top, the anchor's
 * name when the room carries a LiveRoomBo, and at the bottom a chat list, a hidden comment row and
 * a button bar. onCreate reads the arguments into mRoomInfo and mLiveRoomBo. onCreateView builds
 * the views and, when mLiveRoomBo exists, starts a daemon thread that reads push frames and posts
 * chat lines to the main thread, where addMessage appends them to mMessages, the list the adapter
 * shows. Sent comments go out through LiveConnector and are echoed into the same list on success.
 * onDestroy closes the push socket, which ends the reader thread, and closes the gift window.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.live.mtp.LiveMesssage;
import cn.ralvonex.light.live.mtp.MTPMessenger;
import cn.ralvonex.light.live.mtp.MTPPushRoom;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.share.LiveShareDialogHelper;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.view.LiveProfilePopWindow;
import cn.ralvonex.light.view.LiveRewardWindowView;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Control layer laid over a live room (player or pusher): viewer count, the room's chat messages
 * (those sent before and those pushed while it is open, as live/mtp frames from the push server at
 * the setting live_push_server), a comment input, and for viewers the gift panel; share opens the
 * live share dialog.
 * Arguments: "baseroom" (AnchorRoomBaseInfo), "is_viewer" (default true).
 */
public class ControlFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Room passed in "baseroom". It is null when the arguments lack it; then both counts stay 0
     * and no LiveRoomBo is taken.
     */
    private AnchorRoomBaseInfo mRoomInfo;
    /**
     * Set only when the room's LiveRoomBo is of this type. While it is null there is no anchor
     * name and no push listening, and send and share do nothing.
     */
    private LiveRoomBo mLiveRoomBo;
    private boolean mIsViewer = true;
    /**
     * Taken once from the room in onCreate and shown by updateViewerCount; nothing here changes it
     * afterwards.
     */
    private int mViewerCount;
    private int mShangCount;

    private TextView mViewerCountText;
    private ListView mMessageList;
    /**
     * Backing list shared with mMessageAdapter. It is changed only on the main thread, through
     * addMessage, so the adapter and the list stay in step.
     */
    private final List<String> mMessages = new ArrayList<String>();
    private ArrayAdapter<String> mMessageAdapter;
    private LinearLayout mInputLayout;
    private EditText mInputText;
    private LiveRewardWindowView mRewardWindowView;
    private View mRootView;
    private Button mSendButton;
    private Button mCommentButton;
    private Button mShareButton;
    private Button mGiftButton;
    private TextView mAnchorText;
    /**
     * Kept so onDestroy can close it from the main thread and so break the reader thread out of
     * its blocking read.
     */
    private Socket mPushSocket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment acts as a viewer with no room.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mIsViewer = arguments.getBoolean("is_viewer", true);
            mRoomInfo = (AnchorRoomBaseInfo) arguments.getSerializable("baseroom");
        }
        if (mRoomInfo != null) {
            mViewerCount = mRoomInfo.getViewerCount();
            mShangCount = mRoomInfo.getPerShangCount();
            // The instanceof test also rejects null, so a room without a LiveRoomBo leaves
            // mLiveRoomBo null.
            if (mRoomInfo.getLiveRoomBo() instanceof LiveRoomBo) {
                mLiveRoomBo = (LiveRoomBo) mRoomInfo.getLiveRoomBo();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        FrameLayout root = new FrameLayout(activity);
        mRootView = root;
        // 8 dp in pixels; at density 2.0 this is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        mViewerCountText = new TextView(activity);
        mViewerCountText.setTextColor(Color.WHITE);
        mViewerCountText.setPadding(padding, padding, padding, padding);
        root.addView(mViewerCountText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // Runs after the text view exists; updateViewerCount skips the call while the view is
        // still null.
        updateViewerCount();
        // The anchor label is added only with a LiveRoomBo, which onClick relies on when it reads
        // mLiveRoomBo for a click on mAnchorText.
        if (mLiveRoomBo != null) {
            mAnchorText = new TextView(activity);
            mAnchorText.setTextColor(Color.WHITE);
            mAnchorText.setPadding(padding, padding, padding, padding);
            mAnchorText.setText(mLiveRoomBo.getTyUserName());
            mAnchorText.setOnClickListener(this);
            root.addView(mAnchorText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);

        mMessageList = new ListView(activity);
        mMessageList.setDivider(null);
        mMessageAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, mMessages);
        mMessageList.setAdapter(mMessageAdapter);
        // The list is a fixed 160 dp tall (320 px at density 2.0) and scrolls within that height.
        bottom.addView(mMessageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (160 * getResources().getDisplayMetrics().density)));

        mInputLayout = new LinearLayout(activity);
        mInputLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Starts hidden; the comment button toggles it.
        mInputLayout.setVisibility(View.GONE);
        mInputText = new EditText(activity);
        // Zero width with weight 1 lets the text field take all the width the send button leaves.
        mInputLayout.addView(mInputText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mSendButton = new Button(activity);
        mSendButton.setText(R.string.send);
        mSendButton.setOnClickListener(this);
        mInputLayout.addView(mSendButton);
        bottom.addView(mInputLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        mCommentButton = new Button(activity);
        mCommentButton.setText(R.string.comment);
        mCommentButton.setOnClickListener(this);
        bar.addView(mCommentButton);
        mShareButton = new Button(activity);
        mShareButton.setText(R.string.share);
        mShareButton.setOnClickListener(this);
        bar.addView(mShareButton);
        // Only viewers get the gift button, so for the pusher mGiftButton stays null and onClick
        // never matches it.
        if (mIsViewer) {
            mGiftButton = new Button(activity);
            mGiftButton.setText(R.string.reward);
            mGiftButton.setOnClickListener(this);
            bar.addView(mGiftButton);
        }
        bottom.addView(bar);

        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Listening starts once the views are built, so the posts from the push thread find
        // mMessageAdapter and mMessageList already set.
        if (mLiveRoomBo != null) {
            listenToRoom(mLiveRoomBo.getAnchorId());
        }
        return root;
    }

    /**
     * Subscribes to the room on the push server and shows each chat message it pushes.
     */
    private void listenToRoom(final int roomId) {
        // The login user is read on the calling thread; with no user the subscription carries
        // login id 0.
        final User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
        // The setting is split at ':' into host and port, e.g. "host:8000" gives address[0] "host"
        // and address[1] "8000".
        final String[] address = getString(R.string.live_push_server).split(":");
        final Handler main = new Handler(Looper.getMainLooper());
        // The socket is made here rather than in the thread, so mPushSocket is set before this
        // method returns and onDestroy can close it at any time.
        final Socket pushSocket = new Socket();
        mPushSocket = pushSocket;
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the socket when the loop ends by an exception, whether
                // the server or onDestroy caused it.
                try (Socket socket = pushSocket) {
                    socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])));
                    // The subscription frame for roomId, typed as a room subscriber, is written
                    // once before any reading starts.
                    socket.getOutputStream().write(MTPMessenger.getBytes(new MTPPushRoom(roomId,
                            MTPPushRoom.MTP_USER_TYPE_ROOM_SUB, user == null ? 0 : user.getLoginId())));
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Each frame is a fixed 20-byte header followed by a body whose length is held
                    // in header bytes 16 to 19.
                    byte[] header = new byte[20];
                    while (true) {
                        in.readFully(header);
                        // The header is copied into a buffer sized for the whole frame; e.g. a
                        // length field of 100 gives a 120-byte array with the header in bytes 0 to
                        // 19.
                        byte[] frame = Arrays.copyOf(header,
                                20 + MTPMessenger.byteToInt(MTPMessenger.subBytes(header, 16, 4)));
                        // Fills the body from offset 20. readFully blocks until all of it arrives
                        // and throws at end of stream, which ends the loop.
                        in.readFully(frame, 20, frame.length - 20);
                        // The frame's msg text is parsed as JSON; a body that is not JSON throws
                        // JSONException and ends listening for this room.
                        final LiveMesssage message = new LiveMesssage(new JSONObject(MTPMessenger.bytesToPushVo(frame).msg));
                        // Only chat messages are shown; other message types are read and dropped.
                        if (message.getType() == LiveMesssage.CHAT_TYPE) {
                            // Views may only be touched on the main thread, so the line is posted
                            // there.
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been removed between the post and its
                                    // run; the message is then dropped.
                                    if (isAdded()) {
                                        addMessage(message.getUserName() + ": " + message.getContent());
                                    }
                                }
                            });
                        }
                    }
                } catch (IOException | JSONException e) {
                    // the room's push has ended (the room was left, or the server is not reached)
                }
            }
        }, "live-push");
        // As a daemon the thread does not keep the process alive while it blocks on the socket.
        listener.setDaemon(true);
        listener.start();
    }

    private void updateViewerCount() {
        if (mViewerCountText != null) {
            mViewerCountText.setText(String.valueOf(mViewerCount));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCommentButton) {
            // Toggles the comment row between shown and gone.
            mInputLayout.setVisibility(mInputLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == mSendButton) {
            sendMessage();
        } else if (v == mShareButton) {
            shareLive();
        } else if (v == mGiftButton) {
            showGiftPanel();
        } else if (v == mAnchorText) {
            // The anchor label exists only with a LiveRoomBo, so mLiveRoomBo is set here. Viewers
            // open the anchor's profile; the pusher opens their own.
            new LiveProfilePopWindow(getActivity(), mIsViewer ? LiveProfilePopWindow.TYPE_VIEWER_SEE_EMCEE
                    : LiveProfilePopWindow.TYPE_SEE_MYSELF, mLiveRoomBo.getAnchorId(), mLiveRoomBo.getTyUserName(),
                    mLiveRoomBo.getVideoId(), mRoomInfo, true).show();
        }
    }

    private void sendMessage() {
        // Surrounding spaces are trimmed, so an empty or all-space entry sends nothing.
        final String msg = mInputText.getText().toString().trim();
        if (TextUtils.isEmpty(msg) || mLiveRoomBo == null) {
            return;
        }
        final Activity activity = getActivity();
        final User loginUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(activity));
        // The network call runs in the task and the listener handles its result; each callback
        // checks isAdded before touching views.
        RxUtils.rxLoad(activity, new RxUtils.Task<ClientRecvObject>() {
            @Override
            public ClientRecvObject run() {
                // The text is percent-encoded with Uri.encode before it goes to the connector.
                return LiveConnector.sendMsg(activity, mLiveRoomBo.getAnchorId(), loginUser,
                        android.net.Uri.encode(msg), false);
            }
        }, new RxUtils.OnFinishListener<ClientRecvObject>() {
            @Override
            public void onNext(ClientRecvObject result) {
                if (!isAdded()) {
                    return;
                }
                if (result.isSuccess()) {
                    // On success the field is cleared and the line is added locally, prefixed with
                    // the sender's name when a user is logged in.
                    mInputText.setText("");
                    addMessage((loginUser != null ? loginUser.getUserName() + ": " : "") + msg);
                } else {
                    // A failed reply shows the server's error message; a thrown error shows the
                    // no-connection toast instead.
                    ClientMessageUtils.showErrorMessage(getActivity(), result);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                if (isAdded()) {
                    ContextUtils.showToast(getActivity(), R.string.noconnection);
                }
                return false;
            }
        }, true, null);
    }

    /**
     * Appends a chat message and scrolls to it.
     */
    public void addMessage(String message) {
        // Must run on the main thread after onCreateView, since the adapter and the list are made
        // there.
        mMessages.add(message);
        mMessageAdapter.notifyDataSetChanged();
        // Selecting the last row scrolls to the newest message; e.g. with 5 messages row 4 is
        // selected.
        mMessageList.setSelection(mMessages.size() - 1);
    }

    public int getShangCount() {
        return mShangCount;
    }

    public int getViewerCount() {
        return mViewerCount;
    }

    public View getInputLayout() {
        return mInputLayout;
    }

    /**
     * The input has moved into the upper half of the screen (soft keyboard shown in landscape): the
     * messages give way to it.
     */
    public void onInputLayoutInUpperHalf() {
        mMessageList.setVisibility(View.GONE);
    }

    public void onInputLayoutInLowerHalf() {
        // Brings back the message list that onInputLayoutInUpperHalf hid.
        mMessageList.setVisibility(View.VISIBLE);
    }

    public void shareLive() {
        // Needs a LiveRoomBo and an attached activity; otherwise the click does nothing.
        if (mLiveRoomBo == null || getActivity() == null) {
            return;
        }
        // Without room info the live time passed on is 0.
        long liveTime = mRoomInfo != null ? mRoomInfo.getLiveTime() : 0;
        // The last argument is true on the pusher side.
        new LiveShareDialogHelper(getActivity(), null, mLiveRoomBo, liveTime, !mIsViewer).showShareDialog();
    }

    /**
     * Opens the gift panel of the room, at the bottom of the screen.
     */
    public void showGiftPanel() {
        if (getActivity() == null) {
            return;
        }
        // The window is built on first use and then reused, bound to the room info of that moment.
        if (mRewardWindowView == null) {
            mRewardWindowView = new LiveRewardWindowView(getActivity());
            mRewardWindowView.setAnchorRoomBaseInfo(mRoomInfo);
        }
        // Anchored to the root view at its bottom edge with no offset.
        mRewardWindowView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the socket makes the reader thread's blocking read throw, so the thread exits
        // through its catch.
        try {
            if (mPushSocket != null) {
                mPushSocket.close();
            }
        } catch (IOException ignored) {
            // it is closed anyway
        }
        if (mRewardWindowView != null) {
            mRewardWindowView.close();
        }
    }
}
