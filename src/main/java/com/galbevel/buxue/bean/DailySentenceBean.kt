package com.galbevel.buxue.bean

import java.io.Serializable

/** The sentence of the day with its picture. */
class DailySentenceBean : Serializable {
    /**
     * All three may be null when the server leaves them out.
     */
    var en_sentence: String? = null
    var cn_sentence: String? = null
    var background_img: String? = null
}
