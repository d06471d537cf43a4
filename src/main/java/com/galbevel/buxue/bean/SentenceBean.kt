package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A sentence of a lesson with its start times (ms) in the British and American recordings.
 * sentenceType: 0 a text sentence, 1 the lesson title, 2 the lesson question.
 */
class SentenceBean(
    var id: Int?,
    var lesson_id: Int?,
    var en_content: String?,
    var cn_content: String?,
    var am_audio_start_time: Int?,
    var en_audio_start_time: Int?,
    var no: Int?,
    var start_time: Int?
) : Serializable {
    /**
     * Not a constructor parameter, so every new sentence starts as a text sentence.
     */
    var sentenceType: Int = 0
    /**
     * Null until set; the constructor takes only start times.
     */
    var am_audio_end_time: Int? = null
    var en_audio_end_time: Int? = null
    var isFooter: Boolean = false
    var selectText: String? = null
}
