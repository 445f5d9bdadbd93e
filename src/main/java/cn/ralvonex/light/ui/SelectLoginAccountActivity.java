/*
 * Lets the user pick which of the accounts bound to one mobile number to sign in with, then runs a
 * login use case for that account. onCreate reads the ResetPwdUser from the "user" extra, and this
 * must happen before initViews, which masks the number, fills the count tip and selects the first
 * account name. Tapping the name row toggles a dropdown of the other names, and picking one swaps
 * it in and collapses the list. The next-step click sends the chosen name with the session id,
 * mobile and mobile token, and a successful login finishes with RESULT_OK.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.UserNameListAdapter;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.register.usecase.LoginAccountCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectLoginAccountActivity extends ActivityExBase implements View.OnClickListener {
    /**
     * Created lazily on the first login and reused for later attempts; both callbacks dismiss it.
     */
    private LoadDataAsyncTaskDialog mDialog;
    private TextView                mPhoneTv;
    private TextView                mNameTv;
    private TextView                mTipTv;
    private TextView                mDefaultTv;
    private TextView                mMoreTv;
    private View                    mNameLayout;
    private ImageView               mArrowIv;
    private ListView                mUserNameListView;
    private ResetPwdUser            mUser;
    private UserNameListAdapter     mAdapter;
    private LoginAccountCase        accountCase;

    private void initViews() {
        mPhoneTv = (TextView) findViewById(R.id.phone);
        mNameTv = (TextView) findViewById(R.id.name);
        mTipTv = (TextView) findViewById(R.id.tip);
        mDefaultTv = (TextView) findViewById(R.id.default_tip);
        mMoreTv = (TextView) findViewById(R.id.more);
        mUserNameListView = (ListView) findViewById(R.id.user_list);
        mArrowIv = (ImageView) findViewById(R.id.arrow);
        mNameLayout = findViewById(R.id.name_layout);
        mNameLayout.setOnClickListener(this);
        // Keeps the first three and last four digits of an 11-digit run and masks the middle, so
        // 13812345678 shows as 138****5678; a number without such a run is shown unchanged.
        mPhoneTv.setText(mUser.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        setTip();
        // Requires a non-empty users list; its first entry is the initial choice.
        mNameTv.setText(mUser.getUsers().get(0));
        List<String> list = new ArrayList<>();
        list.addAll(mUser.getUsers());
        // The dropdown lists only the names not currently selected; remove drops the first equal
        // entry.
        list.remove(mNameTv.getText().toString());
        mAdapter = new UserNameListAdapter(list, this);
        // Up to five rows fit without scrolling, so overscroll is turned off; beyond that the list
        // is capped at 225dp and scrolls.
        if (mAdapter.getCount() <= 5) {
            mUserNameListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUserNameListView.getLayoutParams();
            layoutParams.height = ContextUtils.dip2px(this, 225);
            mUserNameListView.setLayoutParams(layoutParams);
        }
        mUserNameListView.setAdapter(mAdapter);
        mUserNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mNameTv.setText((String) mAdapter.getItem(position));
                // Rebuilds the dropdown so the old selection returns to it and the new one leaves
                // it.
                List<String> list = new ArrayList<>();
                list.addAll(mUser.getUsers());
                list.remove(mNameTv.getText().toString());
                mAdapter.setList(list);
                // The default tip is shown only when the selected text is found at index 0 of the
                // users list.
                mDefaultTv.setVisibility(mUser.getUsers().indexOf(mNameTv.getText()) == 0 ? View.VISIBLE : View.GONE);
                // Reuses the row toggle to collapse the now-visible list and reset the arrow.
                onClick(mNameLayout);
            }
        });

    }

    private void login() {
        if (mDialog == null) {
            mDialog = new LoadDataAsyncTaskDialog(this, getResources().getString(R.string.loading_wait));
        }
        mDialog.show();

        // The name is read at click time, so it is whatever the dropdown last set.
        LoginAccountCase.RequestValues values = new LoginAccountCase.RequestValues(mUser.getsId(), mUser.getMobile(), mUser.getMobileToken(), mNameTv.getText()
                .toString());
        UseCaseHandler.getInstance().execute(accountCase, values, new UseCase.UseCaseCallback<LoginAccountCase.ResponseValue>() {
            @Override
            public void onSuccess(LoginAccountCase.ResponseValue response) {
                mDialog.dismiss();
                // Only a successful login reports RESULT_OK; an error keeps the screen open for
                // another choice.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                mDialog.dismiss();
                showErrorMessage(message);
            }
        });
    }

    private void setTip() {
        // The count as text is both the format argument and the search key for the colored span;
        // with 12 accounts count is "12", so the span covers two characters starting where "12"
        // first appears in the formatted tip.
        String count = mUser.getUsers().size() + "";
        String s = getResources().getString(R.string.tip_bind_account, count);
        SpannableString tip = new SpannableString(s);
        int start = s.indexOf(count);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_308ee1)), start, start + (count.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTipTv.setText(tip);
    }

    @Override public void onNightModeChanged() {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel:
                onBackPressed();
                break;
            case R.id.id_next_step:
                login();
                break;
            case R.id.name_layout:
                // The more hint is hidden up front and shown again only when the list opens with
                // more than five names.
                mMoreTv.setVisibility(View.GONE);
                if (mUserNameListView.getVisibility() != View.VISIBLE) {
                    mArrowIv.setImageResource(R.drawable.xiala_small02);
                    mUserNameListView.setVisibility(View.VISIBLE);
                    if (mAdapter.getCount() > 5) {
                        mMoreTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    mArrowIv.setImageResource(R.drawable.xiala_small);
                    mUserNameListView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_login_account);
        mUser = (ResetPwdUser) getIntent().getSerializableExtra("user");
        accountCase = new LoginAccountCase(this);
        initViews();
    }
}
