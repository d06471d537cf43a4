package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A book of the shelf, as the study statistics record it and the server lists it. bookType: 0 a
 * lesson book, 1 a high-school book (lessons by unit), 2 an essence book.
 */
data class BookBean(
    var id: Int = 0,
    var bookType: Int = 0,
    var name: String? = null,
    var subtitle: String? = null,
    var thumb: String? = null,
    var unitCount: Int? = null,
    var courseCount: Int? = null
) : Serializable
