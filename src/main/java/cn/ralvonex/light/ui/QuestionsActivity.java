/*
 * Specializes SimpleRespondentActivity for questions. Each tab is a QuestionsFragment for one
 * QuestionType, and two fixed tabs are placed ahead of the loaded ones. Successful activity
 * results are forwarded to every fragment.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.QuestionsFragment;

public class QuestionsActivity extends SimpleRespondentActivity {
    private static String TAG = "QuestionsActivity";
    @Override
    protected BaseFragment getBaseFragment(QuestionType type) {
        return QuestionsFragment.getInstance(type);
    }

    @Override
    protected void resetTabList() {
        QuestionType all = new QuestionType();
        all.setId("0");
        all.setName("全部");
        mTitles.add(0, all);

        QuestionType reward = new QuestionType();
        reward.setId("-2");
        reward.setName("悬赏");
        mTitles.add(1, reward);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Results other than RESULT_OK are dropped. Others go to each attached fragment, skipping
        // null entries in the fragment list.
        if (resultCode != RESULT_OK) {
            return;
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode,resultCode, data);
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.questions_title_bar;
    }
}
