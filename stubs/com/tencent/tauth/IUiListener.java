package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's sign-in listener (the SDK is not served by the registry).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
