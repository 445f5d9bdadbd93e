package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.FileUploadHelper;

/**
 * Input bar of a private-message chat: a text field with a send button, a voice button (hold to
 * record), and a panel of extras (picture, gift, paid message, red packet). The owner hears about each
 * action through MessageInputBarEventListener.
 */
public class InputBar extends LinearLayout implements View.OnClickListener {

    /** What the bar asks its owner to do. */
    public interface MessageInputBarEventListener {
        void postTextMessage(String message);

        void sendPicture();

        void onHideSoftInput(EditText editText);

        void sendGift();

        /** May text be sent to this contact at all (friend, not blacklisted)? */
        boolean checkFriendAndBlacklist();

        void sendPayMsg();

        void sendRedpacket();
    }

    /** Told the text while it is being typed. */
    public interface InputEventListener {
        void inputText(String str);
    }

    private final EditText mEditText;
    private final Button mSendButton;
    private final Button mVoiceSwitchButton;
    private final Button mMoreButton;
    private final VoiceRecordButton mVoiceRecordButton;
    private final TextView mVoiceTip;
    private final LinearLayout mMorePanel;
    private final Button mPictureButton;
    private final Button mGiftButton;
    private final Button mPayButton;
    private final Button mRedpacketButton;

    private Activity mActivity;
    private ConfigurationEx mConfiguration;
    private MessageInputBarEventListener mListener;
    private InputEventListener mInputEventListener;

    public InputBar(Context context) {
        this(context, null);
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mVoiceSwitchButton = button(context, R.string.inputbar_voice);
        row.addView(mVoiceSwitchButton);
        mEditText = new EditText(context);
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mVoiceRecordButton = new VoiceRecordButton(context, null);
        mVoiceRecordButton.setVisibility(GONE);
        row.addView(mVoiceRecordButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mMoreButton = new Button(context);
        mMoreButton.setText("+");
        mMoreButton.setOnClickListener(this);
        row.addView(mMoreButton);
        mSendButton = button(context, R.string.inputbar_send);
        row.addView(mSendButton);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mVoiceTip = new TextView(context);
        mVoiceTip.setGravity(Gravity.CENTER);
        mVoiceTip.setVisibility(GONE);
        addView(mVoiceTip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mMorePanel = new LinearLayout(context);
        mMorePanel.setOrientation(HORIZONTAL);
        mMorePanel.setVisibility(GONE);
        mPictureButton = button(context, R.string.inputbar_picture);
        mGiftButton = button(context, R.string.inputbar_gift);
        mPayButton = button(context, R.string.inputbar_pay);
        mRedpacketButton = button(context, R.string.inputbar_redpacket);
        mMorePanel.addView(mPictureButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mMorePanel.addView(mGiftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mMorePanel.addView(mPayButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mMorePanel.addView(mRedpacketButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mMorePanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInputEventListener != null) {
                    mInputEventListener.inputText(s.toString());
                }
            }
        });
    }

    private Button button(Context context, int textId) {
        Button button = new Button(context);
        button.setText(textId);
        button.setOnClickListener(this);
        return button;
    }

    public void initInputBar(Activity activity, ConfigurationEx configuration, AudioLocalManager audioLocalManager,
                             MessageInputBarEventListener listener, VoiceRecordButton.OnAudioPostMessageListener audioPostListener) {
        mActivity = activity;
        mConfiguration = configuration;
        mListener = listener;
        mVoiceRecordButton.initVoiceRecord(mVoiceTip, audioLocalManager, audioPostListener);
        onNightModeChanged();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setInputEventListener(InputEventListener listener) {
        mInputEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mSendButton) {
            String text = mEditText.getText().toString();
            if (TextUtils.isEmpty(text.trim()) || mListener == null) {
                return;
            }
            if (mListener.checkFriendAndBlacklist()) {
                mListener.postTextMessage(text);
            }
        } else if (v == mVoiceSwitchButton) {
            boolean toVoice = mVoiceRecordButton.getVisibility() != VISIBLE;
            mVoiceRecordButton.setVisibility(toVoice ? VISIBLE : GONE);
            mEditText.setVisibility(toVoice ? GONE : VISIBLE);
            mSendButton.setVisibility(toVoice ? GONE : VISIBLE);
            if (toVoice) {
                hideSoftInput();
            }
        } else if (v == mMoreButton) {
            boolean show = mMorePanel.getVisibility() != VISIBLE;
            mMorePanel.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                hideSoftInput();
            }
        } else if (mListener != null) {
            mMorePanel.setVisibility(GONE);
            if (v == mPictureButton) {
                mListener.sendPicture();
            } else if (v == mGiftButton) {
                mListener.sendGift();
            } else if (v == mPayButton) {
                mListener.sendPayMsg();
            } else if (v == mRedpacketButton) {
                mListener.sendRedpacket();
            }
        }
    }

    public void showRedpacketButton() {
        mRedpacketButton.setVisibility(VISIBLE);
    }

    public void hideRedpacketButton() {
        mRedpacketButton.setVisibility(GONE);
    }

    public void showPayButton() {
        mPayButton.setVisibility(VISIBLE);
    }

    public void hidePayButton() {
        mPayButton.setVisibility(GONE);
    }

    public void clearText() {
        mEditText.setText("");
    }

    public void hideSoftInput() {
        if (mListener != null) {
            mListener.onHideSoftInput(mEditText);
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
    }

    /** Closes the extras panel; true when there was one to close. */
    public boolean onBackPressed() {
        if (mMorePanel.getVisibility() == VISIBLE) {
            mMorePanel.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /** A picture screen opened from the bar has returned: the extras panel is closed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mMorePanel.setVisibility(GONE);
    }

    public void onPause() {
        mVoiceRecordButton.onPause();
    }

    public void onNightModeChanged() {
        setBackgroundResource(StyleUtils.getListItemBgRes(getContext()));
        mEditText.setTextColor(StyleUtils.getColor(getContext(), R.color.color_aaaaaa, R.color.color_333333));
    }

    /** Uploads a picture for a message to contactId and returns the server's answer. */
    public ClientRecvObject uploadMessagePicture(User user, int contactId, String path) {
        return FileUploadHelper.uploadMessagePictureFile(getContext(), contactId, user.getCookie(), new File(path), null);
    }
}
