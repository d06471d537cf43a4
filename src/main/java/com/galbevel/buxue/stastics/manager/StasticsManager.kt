package com.galbevel.buxue.stastics.manager

import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.stastics.StasticsDatabase
import com.galbevel.buxue.stastics.book.Book
import com.galbevel.buxue.stastics.history.History
import com.galbevel.buxue.stastics.user.User
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A learning session from startTime to endTime (millis) counts its seconds to the day it began
 * and to its book. Runs on a worker thread (Room refuses the main thread), one session at a time
 * so that two ending together both count.
 */
@Synchronized
fun addLearnHistory(startTime: Long, endTime: Long, bookBean: BookBean) {
    val duration = ((endTime - startTime) / 1000).toInt()
    addHistory(duration, startTime)
    addBook(duration, bookBean)
    updateUserDays()
}

/**
 * The day as the History rows and the queries hold it, e.g. 20261212.
 */
fun dayOf(time: Long): Int = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(time)).toInt()

private fun addHistory(duration: Int, time: Long) {
    val dao = StasticsDatabase.getInstance().historyDao()
    val date = dayOf(time)
    val history = dao.query(date)
    if (history == null) {
        dao.insert(History(date = date, duration = duration))
    } else {
        history.duration += duration
        dao.update(history)
    }
}

@Synchronized
fun addBook(duration: Int, bookBean: BookBean) {
    val dao = StasticsDatabase.getInstance().bookDao()
    val now = System.currentTimeMillis()
    val book = dao.queryBookById(bookBean.id, bookBean.bookType.toString())
    if (book == null) {
        dao.insert(
            Book(
                book_type = bookBean.bookType.toString(), book_id = bookBean.id, learn_duration = duration,
                create_time = now, update_time = now, title = bookBean.name ?: "",
                subTitle = bookBean.subtitle ?: "", thumb = bookBean.thumb ?: ""
            )
        )
    } else {
        book.learn_duration += duration
        book.update_time = now
        dao.update(book)
    }
}

/**
 * The summed learning time of each range, in the order asked.
 */
fun getHistory(list: List<QueryHistoryBean>): List<QueryHistoryResult> {
    val resultList = arrayListOf<QueryHistoryResult>()
    val dao = StasticsDatabase.getInstance().historyDao()
    list.forEach {
        resultList.add(QueryHistoryResult(dao.queryDuration(it.startTime, it.endTime) ?: 0, it.title))
    }
    return resultList
}

/**
 * Keeps the signed-in user's study days (the days with learning time), total learning time and
 * last study day.
 */
fun updateUserDays() {
    val dao = StasticsDatabase.getInstance().userDao()
    val now = System.currentTimeMillis()
    val history = StasticsDatabase.getInstance().historyDao().queryAll(0, Int.MAX_VALUE)
    val user = dao.loadUserById(AccountManager.getUserId())
    if (user == null) {
        dao.insertAll(
            User(uid = AccountManager.getUserId(), date = dayOf(now).toLong(), duration = history.sumOf { it.duration },
                createtime = now, updatetime = now, days = history.size)
        )
    } else {
        user.days = history.size
        user.duration = history.sumOf { it.duration }
        user.date = dayOf(now).toLong()
        user.updatetime = now
        dao.update(user)
    }
}
