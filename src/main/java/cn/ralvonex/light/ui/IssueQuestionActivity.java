/*
 * Configures the IssueActivity composer for a question. An invited responder can arrive in the
 * launching intent and is shown above the editor with its fee highlighted. The send button stays
 * disabled until the title has four characters. Sending first runs check, then opens
 * QuestionTypeActivity; its result stores questionType and calls onClickPost, which reaches
 * getIssueObject, where the type and the responder go into the IssueData.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.UpbarView;

public class IssueQuestionActivity extends IssueActivity {

    private static int REQUEST_CODE_QUESTION_TYPE = 4369;// 选择问题类型

    private Responder mResponder;

    private String questionType;

    private void dispatchUri() {
        getIntent();
    }

    /**
     * A fee of 0 or less gives an empty string, so no fee text is shown.
     */
    private String getInviteFee(int inviteFee) {
        String text = "";
        if (inviteFee > 0) {
            text = getString(R.string.question_invite_fee, inviteFee);
        }
        return text;
    }

    /**
     * An empty fee string yields an empty prefix. For example, a fee of 0 leaves only the
     * responder-name prefix in the invite line.
     */
    private String getInvitePrefix(String inviteFee) {
        String text = "";
        if (!TextUtils.isEmpty(inviteFee)) {
            text = getString(R.string.question_invite_fee_prefix, inviteFee);
        }
        return text;
    }

    /**
     * Cached after the first call. A missing or zero "respondent_id" means there is no invited
     * responder, and null is returned.
     */
    private Responder getResponder() {
        if (mResponder != null) {
            return mResponder;
        }
        Intent intent = getIntent();
        int id = intent.getIntExtra("respondent_id", 0);
        if (id == 0) {
            return null;
        }
        int money = intent.getIntExtra("respondent_money", 0);
        String name = intent.getStringExtra("respondent_name");
        Responder responder = new Responder();
        responder.setId(id);
        responder.setName(name);
        responder.setInviteFee(WidgetUtils.parseInt(Integer.valueOf(money)));
        return responder;
    }

    /**
     * Runs from setCategoryName. The highlighted fee string is passed separately so that only it
     * is coloured within the combined prefix.
     */
    private void setInvitedResponder() {
        mResponder = getResponder();
        if (mResponder != null) {
            String inviteFeeStr = getInviteFee(mResponder.getInviteFee());
            String inviteFeePrefix = getInvitePrefix(inviteFeeStr);

            String question_invite_prefix = getString(R.string.question_invite_prefix, mResponder.getName());

            String prefix = inviteFeePrefix + question_invite_prefix;
            TextView tvQuestionName = (TextView) findViewById(R.id.invite_user_tv);
            tvQuestionName.setVisibility(View.VISIBLE);
            WidgetUtils.setTextInDeffirentColors(this, new String[] {inviteFeeStr}, prefix, new int[] {R.color.color_ff9343},
                    null, tvQuestionName);
        }
    }

    @Override
    protected IssueReplyService.IssueData getIssueObject(String content, String photo, Entity entity) {
        IssueReplyService.IssueData data = new IssueReplyService.IssueData(photo);
        data.setFrom(IssueReplyService.FROM_ISSUE_NOTE);
        data.setEntity(entity);
        data.setTitle(content);
        data.setKind(0);
        data.setSubItem("问答");
        data.setTagId(questionType);
        data.setResponder(mResponder);
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_QUESTION_TYPE) {
            questionType = data.getStringExtra(QuestionTypeActivity.QUESTION_TYPE);
            onClickPost();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dispatchUri();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onUpbarButtonClick(View itemView, int btnId, String info) {

        if (btnId == 1) {
            boolean disable = check(mEditTitle.getText().toString(), mEditContent.getText().toString());
            if (disable) return;
            Intent intent = new Intent(this, QuestionTypeActivity.class);
            startActivityForResult(intent, REQUEST_CODE_QUESTION_TYPE);
        } else if (btnId == 0) {
            super.onUpbarButtonClick(itemView, btnId, info);
        }

    }

    @Override
    protected void onUpdateUpbarView(int btnId, UpbarView upbarView, Entity forumModule) {
        upbarView.setWindowTitle("");
        upbarView.setRightButtonText(R.string.send);
        upbarView.setCenterButtonText(R.string.question);

        // The threshold matches the text watcher below: a title of 4 or more characters enables
        // sending.
        if (mEditTitle.getText().length() > 3) {
            upbarView.getBtRightTextButton().setTextColor(getResources().getColor(R.color.common_light_blue));
            upbarView.getBtRightTextButton().setEnabled(true);
        } else {
            upbarView.getBtRightTextButton().setEnabled(false);
            upbarView.getBtRightTextButton().setTextColor(getResources().getColor(R.color.common_light_blue_disabled));
        }
    }

    @Override
    protected void setCategoryName(TextView mTvCategoryName, Entity entity) {
        if (entity instanceof ForumModule) {
            ForumModule forumModule = (ForumModule) entity;
            if (!mIsLaibaChannel) {
                mTvCategoryName.setVisibility(View.VISIBLE);
                if (!"".equals(forumModule.getName())) {
                    mTvCategoryName.setText(forumModule.getName());
                } else {
                    mTvCategoryName.setText(getResources().getString(R.string.chose_forum));
                }
            }
        }
        // Placed here so the invite line is set up when the category label is first filled.
        setInvitedResponder();
        mEditTitle.setHint(R.string.question_edit_title_hint);

        mEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {
                // Updates the button on each edit with the same four-character rule used in
                // onUpdateUpbarView.
                if (s.length() < 4) {
                    upbarView.getBtRightTextButton().setEnabled(false);
                    upbarView.getBtRightTextButton().setTextColor(getResources().getColor(R.color.common_light_blue_disabled));
                } else {
                    upbarView.getBtRightTextButton().setEnabled(true);
                    upbarView.getBtRightTextButton().setTextColor(getResources().getColor(R.color.common_light_blue));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // do nothing
            }
        });
        mEditContent.setHint(R.string.question_edit_content_hint);
    }

    @Override
    protected void setViewByMode(Entity entity, int btnId, View includeView, EditText mEditTitle, EditText mEditContent) {
        super.setViewByMode(entity, btnId, includeView, mEditTitle, mEditContent);
        includeView.setVisibility(View.VISIBLE);
        mEditTitle.requestFocus();
    }
}
