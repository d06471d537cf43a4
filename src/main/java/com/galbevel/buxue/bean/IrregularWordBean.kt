package com.galbevel.buxue.bean

/** An irregular verb with its past and past participle. */
class IrregularWordBean {
    /**
     * All fields may be null when the data leaves them out.
     */
    var word: String? = null
    var past: String? = null
    var past_participle: String? = null
    var trans: String? = null
}
