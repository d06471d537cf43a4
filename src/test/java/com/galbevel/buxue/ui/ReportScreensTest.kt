/*
 * Checks three reporting screens under Robolectric with the StubServerRule's server.
 * CorrectActivity sends an error report for a lesson picked in a dialog. FeedbackActivity sends
 * feedback with a category and a contact, and opens QuestionsActivity, which lists the server's
 * questions. The tests read what the server recorded (reports, feedbacks) or which screens were
 * started, so the clicks must come in the order a user would make them.
 */
package com.galbevel.buxue.ui

import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.CorrectActivity
import com.galbevel.buxue.ui.activity.FeedbackActivity
import com.galbevel.buxue.ui.activity.QuestionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The error report, the feedback form and the questions list, on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ReportScreensTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun anErrorReportOnAChosenLessonReachesTheServerWithItsTypePrefix() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CorrectActivity::class.java)
            .putExtra("bookId", 3).putExtra("bookType", 1)
        val activity = Robolectric.buildActivity(CorrectActivity::class.java, intent).setup().get()
        // The picker below and the assertions both index datas, so it has to be loaded first.
        stub.await { activity.datas }

        activity.findViewById<android.view.View>(R.id.ac_fl_course).performClick()
        // The picker is the latest AlertDialog; its ListView lets the test click an entry by
        // position.
        val list = (ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog).listView
        // Picks the second lesson, at index 1.
        shadowOf(list as ListView).performItemClick(1)
        // The label shows the lesson's page, or "Lesson " plus its number when page is null; for
        // example, no 2 gives "Lesson 2".
        assertEquals(activity.datas!![1].page ?: "Lesson " + activity.datas!![1].no, activity.findViewById<TextView>(R.id.ac_tv_course).text)

        val commit = activity.findViewById<TextView>(R.id.ac_tv_commit)
        // Commit starts unclickable because neither a category nor any text has been given.
        assertFalse(commit.isClickable)
        // Choosing the text category and then typing content together make commit clickable.
        activity.findViewById<TextView>(R.id.ac_tv_text).performClick()
        activity.findViewById<EditText>(R.id.ac_et_content).setText("wrong word")
        assertTrue(commit.isClickable)
        commit.performClick()

        // The block gives true once the activity is finishing after the send and null before that,
        // so await keeps waiting.
        stub.await { if (activity.isFinishing) true else null }
        // single() also checks that exactly one report was sent.
        val report = stub.server.reports().single()
        // The content is the chosen category's prefix, a colon and the typed text.
        assertEquals("文本内容:wrong word", report.get("content").asString)
        // The report is tied to the lesson picked in the dialog, not to the first one.
        assertEquals(activity.datas!![1].id, report.get("lesson_id").asInt)
    }

    @Test
    fun feedbackIsSentWithItsCategoryAndContactAndAnEmptyOneIsRefused() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val commit = activity.findViewById<TextView>(R.id.af_tv_commit)
        val content = activity.findViewById<EditText>(R.id.af_et_content)
        assertFalse(commit.isClickable)
        // Typing and then clearing the text must turn commit off again, not just leave it as it
        // was.
        content.setText("x")
        content.setText("")
        assertFalse(commit.isClickable)

        // Picks the bug category, whose prefix must lead the sent content.
        activity.findViewById<TextView>(R.id.af_tv_bug).performClick()
        content.setText("no sound")
        activity.findViewById<EditText>(R.id.af_et_contact).setText("me@example.org")
        assertTrue(commit.isClickable)
        commit.performClick()

        // await returns the first recorded feedback as soon as one exists.
        val sent = stub.await { stub.server.feedbacks().firstOrNull() }
        assertEquals("播放问题:no sound", sent.get("content").asString)
        assertEquals("me@example.org", sent.get("contact").asString)
        // After the send the form empties its content, and commit goes back to unclickable.
        stub.await { if (content.text.isEmpty()) true else null }
        assertFalse(commit.isClickable)
    }

    @Test
    fun theQuestionsLinkOpensTheServersQuestions() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<TextView>(R.id.tv_help).performClick()
        // The help link's started intent is checked, then replayed to build the questions screen.
        val next = shadowOf(feedback).nextStartedActivity
        assertEquals(QuestionsActivity::class.java.name, next.component!!.className)

        val questions = Robolectric.buildActivity(QuestionsActivity::class.java, next).setup().get()
        val list = questions.findViewById<RecyclerView>(R.id.aq_rv)
        // Waits until the adapter reports items, which means the questions reply has been bound.
        stub.await { if ((list.adapter?.itemCount ?: 0) > 0) true else null }
        // measure(0, 0) passes UNSPECIFIED specs. The layout at 1000x2000 is what creates the view
        // holders looked up next.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("How do I download a lesson?", first.findViewById<TextView>(R.id.iq_tv_title).text.toString())
        // The server's list holds two questions.
        assertEquals(2, list.adapter!!.itemCount)

        // The feedback link on the questions screen finishes that screen.
        questions.findViewById<TextView>(R.id.aq_tv_feedback).performClick()
        assertTrue(questions.isFinishing)
    }
}
