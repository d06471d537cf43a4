/*
 * A word book's id, name and cover picture.
 */
package com.galbevel.buxue.bean

import java.io.Serializable

/** A word book. */
class WordBookBean : Serializable {
    var id: Int = 0
    var name: String? = null
    var thumb: String? = null
}
