package com.galbevel.buxue.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import com.galbevel.buxue.R
import com.galbevel.buxue.util.Preference

/**
 * Thanks the user after a rewarded video; "不再提示" turns off the "show_reward_success" flag that
 * the unlock dialogs read before showing it.
 */
class RewardThankDialog(private val context: Activity) {

    /**
     * Stored as a preference, so a "不再提示" choice lasts past this dialog and this launch.
     */
    private var showRewardSuccess by Preference("show_reward_success", true)

    fun show() {
        val view = View.inflate(context, R.layout.dialog_reward_thank, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        view.findViewById<View>(R.id.drt_tv_ok).setOnClickListener {
            // The box is read only on OK; closing the dialog any other way leaves the flag as it
            // was.
            if (view.findViewById<CheckBox>(R.id.drt_cb_never).isChecked) {
                showRewardSuccess = false
            }
            dialog.dismiss()
        }
        dialog.show()
    }
}
