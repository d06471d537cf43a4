package com.galbevel.buxue.bean

import java.io.Serializable

/** A practice word of a phonetic symbol, with its sound. */
class PhoneticPractiseEntity : Serializable {
    var word: String? = null
    var phonetic: String? = null
    var trans: String? = null
    /**
     * Every field may be null when the data omits it.
     */
    var audio: String? = null
}
