package com.galbevel.buxue.net.response

import com.galbevel.buxue.bean.VipProduct

/** The membership products on sale. */
class VipProductResponse {
    /**
     * Starts as an empty list, so an absent key gives no products rather than null.
     */
    var product_list: List<VipProduct> = ArrayList()
}
