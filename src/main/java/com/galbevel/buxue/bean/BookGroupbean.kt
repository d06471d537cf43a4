package com.galbevel.buxue.bean

import java.io.Serializable

/** A named group of books on the home page. */
class BookGroupbean : Serializable {
    var id: Int? = null
    var title: String? = null
    /**
     * May be null as well as empty when the server omits it.
     */
    var list: ArrayList<BookBean>? = null
}
