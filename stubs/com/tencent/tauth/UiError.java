// Stands in for QQ's open SDK (com.tencent.tauth): a failed sign-in.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
}
