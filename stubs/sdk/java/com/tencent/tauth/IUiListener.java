/* Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry serves: no QQ client is here, so sign-in and shares answer cancelled. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
