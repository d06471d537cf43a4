package com.galbevel.buxue.bean

import java.io.Serializable

/** A word of a user's word book. */
class BookWord : Serializable {
    /**
     * All fields nullable; readers must cope with any of them missing.
     */
    var word: String? = null
    var trans: String? = null
    var audioUrl: String? = null
    var type: Int? = null
}
