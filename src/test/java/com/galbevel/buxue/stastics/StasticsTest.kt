/*
 * Records three learning sessions and reads them back by day range, by book and for the user from
 * StasticsDatabase. Two sessions are written through Stastics.end() and one directly through
 * addLearnHistory. Every database call goes through onWorker. The day query is repeated until the
 * asynchronous writes from end() show up.
 */
package com.galbevel.buxue.stastics

import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.stastics.manager.QueryHistoryBean
import com.galbevel.buxue.stastics.manager.addLearnHistory
import com.galbevel.buxue.stastics.manager.dayOf
import com.galbevel.buxue.stastics.manager.getHistory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StasticsTest {

    /** Room refuses the main thread, as the app's callers do their work off it. */
    private fun <T> onWorker(block: () -> T): T {
        var result: T? = null
        // join() waits for the thread, so result is set before it is read; if block throws, result
        // stays null and the !! fails.
        Thread { result = block() }.apply { start(); join() }
        return result!!
    }

    @Test
    fun sessionsComeBackSummedPerDayAndPerBook() {
        val now = System.currentTimeMillis()
        val yesterday = now - 24 * 3600 * 1000L
        val concept = BookBean(id = 1, bookType = 0, name = "New Concept 1")
        val high = BookBean(id = 5, bookType = 1, name = "High School")

        // Two sessions today through Stastics.end(), which writes on its own thread.
        listOf(Stastics(now - 60_000, concept), Stastics(now - 120_000, high)).forEach { it.end() }
        onWorker { addLearnHistory(yesterday, yesterday + 30_000, concept) }
        val today = dayOf(now)
        val day = dayOf(yesterday)
        val ranges = listOf(QueryHistoryBean(day, day, "yesterday"), QueryHistoryBean(today, today, "today"),
            QueryHistoryBean(day, today, "both"), QueryHistoryBean(today + 1, today + 1, "none"))
        var result = onWorker { getHistory(ranges) }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, until today's total reaches 180 s: the 60 s and 120 s sessions
        // written by end().
        while (result[1].duration < 180 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            result = onWorker { getHistory(ranges) }
        }

        // Durations are in seconds: yesterday 30, today 60 + 120 = 180, both days 210, and 0 for
        // the day after today.
        assertEquals(listOf(30, 180, 210, 0), result.map { it.duration })
        assertEquals(listOf("yesterday", "today", "both", "none"), result.map { it.title })
        val books = onWorker { StasticsDatabase.getInstance().bookDao().getBooks() }
        // Book 1 holds 60 s from today plus 30 s from yesterday; book 5 holds its 120 s.
        assertEquals(mapOf(1 to 90, 5 to 120), books.associate { it.book_id to it.learn_duration })
        val user = onWorker { StasticsDatabase.getInstance().userDao().getAll() }.single()
        assertEquals(2, user.days)
        assertEquals(210, user.duration)
    }
}
