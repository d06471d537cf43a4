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
 * and to its book. Runs on a worker thread (Room refuses the main thread).
 */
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
 * Counts today as a study day of the signed-in user (once a day) and keeps the user's total
 * learning time.
 */
fun updateUserDays() {
    val dao = StasticsDatabase.getInstance().userDao()
    val now = System.currentTimeMillis()
    val today = dayOf(now).toLong()
    val total = StasticsDatabase.getInstance().historyDao().queryDuration(0, Int.MAX_VALUE) ?: 0
    val user = dao.loadUserById(AccountManager.getUserId())
    if (user == null) {
        dao.insertAll(User(uid = AccountManager.getUserId(), date = today, duration = total, createtime = now, updatetime = now, days = 1))
    } else {
        if (user.date != today) {
            user.days += 1
            user.date = today
        }
        user.duration = total
        user.updatetime = now
        dao.update(user)
    }
}
