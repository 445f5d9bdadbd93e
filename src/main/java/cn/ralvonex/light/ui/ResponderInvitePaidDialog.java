/*
 * A dialog-styled activity that confirms a paid invitation of one responder. onCreate removes the
 * title and window background, then initWidget wires the buttons and password field before
 * initData reads the responder, account balance, page list and no-password flag from the launching
 * intent. The submit button stays disabled until the password field has text, unless the
 * no-password flag is set. Submitting hands the page list, password (or null) and responder to
 * QuestionUtils.inviteResponderPay. onSubmitFinishListener closes with RESULT_OK on success,
 * handles error codes -331, -332 and -318 in place, and closes with RESULT_CANCELED on other
 * client errors.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.InviteResultBo;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 邀请回答者要支付费用的dialog.
 */
public class ResponderInvitePaidDialog extends ActivityExBase {
    private Responder mResponder;
    private TextView subtitleLine1Tv;
    private TextView subtitleLine2Tv;
    private Button submitBtn;
    private Button cancelBtn;
    private EditText mPwdEdit;
    private ForumNotePageList pageList;
    private TybAccountInfoBo mTybb;
    private TextView errorTv;
    private boolean mNoPwdFlag;
    private View mRoot;
    /**
     * Collects the subscription returned by each submit click.
     */
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout itself draws behind the
        // dialog content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.activity_responder_invite_paid_dialog);
        // initWidget must run first because initData hides, recolors and enables views that
        // initWidget looks up.
        initWidget();
        initData();
    }

    /**
     * Left empty, so nothing is recolored when night mode changes while the dialog is open.
     */
    @Override
    public void onNightModeChanged() {
    }

    private void initWidget() {
        mRoot = findViewById(R.id.root);
        subtitleLine1Tv = (TextView) findViewById(R.id.subtitle_line1_tv);
        subtitleLine1Tv.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_444444));
        subtitleLine2Tv = (TextView) findViewById(R.id.subtitle_line2_tv);
        subtitleLine2Tv.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        submitBtn = (Button) findViewById(R.id.button2);
        // Submit starts disabled in the disabled color; afterTextChanged or the no-password branch
        // of initData enables it.
        submitBtn.setTextColor(StyleUtils.getColor(this, R.color.dialog_btn_not_enabled_night, R.color.dialog_btn_not_enabled));
        submitBtn.setEnabled(false);
        cancelBtn = (Button) findViewById(R.id.button1);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ResponderInvitePaidDialog.this.finish();
            }
        });
        submitBtn.setOnClickListener(submitClickListener);
        mPwdEdit = (EditText) findViewById(R.id.edit);
        mPwdEdit.setTextColor(getResources().getColor(StyleUtils.getDialogTitleColorRes(this)));
        Drawable drawablePoint = getResources().getDrawable(StyleUtils.getDialogEditBgRes(this));
        // setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum
        // size first or it would draw with empty bounds.
        drawablePoint.setBounds(0, 0, drawablePoint.getMinimumWidth(), drawablePoint.getMinimumHeight());
        mPwdEdit.setCompoundDrawables(null, null, null, drawablePoint);
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables submit; clearing the field disables it again.
                boolean enable = s.toString().length() > 0;
                // Skips work when the state is unchanged, e.g. typing a second character while
                // already enabled.
                if (submitBtn.isEnabled() == enable) {
                    return;
                }
                submitBtn.setEnabled(enable);
                int color = enable ? StyleUtils.getColor(ResponderInvitePaidDialog.this, R.color.color_99672e, R.color.color_ff9343) :
                        StyleUtils.getColor(ResponderInvitePaidDialog.this, R.color.dialog_btn_not_enabled_night, R.color.dialog_btn_not_enabled);
                submitBtn.setTextColor(color);
                // Hides an error shown by a -331 or -332 failure once the user types again.
                if (enable) {
                    errorTv.setVisibility(View.INVISIBLE);
                }
            }
        });
        WidgetUtils.setTextColor(this, new int[]{R.id.input_note_tv}, R.color.color_444444);
        // errorTv is assigned after the watcher is registered; the watcher reads this field only
        // when it fires.
        errorTv = (TextView) findViewById(R.id.error_tv);
        errorTv.setTextColor(StyleUtils.getColorOnMode(this, R.color.alert_e94f40));
    }

    private void initData() {
        mRoot.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        Intent intent = getIntent();
        // The "constant_data" extra must be a Responder; a missing extra makes the next call throw
        // a NullPointerException.
        mResponder = (Responder) intent.getSerializableExtra("constant_data");
        int price = mResponder.getInviteFee();
        String name = mResponder.getName();
        String line1 = getString(R.string.question_invite_dialog_subtitle_line1, name, price);
        String[] texts = new String[]{name, String.valueOf(price)};
        int[] colorIds = new int[]{R.color.color_308ee3, R.color.color_ff9343};
        // lastIndexOf takes the last occurrence of the price digits; with name "Li100" and price
        // 100 the line holds "100" twice and the later one is colored as the price.
        int[] starts = new int[]{line1.indexOf(name), line1.lastIndexOf(String.valueOf(price))};
        WidgetUtils.setTextInDeffirentColors(this, texts, line1, colorIds, starts, subtitleLine1Tv);

        mTybb = (TybAccountInfoBo) intent.getSerializableExtra("from_draft");
        // The "from_draft" extra supplies the account whose balance is shown on the second line.
        String line2 = getString(R.string.question_invite_dialog_subtitle_line2, mTybb.getTybBalance());
        subtitleLine2Tv.setText(line2);

        pageList = (ForumNotePageList) intent.getSerializableExtra("draft_data");
        // Defaults to false, so a password is required unless the caller sets the flag.
        mNoPwdFlag = intent.getBooleanExtra("boolean_value", false);
        // No text will ever be typed in this mode, so submit is enabled here instead of by the
        // watcher.
        if (mNoPwdFlag) {
            mPwdEdit.setVisibility(View.GONE);
            WidgetUtils.setGone(this, R.id.input_note_tv);
            int submitBtnColor = StyleUtils.getColor(this, R.color.color_99672e, R.color.color_ff9343);
            submitBtn.setTextColor(submitBtnColor);
            submitBtn.setEnabled(true);
        }
    }

    private OnClickListener submitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null in no-password mode.
            String pwd = null;
            if (!mNoPwdFlag) {
                pwd = mPwdEdit.getText().toString();
            }

            mDisposables.add(QuestionUtils.inviteResponderPay(ResponderInvitePaidDialog.this, pageList, pwd, mResponder, onSubmitFinishListener));
        }
    };

    RxUtils.OnFinishListener<InviteResultBo> onSubmitFinishListener = new RxUtils.OnFinishListener<InviteResultBo>() {
        @Override
        public void onNext(InviteResultBo bo) {
            // The result carries no data; only the RESULT_OK code matters to the caller.
            Intent dataIntent = new Intent();
            setResult(Activity.RESULT_OK, dataIntent);
            finish();
        }

        @Override
        public boolean onError(Throwable throwable) {
            // Only server-side client errors are handled; any other throwable leaves the dialog
            // open unchanged.
            if (throwable instanceof RxUtils.ClientRecvErrorException) {
                ClientRecvObject recvObject = ((RxUtils.ClientRecvErrorException) throwable).getClientRecvObject();
                int errorCode = recvObject.getErrorCode();
                switch (errorCode) {
                    // Both codes show the server's message and clear the password; -331 refocuses
                    // the field for another try, while -332 hides it.
                    case -331:
                    case -332:
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(recvObject.getMessage());
                        mPwdEdit.setText("");
                        if (errorCode == -331) {
                            mPwdEdit.requestFocus();
                        } else {
                            mPwdEdit.setVisibility(View.GONE);
                        }
                        break;
                    // The server's client data carries a new price, which is saved on mResponder
                    // so the next submit sends the updated fee; the first subtitle is replaced
                    // with the price-change text and only the price is colored, so no start
                    // offsets are passed.
                    case -318: {
                        subtitleLine1Tv.setTextColor(StyleUtils.getColorOnMode(ResponderInvitePaidDialog.this, R.color.color_aaaaaa));
                        InviteResultBo bo = (InviteResultBo) recvObject.getClientData();
                        int price = bo.getPrice();
                        mResponder.setInviteFee(price);
                        String line = getString(R.string.question_invite_dialog_subtitle_line1_price_change, price);
                        String[] texts = new String[]{String.valueOf(price)};
                        int[] colorIds = new int[]{R.color.color_ff9343};
                        WidgetUtils.setTextInDeffirentColors(ResponderInvitePaidDialog.this, texts, line, colorIds, null, subtitleLine1Tv);
                        break;
                    }
                    // Any other code closes the dialog and returns the throwable under
                    // "constant_data" so the caller can pass it to
                    // QuestionUtils.handleInviteError.
                    default: {
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("constant_data", throwable);
                        setResult(Activity.RESULT_CANCELED, dataIntent);
                        finish();
                    }

                }

            }
            return false;
        }
    };
}
