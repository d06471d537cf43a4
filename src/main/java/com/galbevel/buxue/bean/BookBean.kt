package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A textbook, as the shelf lists it and the study statistics record it. bookType: 0 a lesson
 * book (New Concept style), 1 a high-school book, 2 an essence book.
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
