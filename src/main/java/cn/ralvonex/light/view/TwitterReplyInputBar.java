/*
 * Bottom input bar for replying to a feed entry or to a comment on it. showBar opens the bar for
 * an entity and prefills the field. hideBar and hideKeyBoard close it and either keep the typed
 * text as a draft or discard it. The send button passes the text and the stored entity to
 * IssueReplyService through an Intent. The target entity, the draft and the reply kind live in
 * fields shared by these calls, so showBar must run before sending for the right target to be
 * used. getIssueMode and getIssueObject are protected so subclasses can change what is sent.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

/**
 * 回帖输入框
 */

public class TwitterReplyInputBar extends LinearLayout implements View.OnClickListener {

    private final EditText mEditText;
    private final Context mContext;
    private final Button btnSend;
    /**
     * Draft saved at the last hide while replying to a feed entry; showBar restores it only into
     * an empty field.
     */
    private String mLastContent;
    private Entity mEntity;
    /**
     * True when the current target is a feed entry rather than a comment; it decides whether
     * hiding keeps the text as a draft or clears it.
     */
    private boolean mIsTwitterBo;

    public TwitterReplyInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.twitter_reply_layout, this, true);
        mEditText = (EditText) findViewById(R.id.etinput);
        btnSend = (Button) findViewById(R.id.btnsend);
        mEditText.setOnClickListener(this);
        // Once the text already present is longer than 140 characters, each further edit's
        // inserted text is replaced with "" and a toast is shown. Shorter text accepts input
        // unchanged.
        mEditText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (dest.length() > 140) {
                    Toast.makeText(mContext, R.string.meet_max_comment_length, Toast.LENGTH_SHORT).show();
                    return "";
                }
                return source;
            }
        }});
        btnSend.setOnClickListener(this);

        // Applies the current style colours when the bar is created.
        onNightModeChanged(context);
    }

    public void showBar(Entity entity) {
        if (getVisibility() == GONE) {
            setVisibility(View.VISIBLE);
        }
        // For a comment, the field is overwritten with a reply prefix that names the commenter,
        // and the cursor moves past it so typing continues after the prefix; no draft is restored.
        if (entity instanceof TwitterCommentBo) {
            mIsTwitterBo = false;
            String text = " 回复  @" + ((TwitterCommentBo) entity).getUserName() + ":";
            mEditText.setText(text);
            mEditText.setSelection(text.length());
        } else {
            // Any entity that is not a comment is cast to TwitterBo, so other types throw. Its
            // action id is set to 2 before the bar is shown.
            mIsTwitterBo = true;
            ((TwitterBo) entity).setActionId(2);

            // 如果输入框有内容，则不需要恢复输入的上次内容
            if (TextUtils.isEmpty(mEditText.getText().toString())) {
                // 检测上次是否有缓存
                if (TextUtils.isEmpty(mLastContent)) {
                    mEditText.setText("");
                } else {
                    mEditText.setText(mLastContent);
                    // 保证复位光标
                    mEditText.setSelection(mLastContent.length());
                }
            }
        }
        // The keyboard is raised and the entity stored on every call; issue sends whatever entity
        // was stored last.
        showKeyBoard();
        setEntity(entity);
    }

    /**
     * 显示输入法
     */
    public void showKeyBoard() {
        mEditText.requestFocus();
        ContextUtils.showSoftInput(mContext, mEditText);
    }

    private void issue() {
        String content = mEditText.getText().toString();
        // Blank content shows a toast and sends nothing.
        if (StringUtils.isBlank(content)) {
            ContextUtils.showToast(mContext, R.string.contentrequest);
        } else {
            // The title is empty, and both the data and the mode come from overridable methods.
            // The service receives everything under the "SERVICE_DATA" extra.
            IssueReplyService.IssueData issueData = getIssueObject("", content, mEntity);
            issueData.setIssueMode(getIssueMode());
            Intent intent = new Intent(mContext, IssueReplyService.class);
            intent.putExtra("SERVICE_DATA", issueData);
            mContext.startService(intent);
        }
    }

    /**
     * 获取发表的模式
     */
    protected int getIssueMode() {
        // Mode 2 is the default that subclasses can override.
        return 2;
    }

    protected IssueReplyService.IssueData getIssueObject(String title, String content, Entity entity) {
        // Sets fixed values: from 5, kind 0 and no sub item, with the given entity and title
        // attached.
        IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
        issueData.setFrom(5);
        issueData.setEntity(entity);
        issueData.setTitle(title);
        issueData.setKind(0);
        issueData.setSubItem(null);
        return issueData;
    }

    public void hideBar() {
        // This only acts while the bar is visible, so calling it again on a hidden bar does not
        // save the draft a second time.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            hideKeyBoard();
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyBoard() {
        mEditText.clearFocus();
        ContextUtils.hideSoftInput(mContext, mEditText);
        // A feed-entry reply keeps its text as the draft; a comment reply is cleared so its
        // "@name" prefix is not carried into the next opening.
        if (mIsTwitterBo) {
            mLastContent = mEditText.getText().toString();
        } else {
            mEditText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsend:// 回复按钮
                issue();
                // The field is cleared after issue() returns, including when blank text was
                // rejected.
                mEditText.setText("");
                break;
        }
    }

    public void onNightModeChanged(Context context) {
        View view = findViewById(R.id.reply_input_bar_panel);
        // Each call picks a night or a normal resource (passed in that order) for the panel, the
        // input background, the text colour and the hint colour.
        int panelBgRes = StyleUtils.getColorOrDrawable(context, R.color.input_bar_night, R.color.input_bar_normal);
        int intputBgRes = StyleUtils.getColorOrDrawable(context, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape);
        int txtColorRes = StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor, R.color.content_black);
        int hintColorRes = StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor, R.color.font_secondarycolor);
        view.setBackgroundColor(context.getResources().getColor(panelBgRes));
        mEditText.setBackgroundResource(intputBgRes);
        mEditText.setTextColor(context.getResources().getColor(txtColorRes));
        mEditText.setHintTextColor(getContext().getResources().getColor(hintColorRes));

        // The send button reads night mode from the user configuration directly; a null
        // configuration gives the day drawable.
        UserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        boolean isNightMode = userConfiguration != null && userConfiguration.isNightMode();
        if (isNightMode) {
            btnSend.setBackgroundResource(R.drawable.btn_note_send_night);
        } else {
            btnSend.setBackgroundResource(R.drawable.btn_note_send);
        }
    }

    public void setEntity(Entity entity) {
        this.mEntity = entity;
    }
}
