package com.galbevel.buxue.bean

import java.io.Serializable

/** A word-book exercise question: the word it asks about, and its answer. */
class WordBookExamEntity : Serializable {
    var data: BookWord? = null
    var a: WordBookExamAnswer? = null
}

class WordBookExamAnswer : Serializable {
    /** The right spelling(s). */
    var right: List<String>? = null

    /** The given answer(s). */
    var answers: ArrayList<String>? = null

    /** Right when the given answers are the right ones in order, case aside. */
    val isAnswerRight: Boolean
        get() {
            // Missing answers or right words read as wrong.
            val given = answers ?: return false
            val rightWords = right ?: return false
            // Spaces at the ends and case are ignored: " Apple" matches "apple".
            return given.size == rightWords.size && given.indices.all { given[it].trim().equals(rightWords[it].trim(), true) }
        }

    /** The typed word: a spelling question's one answer, so it takes the place of the last one typed. */
    fun addAnswer(answer: String) {
        // Replaces the whole list, so only one answer is ever kept.
        answers = arrayListOf(answer)
    }

    fun removeAnswer(index: Int) {
        // Positions at or past the end are ignored.
        if (index < (answers?.size ?: 0)) answers!!.removeAt(index)
    }
}
