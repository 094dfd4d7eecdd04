// Stand-in for Tencent QQ connect SDK (not served by any registry here): the answer of a sign-in or API call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
