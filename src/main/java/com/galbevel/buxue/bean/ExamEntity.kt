package com.galbevel.buxue.bean

import java.io.Serializable

/** A question with its answer, as a phonetic exam or the FAQ list delivers it. */
class ExamEntity : Serializable {
    var id: Int? = null
    var type: Int? = null
    var q: ExamQuestion? = null
    var a: ExamAnswer? = null
}

class ExamQuestion : Serializable {
    var title: String? = null
    var subtitle: String? = null
    var word: String? = null
    var trans: String? = null
    var audio: String? = null
    var sentence: String? = null
}

class ExamAnswer : Serializable {
    var choices: List<String>? = null
    /**
     * Holds 1-based choice numbers, while answers holds 0-based ones.
     */
    var right: List<Int>? = null

    /** The picked choices, 0-based, in the order picked. */
    var answers: ArrayList<Int>? = null

    /** The first picked choice, 0-based; -1 when none is picked. */
    val myAnswer: Int
        get() = answers?.firstOrNull() ?: -1

    /** Right when the picked choices are the right ones, all of them and no other. */
    val isAnswerRight: Boolean
        get() = answers?.map { it + 1 }?.sorted() == right?.sorted()

    fun isAnswerSelect(index: Int): Boolean = answers?.contains(index) == true

    /**
     * Shifts the 0-based index to the 1-based numbering of right.
     */
    fun isRightAnswer(index: Int): Boolean = right?.contains(index + 1) == true

    fun addAnswer(index: Int) {
        if (answers == null) answers = ArrayList()
        // Duplicates are not checked; adding a choice twice stores it twice.
        answers!!.add(index)
    }

    fun removeAnswer(index: Int) {
        // Kotlin's remove takes an element, so this drops the choice number itself, first
        // occurrence only.
        answers?.remove(index)
    }
}
