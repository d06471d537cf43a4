package com.galbevel.buxue.bean

/** A membership order; order_status 1 is paid, 0 unpaid. */
class OrderBean {
    var order_no: String? = null
    var pid: String? = null
    var name: String? = null
    /**
     * Kept as the server's text; parse it before any arithmetic.
     */
    var price: String? = null
    var pay_type: Int? = null
    var order_status: Int? = null
    var create_time: Long? = null
}
