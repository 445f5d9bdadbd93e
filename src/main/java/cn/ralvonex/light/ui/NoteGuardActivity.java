/*
 * Shows a post's guardian screen: when its protection runs out, how many users guard it, up to
 * five of their avatars, and one action button whose job depends on whether the viewer is the
 * author. onCreate reads the post ids and the author flag from the launching Intent, binds the
 * views, applies theme colours, then starts a GETARTINFO load. Every load is a LoadDataAsyncTaskEx
 * carrying a TaskData; onGetAsyncLoadData uses its type to pick the ForumConnector call, and
 * onGetAsyncLoadDataCompleted uses it to decide how to render the ClientRecvObject. Non-authors
 * buy guarding in NoteGuardDashangActivity, and a RESULT_OK return reloads the post info. Authors
 * request the guard permission with a GETWZ load, answered by a success dialog, a fail dialog or a
 * toast.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ArticleInfoBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 帖子守护页面
 *
 */
public class NoteGuardActivity extends ActivityExBase implements AsyncLoadDataListener, View.OnClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Task type codes. Each is stored in a TaskData when a load starts and read back in both load
     * callbacks to route the request and its result.
     */
    private final int GETARTINFO = 101;
    private final int GETWZ = 102;
    /**
     * Page opened in the web activity when the fail dialog's listener receives which == 1.
     */
    private static final String TYZURL = "http://wallet.example/wallet/m/zuan.do";
    /**
     * Holds the last loaded post info, but only when it had at least one protector. The overflow
     * slot click needs it non-null to open the guardian list.
     */
    private ArticleInfoBo articleInfoBo;
    private String itemId;
    private String noteUrl;
    private String articleId;
    private String noteTitle;
    private String authorname;
    /**
     * Comes from the ISAUTHOR extra. It picks the button label in initView and chooses between the
     * buy flow and the GETWZ request in onClick.
     */
    private boolean isauthor;
    private UpbarView upbarView;
    private ConfigurationEx configuration;
    private LinearLayout mainView;// 主视图

    private TextView availableTime;
    private TextView guard_num_tv;
    private LinearLayout guard_ll;
    private Button be_guard_bt;
    private TextView guard_introduce_tv;
    /**
     * The six slot containers and avatars. Slots 1–5 show protector avatars, and slot 6 is the
     * clickable entry to the full guardian list.
     */
    private RelativeLayout guard1_rl, guard2_rl, guard3_rl, guard4_rl, guard5_rl, guard6_rl;
    private CircleImageView guard1, guard2, guard3, guard4, guard5, guard6;

    /**
     * Created lazily on first use and then reused, so repeated requests show the same dialog
     * instance instead of stacking new ones.
     */
    private RalvoNexCustomDialog mSuccessDialog, mFailDialog;
    /**
     * Intent extra key for the author flag, public so callers can set it when starting this
     * screen.
     */
    public static final String ISAUTHOR = "ISAUTHOR";

    /**
     * 初始化View
     */
    private void initView() {
        mainView = findViewById(R.id.main);
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        upbarView = findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        availableTime = findViewById(R.id.availableTime);
        guard_num_tv = findViewById(R.id.guard_num_tv);

        guard_ll = findViewById(R.id.guard_ll);

        be_guard_bt = findViewById(R.id.be_guard_bt);
        guard_introduce_tv = findViewById(R.id.guard_introduce_tv);
        guard1_rl = findViewById(R.id.guard1_rl);
        guard2_rl = findViewById(R.id.guard2_rl);
        guard3_rl = findViewById(R.id.guard3_rl);
        guard4_rl = findViewById(R.id.guard4_rl);
        guard5_rl = findViewById(R.id.guard5_rl);
        guard6_rl = findViewById(R.id.guard6_rl);
        guard1 = findViewById(R.id.guard1);
        guard2 = findViewById(R.id.guard2);
        guard3 = findViewById(R.id.guard3);
        guard4 = findViewById(R.id.guard4);
        guard5 = findViewById(R.id.guard5);
        guard6 = findViewById(R.id.guard6);

        // Only the action button, the introduction text and slot 6 react to taps; avatar slots 1–5
        // have no click listener.
        be_guard_bt.setOnClickListener(this);
        guard_introduce_tv.setOnClickListener(this);
        guard6_rl.setOnClickListener(this);

        // isauthor must already be read from the Intent before initView runs, or the label would
        // always fall back to the buy text.
        if (isauthor) {
            be_guard_bt.setText(R.string.getWZ);
        } else {
            be_guard_bt.setText(R.string.buy_guard);
        }

        // Slot 1 starts with the empty-guard background until a loaded avatar replaces it.
        guard1.setBackgroundResource(StyleUtils.getNoGuardImgBg(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.be_guard_bt:
                // A non-author starts the purchase screen, passing along the post ids so that
                // screen can target the same post.
                if (!isauthor) {
                    //购买
                    Intent intent = new Intent(this, NoteGuardDashangActivity.class);
                    intent.putExtra("ARTICLEID", articleId);
                    intent.putExtra("ITEMID", itemId);
                    // These three extras are copied straight from this activity's own Intent, so
                    // they reach the purchase screen only if whoever opened this screen supplied
                    // them.
                    intent.putExtra("AUTHORNAME", getIntent().getStringExtra("AUTHORNAME"));
                    intent.putExtra("NOTRURL", getIntent().getStringExtra("NOTRURL"));
                    intent.putExtra("NOTRTITLE", getIntent().getStringExtra("NOTRTITLE"));
                    // The result is handled in onActivityResult, which reloads the guard info on
                    // RESULT_OK.
                    startActivityForResult(intent, 1);

                } else {
                    //领取守护权限
                    TaskData taskData = new TaskData(GETWZ, null, true);
                    LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration, this, taskData,
                            getString(R.string.load_data));
                    loadDataAsyncTaskEx.execute();
                }
                break;
            case R.id.guard_introduce_tv:
                ActivityBuilder.showWebActivity(NoteGuardActivity.this, getString(R.string.art_guard_intro_url),
                        WebViewActivity.WebViewEnum.WEB);
                break;

            case R.id.guard6_rl:
                // articleInfoBo is set only after a successful load with protectors. Before that,
                // or for a post with none, the tap shows a toast instead.
                if (articleInfoBo != null) {
                    Intent intent = new Intent(NoteGuardActivity.this, NoteGuardListActivity.class);
                    intent.putExtra("PROTECTOR", articleInfoBo);
                    startActivity(intent);
                } else {
                    Toast.makeText(NoteGuardActivity.this, "\u672c\u5e16\u65e0\u4eba\u5b88\u62a4", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 领取守护权限失败提示
     */

    private void showWZFailDialog() {
        // The listener dismisses the dialog first, and only the which == 1 callback goes on to
        // open the wallet web page.
        if (mFailDialog == null) {
            mFailDialog = new RalvoNexCustomDialog(this);
            mFailDialog.setTitle("\u901a\u8fc7\u8d2d\u4e7010000\u5929\u6daf\u94bb\u4e14\u5f53\u524d\u81f3\u5c11\u6301\u670910000\u5929\u6daf\u94bb\uff0c\u53ef\u7acb\u5373\u9886\u53d6\u5b88\u62a4\u6743\u9650\u3002");
            mFailDialog.setCancelButtonText(R.string.see_more);
            mFailDialog.setOkButtonText(R.string.buy_tyz);
            mFailDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mFailDialog.dismiss();
                    if (which == 1) {
                        ActivityBuilder.showWebActivity(NoteGuardActivity.this, TYZURL, WebViewActivity.WebViewEnum.WEB);
                    }
                }
            });
        }
        mFailDialog.show();
    }

    /**
     * 领取守护权限成功提示
     */

    private void showWZSuccessDialog() {
        // Built once with a single cancel-style button, whose click just dismisses the dialog.
        if (mSuccessDialog == null) {
            mSuccessDialog = new RalvoNexCustomDialog(this);
            mSuccessDialog.setTitle("\u606d\u559c\u4f60\u6210\u529f\u9886\u53d6\u5b88\u62a4\u6743\u9650\u3002");
            mSuccessDialog.setCancelButtonOnly();
            mSuccessDialog.setCancelButtonText(R.string.ok);
            mSuccessDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mSuccessDialog.dismiss();

                }
            });
        }
        mSuccessDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result triggers a reload, whatever the request code; canceled or failed returns
        // leave the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            TaskData taskData = new TaskData(GETARTINFO, null, true);
            LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration, this, taskData,
                    getString(R.string.load_data));
            loadDataAsyncTaskEx.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_guard);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // The id arrives as an int extra and is turned into a string. For example, 123 becomes
        // "123", and a missing extra becomes "0".
        articleId = getIntent().getIntExtra("ARTICLEID", 0) + "";
        itemId = getIntent().getStringExtra("ITEMID");
        isauthor = getIntent().getBooleanExtra(ISAUTHOR, false);
        // initView must run before onNightModeChanged, because the theme pass uses the view fields
        // it binds. configuration is assigned next and is needed before any load task starts.
        initView();
        onNightModeChanged();
        configuration = ApplicationController.getConfiguration(this);
        // Without both ids the screen cannot query the post, so it shows a toast and closes
        // instead of loading.
        if (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(itemId)) {
            Toast.makeText(NoteGuardActivity.this, "\u83b7\u53d6\u5e16\u5b50\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Initial load of the guard info. Its result fills the expiry date, the guardian count
            // and the avatar slots.
            TaskData taskData = new TaskData(GETARTINFO, null, true);
            LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration, this, taskData,
                    getString(R.string.load_data));
            loadDataAsyncTaskEx.execute();
        }
    }

    @Override
    public void onNightModeChanged() {
        // Re-applies theme colours and backgrounds to every section, and the overridden method can
        // also be called when the night mode changes.
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        findViewById(R.id.guard_time_ll).setBackgroundResource(StyleUtils.getListItemBgRes(this));
        findViewById(R.id.guarder_ll).setBackgroundResource(StyleUtils.getListItemBgRes(this));
        findViewById(R.id.guard_pri_ll).setBackgroundResource(StyleUtils.getListItemBgRes(this));
        ((TextView)findViewById(R.id.availableTimeTitle)).setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        ((TextView)findViewById(R.id.guard_num_title)).setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        ((TextView)findViewById(R.id.guard_pri_Title)).setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        ((TextView)findViewById(R.id.sf_title_tv)).setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        ((TextView)findViewById(R.id.del_title_tv)).setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));

        ((TextView)findViewById(R.id.availableTimetip)).setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        ((TextView)findViewById(R.id.guardtip_tv)).setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        guard_num_tv.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        ((TextView)findViewById(R.id.sf_content_tv)).setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        ((TextView)findViewById(R.id.del_content_tv)).setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));

        be_guard_bt.setTextColor(getResources().getColor(StyleUtils.getCommenColorfffff(this)));
        findViewById(R.id.divider1).setBackgroundResource(StyleUtils.getDialogDivColorRes(this));
        findViewById(R.id.divider2).setBackgroundResource(StyleUtils.getDialogDivColorRes(this));
        findViewById(R.id.divider3).setBackgroundResource(StyleUtils.getDialogDivColorRes(this));
        findViewById(R.id.divider4).setBackgroundResource(StyleUtils.getDialogDivColorRes(this));


        // Every slot gets the guard background here, after initView gave slot 1 the empty-guard
        // background.
        guard1_rl.setBackgroundResource(StyleUtils.getGuardImgBg(this));
        guard2_rl.setBackgroundResource(StyleUtils.getGuardImgBg(this));
        guard3_rl.setBackgroundResource(StyleUtils.getGuardImgBg(this));
        guard4_rl.setBackgroundResource(StyleUtils.getGuardImgBg(this));
        guard5_rl.setBackgroundResource(StyleUtils.getGuardImgBg(this));
        guard6_rl.setBackgroundResource(StyleUtils.getGuardImgBg(this));

        // Slots 2–6 start hidden. The GETARTINFO result makes one visible for each loaded
        // protector, plus slot 6 when there is at least one protector.
        guard2_rl.setVisibility(View.GONE);
        guard3_rl.setVisibility(View.GONE);
        guard4_rl.setVisibility(View.GONE);
        guard5_rl.setVisibility(View.GONE);
        guard6_rl.setVisibility(View.GONE);

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
        // The logged-in user is fetched on each request and passed with the post ids, so both
        // server calls act for the current account.
        final User user = LoginUserManager.getLoginUser(configuration);
        TaskData taskData = (TaskData) param;
        if (taskData.getType() == GETARTINFO) {
            // The returned ClientRecvObject becomes the result argument of
            // onGetAsyncLoadDataCompleted.
            return ForumConnector.getArtInfo(this, articleId + "", itemId, user);

        } else if (taskData.getType() == GETWZ) {
            //领取守护权限
            return ForumConnector.getWZ(this, articleId + "", itemId, user);

        }
        // For an unknown type there is no request, and the completion callback gets a null result.
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {

        // result may be null; every branch below checks it before calling methods on it.
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        TaskData taskData = (TaskData) param;
        String availableTime2;
        if (taskData.getType() == GETARTINFO) {
            // A failed or missing response falls through to the no-guard text, leaving the other
            // views at their initial state.
            if ((clientRecvObject != null) && (clientRecvObject.isSuccess())) {
                ArticleInfoBo articleInfoBo2 = (ArticleInfoBo) clientRecvObject.getClientData();
                // A post with a null or empty protector list counts as unguarded. Only a post with
                // protectors is stored in articleInfoBo, which enables the list entry.
                if (articleInfoBo2 != null && articleInfoBo2.getProtectors() != null && articleInfoBo2.getProtectors().size() > 0) {
                    articleInfoBo = articleInfoBo2;
                    availableTime.setVisibility(View.VISIBLE);
                    // The expiry time comes from the nested info object and is formatted to a
                    // year-month-day string.
                    availableTime2 = TimeUtil.timeToYMD(articleInfoBo2.getInfo().getAvailableTime());
                    availableTime.setText(availableTime2);
                    // The count shown is the full list size, even when fewer avatars fit. For
                    // example, 7 protectors show the count 7 but only five avatars.
                    int guardnum = articleInfoBo2.getProtectors().size();
                    if (guardnum > 0) {
                        guard_num_tv.setText(getString(R.string.guard_num, String.valueOf(guardnum)));
                    }
                    if (guardnum == 0) {
                        guard1.setBackgroundResource(StyleUtils.getNoGuardImgBg(this));
                    }
                    // Each index i fills avatar slot i + 1 with the matching protector's user id
                    // and makes slot 6 visible. The loop stops at five, so with 7 protectors
                    // indices 0–4 fill slots 1–5 and the rest appear only in the full list.
                    for (int i = 0; i < guardnum; i++) {
                        if (i >= 5) {
                            break;
                        }
                        switch (i) {
                            case 0:
                                AvatarImageUtils.showNoteContentAvatar(this, guard1,
                                        ((ArticleInfoBo.Protectors) articleInfoBo2.getProtectors().get(0)).getUserId(),
                                        null);
                                // Slot 1 is always visible, so only the list entry needs to be
                                // shown here.
                                guard6_rl.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                AvatarImageUtils.showNoteContentAvatar(this, guard2,
                                        ((ArticleInfoBo.Protectors) articleInfoBo2.getProtectors().get(1)).getUserId(),
                                        null);
                                guard2_rl.setVisibility(View.VISIBLE);
                                guard6_rl.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                AvatarImageUtils.showNoteContentAvatar(this, guard3,
                                        ((ArticleInfoBo.Protectors) articleInfoBo2.getProtectors().get(2)).getUserId(),
                                        null);
                                guard3_rl.setVisibility(View.VISIBLE);
                                guard6_rl.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                AvatarImageUtils.showNoteContentAvatar(this, guard4,
                                        ((ArticleInfoBo.Protectors) articleInfoBo2.getProtectors().get(3)).getUserId(),
                                        null);
                                guard4_rl.setVisibility(View.VISIBLE);
                                guard6_rl.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                AvatarImageUtils.showNoteContentAvatar(this, guard5,
                                        ((ArticleInfoBo.Protectors) articleInfoBo2.getProtectors().get(4)).getUserId(),
                                        null);
                                guard5_rl.setVisibility(View.VISIBLE);
                                guard6_rl.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // The post info loaded but had no protectors, so only the text changes.
                    guard_num_tv.setText(getString(R.string.no_guard));
                }
            } else {
                // The request failed or returned nothing, so the same no-guard text is shown.
                guard_num_tv.setText(getString(R.string.no_guard));
            }
        } else if (taskData.getType() == GETWZ) {
            // Success shows the confirmation dialog. The guard info is not reloaded here.
            if ((clientRecvObject != null) && (clientRecvObject.isSuccess())) {
                showWZSuccessDialog();
            } else if (clientRecvObject != null) {
                // Error code -4 gets the dialog with the wallet page link; any other error shows
                // the server's message in a toast. A null result shows nothing.
                if (clientRecvObject.getErrorCode() == -4) {
                    showWZFailDialog();
                }else{
                    Toast.makeText(NoteGuardActivity.this, clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }


    @Override
    public void onUpbarButtonClick(View v, int index, String text) {
        // Only the button at index 0 is handled, and it closes the screen.
        switch (index) {
            case 0:// 返回键
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskObject) {
    }

}
