package com.galbevel.buxue.stastics.manager

import com.galbevel.buxue.bean.BookBean

fun addLearnHistory(startTime: Long, endTime: Long, bookBean: BookBean) {
}

private fun addHistory(duration: Int, time: Long) {
}


fun addBook(duration: Int, bookBean: BookBean) {
}

/**
 * Currently always returns an empty list, whatever the input.
 */
fun getHistory(list: List<QueryHistoryBean>): List<QueryHistoryResult> {
    val resultList = arrayListOf<QueryHistoryResult>()
    return resultList
}

fun updateUserDays() {
}
