package com.galbevel.buxue.bean

import java.io.Serializable

/** The head of an essence book's lesson list: the book's title, subtitle and cover. */
class BookHeader : Serializable {
    /**
     * Every field stays null when the server leaves it out.
     */
    var title: String? = null
    var subtitle: String? = null
    var thumb: String? = null
}
