package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A lesson of a book: its audio and the book it belongs to (the fields the player and its
 * notification read).
 */
class CourseBean : Serializable {
    var no: Int? = null
    var page: String? = null
    var book_id: Int = 0
    var book_name: String? = null
    var book_cover: String? = null
    var current_index: Int = 0
    var course_count: Int = 0
    var audioUrl: String? = null
}
