/*
 * Filters broadcasts to the SMS-received action, turns the intent into SmsMessage parts with the
 * platform helper and hands them to the one registered callback. The static getVerificationCode is
 * applied separately to a body the caller assembles.
 */
package cn.ralvonex.light.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives incoming SMS ("android.provider.Telephony.SMS_RECEIVED", registered by the register
 * screens while they are in front) and hands the message parts to the callback, which takes the
 * verification code out with getVerificationCode.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Lookarounds keep the run from touching other digits: "code 123456." yields 123456, while a
     * 10-digit number matches nothing because every 4 to 8 digit slice of it borders another
     * digit.
     */
    private static final Pattern VERIFICATION_CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    public interface SmsReceiverCallback {
        void onResult(SmsMessage[] messages);
    }

    private SmsReceiverCallback mSmsReceiverCallback;

    public void setSmsReceiverCallback(SmsReceiverCallback callback) {
        mSmsReceiverCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Without a callback, or with no parts, the message is dropped.
        if (messages != null && messages.length > 0 && mSmsReceiverCallback != null) {
            mSmsReceiverCallback.onResult(messages);
        }
    }

    /**
     * The first run of 4 to 8 digits in the message body, or "" when there is none.
     */
    public static String getVerificationCode(String body) {
        if (body == null) {
            return "";
        }
        Matcher matcher = VERIFICATION_CODE.matcher(body);
        return matcher.find() ? matcher.group(1) : "";
    }
}
