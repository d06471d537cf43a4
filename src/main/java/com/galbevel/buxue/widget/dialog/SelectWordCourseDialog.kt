package com.galbevel.buxue.widget.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * Lists the lessons by name; picking one closes the dialog and hands its index to the listener.
 */
class SelectWordCourseDialog(
    private val context: Context,
    private val courses: ArrayList<String>,
    private val onJumpCourseListener: OnJumpCourseListener?
) {

    fun show() {
        AlertDialog.Builder(context)
            .setTitle("选择课文")
            .setItems(courses.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                // which is the index into courses, so the list's order must match the lessons the
                // listener jumps between.
                onJumpCourseListener?.onJump(which)
            }
            .show()
    }

    interface OnJumpCourseListener {
        fun onJump(position: Int)
    }
}
