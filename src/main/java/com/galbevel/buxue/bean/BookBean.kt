package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * A book of the shelf, as the study statistics record it.
 */
data class BookBean(
    var id: Int = 0,
    var bookType: Int = 0,
    var name: String? = null,
    var subtitle: String? = null,
    var thumb: String? = null
) : Serializable
