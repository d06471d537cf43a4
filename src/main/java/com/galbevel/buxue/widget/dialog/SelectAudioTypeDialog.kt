package com.galbevel.buxue.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.galbevel.buxue.util.Preference

/**
 * Asked before the first word is played: the accent of the word audio, kept in the "language"
 * setting that App.language() reads (0 British, 1 American). Closing it without a choice leaves
 * the setting unchosen, so the next play asks again.
 */
class SelectAudioTypeDialog(var context: Context, var onDismissListener: DialogInterface.OnDismissListener) {

    private var language: Int by Preference("language", 0)

    fun show() {
        val dialog = AlertDialog.Builder(context)
            .setTitle("选择单词发音")
            .setItems(arrayOf("英式发音", "美式发音")) { _, which -> language = which }
            .create()
        // The listener runs on every close, chosen or not; a pick stores the accent before the
        // dialog closes, so the listener already sees it.
        dialog.setOnDismissListener(onDismissListener)
        dialog.show()
    }
}
