package com.galbevel.buxue.bean

import java.io.Serializable

/** A membership product; is_rec 1 marks the recommended one. */
class VipProduct : Serializable {
    var pid: String? = null
    var name: String? = null
    var price: String? = null
    var original_price: String? = null
    var days: Int? = null
    private var is_rec: Int? = null

    /**
     * A missing value reads as 0, not recommended.
     */
    fun is_rec(): Int = is_rec ?: 0
}
