package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * One word of a lesson, with its British and American sound and phonetic; book type 1 (high
 * school) books read the American ones, the others the British ones.
 */
class WordBean : Serializable {
    var id: Int? = null
    var lesson_id: Int? = null
    var en_content: String? = null
    var cn_content: String? = null
    var en_audio_url: String? = null
    var am_audio_url: String? = null
    var en_phonetic: String? = null
    var am_phonetic: String? = null

    /**
     * Every book type but 1, including 0 and 2, gets the British sound and phonetic.
     */
    fun getAudioUrl(bookType: Int): String? = if (bookType == 1) am_audio_url else en_audio_url

    fun getPhonetic(bookType: Int): String? = if (bookType == 1) am_phonetic else en_phonetic
}
