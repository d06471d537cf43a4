package com.galbevel.buxue.bean

import java.io.Serializable

/** The words of one lesson of a book, as the book's word list delivers them. */
class WordGroupBean : Serializable {
    var lesson_id: Int? = null
    var lesson_no: Int? = null
    var title: String? = null
    /**
     * May be null when a lesson has no words.
     */
    var list: List<WordBean>? = null
}
