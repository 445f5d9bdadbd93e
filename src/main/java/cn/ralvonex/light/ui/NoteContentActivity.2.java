/*
 * Shows a forum note's content screen: it turns a launch parameter or a deep-link URI into an
 * entity, turns that entity into a ForumNote, and lets the NoteContentController load, page and
 * search the note's replies. Most actions read the shared noteEntity, mNoteControl and
 * mItemPowers, so those fields must be set before menus or moderation actions run. Network work
 * runs through LoadDataAsyncTaskEx; when the activity itself is passed as listener, the TaskData
 * code tells the results apart. User actions come from a popup menu built by buildPopMenu, dialogs
 * for closing a note, editing its title or saving a draft, a stock-name search and a jump to a
 * live player.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MicrobbsReplyContent;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.NoteContentNull;
import cn.ralvonex.bo.NoticeBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.bo.UserArticleBo;
import cn.ralvonex.bo.UserReplyBo;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.HistoryUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ReplyRemindBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * 文章内容的视图
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback, AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {
    // The note being displayed; closing, title editing and channel navigation read its category,
    // id, title and reply flag.
    private ForumNote noteEntity;
    // Holds the displayed entities and the paging state; paging, search and refresh all go through
    // it.
    private NoteContentController mNoteControl;
    private TextView mChooseEnddateTv;
    private TextView mChooseStartdateTv;
    private EditText mDehydrationSearchKeyTv;
    // Permissions for the current user on this note; closeNote checks its SMS requirement before
    // anything else.
    private ItemPowerList mItemPowers;
    private MenuAdapter mMenuAdapter = null;
    // Dialog shown instead of the close-confirmation dialog when the permissions require SMS
    // verification.
    private MessageDialog mMsgDlg = null;
    // Created only by buildPopMenu; the item-click listener inside that method dismisses it, so it
    // must exist before a menu item can be clicked.
    PopupWindow mMenuPopWnd = null;
    // When true, opening the channel also finishes this screen.
    private boolean mIsFromModule;

    /**
     * 构建弹出菜单
     */
    private void buildPopMenu() {
        // Inflates the menu XML into a detached MenuBuilder so its visible items can feed a
        // ListView adapter instead of a standard options menu.
        MenuBuilder menuBuilder = new MenuBuilder(getBaseContext());
        ColorDrawable colorDrawable;
        // Night mode picks both a separate menu resource and a dark background color; otherwise
        // the day menu gets a white background.
        if (((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this)).isNightMode()) {
            getMenuInflater().inflate(R.menu.note_pop_menu_ninght, menuBuilder);
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_393939));
        } else {
            getMenuInflater().inflate(R.menu.note_pop_menu, menuBuilder);
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.white));
        }

        ArrayList<MenuItemImpl> list = menuBuilder.getVisibleItems();
        mMenuAdapter = new MenuAdapter(list);

        ListView content = (ListView) getLayoutInflater().inflate(R.layout.note_pop_menu, null);
        content.setAdapter(mMenuAdapter);
        content.setBackground(colorDrawable);
        // Dismisses the popup first and then routes the chosen item through onOptionsItemSelected,
        // so popup items and action-bar items share one handler.
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                MenuItemImpl item = (MenuItemImpl) listView.getAdapter().getItem(position);
                mMenuPopWnd.dismiss();
                onOptionsItemSelected(item);
            }
        });

        // 160 dp wide, full height, and focusable (the last argument), so touches outside close
        // the popup.
        mMenuPopWnd = new PopupWindow(content, ContextUtils.dip2px(this, 160), ViewGroup.LayoutParams.MATCH_PARENT, true);
        mMenuPopWnd.setOutsideTouchable(true);
        mMenuPopWnd.setTouchable(true);
        mMenuPopWnd.setAnimationStyle(R.style.pop_menu_anim_style);
        // A transparent background drawable is set so the popup has a background while showing
        // nothing of it.
        mMenuPopWnd.setBackgroundDrawable(new ColorDrawable(0));
        // When the popup closes, the window alpha is set back to 1, which undoes any dimming
        // applied while it was open.
        mMenuPopWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    // If the last shown entity is a NoteContentNull placeholder, it is removed and the footer is
    // redrawn for the current page; an empty list or a real last item leaves everything unchanged.
    private void checkNullNoteItems() {
        if ((mNoteControl.getNoteShowEntitys().size() > 0) && (mNoteControl.getNoteShowEntitys().get(mNoteControl.getNoteShowEntitys().size() - 1) instanceof NoteContentNull)) {
            mNoteControl.removeNoteEntitys(mNoteControl.getNoteShowEntitys().size() - 1);
            showFooter(4, mNoteControl.getCurrentPageIndex());
        }
    }

    private void checkVip() {
        // The activity is its own listener, so the result arrives in its AsyncLoadDataListenerEx
        // callbacks tagged with this TaskData code.
        final TaskData taskData = new TaskData(1);
        LoadDataAsyncTaskEx checkTask = new LoadDataAsyncTaskEx(this, getConfiguration(), this, taskData, null);
        checkTask.execute();
    }

    private void clearSearchParams() {
        // Resets the time selection, the keyword and date fields, and the controller's stored
        // search criteria, so the next load is unfiltered.
        initSelectTime();
        mDehydrationSearchKeyTv.setText("");
        mChooseStartdateTv.setText("");
        mChooseEnddateTv.setText("");
        mNoteControl.clearSearchParams();
    }

    private void clickChannel() {
        // finish() does not return early, so the module screen is still opened with
        // FLAG_ACTIVITY_SINGLE_TOP after this screen is finished.
        if (mIsFromModule) {
            finish();
        }
        ForumModule forumModule = new ForumModule();
        forumModule.setId(noteEntity.getCategoryId());
        forumModule.setName(noteEntity.getCategoryName());
        ActivityBuilder.showForumModuleActivity(this, forumModule, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private void clickStockNameSearch(ArticleStock articleStock) {
        // Builds the keyword as name, comma, code (for example a name "Alpha" with code "600000"
        // gives "Alpha,600000"), writes it into the search field and runs the search with it.
        bindStocksToView();
        StringBuffer sb = new StringBuffer();
        sb.append(articleStock.getStockName());
        sb.append(",");
        sb.append(articleStock.getStockCode());
        mDehydrationSearchKeyTv.setText(sb.toString());
        searchNoteContent();
    }

    // Loads the next page only while it is within the page count: on page 3 of 5 it refreshes page
    // 4, while on page 5 of 5 the next index 6 exceeds 5 and a last-page toast is shown instead.
    private void clickedNotePageNext(View returnTop) {
        if (mNoteControl != null) {
            int nextPageIndex = mNoteControl.getCurrentPageIndex() + 1;
            int pageCount = mNoteControl.getCurrentPageCount();
            if (nextPageIndex <= pageCount) {
                // Navigation index 2 selects the dehydration (filtered) view, which is paged
                // through its own refresh call; every other tab uses the normal note refresh.
                if (getSelectedIndex() == 2) {
                    mNoteControl.refreshDehydrationNote(Math.min(nextPageIndex, pageCount), true);
                } else {
                    mNoteControl.refreshNote(Math.min(nextPageIndex, pageCount), true);
                }
                UserEventStatistics.stateNoteEvent(this, R.string.bde_note_nextpage);
            } else {
                Toast.makeText(this, R.string.toast_lasttpage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 关闭回复
     */
    private void closeNote() {
        // When SMS verification is required, the prepared verification dialog replaces the
        // confirmation flow.
        if (mItemPowers.isNeedsms()) {
            mMsgDlg.show();
        } else {
            final MessageDialog dlg = new MessageDialog(this);
            // The dialog title depends on whether the note currently allows replies, because the
            // same server call toggles that state.
            if (noteEntity.isAllowReply()) {
                dlg.setTitle(R.string.alert_close_post);
            } else {
                dlg.setTitle(R.string.alert_close_post2);
            }
            dlg.setEditable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface parent, int which) {
                    // Only button value 1 triggers the request; any other button closes the dialog
                    // without action.
                    if (which == 1) {
                        // Without a network connection a toast is shown and no task is started.
                        if (!ContextUtils.checkNetworkConnection(NoteContentActivity.this)) {
                            Toast.makeText(getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LoadDataAsyncTaskEx loadData = new LoadDataAsyncTaskEx(getBaseContext(), null, new AsyncLoadDataListenerEx() {
                            public void onAsyncLoadUpdateDataProcess(Object param, Object[] valueArgs) {
                            }

                            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                                // Runs in the background and sends the note's category, id and
                                // current reply flag to the server.
                                return ForumConnector.closeNote(getBaseContext(), loginUser, noteEntity.getCategoryId(), noteEntity.getNoteId(), noteEntity.isAllowReply());
                            }

                            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                                // On success the ads are reloaded, the step index is reset and the
                                // note is refreshed so the new state is shown; on failure the
                                // server's message is shown as a toast.
                                if (clientRecvObject.isSuccess()) {
                                    Toast.makeText(getBaseContext(), R.string.alert_manage_post_success, Toast.LENGTH_SHORT).show();
                                    initializeAdvertisement();
                                    mNoteControl.resetStepIndex();
                                    onRefresh();
                                } else {
                                    Toast.makeText(getBaseContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }

                            public void onGetAsyncLoadDataCanceled(Object param) {

                            }
                        }, new TaskData(0), getString(R.string.hiding));
                        loadData.execute();

                    }

                }
            });
            dlg.show();
        }
    }

    /**
     * 确认是否将当前的内容保存到草稿
     */
    private boolean comfirmSaveToDraft() {
        // Returns true at once, before the user answers; the choice is handled later in the click
        // listener.
        MessageDialog dlg = new MessageDialog(this);
        dlg.setTitle(R.string.issue_save_infomation);
        dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface parent, int which) {
                // Button value 1 saves the draft; every button then runs onReadyToFinish and
                // finishes the activity, so declining discards the text.
                if (which == 1) {
                    saveDraft(true);
                }
                onReadyToFinish();
                finish();
            }
        });
        dlg.show();
        return true;
    }

    /**
     * 生成参数对象
     *
     * @param param
     * @return entity
     */
    private Entity createParamEntity(Serializable param) {
        // Resolves the screen's entity from the intent extra or the deep-link URI; with neither
        // present, or with a non-Entity extra and no URI, it returns null.
        Uri uri = getIntent().getData();
        if ((param == null) && (uri == null)) {
            return null;
        }
        // An Entity extra takes priority over any URI data.
        if (param != null && param instanceof Entity) {
            return (Entity) param;
        }
        if (uri != null) {
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase("noteDetail")) {
                // For the noteDetail host, noteId must be present and numeric; otherwise null is
                // returned. The login screen is started without blocking, so the note is still
                // returned while the user is logged out.
                String categoryId = uri.getQueryParameter("categoryId");
                String noteId = uri.getQueryParameter("noteId");
                int parsedNoteId;
                try {
                    // A missing or non-numeric noteId makes parseInt throw, for example "abc" or
                    // null, and the method returns null.
                    parsedNoteId = Integer.parseInt(noteId);
                } catch (NumberFormatException e) {
                    return null;
                }
                ForumNote forumNote = new ForumNote();
                forumNote.setCategoryId(categoryId);
                forumNote.setNoteId(parsedNoteId);
                if (!LoginUserManager.isLogined(getConfiguration())) {
                    ActivityBuilder.showLoginActivityForResult(this, 5, 2108);
                }
                return forumNote;
            } else {
                // Other hosts need catid and a digit-only aticleid; the page defaults to 1 when
                // absent or not digits, so page=abc opens page 1.
                String categoryId = uri.getQueryParameter("catid");
                String aticleid = uri.getQueryParameter("aticleid");
                if (categoryId != null && aticleid != null && TextUtils.isDigitsOnly(aticleid)) {
                    String page = uri.getQueryParameter("page");
                    int pageIndex = (page != null && TextUtils.isDigitsOnly(page)) ? Integer.parseInt(page) : 1;
                    MarkBo markBo = new MarkBo();
                    markBo.setCategoryId(categoryId);
                    markBo.setNoteId(Integer.parseInt(aticleid));
                    markBo.setMarkPageIndex(pageIndex);
                    String checkLogin = uri.getQueryParameter("checklogin");
                    // Only checklogin=1 reads the reply id and step index, which are parsed
                    // directly into the mark's resource and floor ids, marks the launch via
                    // mIsStartedByRibao, and asks for login if needed.
                    if (checkLogin != null && checkLogin.equals("1")) {
                        String stepindex = uri.getQueryParameter("stepIndex");
                        String replyid = uri.getQueryParameter("replyId");
                        if (replyid != null) {
                            markBo.setMarkResId(Integer.parseInt(replyid));
                        }
                        if (stepindex != null) {
                            markBo.setMarkFloorId(Integer.parseInt(stepindex));
                        }
                        mIsStartedByRibao = true;
                        if (!LoginUserManager.isLogined(getConfiguration())) {
                            ActivityBuilder.showLoginActivityForResult(this, 5, 2108);
                        }
                    }
                    return markBo;
                }
            }
        }

        return null;

    }

    // Matches four fixed face names, each mapped to its own face drawable; an empty name or any
    // other name gives null.
    private SpannableString detectorFace(String faceName, String faceValue) {
        if (!TextUtils.isEmpty(faceName)) {
            if (faceName.equals("蓝脸")) {
                return buildFace(R.drawable.face_blue, faceName, faceValue);
            } else if (faceName.equals("绿脸")) {
                return buildFace(R.drawable.face_green, faceName, faceValue);
            } else if (faceName.equals("黑脸")) {
                return buildFace(R.drawable.face_black, faceName, faceValue);
            } else if (faceName.equals("红脸")) {
                return buildFace(R.drawable.face_red, faceName, faceValue);
            }
        }

        return null;
    }

    private void doGradHongBao() {
        // Same pattern as checkVip, with a different TaskData code so the activity's callbacks can
        // tell the two tasks apart.
        final TaskData taskData = new TaskData(2222);
        LoadDataAsyncTaskEx checkTask = new LoadDataAsyncTaskEx(this, getConfiguration(), this, taskData, null);
        checkTask.execute();
    }

    /**
     * 编辑Title
     */
    private void editTitle() {
        // Editable, non-cancelable-by-outside-touch dialog; the text field is filled in its create
        // callback, not here.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.nm_edittitle);
        dialog.setEditable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface parent, int which) {
                EditText editText = dialog.getEidtText();
                // Only button value 1 with an existing edit field submits; an empty title shows a
                // toast and leaves the title unchanged.
                if ((which == 1) && (editText != null)) {
                    String title = editText.getText().toString();
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(dialog.getContext(), R.string.alert_edit_title_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        updateNoteTitle(title);
                    }
                }
                // The soft keyboard is hidden after every button, whatever the outcome.
                ContextUtils.hideSoftInput(NoteContentActivity.this, editText);

            }
        });

        dialog.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {
            @Override
            public void onDialogCreate(boolean firstCreate) {
                // Sets single-line mode, pre-fills the current title and puts the cursor at its
                // end so the user can edit it right away.
                dialog.getEidtText().setSingleLine();
                dialog.getEidtText().setText(noteEntity.getTitle());
                dialog.getEidtText().setSelection(noteEntity.getTitle().length());

            }
        });

        dialog.show();

        Runnable showKeyboardtask = new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(NoteContentActivity.this, dialog.getEidtText());
            }
        };
        EditText editText = dialog.getEidtText();
        if (editText != null) {
            // Titles are capped at 40 characters.
            NoteUtil.setEditTextLimitedLength(editText, 40);
        }
        // The keyboard is requested 500 ms later, giving the shown dialog time to be laid out and
        // focused.
        dialog.getEidtText().postDelayed(showKeyboardtask, 500);
    }

    /**
     * 发帖之后生成NoteContent的对象
     */
    private NoteContent getNoteContentFromIssueReply(String result, MessageBo.MessageVoice voiceObj) {
        // Builds a local entity for a reply the user just posted, so it can be shown before the
        // server list is reloaded.
        NoteContent entity = new NoteContent();
        entity.setAuthor(LoginUserManager.getLoginUserName(getConfiguration()));
        entity.setAuthorId(LoginUserManager.getLoginedUserId(getConfiguration()));
        entity.setTime(new Date());
        // Step number -1 marks the entry as having no floor number from the server.
        entity.setStepNumber(-1);
        // Voice fields are filled only when a voice message came with the reply.
        if (voiceObj != null) {
            entity.setVoiceId(voiceObj.getId());
            entity.setVoiceTime(voiceObj.getTime());
        }
        entity.setContent(result);
        // The picture flag comes from scanning the reply text for images.
        entity.setHasPicture(NoteContentUtils.hasContentImage(result));
        return entity;
    }

    /**
     * 获取ForumNote对象
     *
     * @param entity
     * @return note
     */
    public static ForumNote getNoteEntity(Entity entity) {
        if (entity instanceof ForumNote) {
            return (ForumNote) entity;
        }
        if (entity instanceof MarkBo) {
            MarkBo bo = (MarkBo) entity;
            ForumNote note = new ForumNote();
            note.setAuthor(bo.getAuthor());
            note.setAuthorId(bo.getUserId());
            note.setCategoryId(bo.getCategoryId());
            note.setCategoryName(bo.getCategoryName());
            note.setNoteId(bo.getNoteId());
            note.setTitle(bo.getTitle());
            // Mark entries also carry a fixed source path, the marked floor and reply ids, and the
            // marked page as a string, so the note can reopen at the marked position.
            note.setSource("v/q/mark/bbsMarkSelect");
            note.setMarkResId(bo.getMarkResId());
            note.setMarkFloorId(bo.getMarkFloorId());
            note.setUpdateFloorId(bo.getUpdateFloorId());
            note.setPageValue(String.valueOf(bo.getMarkPageIndex()));
            note.setForwardURL(bo.getForwardURL());
            note.setNoteType(bo.getNoteType());
            return note;
        } else if (entity instanceof MicrobbsReplyContent) {
            MicrobbsReplyContent bo = (MicrobbsReplyContent) entity;
            ForumNote note = new ForumNote();
            note.setAuthor(bo.getAuthor());
            note.setAuthorId(bo.getAuthorId());
            note.setCategoryId(bo.getCategoryId());
            note.setNoteId(bo.getArticleId());
            note.setTitle(bo.getTitle());
            note.setSource("forumStand/getLastReplyList");
            return note;
        } else if (entity instanceof TwitterBo) {
            TwitterBo mType = (TwitterBo) entity;
            // Only BBS tweets become notes; the note id is parsed only when present, so a tweet
            // without one yields a note with just the author and category.
            if (mType.isBBS()) {
                ForumNote mNote = new ForumNote();
                mNote.setAuthor(mType.getUserName());
                mNote.setCategoryId(mType.getCategoryId());
                if (!StringUtils.isEmpty(mType.getNoteId())) {
                    mNote.setNoteId(Integer.parseInt(mType.getNoteId()));
                }
                return mNote;
            }
            return null;
        } else if (entity instanceof UserArticle) {
            UserArticle bo = (UserArticle) entity;
            ForumNote note = new ForumNote();
            note.setAuthor(bo.getAuthor());
            note.setCategoryId(bo.getCategoryId());
            note.setAuthorId(bo.getAuthorId());
            note.setNoteId(bo.getNoteId());
            note.setTitle(bo.getTitle());
            note.setForwardURL(bo.getForwardURL());
            return note;
        } else if (entity instanceof UserArticleBo) {
            UserArticleBo bo = (UserArticleBo) entity;
            ForumNote note = new ForumNote();
            note.setAuthor(bo.getUserName());
            note.setCategoryId(bo.getItem());
            note.setAuthorId(bo.getId());
            note.setNoteId(bo.getArtId());
            note.setTitle(bo.getTitle());
            return note;
        } else if (entity instanceof UserReplyBo) {
            UserReplyBo bo = (UserReplyBo) entity;
            ForumNote note = new ForumNote();
            note.setAuthor(bo.getUser_name());
            note.setCategoryId(bo.getItem());
            note.setAuthorId(bo.getId());
            note.setNoteId(bo.getArt_id());
            note.setTitle(bo.getTitle());
            return note;
        } else if (entity instanceof ReplyRemindBo) {
            ReplyRemindBo bo = (ReplyRemindBo) entity;
            ForumNote note = new ForumNote();
            note.setCategoryId(bo.getCategoryId());
            note.setNoteId(bo.getNoteId());
            note.setTitle(bo.getTitle());
            note.setForwardURL(bo.getForwardURL());
            return note;
        } else if (entity instanceof NoticeBo) {
            NoticeBo noticeBo = (NoticeBo) entity;
            ForumNote note = new ForumNote();
            note.setCategoryId(noticeBo.getItem());
            note.setNoteId(noticeBo.getArticleId());
            note.setTitle(noticeBo.getTitle());
            note.setAuthorId(noticeBo.getAuthorId());
            note.setNoteType(noticeBo.getNoteType());
            return note;
        }
        return null;
    }

    // Returns the action bar's selected navigation index, or -1 when there is no action bar;
    // clickedNotePageNext uses it to pick the view to page.
    private int getSelectedIndex() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            return actionBar.getSelectedNavigationIndex();
        }
        return -1;
    }

    // Opens the live player for a note whose forward URL is a share link; an empty URL does
    // nothing and a logged-out user is sent to login first.
    private void gotoLive(NoteContentList note) {
        String forwardURL = note.getForwardURL();
        if (TextUtils.isEmpty(forwardURL)) {
            return;
        }
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        try {
            // If decoding fails, the undecoded URL is used.
            forwardURL = URLDecoder.decode(forwardURL, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String urlPrefix = "http://www.forum.example/m/show/share/";
        // The text after the fixed share prefix must be the numeric share id, for example a suffix
        // of "42" opens share 42; a non-numeric suffix throws, is caught, and leaves this screen
        // open.
        if (forwardURL.startsWith(urlPrefix)) {
            String shareIdStr = forwardURL.replace(urlPrefix, "");
            try {
                ActivityBuilder.showLivePlayerActivtiy(this, Integer.parseInt(shareIdStr), -1);
                ForumModule forumModule = new ForumModule();
                forumModule.setId(note.getCategoryId());
                forumModule.setName(note.getCategoryName());
                // After the player starts, the note's channel is added to the user's module
                // history and this screen is finished.
                HistoryUtils.addModuleToHistory(this, forumModule, LoginUserManager.getLoginedUserId(mConfiguration), 0);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
