/*
 * Tests AllWordActivity and IrregularWordActivity against the server run by StubServerRule. Each
 * test waits until the screen's emptyView reaches a given state, then reads the rows the
 * RecyclerView shows. rows() forces a measure and layout pass at a fixed size first, so the list
 * has bound children to read.
 */
package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.net.ApiClient
import com.galbevel.buxue.presenter.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubServer

/** The all-words screen of a book and the irregular-verbs screen, on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WordListScreensTest {
    @get:Rule
    val stub = StubServerRule()

    private fun allWords(bookId: Int): AllWordActivity {
        // "bookId" picks the book. Book 99 is not served.
        val intent = Intent(RuntimeEnvironment.getApplication(), AllWordActivity::class.java).putExtra("bookId", bookId)
        return Robolectric.buildActivity(AllWordActivity::class.java, intent).setup().visible().get()
    }

    /** The texts of the list's shown rows, each row's texts joined by "|". */
    private fun rows(list: RecyclerView): List<String> {
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind its rows here, so only
        // rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString("|") }
    }

    private fun texts(view: View): List<String> = when {
        // Only the TextView's own visibility is checked: text inside a hidden parent is still
        // collected.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.visibility == View.VISIBLE }
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aBooksWordsComeUnderTheirLessonHeadersAndAnUnknownBookShowsTheErrorStateAgainOnRetry() {
        val activity = allWords(1)
        // stub.await polls until the lambda returns non-null, so null means "keep waiting".
        stub.await { if (activity.emptyView.state == 2) true else null }
        val shown = rows(activity.ui!!.recycler!!)
        // Type 0 rows are lesson headers and type 1 rows are words: one header, three words, then
        // the next header.
        assertEquals(listOf(0, 1, 1, 1, 0), activity.datas.take(5).map { it.type })
        assertEquals(listOf("Lesson 1", "Lesson 2"), shown.filter { it.startsWith("Lesson") }.take(2))
        // Row 0 is the "Lesson 1" header and row 1 the first word, so row 2 is the second word.
        assertEquals("bag", shown[2].substringBefore("|"))

        val unknown = allWords(99)
        stub.await { if (unknown.emptyView.state == 4) true else null }
        assertEquals(0, unknown.datas.size)
        unknown.emptyView.findViewById<View>(R.id.empty_iv).performClick()
        // The retry tap moves the state to 3 at once, and the failed reload then returns it to 4.
        assertEquals(3, unknown.emptyView.state)
        stub.await { if (unknown.emptyView.state == 4) true else null }
    }

    @Test
    fun theBottomBarsButtonsShowTheirIcons() {
        val activity = allWords(1)
        val root = activity.ui!!.recycler!!.parent as android.view.ViewGroup
        // Assumes the bottom bar is the last child of the list's parent and holds only TextViews.
        val bar = root.getChildAt(root.childCount - 1) as android.view.ViewGroup
        val buttons = (0 until bar.childCount).map { bar.getChildAt(it) as TextView }
        assertEquals(listOf("全部单词", "单词练习"), buttons.map { it.text.toString() })
        // compoundDrawables[0] is the left drawable. Non-empty bounds show it was sized to draw,
        // and a null drawable would throw here.
        assertEquals(listOf(false, false), buttons.map { it.compoundDrawables[0].bounds.isEmpty })
    }

    @Test
    fun theVerbGroupsComeFromTheServerAndATapOpensAGroup() {
        val activity = Robolectric.buildActivity(IrregularWordActivity::class.java).setup().visible().get()
        val list = activity.ui!!.recycler!!
        stub.await { if (activity.emptyView.state == 2) true else null }
        assertEquals(listOf("A-A-A|All three forms are the same.", "A-B-C|All three forms differ."), rows(list))

        list.getChildAt(1).performClick()
        // Tapping group 1, the second group, adds that group's two verbs below it. Each verb row
        // joins its three forms and its meaning.
        assertEquals(listOf("A-A-A|All three forms are the same.", "A-B-C|All three forms differ.", "go  went  gone|去", "write  wrote  written|写"), rows(list))
    }

    @Test
    fun withTheServerStoppedTheVerbsShowTheErrorStateAndARetryLoadsThem() {
        // The server stops before the activity starts, so the first load fails and the empty view
        // settles on state 4.
        stub.server.stop()
        val activity = Robolectric.buildActivity(IrregularWordActivity::class.java).setup().visible().get()
        stub.await { if (activity.emptyView.state == 4) true else null }

        // Port 0 lets the system pick a free port, and BASE_URL_KEY then points ApiClient at the
        // new server before the retry.
        stub.server = StubServer.start(0)
        System.setProperty(ApiClient.BASE_URL_KEY, stub.server.baseUrl())
        activity.emptyView.findViewById<View>(R.id.empty_iv).performClick()
        stub.await { if (activity.emptyView.state == 2) true else null }
        assertEquals(2, activity.words.size)
    }
}
