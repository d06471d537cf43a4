// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (the QQ SDK is not served): the
// login listener that MainActivity's qqLoginListener and LoginPresenter implement.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
