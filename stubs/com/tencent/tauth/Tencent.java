package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the QQ open SDK's sign-in (the SDK is not served by the registry): there is no QQ
 * app here, so a sign-in ends in the listener's onError and no session becomes valid.
 */
public class Tencent {
    public static final int ERROR_NO_QQ = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    /**
     * This is always false here, so callers always go through login. The SDK returns true while a
     * stored session is valid.
     */
    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", appId));
        return ERROR_NO_QQ;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
