package com.galbevel.buxue.bean

import java.io.Serializable

/** A sentence-exam question (choice, ordering or blanks); right holds the 1-based right choices. */
class SentenceExamEntity : Serializable {
    var id: Int? = null
    var type: Int? = null
    var q: ExamQuestion? = null
    var a: ExamAnswer? = null
    var isAnswered: Boolean = false
    var isAnswerRight: Boolean = false
    var totalTime: Long = 0
}
