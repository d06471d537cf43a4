package com.galbevel.buxue.bean

import java.io.Serializable

/** A group of essence books (bookType 2). */
class EssenceGroupBean : Serializable {
    var id: Int? = null
    var title: String? = null
    /**
     * May be null as well as empty.
     */
    var list: ArrayList<BookBean>? = null
}
