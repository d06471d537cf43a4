package com.galbevel.buxue.bean

/** A word tapped in a sentence: its sounds, phonetics and meanings by part of speech. */
class TranslateWordBean {
    var am_audio_url: String? = null
    var en_audio_url: String? = null
    var am_ph: String? = null
    var en_ph: String? = null
    var type: Int? = null
    var parts: ArrayList<WordPart>? = null
}

/**
 * One part of speech with its meanings.
 */
class WordPart {
    var part: String? = null
    var means: ArrayList<String>? = null
}
