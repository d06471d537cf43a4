package com.galbevel.buxue.bean

import java.io.Serializable

/** A phonetic-exam question, shaped as a word-exam question. */
data class PhoneticExamEntity(var type: Int?, var q: ExamQuestion?, var a: ExamAnswer?) : Serializable {
    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy leave them out.
     */
    var isAnswered: Boolean = false
    var totalTime: Long = 0
}
