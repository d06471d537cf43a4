/*
 * Checks that confirming the completion dialog for book "A" resets one progress column of that
 * book's rows and leaves every other value alone. Two BookWord rows are seeded, the dialog is
 * shown and confirmed, and the table is read back in book order as "book audio fill" strings.
 */
package com.galbevel.buxue.ui

import android.content.ContentValues
import android.view.View
import com.galbevel.buxue.R
import com.galbevel.buxue.db.DatabaseOpenHelper
import com.galbevel.buxue.ui.activity.ProtocolActivity
import com.galbevel.buxue.widget.dialog.WordStudyCompleteDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** An exercise of a word book finished: its reset clears that exercise's progress of that book only. */
@RunWith(RobolectricTestRunner::class)
class WordStudyDialogsTest {

    @Test
    fun resetAfterTheExerciseClearsItsColumnForTheBook() {
        val activity = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        val db = DatabaseOpenHelper.getInstance(activity)
        db.use {
            for (book in listOf("A", "B")) insert("BookWord", null, ContentValues().apply {
                put("book", book); put("exam_audio_fill", 3); put("exam_fill", 2)
            })
        }

        WordStudyCompleteDialog(activity, "A", 5).show()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The latest dialog is looked up again, so this second tap lands on whichever dialog is
        // latest after the first tap.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

        val rows = db.use {
            // generateSequence stops at the first null, which comes when moveToNext finds no more
            // rows.
            rawQuery("SELECT book, exam_audio_fill, exam_fill FROM BookWord ORDER BY book", null).use { c ->
                generateSequence { if (c.moveToNext()) "${c.getString(0)} ${c.getInt(1)} ${c.getInt(2)}" else null }.toList()
            }
        }
        // Only A's exam_audio_fill goes from 3 to 0. A's exam_fill stays 2, and row B keeps 3 and
        // 2.
        assertEquals(listOf("A 0 2", "B 3 2"), rows)
    }
}
