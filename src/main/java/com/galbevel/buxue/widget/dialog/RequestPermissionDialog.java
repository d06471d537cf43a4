package com.galbevel.buxue.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import com.galbevel.buxue.util.SPUtil;

import java.util.ArrayList;

/**
 * Tells why the permissions are needed before the system asks for them. On "去授权" it notes the
 * time of the request of each (prefs "permission", audioPermissionRequestTime and
 * storagePermissionRequestTime; the callers ask again only 24 h later) and asks the system with
 * the caller's request code, whose answer reaches the activity's onRequestPermissionsResult.
 */
public class RequestPermissionDialog {

    private final Activity activity;
    private final ArrayList<String> permissions;
    private final int requestCode;

    /**
     * Keeps the caller's list itself, so changes to it before the tap change what is asked and
     * recorded.
     */
    public RequestPermissionDialog(Activity activity, ArrayList<String> permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void show() {
        StringBuilder names = new StringBuilder();
        // Only these two permissions are named in the message. Others in the list are still
        // requested.
        if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            names.append("麦克风");
        }
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            names.append(names.length() > 0 ? "、存储" : "存储");
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("跟读录音需要使用" + names + "权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", (dialog, which) -> {
                    // Times are recorded only on "去授权", just before the system request. "取消"
                    // records nothing.
                    if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                        SPUtil.Instance().setValue("permission", "audioPermissionRequestTime", System.currentTimeMillis());
                    }
                    if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        SPUtil.Instance().setValue("permission", "storagePermissionRequestTime", System.currentTimeMillis());
                    }
                    // Activity.requestPermissions exists from API 23. The system's answer arrives
                    // with this requestCode.
                    activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
                })
                .show();
    }
}
