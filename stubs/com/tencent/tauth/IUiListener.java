// Stands in for QQ's open SDK (com.tencent.tauth): the answer of a sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError error);

    void onWarning(int code);
}
