// Stands in for QQ's open SDK sign-in (com.tencent.tauth.Tencent), which the registry does not
// serve: login() only keeps the listener and signs nobody in; a test's own call of
// lastListener.onComplete(...) plays QQ's answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {

    /** The listener of the last login, for a test to answer. */
    public static IUiListener lastListener;

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        lastListener = listener;
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
