/*
 * Shows a registration code and, when its button is pressed, opens the system SMS composer
 * addressed to a fixed number with the code as the message body. The view references are filled in
 * onCreate, so clicks are handled only after the dialog has been created.
 */
package cn.ralvonex.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class SendSMSDialog extends Dialog implements View.OnClickListener {

  
    /** 短信验证码-发送 **/
    private TextView textSendSMSRemind;
    private Button smsButton;
    private String registerCode;
    /**
     * Recipient used to build the smsto: URI in onClick.
     */
    private static String SMS_NUMBER = "12345678900";

    public SendSMSDialog(Context context, String registerCode) {
        super(context);
        this.registerCode = registerCode;
    }

    public void onClick(View v) {
        if (v == smsButton) {
            // Without a code the click does nothing and the dialog stays open.
            if (this.registerCode != null) {
                Uri smsToUri = Uri.parse("smsto:" + SMS_NUMBER);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                sendIntent.putExtra("sms_body", this.registerCode);
                getContext().startActivity(sendIntent);
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(null);
        this.setContentView(getLayoutResourceId());
        textSendSMSRemind = (TextView) this.findViewById(R.id.sendsms_remind);
        // The code fills the placeholder of the sendSMS_remind format string.
        String smsRegInfo =  getContext().getString(R.string.sendSMS_remind, this.registerCode);
        textSendSMSRemind.setText(smsRegInfo);
        smsButton = (Button) this.findViewById(R.id.sendsms);
        smsButton.setOnClickListener(this); // 与Listener绑定
    }

    /**
     * Subclasses can override this to supply another layout, which must still contain the
     * sendsms_remind and sendsms views.
     */
    protected int getLayoutResourceId() {
        return R.layout.send_sms_dialog;
    }

}
