package com.galbevel.buxue.bean

/** A word as one online dictionary (platform) gives it. */
class PlatformWordInfo {
    var type: String? = null
    var word: String? = null
    var phonetic: String? = null
    var audio: String? = null
    /**
     * Null when the dictionary gives no meanings.
     */
    var trans: List<String>? = null
}
