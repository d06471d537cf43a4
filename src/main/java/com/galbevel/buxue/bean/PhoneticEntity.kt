package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A phonetic symbol, as read from the asset phonetic/<symbol>.json: its id (the key of its sound,
 * its recording and its practice words), the symbol, its example words and the pairs of symbols it
 * is told apart from.
 */
class PhoneticEntity(var id: Int = 0, var title: String? = null) : Serializable {
    /**
     * Both lists stay null when the JSON leaves them out.
     */
    var words: ArrayList<String>? = null
    var compare: ArrayList<PhoneticCompareEntity>? = null
}
