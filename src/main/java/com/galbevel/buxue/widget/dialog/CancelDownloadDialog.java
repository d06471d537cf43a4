/*
 * Builds a new AlertDialog from the dialog_cancel_download layout on each show. Each button
 * dismisses the dialog first and then calls the listener, so the listener runs while the dialog is
 * already closing.
 */
package com.galbevel.buxue.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.galbevel.buxue.R;

/**
 * Asks whether to cancel the running update download; the answer goes to the listener.
 */
public class CancelDownloadDialog {

    private final Context context;
    /**
     * Must not be null: both buttons call it without a check.
     */
    private final OnDialogClickListener listener;

    public CancelDownloadDialog(Context context, OnDialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        View view = View.inflate(context, R.layout.dialog_cancel_download, null);
        // Closing with back or an outside tap calls neither listener method, since no cancel
        // listener is set.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        view.findViewById(R.id.dcd_tv_cancel).setOnClickListener(it -> {
            dialog.dismiss();
            listener.onCancel();
        });
        view.findViewById(R.id.dcd_tv_sure).setOnClickListener(it -> {
            dialog.dismiss();
            listener.onSure();
        });
        dialog.show();
    }

    public interface OnDialogClickListener {
        void onCancel();

        void onSure();
    }
}
