package com.galbevel.buxue.net.response

import com.galbevel.buxue.bean.WxPayOrder

/** A WeChat Pay order: its number and the request to hand to WeChat. */
class WxOrderResponse {
    var order_no: String = ""
    /**
     * A fresh WxPayOrder by default, so a reply without params still yields an object.
     */
    var params: WxPayOrder = WxPayOrder()
}
