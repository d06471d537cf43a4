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

    /** The picked choice of a single-choice question, 0-based. */
    var answer: Int? = null

    /** The words given, in order, for a blank or word-order question. */
    var mAnswer: List<String>? = null

    /** Picks choice index (0-based) of a single-choice question; -1 takes the pick back. */
    fun updateAnswer(index: Int) {
        // Any negative index clears the pick.
        answer = if (index < 0) null else index
        isAnswered = answer != null
        // Only the first right choice counts: right [3] with index 2 is right.
        isAnswerRight = answer != null && a?.right?.firstOrNull() == index + 1
    }

    /** Sets the words given; null while the answer is not complete. */
    fun updateAnswer(words: ArrayList<String>?) {
        mAnswer = words
        // An empty list counts as unanswered, the same as null.
        isAnswered = !words.isNullOrEmpty()
        // Maps 1-based numbers to words: right [2, 1] over choices ["he", "is"] gives ["is",
        // "he"]; throws if choices is null.
        val rightWords = a?.right?.map { a!!.choices!![it - 1] }
        // Word by word in order, case ignored.
        isAnswerRight = words != null && rightWords != null && words.size == rightWords.size &&
                words.indices.all { words[it].equals(rightWords[it], true) }
    }
}
