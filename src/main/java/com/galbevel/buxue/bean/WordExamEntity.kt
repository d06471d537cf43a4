package com.galbevel.buxue.bean

import java.io.Serializable

/** A word-exam question: type 1 listen, 2 word, 3 translation; right holds the 1-based right choices. */
data class WordExamEntity(var type: Int, var q: ExamQuestion?, var a: ExamAnswer?) : Serializable {
    /**
     * Outside the constructor, so left out of data-class equals, hashCode and copy.
     */
    var isAnswered: Boolean = false
    var totalTime: Long = 0
}
