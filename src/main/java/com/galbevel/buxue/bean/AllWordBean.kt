package com.galbevel.buxue.bean

import java.io.Serializable

/** One row of a book's word list: a lesson header (type 0) or a word (type 1). */
class AllWordBean : Serializable {
    var lessonId: Int = 0
    var type: Int = 0
    var lesson_no: Int = 0
    var lesson_title: String? = null
    var word: WordBean? = null
}
