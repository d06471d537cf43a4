package com.galbevel.buxue.presenter

import android.os.Handler
import android.os.Looper
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.model.StasticsModel
import com.galbevel.buxue.stastics.StasticsDatabase
import com.galbevel.buxue.stastics.manager.QueryHistoryBean
import com.galbevel.buxue.stastics.manager.dayOf
import com.galbevel.buxue.stastics.manager.getHistory
import com.galbevel.buxue.view.StasticsView
import java.util.Calendar

/**
 * The model is never used: the statistics are the ones StasticsManager keeps on the device.
 */
class StasticsPresenter(view: StasticsView): BasePresenter<StasticsView?>() {
    private val model: StasticsModel by lazy { StasticsModel() }
    private var mView: StasticsView? = view
    /**
     * Reads the statistics on a worker thread (Room refuses the main thread) and hands them to the
     * view on the main thread. Weeks start on Monday; the week chart has a bar for each day of
     * this week, the month chart one for each day of this month.
     */
    fun refreshData() {
        Thread {
            val today = Calendar.getInstance()
            val weekStart = day(today, -((today.get(Calendar.DAY_OF_WEEK) + 5) % 7))
            val monthStart = day(today, 1 - today.get(Calendar.DAY_OF_MONTH))
            val monthDays = today.getActualMaximum(Calendar.DAY_OF_MONTH)
            val lastMonthStart = day(monthStart, -1).apply { set(Calendar.DAY_OF_MONTH, 1) }
            val week = (0..6).map { range(day(weekStart, it), day(weekStart, it), "周" + "一二三四五六日"[it]) }
            val month = (0 until monthDays).map { range(day(monthStart, it), day(monthStart, it), "${it + 1}") }
            val totals = listOf(
                range(today, today, "today"),
                QueryHistoryBean(0, Int.MAX_VALUE, "total"),
                range(weekStart, day(weekStart, 6), "week"),
                range(day(weekStart, -7), day(weekStart, -1), "last week"),
                range(monthStart, day(monthStart, monthDays - 1), "month"),
                range(lastMonthStart, day(monthStart, -1), "last month")
            )
            val history = getHistory(week + month + totals)
            val sums = history.takeLast(totals.size).map { it.duration }
            val database = StasticsDatabase.getInstance()
            val learnDay = database.userDao().loadUserById(AccountManager.getUserId())?.days ?: 0
            val books = database.bookDao().getBooks()
            Handler(Looper.getMainLooper()).post {
                mView?.onRefreshSuccess(learnDay, sums[0], sums[1], history.subList(0, 7),
                    history.subList(7, 7 + monthDays), books, sums[2], sums[3], sums[4], sums[5])
            }
        }.start()
    }

    private fun day(from: Calendar, plus: Int): Calendar =
        (from.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, plus) }

    private fun range(from: Calendar, to: Calendar, title: String) =
        QueryHistoryBean(dayOf(from.timeInMillis), dayOf(to.timeInMillis), title)
}
