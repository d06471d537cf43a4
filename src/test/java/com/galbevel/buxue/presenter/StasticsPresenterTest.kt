/*
 * Writes one learning record through addLearnHistory and checks that StasticsPresenter.refreshData
 * hands the view consistent totals for today, this week, this month and per book. resetDatabase
 * closes and drops the shared database instance before and after each test, so counts start from
 * an empty database. The refresh result is captured in the view callback while the main looper is
 * idled.
 */
package com.galbevel.buxue.presenter

import android.os.Looper
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.stastics.StasticsDatabase
import com.galbevel.buxue.stastics.book.Book
import com.galbevel.buxue.stastics.manager.QueryHistoryResult
import com.galbevel.buxue.stastics.manager.addLearnHistory
import com.galbevel.buxue.view.StasticsView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The statistics page's data: what StasticsManager recorded, read back by the presenter. */
@RunWith(RobolectricTestRunner::class)
class StasticsPresenterTest {

    /** A fresh statistics database for each test (the instance outlives the test's app). */
    @Before
    @After
    fun resetDatabase() {
        // Closing the old database before the field is cleared lets the next access open a new
        // one.
        val field = StasticsDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as StasticsDatabase?)?.close()
        field.set(null, null)
    }

    @Test
    fun recordedLearningTimeReachesTheView() {
        val now = System.currentTimeMillis()
        val book = BookBean(id = 3, bookType = 1, name = "High School English 1")
        // Runs on a separate thread and is joined, so the record exists before refreshData starts.
        Thread { addLearnHistory(now - 90_000, now, book) }.apply { start(); join() }

        var result: List<Any>? = null
        StasticsPresenter(object : StasticsView {
            override fun onRefreshSuccess(learnDay: Int, todayDuration: Int, totalDuration: Int,
                week: MutableList<QueryHistoryResult>, month: MutableList<QueryHistoryResult>, book: MutableList<Book>,
                weekDuration: Int, lastWeekDuration: Int, monthDuration: Int, lastMonthDuration: Int) {
                result = listOf(learnDay, todayDuration, totalDuration, week, month, book, weekDuration,
                    lastWeekDuration, monthDuration, lastMonthDuration)
            }
        }).refreshData()
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s; if no callback arrives, result!! below throws.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val r = result!!
        // A 90,000 ms span shows up as 90, so durations here are in seconds: one learning day, 90
        // today and 90 in total.
        assertEquals(listOf(1, 90, 90), r.subList(0, 3))
        // This week and this month hold 90; last week and last month hold 0.
        assertEquals(listOf(90, 0, 90, 0), r.subList(6, 10))
        val today = Calendar.getInstance()
        @Suppress("UNCHECKED_CAST")
        val week = r[3] as List<QueryHistoryResult>
        // Converts Calendar's Sunday-first numbering to a Monday-first index: Monday (2) gives
        // (2+5)%7 = 0, and Sunday (1) gives 6.
        val todayInWeek = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7
        assertEquals(90, week[todayInWeek].duration)
        assertEquals(90, week.sumOf { it.duration })
        @Suppress("UNCHECKED_CAST")
        val month = r[4] as List<QueryHistoryResult>
        // The month list has one entry per day, and the entry at index day minus 1 is titled with
        // its day number.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), month.size)
        assertEquals("${today.get(Calendar.DAY_OF_MONTH)}" to 90, month[today.get(Calendar.DAY_OF_MONTH) - 1].let { it.title to it.duration })
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("High School English 1" to 90), (r[5] as List<Book>).map { it.title to it.learn_duration })
    }
}
