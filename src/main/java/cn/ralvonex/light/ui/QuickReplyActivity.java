/*
 * Shows the saved drafts as a list that a loader fills from the draft content URI in descending
 * TIME_STAMP order, and lets the user reopen, delete or clear them. A tap reads the row's id,
 * loads the full draft, picks an editor screen by the draft's type and category, and starts it for
 * a result; mOpenId keeps that id so a RESULT_OK return can delete the draft. A long press offers
 * a one-item delete dialog, and the right upbar button confirms clearing every draft; both remove
 * voice files on a background thread before removing rows. A Bundle event carrying a draft id also
 * deletes that draft, so the bus registration made in onCreate is undone in onDestroy.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.data.DraftContentAdapter;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.DraftCursorAdapter;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.util.EntityUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Acts as its own list click listener, upbar listener and loader callback, so UI events and cursor
 * updates all arrive in this one activity.
 */
public class QuickReplyActivity extends FragmentActivityBase implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, UpbarSimpleListener.OnUpbarButtonClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra key read in onCreate into mDraftFlag, which is DRAFT_FLAG_NONE when the extra
     * is absent.
     */
    public static final String DRAFT_FLAG = "DRAFT";

    /**
     * Draft type codes compared with Draft.getType() in onItemClick to choose the screen that
     * reopens a draft.
     */
    public static final int NOTEREPLY_TYPE = 13;

    public static final int NOTESTEPREPLY_TYPE = 14;

    public static final int DRAFT_TYPE_QUESTION = 15;

    public static final int DRAFT_TYPE_PUBLISH = 19;

    /**
     * Request code for each editor started from a draft; onActivityResult acts only on results
     * carrying it.
     */
    public static final int REQUESTFROMDRAFT = 111;

    private static final int DRAFT_FLAG_NONE = 0;

    /**
     * Extra key set to true on the question, publish, note and image editor intents; the twitter,
     * article, article-reply and detail intents do not carry it.
     */
    private static final String IS_FROM_QUICK = "IS_FROM_QUICK";

    /**
     * Columns fetched by the loader; the click handlers read only _id from them.
     */
    private static final String[] prop = new String[]{"_id", "TITLE",
            "CONTENT",
            "TYPE",
            "NAME",
            "IMAGEPATH",
            "VOICEPATH",
            "TIME_STAMP",
            "VIDEO_PATH",
            "VIDEO_SUMMARY",
            "IS_UPLOAD",
            "VIDEO_IDS",
    };

    private ListView listView;

    private View mainView;

    private UpbarView upbarView;

    private EmptyViewHelper mEmptyViewHelper;

    /**
     * Id of the most recently tapped draft, 0 until a tap; it is set even when the draft then
     * fails to load, and onActivityResult deletes whatever id it holds.
     */
    private int mOpenId = 0;

    /**
     * Created as a DraftCursorAdapter, which the loader callbacks cast to CursorAdapter to swap
     * cursors.
     */
    private BaseAdapter adapter;

    public static final int MICROBBS_TYPE = 12;

    public static final int TWITTER_TYPE = 10;

    public static final int TUSHUO_TYPE = 16;

    public static final int ARTICLE_TYPE = 17;

    public static final int ARTICLEREPLY_TYPE = 18;

    public static final int VIDEO_TYPE = 100;

    protected static final int CONTEXTMENU_ITEM_DELETE = 1;

    public static final int DRAFT_FLAG_CHOOSE = 1;

    public static final int DRAFT_FLAG_MANAGER = 2;

    private int mDraftFlag;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the opened draft was sent successfully, so it is no longer needed
        if (resultCode == Activity.RESULT_OK && REQUESTFROMDRAFT == requestCode) {
            // mOpenId still holds the id saved at the last tap, so the deleted row is the one
            // whose editor just returned.
            DraftDataManager.deleteDraft(this, mOpenId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_replies);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main_rlayout));
        Intent intent = getIntent();
        mDraftFlag = intent.getIntExtra(DRAFT_FLAG, DRAFT_FLAG_NONE);

        mainView = findViewById(R.id.main_rlayout);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        listView = (ListView) findViewById(R.id.listview);
        View nodataTip = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, nodataTip);
        // The empty view starts disabled; onLoadFinished switches it to the error-style view with
        // the no-draft text once data arrives.
        mEmptyViewHelper.setViewEnabled(false);
        listView.setEmptyView(nodataTip);
        upbarView.setWindowTitle(R.string.draftbox);
        // The adapter starts with no cursor; rows appear only when onLoadFinished swaps one in.
        adapter = new DraftCursorAdapter(this, null);
        // Loader id 0 with no args, both ignored by onCreateLoader; initLoader reuses an existing
        // loader across configuration changes instead of querying again.
        getSupportLoaderManager().initLoader(0, null, this);
        // The clear button shows from the start; onLoadFinished hides it when the cursor is empty.
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        upbarView.setRightButtonText(R.string.clear);
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Applies the current colors once the views and adapter exist, since onNightModeChanged
        // dereferences upbarView, mainView and listView.
        onNightModeChanged();

        EventBus.getDefault()
                .register(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        Uri draftUri = new DraftContentAdapter().getContentUri(this);
        String order = "TIME_STAMP DESC";
        // No selection, so every draft row is loaded; the CursorLoader queries off the main thread
        // and reloads if the provider notifies a change on this URI.
        return new CursorLoader(this, draftUri, prop, null, null, order);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives any Bundle posted on the default bus, on the main thread; only a non-empty
     * issue_reply_draft_id is parsed and deleted, so a bundle holding "42" deletes draft 42 and
     * other bundles are ignored.
     */
    public void onEventMainThread(Bundle data) {
        String draftId = data.getString("issue_reply_draft_id");
        if (!TextUtils.isEmpty(draftId)) {
            int id = Integer.parseInt(draftId);
            DraftDataManager.deleteDraft(this, id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // With a cursor-backed adapter the item is the cursor already moved to this row, so _id is
        // read straight from it.
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof Cursor) {
            Cursor cursor = (Cursor) obj;
            int openID = cursor.getInt(cursor.getColumnIndex("_id"));
            // Reloads the full draft by id rather than using the list columns; a null result ends
            // the click without opening anything.
            Draft draft = DraftDataManager.getDraft(this, openID);
            mOpenId = openID;
            if (draft == null) return;
            Intent intent = null;
            if (draft.getType() == TWITTER_TYPE) {
                intent = new Intent(this, IssueTwitterActivity.class);
                intent.putExtra("constant_data", draft);
            } else if (draft.getType() == NOTEREPLY_TYPE || draft.getType() == NOTESTEPREPLY_TYPE) {
                intent = new Intent(this, ArticleDetailActivity.class);
                Entity entity = EntityUtils.getEntityFromDraft(draft);
                if (entity == null) return;
                intent.putExtra("from_draft", true);
                intent.putExtra("constant_note", entity);
                // A getIsSecretbuluo of 1 sets only the secretbbs flag, 2 sets only the laiba
                // flag, and any other value leaves both false.
                intent.putExtra("constant_secretbbs_flag", draft.getIsSecretbuluo() == 1);
                intent.putExtra("constant_laiba_flag", draft.getIsSecretbuluo() == 2);
                intent.putExtra("draft_data", draft);
                intent.putExtra("draft_openid", String.valueOf(mOpenId));
                startActivityForResult(intent, REQUESTFROMDRAFT);
                return;
            } else if (draft.getType() == VIDEO_TYPE) {
                // video drafts have no editor to open
                return;
            } else if (draft.getType() == ARTICLE_TYPE) {
                intent = new Intent();
                intent.setClass(this, IssueArticleActivity.class);
                intent.putExtra("constant_data", draft);
                intent.putExtra("draft_openid", String.valueOf(mOpenId));
            } else if (draft.getType() != TUSHUO_TYPE
                    && (draft.getType() == ARTICLE_TYPE || !TextUtils.equals(draft.getCategoryid(), "1180"))) {
                if (draft.getType() == DRAFT_TYPE_QUESTION) {
                    intent = new Intent(this, IssueQuestionActivity.class);
                    intent.putExtra("constant_data", draft);
                    intent.putExtra(IS_FROM_QUICK, true);
                } else if (draft.getType() == DRAFT_TYPE_PUBLISH) {
                    intent = new Intent(this, IssuePublishActivity.class);
                    intent.putExtra("constant_data", draft);
                    intent.putExtra(IS_FROM_QUICK, true);
                } else if (draft.getType() == ARTICLEREPLY_TYPE) {
                    intent = new Intent(this, ArticleActivity.class);
                    intent.putExtra("constant_data", draft);
                } else {
                    // Any remaining type, MICROBBS_TYPE among them, opens the note editor.
                    intent = new Intent(this, IssueNoteActivity.class);
                    intent.putExtra("constant_data", draft);
                    intent.putExtra(IS_FROM_QUICK, true);
                }
            } else {
                // picture-story drafts and drafts of category "1180" open in the image editor
                intent = new Intent();
                intent.setClass(this, IssueImageActivity.class);
                intent.putExtra("constant_data", draft);
                intent.putExtra(IS_FROM_QUICK, true);
            }
            // Shared tail for each branch that did not return; each of them assigns intent, so it
            // is non-null here.
            intent.putExtra("from_draft", true);
            intent.putExtra("draft_openid", String.valueOf(mOpenId));
            startActivityForResult(intent, REQUESTFROMDRAFT);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's _id is captured now, before the dialog opens, since the cursor can move or be
        // swapped before an entry is chosen.
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        showDeleteMessageDialog(cursor.getInt(cursor.getColumnIndex("_id")));
        return true;
    }

    private void showDeleteMessageDialog(final int id) {
        String[] titles = new String[1];
        titles[0] = getString(R.string.delete);
        SingleListDialog sld = new SingleListDialog(this);
        sld.setTitleVisible(false);
        sld.setListEntries(titles, new OnDialogItemClickListener() {

            @Override
            public void onItemClickListener(int index) {
                // Only one entry exists, so index 0 is the delete choice.
                if (index == 0) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on a plain thread to keep file and database work off the UI
                            // thread; the voice path is looked up by draft id, so it must be read
                            // before the row is deleted.
                            String voicePath = DraftDataManager.getItemVoicePath(QuickReplyActivity.this, id);
                            if (!TextUtils.isEmpty(voicePath)) {
                                File voiceFile = new File(voicePath);
                                if (voiceFile.exists()) {
                                    voiceFile.delete();
                                }
                            }
                            DraftDataManager.deleteDraft(QuickReplyActivity.this, id);
                        }
                    }).start();
                }
            }
        });
        sld.show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((CursorAdapter) adapter)
                .swapCursor(null);
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        EntityListView.initList(listView);
        if (adapter != null) {
            // Redraws rows so they pick up the new colors.
            adapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        onNightModeChangedCoverView();
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String name) {
        // Index 0 closes the screen; index 1 asks to clear all drafts.
        if (index == 0) {
            finish();
        } else if (index == 1) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.confirm_clear_all_drafts);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only which == 1 clears; any other button value leaves the drafts untouched.
                    if (which == 1) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Voice paths are collected before clearDraft, while the rows that
                                // record them still exist.
                                List<String> voicePathList = DraftDataManager.getAllVoicePathList(QuickReplyActivity.this);
                                clearAllVoiceFile(voicePathList);
                                DraftDataManager.clearDraft(QuickReplyActivity.this);
                            }
                        }).start();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Deletes each non-empty path that exists on disk; a null list does nothing, and empty entries
     * or missing files are skipped.
     */
    public void clearAllVoiceFile(List<String> voicePathList) {
        if (voicePathList == null) return;
        for (int i = 0; i < voicePathList.size(); i++) {
            String path = voicePathList.get(i);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((CursorAdapter) adapter)
                .swapCursor(data);
        // The empty view style and no-draft text are set on every load, so whenever the list is
        // empty the tip shows that text.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_draft);
        // Hides the clear button when there is nothing to clear, as after the last draft is
        // deleted and the loader reloads, and shows it again once any row exists.
        if (data.getCount() == 0) {
            upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        } else {
            upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        }

    }
}
