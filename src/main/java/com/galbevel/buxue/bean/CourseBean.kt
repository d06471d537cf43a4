package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A lesson of a book: its titles, the audio and the start/end times (ms) of its spoken title and
 * question, and the book it belongs to. type 1 is an audio-only lesson.
 */
class CourseBean : Serializable {
    var id: Int? = null
    var no: Int? = null
    var page: String? = null
    var type: Int? = null
    var index: Int? = null
    var current_index: Int = 0
    var book_id: Int = 0
    var book_type: Int? = null
    /**
     * Defaults to an empty string, not null, unlike the other book fields.
     */
    var book_name: String? = ""
    var book_subTitle: String? = null
    var book_cover: String? = null
    var unit_count: Int = 0
    var course_count: Int = 0
    var en_title: String? = null
    var cn_title: String? = null
    var audioUrl: String? = null
    var titleStart: Int? = null
    /**
     * am_ and en_ fields are the same moments in the American and British recordings.
     */
    var am_title_start: Int? = null
    var en_title_start: Int? = null
    var am_title_end: Int? = null
    var en_title_end: Int? = null
    var questionSatrt: Int? = null
    var en_question: String? = null
    var cn_question: String? = null
    var am_question_start: Int? = null
    var en_question_start: Int? = null
    var am_question_end: Int? = null
    var en_question_end: Int? = null
    var lastStart: Int? = null
    /**
     * Null until the server sends the lesson's sentences.
     */
    var sentences: ArrayList<SentenceBean>? = null

    /** Copies the book's details and the lesson's place in it into the lesson (CourseActivity). */
    fun updateBookInfo(bookCover: String, bookName: String, index: Int, courseCount: Int, unitCount: Int?) {
        book_cover = bookCover
        book_name = bookName
        current_index = index
        course_count = courseCount
        // A missing unit count is stored as 0, since unit_count is not nullable.
        unit_count = unitCount ?: 0
    }
}
