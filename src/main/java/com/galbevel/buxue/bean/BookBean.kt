package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A textbook. bookType: 0 a lesson book (New Concept style), 1 a high-school book, 2 an essence
 * book.
 */
class BookBean(
    var id: Int? = null,
    var name: String? = null,
    var subtitle: String? = null,
    var thumb: String? = null,
    var unitCount: Int? = null,
    var courseCount: Int? = null,
    var bookType: Int? = null
) : Serializable
