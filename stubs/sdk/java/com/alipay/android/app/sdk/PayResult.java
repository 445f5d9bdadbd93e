/*
 * Stand-in for the Alipay demo's pay-result helper (seen obfuscated as com.alipay.android.app.sdk.a),
 * which is not part of the served Alipay SDK: it reads the result map PayTask.payV2 returns.
 * Status 9000 means paid; 6001 cancelled; 6000, 4000 and others unpaid.
 */
package com.alipay.android.app.sdk;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private int resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> e : rawResult.entrySet()) {
            if (TextUtils.equals(e.getKey(), "resultStatus")) {
                try {
                    resultStatus = Integer.parseInt(e.getValue());
                } catch (NumberFormatException ex) {
                    resultStatus = 0;
                }
            } else if (TextUtils.equals(e.getKey(), "result")) {
                result = e.getValue();
            } else if (TextUtils.equals(e.getKey(), "memo")) {
                memo = e.getValue();
            }
        }
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
