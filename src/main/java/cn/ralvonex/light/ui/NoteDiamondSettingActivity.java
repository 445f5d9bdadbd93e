/*
 * Bottom-sheet screen where a logged-in user spends diamonds to promote a forum note for a chosen
 * number of minutes. On creation it reads the note from the intent and fetches the category's
 * rate; each resume reloads the user's diamond balance and the note's order text. The seek bar
 * picks minutes, which setCost turns into seconds times rate, stored in time and diamondNumNeed.
 * Submit checks login, then balance, then the wallet password, taken from a dialog or an activity
 * result, and pay sends time, rate, password and cost; success closes the screen.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.light.util.DiamondUtil;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.view.VerticalSeekBar2;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 帖子钻石设置页
 */
public class NoteDiamondSettingActivity extends ActivityBase {
    private static final String TEST_FORUM = "tianyatopic";
    private static final int MIN_NUM = 60;
    private ForumNotePageList mForumNotePageList;
    private VerticalSeekBar2 seekBar;
    private TextView diamondNumTv;
    private TextView orderTv;
    /**
     * Cost in diamonds, compared with diamondNum on submit and sent by pay; it stays 0 until the
     * category rate arrives or a drag ends.
     */
    private int diamondNumNeed;
    /**
     * Balance from getDiamondNumByUser; it keeps its last value, 0 at first, when that request
     * fails or no user is logged in.
     */
    private double diamondNum;
    private RewardPwdDialog mPwdDialog;
    private User mUser;
    private int time;//秒
    protected CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Multiplier applied to seconds; it stays 1 until the category response replaces it.
     */
    private double rate = 1;

    /**
     * The slide-out animation runs on every finish, both from the close button and after a
     * successful payment.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with code 2018 and RESULT_OK carries the password under "constant_value" and
        // goes straight to pay with the current time and cost.
        if (requestCode == 2018 && resultCode == Activity.RESULT_OK) {
            mPassword = data.getStringExtra("constant_value");
            pay();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_diamond_setting_root);
        // Bottom gravity plus a minimum width equal to the display width makes the window a
        // full-width bottom sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        findViewById(R.id.root).setMinimumWidth(display.getWidth());

        final TextView timeTv = (TextView) findViewById(R.id.time_tv);
        diamondNumTv = (TextView) findViewById(R.id.diamond_num_tv);
        orderTv = (TextView) findViewById(R.id.order_tv);
        seekBar = (VerticalSeekBar2) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the labels; programmatic progress changes are ignored.
                if (!fromUser) {
                    return;
                }
                // Progress 0 counts as one minute, as in setCost, so at least one minute is ever
                // shown; e.g. progress 5 gives 300 s, and with rate 0.5, 150 diamonds.
                if (progress == 0) {
                    progress = 1;
                }
                int seconds = progress * 60;
                timeTv.setText(getString(R.string.diamond_setting_minute_num, progress, seconds));
                diamondNumTv.setText(getString(R.string.diamond_setting_diamond_num,
                    getDiamondNumNeed((double) seconds * rate)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The labels preview while dragging, but time and diamondNumNeed change only when the
            // drag ends.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int num = seekBar.getProgress();
                setCost(num);
            }
        });

        WidgetUtils.setOnClickListener(this, R.id.close_iv, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WidgetUtils.setOnClickListener(this, R.id.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login comes first, using request code 2, then the balance check, then the
                // password step.
                if (mUser == null) {
                    ActivityBuilder.showLoginActivity(NoteDiamondSettingActivity.this, 2);
                } else if (diamondNum < diamondNumNeed) {
                    ContextUtils.showToast(NoteDiamondSettingActivity.this, R.string.note_diamond_num_short);
                    // A shortfall shows a toast and opens the diamond purchase page in a web view.
                    ActivityBuilder.showWebActivity(NoteDiamondSettingActivity.this, "http://store.example/z/m/zuanBuy.do"
                        , WebViewActivity.WebViewEnum.WEB);
                } else {
                    payDiamondOnNote();
                }
            }
        });

        // Must be read before getDiamondNumByCategory below, whose connector reads the note's
        // category id.
        mForumNotePageList = (ForumNotePageList) getIntent().getSerializableExtra("constant_data");
        WidgetUtils.setOnClickListener(this, R.id.question_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiamondUtil.toProtocolNoteContent(NoteDiamondSettingActivity.this);
            }
        });

        getDiamondNumByCategory();
        // The initial label shows 10 minutes, matching the setCost(10) done once the rate arrives.
        timeTv.setText(getString(R.string.diamond_setting_minute_num, 10, 10 * 60));
        WidgetUtils.setTextColorOnMode(this, R.id.title_tv, R.color.color_000000);
        WidgetUtils.setMainViewBg(this);
        WidgetUtils.setTextColorOnMode(this, new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.order_tv},
            R.color.color_aaaaaa);
    }

    /**
     * Example: num 10 with rate 1.5 gives time 600 and a cost of 900 diamonds.
     */
    private void setCost(int num) {
        if (num == 0) {
            num = 1;
        }
        time = num * 60;
        diamondNumNeed = getDiamondNumNeed((double) time * rate);
    }

    /**
     * Rounds up and never returns less than 1; 0.9 gives 1, 90.2 gives 91, and zero or negative
     * input gives 1.
     */
    private int getDiamondNumNeed(double n) {
        if (n < 1) {
            return 1;
        }
        return (int) Math.ceil(n);
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes pending requests so their callbacks do not touch views after
        // destruction.
        mDisposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is looked up only while unknown, so returning from the login screen picks up
        // the new login here.
        if (mUser == null) {
            mUser = WidgetUtils.getLoginUser(this);
        }

        // Both reload on every resume, so a balance topped up on the purchase page is seen when
        // the user comes back.
        getDiamondNumByUser();
        getNoteOrderByDiamond();
    }

