/*
 * Edits a poll made of a title field and a list of option rows, backed by a VoteBo. The VoteBo is
 * either taken from the "constant_vote" extra or built fresh with two empty options. The title
 * watcher and each row's EditViewTextWatcher write trimmed text straight into the VoteBo and set
 * mFieldUpdated. The footer adds or resets options, each row's delete button removes and renumbers
 * them, and mLastPosition records which row regains focus after notifyDataSetChanged rebuilds the
 * rows. Confirming drops empty options, validates, and returns the vote with the updated flag as
 * the activity result.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvonex.bo.VoteBo;
import cn.ralvonex.bo.VoteOptionBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑投票页面
 */
public class VoteEditActivity extends ActivityExBase implements View.OnClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    private EditText mTitle;
    private View mAddVoteView;
    private View mLayoutClear;
    /**
     * 最大投票量
     */
    private int mMaxVoteCount = 9;

    /**
     * 投票数量
     */
    private int mVoteItemCount;
    private VoteAdapter mAdapter;
    private ListView mListView;
    /**
     * 焦点所在项,定位光标用
     */
    private int mLastPosition = -1;

    private UpbarView mUpbarView;
    private VoteBo mVote;
    /**
     * Sent back as "constant_vote_updated". It is set by title edits, option edits, deletes and
     * clear, but adding an empty option does not set it.
     */
    private boolean mFieldUpdated = false;
    private View mLayoutRoot;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_add) {
            // The new row's index equals the old count, so it becomes the focus target. For
            // example, with 3 options the new option has index 3 and option id 4.
            mLastPosition = mVoteItemCount;
            VoteOptionBo option = new VoteOptionBo();
            option.setOptionId(++mVoteItemCount);
            mVote.add(option);
            mAdapter.notifyDataSetChanged();
            if (mVoteItemCount >= mMaxVoteCount) {
                mAddVoteView.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.layout_clear) {
            // Clearing replaces mVote with a fresh two-option vote. The title setText("") inside
            // initVote fires the title watcher, which writes the empty title into the new vote.
            initVote();
            mAddVoteView.setVisibility(View.VISIBLE);
            mFieldUpdated = true;
        }
    }

    // 初始化投票
    private void initVote() {
        // mAdapter and mTitle must already exist, since this method calls notifyDataSetChanged and
        // setText on them.
        mVote = new VoteBo();
        mVote.setTitle("");
        mVoteItemCount = 0;
        for (int i = 0; i < 2; i++) {
            VoteOptionBo option = new VoteOptionBo();
            option.setOptionId(++mVoteItemCount);
            mVote.add(option);
        }
        mAdapter.notifyDataSetChanged();
        mTitle.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_edit);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.layout_root));
        mTitle = (EditText) findViewById(R.id.et_title);
        mTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                // The new text is compared with the stored title before overwriting it, so the
                // flag reflects only the latest change. Typing back to the original title sets it
                // to false again.
                mFieldUpdated = !content.equals(mVote.getTitle());
                mVote.setTitle(content);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mAdapter = new VoteAdapter();
        mVote = (VoteBo) getIntent().getSerializableExtra("constant_vote");
        if (mVote == null) {
            initVote();
        } else {
            mTitle.setText(mVote.getTitle());
            // An incoming vote keeps its options and ids, and later adds continue numbering from
            // its count.
            mVoteItemCount = mVote.getCount();
        }
        LinearLayout footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_vote_footer, null);
        mAddVoteView = footView.findViewById(R.id.layout_add);
        mAddVoteView.setOnClickListener(this);
        mLayoutClear = footView.findViewById(R.id.layout_clear);
        mLayoutClear.setOnClickListener(this);
        mAdapter = new VoteAdapter();
        mVote = (VoteBo) getIntent().getSerializableExtra("constant_vote");
        if (mVote == null) {
            initVote();
        } else {
            mTitle.setText(mVote.getTitle());
            mVoteItemCount = mVote.getCount();
            // An incoming vote that already has nine options starts with the add row hidden.
            if (mVote.getCount() >= 9) {
                mAddVoteView.setVisibility(View.GONE);
            }
        }

        mListView = (ListView) findViewById(R.id.listview);
        // The footer is added before setAdapter, because on older platform versions ListView
        // accepts footer views only before an adapter is set.
        mListView.addFooterView(footView);
        mListView.setAdapter(mAdapter);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText(R.string.vote);
        mUpbarView.setUpbarCallbackListener(this);

        mLayoutRoot = findViewById(R.id.layout_root);
        // Called last in onCreate, because it touches the upbar, title, list, footer views and
        // root, all of which must already be looked up.
        onNightModeChanged();
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mTitle.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.white));
        mTitle.setTextColor(getResources().getColor(StyleUtils.getDateColorRes(this)));
        mLayoutRoot.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.color_efefef));
        ((View) mLayoutClear.getParent()).setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.color_efefef));
        mAddVoteView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.white));
        Drawable divider = StyleUtils.getDrawable(this, R.drawable.divider_vote_edit_list,
                R.drawable.divider_vote_edit_list_ninght);
        mListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.white));
        mListView.setDivider(divider);
        mListView.setDividerHeight(1);
    }

    @Override
    public void onUpbarButtonClick(View buttonView, int buttonOrder, String name) {
        // Order 0 cancels without setting a result; order 1 confirms.
        if (buttonOrder == 0) {
            finish();
        } else if (buttonOrder == 1) {
            // Collects only options with non-empty titles. Titles are trimmed by the row watcher,
            // so rows holding only whitespace are dropped.
            List<VoteOptionBo> optionList = new ArrayList<VoteOptionBo>();
            for (int i = 0; i < mVote.getCount(); i++) {
                if (!TextUtils.isEmpty(mVote.getItem(i).getTitle())) {
                    optionList.add(mVote.getItem(i));
                }
            }
            if (TextUtils.isEmpty(mVote.getTitle()) && optionList.size() == 0) {
                // With neither a title nor any filled option, the result is RESULT_OK with no
                // intent, so no vote extra is returned.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Otherwise a title and at least two filled options are required. For example, a
                // title plus one filled option shows the option toast and the screen stays open.
                if (TextUtils.isEmpty(mVote.getTitle())) {
                    ContextUtils.showToast(this, R.string.vote_alert_subject_empty);
                } else if (optionList.size() < 2) {
                    ContextUtils.showToast(this, R.string.vote_alert_option_less);
                } else {
                    // mVote is rewritten in place to hold only the filled options, which keep
                    // their current ids. For example, options 1 to 3 with option 2 empty return
                    // ids 1 and 3.
                    mVote.clear();
                    mVote.addAll(optionList);

                    Intent intent = new Intent();
                    intent.putExtra("constant_vote", mVote);
                    intent.putExtra("constant_vote_updated", mFieldUpdated);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }
        }
    }

    /**
     * Reads directly from mVote, so every change to mVote must be followed by notifyDataSetChanged
     * for the list to show it.
     */
    class VoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVote.getCount();
        }

        @Override
        public Object getItem(int pos) {
            return mVote.getItem(pos);
        }

        @Override
        public long getItemId(int pos) {
            return mVote.getItem(pos).getOptionId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is never reused, so each
            // EditText carries exactly one watcher and one set of listeners.
            convertView = View.inflate(VoteEditActivity.this, R.layout.item_vote_edit, null);

            EditText edittext = (EditText) convertView.findViewById(R.id.input_vote_item);
            ImageView btnDelete = (ImageView) convertView.findViewById(R.id.btn_delete);

            // The watcher reads the option from the tag, which is set below before setText. That
            // setText fires the watcher and writes back the same title, so binding a row does not
            // set mFieldUpdated.
            edittext.addTextChangedListener(new EditViewTextWatcher(edittext));
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With only two options the row is emptied instead of removed, which keeps the
                    // minimum of two. The tag holds the same VoteOptionBo, so its title is cleared
                    // as well.
                    if (getCount() == 2) {
                        ViewGroup vg = (ViewGroup) v.getParent();
                        EditText editText = (EditText) vg.findViewById(R.id.input_vote_item);
                        editText.setText("");
                        ((VoteOptionBo) editText.getTag()).setTitle("");
                    } else {
                        // The remaining options are renumbered 1 to n so ids stay contiguous. For
                        // example, deleting the second of four turns ids 1, 3, 4 into 1, 2, 3. The
                        // add row is shown again because the count is now below the maximum.
                        mVote.remove(position);
                        mVoteItemCount--;
                        // 调整optionItem
                        for (int i = 0; i < mVote.getCount(); i++) {
                            mVote.getItem(i).setOptionId(i + 1);
                        }
                        mAddVoteView.setVisibility(View.VISIBLE);

                        // 当前项编号在上一个编辑项（表示取消的那个选项）之前的话request自动下移一位，所以要把last也下移一格。
                        // 反之，如果取消的是当前项那么光标位置不变。
                        if (position < mLastPosition) {
                            mLastPosition--;
                        } else if (position == getCount()) {
                            // 当前项编号等于取消前的编号，也就是删除最后一项，所以光标只能移到上一项了。
                            mLastPosition = position - 1;
                        }

                        notifyDataSetChanged();
                    }
                    mFieldUpdated = true;
                }
            });

            edittext.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Touching a field records its row as the focus target, so the cursor
                        // returns there after the next rebuild.
                        mLastPosition = position;
                    }
                    // Returning false lets the EditText still handle the touch and take focus.
                    return false;
                }
            });

            VoteOptionBo option = (VoteOptionBo) getItem(position);
            edittext.setTag(option);
            edittext.setHint(getString(R.string.vote_item) + option.getOptionId());
            edittext.setBackgroundColor(StyleUtils.getAppBackgroundColor(getBaseContext(), R.color.white));
            edittext.setTextColor(getResources().getColor(StyleUtils.getDateColorRes(getBaseContext())));

            if (TextUtils.isEmpty(option.getTitle())) {
                edittext.setText("");
            } else {
                edittext.setText(option.getTitle());
            }
            // Rows are rebuilt on every notifyDataSetChanged, so focus is cleared here. Only the
            // row at mLastPosition requests focus again, with the cursor at the end of its text.
            edittext.clearFocus();
            if (mLastPosition != -1 && mLastPosition == position) {
                edittext.requestFocus();
                int len = edittext.getText().length();
                edittext.setSelection(len);
            }
            // The delete button shows only on rows with text; EditViewTextWatcher keeps this in
            // step while the user types.
            if (TextUtils.isEmpty(option.getTitle())) {
                btnDelete.setVisibility(View.GONE);
            } else {
                btnDelete.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * 投票选项编辑框文本更新时修改对应选项文本
     */
    class EditViewTextWatcher implements TextWatcher {
        private EditText mEditText;

        public EditViewTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            VoteOptionBo option = (VoteOptionBo) mEditText.getTag();
            String content = mEditText.getText().toString().trim();

            // Once any option edit has marked the vote as changed, later option edits cannot reset
            // the flag. This differs from the title watcher, which recomputes the flag on every
            // change.
            if (!mFieldUpdated) {
                mFieldUpdated = !content.equals(option.getTitle());
            }

            option.setTitle(content);
            if (TextUtils.isEmpty(option.getTitle())) {
                // The delete button is found through the EditText's direct parent, so both views
                // must share that parent in the row layout.
                ViewGroup vg = (ViewGroup) mEditText.getParent();
                vg.findViewById(R.id.btn_delete).setVisibility(View.GONE);
            } else {
                ViewGroup vg = (ViewGroup) mEditText.getParent();
                vg.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            }
        }
    }

}
