/*
 * Shows the user's coin balance and its estimated value, and routes taps to web pages for
 * transfers, address binding, details and records. onCreate shows a balance passed in the intent
 * or else asks FenUtil to load it, and it always requests the public key. Handlers for Fen, PubKey
 * and VipInfoBo events run on the main thread through EventBus. They update the amounts, set the
 * hasPubKey flag, or open the transfer page once a VIP check passes. Requests are kept in
 * mDisposables, and the bus registration made in onCreate is removed in onDestroy.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Fen;
import cn.ralvonex.light.bo.PubKey;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

/**
 * 币管理
 */
public class FenActivity extends ActionBarCenterTitleActivityBase implements View.OnClickListener {

    /**
     * Set only by the PubKey event handler, so until that event arrives it stays false and taps
     * lead to the bind-address page.
     */
    private boolean hasPubKey;
    /**
     * Logged-in user read in onCreate, passed to every FenUtil request and used to ignore Fen
     * events meant for other users.
     */
    private User mUser;
    private TextView fenAmoutTv;
    private TextView fenAmoutForeTv;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBarTitleTv.setText(R.string.ralvonex_fen_title);
        displayActionBack(getSupportActionBar());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1259 returning RESULT_OK rechecks VIP status. Every other return
        // reloads the balance, including pages opened by toWebView with request code 0, since 0
        // never equals 1259.
        if (resultCode == RESULT_OK && requestCode == 1259) {
            checkVip();
        } else {
            getUserScore();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_eth_btn: // 以太币转账
                // A local VIP check gates the transfer, and users who fail it only see a toast.
                if (VipUtils.checkVipUserLocal(this)) {
                    toEthWeb();
                } else {
                    ContextUtils.showToastLong(this, R.string.fen_to_eth_forbidden);
                }
                break;
            case R.id.ralvonex_fen_eth_name_tv: // 以太币去绑定地址
                // Once an address is bound, this label opens the members page; without one it
                // opens the binding page.
                if (hasPubKey) {
                    toWebView("https://coin.example/wallet/m/digitalMembers.do");
                } else {
                    toWebView("https://coin.example/wallet/m/bindAddress.do");
                }
                break;
            case R.id.ralvonex_fen_rules_tv: // 币规则
                FenUtil.openRalvonexFenNote(this);
                break;

            // These two ids belong to the popup menu's content, which showPopupWindow wires to
            // this listener, not onCreate.
            case R.id.tv_details:
                toWebView("https://coin.example/wallet/m/fenDetail.do");
                break;

            case R.id.tv_record:
                toWebView("https://coin.example/wallet/m/transferDetail.do");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fen_root);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        titleColorTextViewResIds = new int[]{R.id.ralvonex_fen_amout_note, R.id.ralvonex_fen_amout_fore, R.id.fen_name_tv};
        subtitleColorTextViewResIds = new int[]{R.id.ralvonex_fen_eth_name_tv, R.id.ralvonex_fen_rules_tv};
        dividerResIds = new int[]{R.id.divider1};
        whiteBgLayoutResIds = new int[]{R.id.fen_content_layout};
        onNightModeChanged();

        fenAmoutTv = (TextView) findViewById(R.id.ralvonex_fen_amout_tv);
        fenAmoutForeTv = (TextView) findViewById(R.id.ralvonex_fen_amout_fore);

        WidgetUtils.setOnClickListener(this, R.id.send_eth_btn, this);
        WidgetUtils.setOnClickListener(this, R.id.ralvonex_fen_eth_name_tv, this);
        WidgetUtils.setOnClickListener(this, R.id.ralvonex_fen_rules_tv, this);

        // Registration comes before the requests below are started, so any Fen, PubKey or
        // VipInfoBo event posted in response can be delivered.
        EventBus.getDefault().register(this);

        mUser = WidgetUtils.getLoginUser(this);

        // A Fen passed under "constant_data" is shown at once and skips the balance load, while
        // the public key is still requested either way.
        Fen fen = (Fen) getIntent().getSerializableExtra("constant_data");
        if (fen != null) {
            setFen(fen);
        } else {
            getUserScore();
        }

        getPubKey();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_fen_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Fen fen) {
        // Drops balance updates whose user id does not match the logged-in user.
        if (fen.getUserId() == mUser.getLoginId()) {
            setFen(fen);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item1) {
            showPopupWindow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getUserScore() {
        mDisposables.add(FenUtil.getUserFen(this, mUser));
    }

    private void getPubKey() {
        mDisposables.add(FenUtil.getPubKey(this, mUser));
    }

    private void setFen(Fen fen) {
        fenAmoutTv.setText(WidgetUtils.parseDouble2(fen.getScore()));
        // The estimated value goes through the same two-decimal formatting as the score and is
        // placed into the ralvonex_fen_fore template.
        String eth = this.getString(R.string.ralvonex_fen_fore, WidgetUtils.parseDouble2(fen.getEstimateValue()));
        fenAmoutForeTv.setText(eth);
    }

    public void onEventMainThread(PubKey pubKey) {
        // A null or empty key string counts as no bound address.
        hasPubKey = !TextUtils.isEmpty(pubKey.getPubKey());
    }

    private void toEthWeb() {
        if (hasPubKey) {
            // 转账
            toWebView("https://coin.example/wallet/m/transferAccounts.do");
        } else {
            toWebView("https://coin.example/wallet/m/bindAddress.do");
        }
    }

    private void toWebView(String url) {
        // Every page opens with request code 0, so when it returns, onActivityResult reloads the
        // balance.
        ActivityBuilder.showWebActivityForResult(this, url, WebViewActivity.WebViewEnum.WEB, true, 0);
    }

    public void onEventMainThread(VipInfoBo result) {
        // A non-VIP result is ignored here, so nothing opens.
        if (result.isVip()) {
            toEthWeb();
        }
    }

    private void openVipDialog() {
        RewardMessageDialog dialog = new RewardMessageDialog(FenActivity.this);
        dialog.setMessage(getString(R.string.eth_vip_msg));
        dialog.setSubmitTextResId(R.string.eth_vip_submit);
        dialog.setCancelTextResId(R.string.eth_vip_cancel);
        dialog.setSubmitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit button starts the VIP payment flow.
                VipUtils.OpenVipPay(FenActivity.this);
            }
        });
        dialog.setCancelButtonTextColorResId(R.color.color_444444).show();
    }

    /**
     * 检查会员
     */
    private void checkVip() {
        // When the resulting VipInfoBo reports VIP, its event handler calls toEthWeb.
        mDisposables.add(FenUtil.checkVip(this, mUser));
    }

    @SuppressLint("InflateParams")
    private void showPopupWindow() {
        Rect rect = new Rect();
        // The popup sits 5 dp from the right edge and 6 px below the action bar. For example, a
        // visible frame top of 72 px and a bar height of 168 px give y = 72 + 168 + 6 = 246.
        int x = ContextUtils.dip2px(this, 5);
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int y = rect.top + getSupportActionBar().getHeight() + 6;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_fen_activity, null);

        contentView.findViewById(R.id.tv_details).setOnClickListener(this);
        contentView.findViewById(R.id.tv_record).setOnClickListener(this);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable, together with setOutsideTouchable, lets a touch outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.TOP | Gravity.RIGHT, x, y);
    }
}
