// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (the QQ SDK is not served): the
// login listener that MainActivity's tencentHelper implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    /** LoginPresenter's listener also takes warnings. */
    default void onWarning(int code) {
    }
}
