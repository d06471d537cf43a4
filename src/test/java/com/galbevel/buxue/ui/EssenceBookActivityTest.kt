/*
 * Drives EssenceBookActivity under Robolectric against the StubServerRule's server. It opens the
 * book screen with a book id and a BookHeader, then waits for the lesson list. It clicks the
 * second lesson and replays the intent that click started to build CourseActivity. Last it checks
 * the player's chosen lesson, book name and sentence data, so each step needs the one before it.
 */
package com.galbevel.buxue.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.BookHeader
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.CourseActivity
import com.galbevel.buxue.ui.activity.EssenceBookActivity
import com.galbevel.buxue.ui.fragment.SentenceFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An essence book's lesson list on the stand-in server, and the lesson player opened from it. */
@RunWith(RobolectricTestRunner::class)
class EssenceBookActivityTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun theBookListsItsSentenceLessonsAndOpensTheLessonPlayerOnOne() {
        // The header gives the title shown before any reply arrives; the title is checked right
        // after setup.
        val header = BookHeader().apply { title = "Short Stories"; subtitle = "Read and listen"; thumb = "cover.png" }
        val intent = Intent(RuntimeEnvironment.getApplication(), EssenceBookActivity::class.java)
            .putExtra("bookId", 5).putExtra("header", header)
        val activity = Robolectric.buildActivity(EssenceBookActivity::class.java, intent).setup().get()
        assertEquals("Short Stories", activity.findViewById<TextView>(R.id.titleTv).text.toString())
        // await keeps polling while the block gives null, so this waits until the activity has an
        // adapter before datas is read.
        stub.await { activity.adapter }
        // the book's audio-only lessons (type 1) are left out
        assertEquals(listOf("A dog in the park", "A letter to a friend"), activity.datas.map { it.course!!.en_title })

        val list = activity.findViewById<RecyclerView>(R.id.rv_course)
        // Robolectric does no layout by itself. Measuring and laying the list out at 1080x1500
        // creates its view holders; without this, findViewHolderForAdapterPosition gives null and
        // the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1500)
        // Position 1 is the second listed lesson, "A letter to a friend".
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The click only records a started intent on the shadow. Replaying it builds the player
        // with exactly the extras the list passed.
        val lesson = Robolectric.buildActivity(CourseActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The player's current lesson must be the one that was clicked.
        assertEquals(504, lesson.courses[lesson.currentIndex].id)
        // The book title travels from the BookHeader extra through the list screen into the
        // player.
        assertEquals("Short Stories", lesson.bookName)
        // The cast fails the test if the first page is not the sentence fragment.
        val sentences = lesson.fragments[0] as SentenceFragment
        // Waits until the fragment has loaded the clicked lesson's sentences, matched by one
        // English line.
        stub.await { sentences.datas.firstOrNull { it.en_content == "I write a letter to my friend." } }
    }
}
