/*
 * Writes two study sessions straight into the statistics database and checks that MainActivity's
 * statistics page shows them. The page shows the day count, today's minutes, the total time, the
 * week or month duration with its tab styling, and one row per book. The writes and the cleanup
 * run on a separate thread that is joined at once. The page's text is awaited by idling the main
 * looper, since it fills in after the activity starts.
 */
package com.galbevel.buxue.ui

import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.MainActivity
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.stastics.manager.addLearnHistory
import com.galbevel.buxue.stastics.StasticsDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StasticsPageTest {

    // The database outlives the test's Application, so its rows go with the test.
    @After
    fun clearStatistics() {
        // Room's clearAllTables may not run on the main thread, which is the test's own thread
        // here; join waits until the rows are gone.
        Thread { StasticsDatabase.getInstance().clearAllTables() }.apply { start(); join() }
    }

    @Test
    fun statisticsPageShowsRecordedStudy() {
        // Both records fall on today, also just after midnight.
        val midnight = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // now is raised to at least 00:30 so that now minus 25 minutes is still today. If the real
        // time is 00:10, now becomes 00:30 and the first session runs from 00:05 to 00:25. Later
        // in the day, now is simply the real time.
        val now = maxOf(System.currentTimeMillis(), midnight + 30 * 60_000)
        Thread {
            // Two sessions of 20 and 5 minutes on two books add up to the 25 minutes expected
            // below.
            addLearnHistory(now - 25 * 60_000, now - 5 * 60_000, BookBean(1, 0, "Book One"))
            addLearnHistory(now - 5 * 60_000, now, BookBean(2, 0, "Book Two"))
        }.apply { start(); join() }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Moves to the pager page at index 1, which holds the statistics views read below.
        activity.requireViewById<ViewPager>(R.id.main_vp).currentItem = 1
        val day = activity.requireViewById<TextView>(R.id.fs_tv_learn_day)
        // Polls up to 50 times, 100 ms apart (about 5 s), until the day text is filled. It idles
        // the main looper each turn so that posted results get applied.
        for (i in 0 until 50) {
            if (day.text.isNotEmpty()) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Study on a single day counts as the first day.
        assertEquals("今天是你学习的第1天", day.text.toString())
        // Today's minutes: 20 + 5 = 25.
        assertEquals("25", activity.requireViewById<TextView>(R.id.fs_tv_today_minute).text.toString())
        assertEquals("25分钟", activity.requireViewById<TextView>(R.id.fs_tv_total_time).text.toString())
        assertEquals("25分钟", activity.requireViewById<TextView>(R.id.fs_tv_duration).text.toString())

        // Switching to month changes the title, but the total stays 25 because both sessions fall
        // today.
        activity.requireViewById<TextView>(R.id.fs_tv_month).performClick()
        assertEquals("本月学习时长", activity.requireViewById<TextView>(R.id.fs_tv_duration_title).text.toString())
        assertEquals("25分钟", activity.requireViewById<TextView>(R.id.fs_tv_duration).text.toString())
        // Only the chosen tab looks chosen, also after going back to the week.
        activity.requireViewById<TextView>(R.id.fs_tv_week).performClick()
        // The chosen tab has a background and a bold typeface; the other has neither.
        for ((id, chosen) in listOf(R.id.fs_tv_week to true, R.id.fs_tv_month to false)) {
            val tab = activity.requireViewById<TextView>(id)
            assertEquals(chosen, tab.background != null)
            assertEquals(chosen, tab.typeface?.style == Typeface.BOLD)
        }
        assertEquals("本周学习时长", activity.requireViewById<TextView>(R.id.fs_tv_duration_title).text.toString())
        val books = activity.requireViewById<RecyclerView>(R.id.fs_rv_book)
        books.measure(0, 0); books.layout(0, 0, 1000, 2000)
        // Two rows, one for each book recorded.
        assertEquals(2, books.adapter!!.itemCount)
    }
}
