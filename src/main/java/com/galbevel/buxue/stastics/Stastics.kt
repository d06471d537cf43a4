package com.galbevel.buxue.stastics

import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.stastics.manager.addLearnHistory

class Stastics {
    var startTime = 0L

    var endTime = 0L

    var book: BookBean? = null

    constructor()

    constructor(bookBean: BookBean) {
        this.book = bookBean
    }


    constructor(startTime: Long, bookBean: BookBean) {
        this.startTime = startTime
        this.book = bookBean
    }

    fun end() {
        endTime = System.currentTimeMillis()
        if (book != null)
            // The write runs on a new thread so end() returns without waiting for it; book is
            // read again with !! when that thread runs.
            Thread { addLearnHistory(startTime, endTime, book!!) }.start()
    }
}
