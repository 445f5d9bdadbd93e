/*
 * Shows the replies of one bounty topic in a list and lets the user comment on a single reply from
 * a bottom input bar. onCreate builds the adapter from the BigFanNoteContent and ForumNotePageList
 * passed in the Intent, and registers this activity as the option listener, so a reply tap arrives
 * at onReplyClicked. That call opens the bar, keeps the target reply as the bar's tag, shows the
 * soft keyboard and lays an overlay window over the status and action bar area. Sending runs
 * postComment in the background and closes the bar; a global layout listener also closes it when
 * the keyboard goes away. onBackPressed returns the replies commented on to the caller.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.BigFanNoteContent;
import cn.ralvonex.bo.BigFanNoteContent.BigFanNotContentMode;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.IssueReplyService.IssueData;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import java.util.ArrayList;

/**
 * 赏金话题内容列表，分为赏金回复和赏金楼主两种类型
 */
public class BigFanNoteContentListActivity extends ActionBarCenterTitleActivityBase implements OnNoteOptionListener, OnClickListener {

    /**
     * Read from the "constant_data" extra. Its mode sets the title, the menu and whether the
     * first-visit mask shows, and its list for that mode feeds the adapter.
     */
    private BigFanNoteContent bigFanNoteContent;
    private NoteListView listview;
    /**
     * Read from the "constant_value" extra. It gives the category and note ids for posting and is
     * passed on to BigFansListActivity.
     */
    private ForumNotePageList mForumNotePageList;
    private ConfigurationEx mConfigurationnew;
    private EditText editContent;
    private LinearLayout mBottomBar;
    private NoteContentListAdapter mNoteContentListAdapter;
    protected TextView mContentNum;
    /**
     * Replies commented on successfully during this visit. A reply commented on twice is added
     * twice, since each success appends without a check.
     */
    private ArrayList<NoteContent> repliedNoteContentList;
    /**
     * True while the reply bar is open; the layout listener does nothing while it is false.
     */
    private boolean onRelyClicked;
    private WindowManager mWindowManager;
    private LinearLayout mCoverView;
    /**
     * Whether mCoverView is attached to the window manager right now. It stops a second addView
     * and stops removeView on a view that is not attached.
     */
    private boolean mIsAddCoverView;
    /**
     * Bottom of the bar's visible rect, taken at the first layout after the bar opens.
     * Integer.MIN_VALUE means it has not been taken yet. Closing resets it, so each opening
     * measures again.
     */
    private int rootBottom = Integer.MIN_VALUE;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        displayActionBack(actionBar);
    }

    @Override
    public void onBackPressed() {

        // The activity finishes with RESULT_OK and the list under "constant_value" only when at
        // least one comment succeeded. Otherwise the default back action runs and no result is
        // set.
        if (repliedNoteContentList.size() > 0) {
            Intent result = new Intent();
            result.putExtra("constant_value", repliedNoteContentList);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Blank text shows a toast and leaves the bar open. Otherwise the text is saved in issueObject
     * before the task starts, so clearing the edit box at the end does not change what is posted.
     */
    private void postComment(final NoteContent noteContent) {
        CharSequence text = editContent.getText();
        String string = text.toString();
        if (StringUtils.isBlank(string)) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }
        IssueData issueObject = new IssueData(string);
        // The login user is read before the task runs and is captured for the load callback.
        final User user = LoginUserManager.getLoginUser(mConfigurationnew);
        new LoadDataAsyncTaskEx(this, mConfigurationnew, new AsyncLoadDataListenerEx() {

            @Override
            public void onAsyncLoadUpdateDataProcess(Object adapter, Object... progress) {
            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object adapter) {
                // Posts against the note given by the page list's category and note ids, aimed at
                // the chosen reply's id.
                return ForumConnector.commentNote(BigFanNoteContentListActivity.this, user, mForumNotePageList.getCategoryId(),
                        mForumNotePageList.getNoteId(), noteContent.getReplyId(), issueObject.getContent(), 1);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object adapter) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object adapter, Object obj) {
                ClientRecvObject object = (ClientRecvObject) obj;

                // A null result or a failure goes to showErrorMessage, which receives the object
                // even when it is null.
                if (null != object && object.isSuccess()) {
                    ContextUtils.showToast(BigFanNoteContentListActivity.this, R.string.comment_issue_ok);
                    // Marks the reply object passed to onReplyClicked and redraws the list, then
                    // records the reply for the result returned on back.
                    noteContent.setBigFanReplied(true);

                    mNoteContentListAdapter.notifyDataSetChanged();

                    repliedNoteContentList.add(noteContent);
                    UserEventStatistics.stateNoteEvent(BigFanNoteContentListActivity.this, R.string.stat_bigfan_comment_success);
                } else {
                    ClientMessageUtils.showErrorMessage(BigFanNoteContentListActivity.this, object);
                }
            }

        }, new TaskData(0, issueObject), getString(issueObject.getProgressId())).execute();

        // Closes the bar right after the task starts, not when the result arrives. The text is
        // cleared and the keyboard and overlay are hidden while the request is still running.
        showOrHideReplyEditText(false, null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "constant_data" extra must be present, because its mode and list are read with no
        // null check.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        bigFanNoteContent = (BigFanNoteContent) intent.getSerializableExtra("constant_data");
        setContentView(R.layout.activity_bigfannotecontent_root);
        listview = (NoteListView) findViewById(R.id.listview);
        mConfigurationnew = ApplicationController.getConfiguration(this);
        mForumNotePageList = (ForumNotePageList) intent.getSerializableExtra("constant_value");
        mNoteContentListAdapter = new NoteContentListAdapter.Builder().setContext(this).setConfiguration(mConfigurationnew)
                .setEntitys(bigFanNoteContent.getNoteContentListInMode()).setForumNotePageList(mForumNotePageList)
                .setNoteListView(listview).setOptionListener(this).build();
        listview.setAdapter(mNoteContentListAdapter);

        mBottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        WidgetUtils.setOnClickListener(mBottomBar, new int[] { R.id.btnsend_ext, R.id.btnsend_cancle }, this);
        // Registered once for the whole life of the activity; it only acts while onRelyClicked is
        // true.
        mBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        mContentNum = (TextView) mBottomBar.findViewById(R.id.content_num);
        // The counter starts at 140, the full allowance, which matches the LengthFilter set below.
        mContentNum.setText(getString(R.string.content_num_str, 140));

        editContent = (EditText) findViewById(R.id.content);

        editContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Worked example: 135 characters gives 140 - 135 = 5 left. The count is clamped at
                // 0 and never shown as negative, and any change that leaves 140 or more characters
                // also shows the limit toast.
                if (null != s && s.length() >= 0) {
                    int leftCount = 140 - s.length();
                    if (leftCount < 0)
                        leftCount = 0;
                    mContentNum.setText(getString(R.string.content_num_str, leftCount));
                    if (s.length() >= 140)
                        ContextUtils.showToast(BigFanNoteContentListActivity.this, R.string.meet_max_comment_length);

                }
            }
        });

        // Inflated with no parent, because it is later added straight to the window manager. Its
        // text is hidden, so only its background color shows.
        mCoverView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.float_layout, null);
        mCoverView.findViewById(R.id.textView).setVisibility(View.INVISIBLE);
        mCoverView.setBackgroundColor(getResources().getColor(R.color.tip_textview_bg_color));
        mWindowManager = getWindowManager();
        // Must run after the list, bottom bar and counter are looked up, because the theme code
        // uses all three.
        onNightModeChanged();

        repliedNoteContentList = new ArrayList<NoteContent>();

        // The first-visit mask, keyed "bigfan_notelist", is shown only in NOT_LOUZHU_NOTE_MODE.
        if (bigFanNoteContent.getMode() == BigFanNotContentMode.NOT_LOUZHU_NOTE_MODE) {
            MaskHelper.checkFirstVisitAndShowMask(this, mConfigurationnew, "bigfan_notelist", R.layout.mask_activity_bigfannotelist, false,
                    R.id.btn);
        }
        // 最多140个字符
        InputFilter[] filters = { new InputFilter.LengthFilter(140) };
        editContent.setFilters(filters);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // In LOUZHU_NOTE_MODE the menu holding the bounty-list item is inflated. In any other
        // mode, or when bigFanNoteContent is null, nothing is inflated and item1 is hidden.
        if (null != bigFanNoteContent && bigFanNoteContent.getMode() == BigFanNotContentMode.LOUZHU_NOTE_MODE) {
            getMenuInflater().inflate(R.menu.activity_bigfannotecontent_menu, menu);
            actionBarTitleTv.setText(R.string.bigfan_notecontent_louzhu_mode_title);

        } else {
            WidgetUtils.setGone(this, R.id.item1);
            actionBarTitleTv.setText(R.string.bigfan_notecontent_not_louzhu_mode_title);
        }

        // Returning true lets the menu show even when nothing was inflated.
        return true;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onNightModeChanged() {
        super.onNightModeChanged();

        // Each resource pair lists the night resource first and the normal one second.
        WidgetUtils.setMainViewBg(this, R.color.application_bg_night, R.color.reward_normal_bg);

        Drawable deDrawable = getResources().getDrawable(
                StyleUtils.getColorOrDrawable(this, R.drawable.listview_divider_reward_night, R.drawable.listview_divider_reward));

        listview.setDivider(deDrawable);
        // Set again after setDivider, because ListView.setDivider resets the height to the
        // drawable's own height.
        listview.setDividerHeight(1);

        WidgetUtils.setBackgroudResources(this, mBottomBar, new int[] { R.id.btnsend_ext }, R.drawable.btn_note_send_night,
                R.drawable.btn_note_send);

        int[] backgrounds = { R.id.title_reply };
        WidgetUtils.setTextColor(this, mBottomBar, backgrounds, R.color.template_22_subtitle_textcolor, R.color.content_black);

        mContentNum.setTextColor(getResources().getColor(
                StyleUtils.getColorOrDrawable(this, R.color.template_22_subtitle_textcolor, R.color.content_black)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Opens BigFansListActivity with the same page list under "constant_value", the key that
        // activity reads.
        if (itemId == R.id.item1) {
            UserEventStatistics.stateNoteEvent(this, R.string.stat_bigfan_rewardlist);
            Intent intent = new Intent(this, BigFansListActivity.class);
            intent.putExtra("constant_value", mForumNotePageList);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adapter callback for a reply tap. It opens the input bar aimed at the tapped reply.
     */
    @Override
    public void onReplyClicked(boolean isLouzhu, ForumNotePageList forumNotePageList, NoteContent noteContent) {
        UserEventStatistics.stateNoteEvent(this, R.string.stat_bigfan_comment);
        showOrHideReplyEditText(true, noteContent);
    }

    /**
     * The other OnNoteOptionListener callbacks do nothing on this screen.
     */
    @Override
    public void onNameClicked(int userId, String userName, boolean isPhysicalNumber) {
    }

    @Override
    public void onEMaoClicked(ForumNotePageList forumNotePageList, NoteContent noteContent, OnUpdateNum onUpdateNum) {
    }

    @Override
    public void onReportClicked(ForumNotePageList forumNotePageList, NoteContent noteContent) {
    }

    @Override
    public void deleteReply(ForumNotePageList forumNotePageList, NoteContent noteContent, int index) {
    }

    @Override
    public void onComentReportClicked(ForumNotePageList forumNotePageList, NoteContent noteContent, NoteComment noteComment) {
    }

    @Override
    public void doDianZan(ForumNotePageList forumNotePageList, NoteContent noteContent, OnUpdateNum onUpdateNum) {
    }

    @Override
    public void onNoteImageClicked(ForumNotePageList forumNotePageList, String url, String imageUrl, boolean isOverflowImage) {
    }

    @Override
    public void onVideoClicked(String videoUrl) {
    }

    @Override
    public void onReLoadPaidContent(ForumNotePageList forumNotePageList, NoteContent noteContent) {
    }

    @Override
    public void onRewardNoteReply(ForumNotePageList forumNotePageList, NoteContent noteContent, double rewardCount) {
    }

    /**
     * Opening sets the tag only when a reply is given, so an older tag is kept otherwise, and the
     * hint shows the reply's step number. Closing hides the bar, clears the text, resets
     * rootBottom, hides the keyboard and removes the overlay. The tag is left in place when the
     * bar closes.
     */
    private void showOrHideReplyEditText(boolean rely, NoteContent noteContent) {
        onRelyClicked = rely;
        if (rely) {
            mBottomBar.setVisibility(View.VISIBLE);
            if (null != noteContent) {
                mBottomBar.setTag(noteContent);
            }
            // Focus is requested before showSoftInput, so the keyboard attaches to this edit box.
            editContent.requestFocus();
            if (null != noteContent)
                editContent.setHint(getString(R.string.note_commet_title, noteContent.getStepNumber()));
            ContextUtils.showSoftInput(this, editContent);
            showCoverView();
        } else {
            mBottomBar.setVisibility(View.GONE);
            editContent.setText("");
            // Makes the next opening take a new baseline rather than compare against an old
            // layout.
            rootBottom = Integer.MIN_VALUE;
            ContextUtils.hideSoftInput(this, editContent);
            hideCoverView();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnsend_ext) {
            // The tag is the reply set when the bar was last opened. If no reply was ever set, the
            // tag is null and send does nothing.
            NoteContent noteContent = (NoteContent) mBottomBar.getTag();
            if (null != noteContent)
                postComment(noteContent);
        } else if (id == R.id.btnsend_cancle) {
            showOrHideReplyEditText(false, null);
        }
    }

    /**
     * Detects the keyboard by comparing layouts with a baseline. Example: the first layout after
     * opening records a bottom of 1800. The keyboard then lifts the bar to 1100, and since 1100 <
     * 1800 nothing happens. When the keyboard leaves and the bottom is back at 1800, which is not
     * below the baseline, the bar closes. Any later layout whose bottom is equal to or greater
     * than the baseline closes the bar.
     */
    private final OnGlobalLayoutListener mOnGlobalLayoutListener = new OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mBottomBar.getGlobalVisibleRect(r);
            Log.i("step", "onGlobalLayout r.bottom:" + r.bottom + " onRelyClicked:" + onRelyClicked);
            if (!onRelyClicked)
                return;
            if (rootBottom == Integer.MIN_VALUE) {
                rootBottom = r.bottom;
                return;
            }
            Log.i("step", "r.bottom:" + r.bottom + " rootBottom:" + rootBottom);
            // Keyboard shown: the bar stays open and only a log line is written.
            if (r.bottom < rootBottom) {// 键盘显示
                if (onRelyClicked) {
                    Log.i("step", "inputmethod show");
                }

            } else {// 隐藏

                Log.i("step", "inputmethod hide");
                showOrHideReplyEditText(false, null);
            }
        }
    };

    /**
     * Adds a full-width, non-focusable, translucent overlay whose height is the status bar plus
     * the action bar. Example: 75 + 168 = 243 px, placed at the top-left of the screen. The flag
     * check stops a second add while it is already attached.
     */
    private void showCoverView() {
        if (mIsAddCoverView)
            return;
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height.
        int statusBarHeight = frame.top;
        int actionBarHeight = getSupportActionBar().getHeight();

        LayoutParams wmParams = new LayoutParams(LayoutParams.MATCH_PARENT, actionBarHeight + statusBarHeight,
                LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        wmParams.x = 0;
        wmParams.y = 0;
        mWindowManager.addView(mCoverView, wmParams);
        mIsAddCoverView = true;
    }

    @Override
    protected void onDestroy() {
        // Removes the overlay if it is still attached, because it was added to the window manager
        // directly and not into the activity's layout.
        hideCoverView();
        super.onDestroy();
    }

    private void hideCoverView() {
        if (mIsAddCoverView) {
            // The flag is cleared before removeView, so a repeated call does not try to remove the
            // view again.
            mIsAddCoverView = false;
            mWindowManager.removeView(mCoverView);
        }
    }
}
