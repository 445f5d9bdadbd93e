/*
 * Hosts a question-type list fragment under a title bar whose right button reads "send". The
 * button starts disabled and is handed to the fragment. Pressing it returns the fragment's current
 * type to the caller with RESULT_OK under QUESTION_TYPE. The left button goes back without setting
 * a result.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.QuestionTypeListFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.view.UpbarView;

public class QuestionTypeActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Extra key under which the chosen type is returned; callers read the result under this key.
     */
    public static String QUESTION_TYPE = "question_type";
    private UpbarView mUpbarView;
    private QuestionTypeListFragment mQuestionTypeListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_type);
        // The fragment is declared in the layout, so this lookup only works after setContentView.
        mQuestionTypeListFragment = (QuestionTypeListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_question_type);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setCenterButtonText(R.string.question_type_act_title);
        Button sendBtn = mUpbarView.getBtRightTextButton();
        sendBtn.setText(R.string.send);
        sendBtn.setEnabled(false);
        sendBtn.setTextColor(getResources().getColor(R.color.color_308ee3_8));
        mQuestionTypeListFragment.setSubmitBtn(sendBtn);
        onNightModeChanged();
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mQuestionTypeListFragment.onNightModeChanged();
    }

    @Override
    public void onUpbarButtonClick(View button, int index, String tag) {
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
           // No result is set on this path, so Android reports RESULT_CANCELED to the caller.
           onBackPressed();
        } else if(index == TOPBUTTONINDEX_RIGHTBUTTON){
            Intent intent = new Intent();
            intent.putExtra(QUESTION_TYPE, mQuestionTypeListFragment.getType());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
