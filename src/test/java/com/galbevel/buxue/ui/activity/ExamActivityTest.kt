/*
 * Drives the word and sentence exam screens through Robolectric against the server run by
 * StubServerRule. Each test opens an activity with an intent, waits for the questions to arrive
 * off the main thread, then answers by tapping views and advancing the main looper. It then checks
 * the result panel and follows the started intent into the matching result activity. The helpers
 * poll with real sleeps because the network answers come from other threads. They also rely on the
 * views being laid out, which setup().visible() provides.
 */
package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.bean.ExamAnswer
import com.galbevel.buxue.bean.ExamQuestion
import com.galbevel.buxue.bean.SentenceExamEntity
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.fragment.SentenceExamFragment
import com.galbevel.buxue.ui.fragment.WordExamFragment
import com.galbevel.buxue.widget.blank.TagLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The word and sentence exercises against the stand-in server: answer every question, submit,
 * read the result, open a question's details, retry, reopen from the cache; an unknown exam.
 */
@RunWith(RobolectricTestRunner::class)
class ExamActivityTest {

    @get:Rule
    val stub = StubServerRule()

    private fun <T : View> android.app.Activity.find(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /**
     * Polls for up to 10 s of wall time. Each pass runs 50 ms of main-looper time and sleeps 10 ms
     * so background threads can finish. The final assert makes a timeout fail the test instead of
     * returning quietly.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(check())
    }

    /**
     * Advances the main looper by 500 ms, so work posted or delayed within that span runs, such as
     * a chip's flight animation.
     */
    private fun idle() = ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

    private fun <T : android.app.Activity> open(cls: Class<T>, id: Int, newExam: Boolean): T {
        // The screen reads "id" to pick the exam and "newExam" to choose between a fresh load and
        // the cached copy (id 99 is not served).
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id).putExtra("newExam", newExam)
        return Robolectric.buildActivity(cls, intent).setup().visible().get()
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.find<TextView>(id).text.toString()

    private fun shown(activity: android.app.Activity, id: Int) = activity.find<View>(id).visibility == View.VISIBLE

    /** Taps row [row] of the choice list of the page's view. */
    private fun tapChoice(page: View, row: Int) {
        val list = page.find<RecyclerView>(R.id.vpe_recycler_choices)
        // The row index is a child index among the laid-out rows, not an adapter position, so it
        // only works while every choice is on screen.
        list.getChildAt(row).performClick()
        idle()
    }

    /** The shown chip with this word in the TagLayout. */
    private fun chip(layout: TagLayout, word: String): View =
        (0 until layout.childCount).map { layout.getChildAt(it) }
            .firstOrNull { it.find<TextView>(R.id.text).text.toString() == word && it.isShown } ?: throw AssertionError("no chip $word")

    /** Taps the chip with this word in the TagLayout and lets its flight end. */
    private fun tapChip(layout: TagLayout, word: String) {
        // chip() skips views that are not shown, so a word that has already flown out of this
        // layout is not picked up again.
        chip(layout, word).performClick()
        idle()
    }

    /**
     * Assumes the pager's adapter is a PageAdapter. getItem returns the page's fragment, whose
     * view exists only once the pager has created it.
     */
    private fun page(pager: ViewPager, index: Int) = (pager.adapter as PageAdapter<*>).getItem(index)

    @Test
    fun wordExamIsAnsweredSubmittedReviewedRetriedAndCached() {
        val activity = open(WordExamActivity::class.java, 1, true)
        val pager = activity.find<ViewPager>(R.id.viewPager)
        // 3 is the number of questions the server returns for exam 1. Progress reads current index
        // + 1 over that count.
        waitFor { pager.adapter?.count == 3 }
        assertEquals("1/3", text(activity, R.id.tvProgress))

        // "next" does nothing until the question is answered
        activity.find<View>(R.id.tvNext).performClick()
        assertEquals(0, pager.currentItem)
        // first question right (choice A), the others wrong
        for (i in 0 until 3) {
            idle()
            val page = page(pager, i) as WordExamFragment
            // Row 0 is the right choice for the first question and row 2 is wrong for the other
            // two.
            tapChoice(page.view!!, if (i == 0) 0 else 2)
            assertTrue(page.data!!.isAnswered)
            activity.find<View>(R.id.tvNext).performClick()
            idle()
        }
        assertTrue(shown(activity, R.id.resultLayout))
        // 1 right out of 3 gives 33%.
        assertEquals("你的答对率是33%", text(activity, R.id.tvRate))
        assertEquals("1", text(activity, R.id.tvRightCount))
        assertEquals("2", text(activity, R.id.tvWrongCount))

        // a number of the grid opens the details at that question
        val grid = activity.find<RecyclerView>(R.id.resultList)
        // Child 1 is the second question. The click only starts an intent, which is captured and
        // built by hand below.
        grid.getChildAt(1).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(WordExamResultActivity::class.java.name, details.component!!.className)
        val review = Robolectric.buildActivity(WordExamResultActivity::class.java, details).setup().visible().get()
        idle()
        assertEquals(1, review.find<ViewPager>(R.id.result_view_pager).currentItem)
        // The details open at index 1, shown as "2/3".
        assertEquals("2/3", text(review, R.id.exam_progress))

        // reopening the same exam reads the cached, finished copy
        val again = open(WordExamActivity::class.java, 1, false)
        waitFor { shown(again, R.id.resultLayout) }
        // newExam=false takes the cached path: no answering is needed to reach the result panel
        // with the same right count.
        assertEquals("1", text(again, R.id.tvRightCount))

        // retry loads the questions again
        activity.find<View>(R.id.tvRestart).performClick()
        // Restart switches the first activity back from the result panel to the question layout at
        // the first question.
        waitFor { shown(activity, R.id.examLayout) }
        assertEquals("1/3", text(activity, R.id.tvProgress))
    }

    @Test
    fun sentenceExamOfEachTypeIsAnsweredByTapsAndReviewed() {
        val activity = open(SentenceExamActivity::class.java, 1, true)
        val pager = activity.find<ViewPager>(R.id.exam_view_pager)
        // The extra idle lets the pager create the first page's fragment view before it is tapped.
        waitFor { pager.adapter?.count == 3 }
        idle()
        // single choice: "has" (right)
        tapChoice(page(pager, 0).view!!, 0)
        activity.find<View>(R.id.next_button).performClick()
        idle()
        // word order: a word tapped back out of the answer while another flies back is not lost;
        // then the words tapped in the right order
        val sorts = page(pager, 1).view!!
        val answerRow = sorts.find<TagLayout>(R.id.answer_layout)
        tapChip(sorts.find(R.id.choices), "We")
        tapChip(sorts.find(R.id.choices), "go")
        // The two taps back out are made with no idle between them, so "go" is tapped while "We"
        // is still in flight. The assert below expects exactly one "go" left in the answer row,
        // with no word lost or doubled.
        chip(answerRow, "We").performClick()
        chip(answerRow, "go").performClick()
        idle()
        assertEquals(listOf("go"), answerRow.tags.map { it.content })
        // Emptying the answer row lets the five words fill it from the start in the right order.
        tapChip(answerRow, "go")
        for (word in listOf("We", "go", "to", "the", "park.")) tapChip(sorts.find(R.id.choices), word)
        assertTrue((page(pager, 1) as SentenceExamFragment).data!!.isAnswerRight)
        activity.find<View>(R.id.next_button).performClick()
        idle()
        // blanks: filled the wrong way round
        val blanks = page(pager, 2).view!!
        // Relies on the blanks page's layout: its first child is a ViewGroup whose second child is
        // the TagLayout of words.
        val chips = blanks.find<ViewGroup>(R.id.layout).getChildAt(0) as ViewGroup
        val tags = chips.getChildAt(1) as TagLayout
        // The blanks are filled in tap order, so "is" goes in first and "am" second. The review
        // below shows this as "is,am" against the right "am,is".
        tapChip(tags, "is")
        tapChip(tags, "am")
        assertTrue((page(pager, 2) as SentenceExamFragment).data!!.isAnswered)
        // On the last question the next button carries the submit label, and its click submits
        // instead of turning the page.
        assertEquals("提交练习", text(activity, R.id.next_button))
        activity.find<View>(R.id.next_button).performClick()
        idle()

        assertTrue(shown(activity, R.id.result_layout))
        // 2 right out of 3 shows as 66%, not 67%, so the rate is cut off rather than rounded.
        assertEquals("你的答对率是66%", text(activity, R.id.result_rate))
        assertEquals("2", text(activity, R.id.result_right_count))
        assertEquals("1", text(activity, R.id.result_wrong_count))

        // Result grid child 2 opens the review at the third question, the blanks.
        activity.find<RecyclerView>(R.id.result_recycler_view).getChildAt(2).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(SentenceExamResultActivity::class.java.name, details.component!!.className)
        val review = Robolectric.buildActivity(SentenceExamResultActivity::class.java, details).setup().visible().get()
        idle()
        val reviewPager = review.find<ViewPager>(R.id.result_view_pager)
        assertEquals(2, reviewPager.currentItem)
        val reviewPage = page(reviewPager, 2).view!!
        assertEquals("正确答案: am,is", reviewPage.find<TextView>(R.id.vpe_tv_right_answer).text.toString())
        assertEquals("你的答案: is,am", reviewPage.find<TextView>(R.id.vpe_tv_my_answer).text.toString())
    }

    @Test
    fun sentenceReviewKeepsTheChoiceGivenAndShowsAQuestionLeftOpen() {
        // A single-choice entity built directly, with no server: "have", index 1, is the right
        // choice.
        fun choice(id: Int) = SentenceExamEntity().apply {
            this.id = id; type = 1
            q = ExamQuestion().apply { title = "选词填空"; sentence = "She <b></b> a new book." }
            a = ExamAnswer().apply { choices = listOf("has", "have"); right = listOf(1) }
        }
        // Only the first entity gets an answer (index 0). The second is left unanswered, and both
        // travel through the "data" extra.
        val data = arrayListOf(choice(1).apply { updateAnswer(0) }, choice(2))
        val intent = Intent(RuntimeEnvironment.getApplication(), SentenceExamResultActivity::class.java).putExtra("data", data)
        val review = Robolectric.buildActivity(SentenceExamResultActivity::class.java, intent).setup().visible().get()
        idle()
        val pager = review.find<ViewPager>(R.id.result_view_pager)
        val answered = page(pager, 0) as SentenceExamFragment
        // Tapping choice 1 in the review must not change the stored answer, which stays 0 and is
        // shown as "A".
        tapChoice(answered.view!!, 1)
        assertEquals(0, answered.data!!.answer)
        assertEquals("你的答案: A", answered.view!!.find<TextView>(R.id.vpe_tv_my_answer).text.toString())

        pager.currentItem = 1
        idle()
        // An unanswered question shows the label with nothing after it.
        assertEquals("你的答案: ", page(pager, 1).view!!.find<TextView>(R.id.vpe_tv_my_answer).text.toString())
    }

    @Test
    fun anExamTheServerLacksShowsTheErrorStateWithRetry() {
        val word = open(WordExamActivity::class.java, 99, true)
        // With id 99 the load fails and the empty view settles on state 1.
        waitFor { word.emptyView?.state == 1 }
        word.emptyView!!.find<View>(R.id.empty_iv).performClick()
        // The retry tap moves the state to 3 at once, before the new request comes back and
        // returns it to 1.
        assertEquals(3, word.emptyView!!.state)
        waitFor { word.emptyView?.state == 1 }

        val sentence = open(SentenceExamActivity::class.java, 99, true)
        waitFor { sentence.emptyView?.state == 1 }
    }
}
