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
    var right: List<Int>? = null
}
