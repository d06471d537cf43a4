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
 * refreshData reads the statistics that StasticsManager keeps (study days, today's and total time,
 * this week's and this month's days, the books) on a worker thread and hands them to the view on
 * the main thread.
 */
class StasticsPresenter(view: StasticsView): BasePresenter<StasticsView?>() {
    private val model: StasticsModel by lazy { StasticsModel() }
    private var mView: StasticsView? = view
    fun refreshData() {
        Thread {
            val db = StasticsDatabase.getInstance()
            val history = db.historyDao()
            val today = dayOf(System.currentTimeMillis())
            val learnDay = db.userDao().loadUserById(AccountManager.getUserId())?.days ?: 0
            val todayDuration = history.queryDuration(today, today) ?: 0
            val totalDuration = history.queryDuration(0, Int.MAX_VALUE) ?: 0

            val day = Calendar.getInstance()
            day.firstDayOfWeek = Calendar.MONDAY
            day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            val week = getHistory((0 until 7).map {
                val bean = QueryHistoryBean(dayOf(day.timeInMillis), dayOf(day.timeInMillis), "周" + "一二三四五六日"[it])
                day.add(Calendar.DAY_OF_MONTH, 1)
                bean
            })
            day.add(Calendar.DAY_OF_MONTH, -8)
            val lastWeekEnd = dayOf(day.timeInMillis)
            day.add(Calendar.DAY_OF_MONTH, -6)
            val lastWeekDuration = history.queryDuration(dayOf(day.timeInMillis), lastWeekEnd) ?: 0

            day.timeInMillis = System.currentTimeMillis()
            day.set(Calendar.DAY_OF_MONTH, 1)
            val month = getHistory((1..day.getActualMaximum(Calendar.DAY_OF_MONTH)).map {
                day.set(Calendar.DAY_OF_MONTH, it)
                QueryHistoryBean(dayOf(day.timeInMillis), dayOf(day.timeInMillis), it.toString())
            })
            day.set(Calendar.DAY_OF_MONTH, 1)
            day.add(Calendar.MONTH, -1)
            val lastMonthStart = dayOf(day.timeInMillis)
            day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH))
            val lastMonthDuration = history.queryDuration(lastMonthStart, dayOf(day.timeInMillis)) ?: 0

            val books = db.bookDao().getBooks()
            Handler(Looper.getMainLooper()).post {
                mView?.onRefreshSuccess(learnDay, todayDuration, totalDuration, week, month, books,
                    week.sumOf { it.duration }, lastWeekDuration, month.sumOf { it.duration }, lastMonthDuration)
            }
        }.start()
    }
}