    private void getDiamondNumByUser() {
        if (mUser != null) {
            mDisposables.add(DiamondUtil.getDiamondNumByUser(this, mUser, new RxUtils.OnFinishListener<Diamond>() {
                @Override
                public void onNext(Diamond diamond) {
                    // Errors are not handled beyond returning false, so a failed load leaves the
                    // balance unchanged.
                    diamondNum = diamond.getNum();
                }

                @Override
                public boolean onError(Throwable e) {
                    return false;
                }
            }, true));
        }
    }


    private void getDiamondNumByCategory() {
        mDisposables.add(RxUtils.rxLoad(this, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return DiamondConnector.getDiamondNumByCategory(NoteDiamondSettingActivity.this, mForumNotePageList
                    .getCategoryId());
            }
        }, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public void onNext(Diamond diamond) {
                // The cost is reset to 10 minutes whatever the seek bar shows, so a drag made
                // before this response is overridden.
                rate = diamond.getRate();
                setCost(10);
                diamondNumTv.setText(getString(R.string.diamond_setting_diamond_num, diamondNumNeed));
            }

            @Override
            public boolean onError(Throwable e) {
                return false;
            }
        }, true, null, RxUtils.CodeType.NEW));

    }

    private void getNoteOrderByDiamond() {
        mDisposables.add(DiamondUtil.getNoteOrderByDiamond(this, mForumNotePageList, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public void onNext(Diamond diamond) {
                // A positive interval uses order1; zero or negative uses order2. The absolute
                // value fills the text and is highlighted, e.g. -3 shows order2 with 3.
                int interval = diamond.getInterval();
                int id = R.string.note_diamond_setting_order1;
                if (interval <= 0) {
                    id = R.string.note_diamond_setting_order2;
                }
                interval = Math.abs(interval);
                String text = getString(id, interval);
                WidgetUtils.setTextInDeffirentColors(NoteDiamondSettingActivity.this,
                    new String[]{String.valueOf(interval)}, text, new int[]{R.color.color_ff9343}, orderTv);
            }


            @Override
            public boolean onError(Throwable e) {
                return false;
            }
        }));
    }

    private void payDiamondOnNote() {
        // Without a wallet password only the setup dialog appears and no payment starts.
        if (!WalletHelper.getInstance().hasWalletPw()) {
            DiamondUtil.showSettingPwdDialog(this);
        } else {
            showInputPwdDialog();
        }
    }

    private String mPassword;

    /**
     * 显示输入钱包密码对话框
     */
    private void showInputPwdDialog() {
        // The dialog and its listener are built once and reused on later submits.
        if (mPwdDialog == null) {
            mPwdDialog = new RewardPwdDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true);
            mPwdDialog.setOnBtnClickListener(new RewardPwdDialog.OnBtnConfirmListener() {
                @Override
                public void onConfirm(String password) {
                    // An empty password keeps the dialog open and shows a toast.
                    if (TextUtils.isEmpty(password)) {
                        ContextUtils.showToast(NoteDiamondSettingActivity.this, R.string.please_input_reward_password);
                        return;
                    }

                    // The field is cleared and confirm disabled before paying, so the same
                    // password cannot be sent twice while the request runs.
                    mPwdDialog.getPasswordEditText().setText("");
                    mPwdDialog.setConfirmEnable(false);
                    mPassword = password;
                    pay();
                }
            });
            mPwdDialog.setConfirmEnable(true);
        }
        mPwdDialog.show();
    }

    private void pay() {
        // The rate is sent as its decimal string form.
        String rateStr = String.valueOf(rate);
        RxUtils.OnFinishListener<Diamond> subscribe = new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public boolean onError(Throwable t) {
                if (t instanceof RxUtils.ClientRecvErrorException) {
                    RxUtils.ClientRecvErrorException clientRecvErrorException = (RxUtils.ClientRecvErrorException) t;
                    ClientRecvObject clientRecvObject = clientRecvErrorException.getClientRecvObject();
                    if (mPwdDialog != null && mPwdDialog.isShowing()) {
                        mPwdDialog.hide();
                    }

                    // Error code -3 goes to RewardHelper's password error dialog along with the
                    // password dialog; any other server error shows its message as a toast.
                    if (clientRecvObject != null && clientRecvObject.getErrorCode() == -3) {
                        String errMsg = clientRecvObject.getMessage();
                        RewardHelper.showPwdErrorMessageDialog(NoteDiamondSettingActivity.this, errMsg, mPwdDialog);
                    } else if (clientRecvObject != null) {
                        ContextUtils
                            .showToast(NoteDiamondSettingActivity.this, clientRecvObject.getMessage());

                    }
                } else if (t instanceof NetworkErrorException) {
                    // Other throwable types get no message.
                    ContextUtils.showToast(NoteDiamondSettingActivity.this, R.string.networkconnecterror);
                }
                return false;
            }

            @Override
            public void onNext(Diamond diamond) {
                // On success the dialog is hidden, a long toast is shown and the screen closes.
                if (mPwdDialog != null && mPwdDialog.isShowing()) {
                    mPwdDialog.hide();
                }

                ContextUtils.showToastLong(NoteDiamondSettingActivity.this, R.string.note_diamond_setting_success);
                finish();
            }
        };

        // time and diamondNumNeed come from the last setCost, either the drag release or the
        // initial 10 minutes.
        mDisposables.add(DiamondUtil.payDiamondOnNote(this, mUser, mForumNotePageList, time, rateStr,
            mPassword, diamondNumNeed, subscribe));
    }

}
