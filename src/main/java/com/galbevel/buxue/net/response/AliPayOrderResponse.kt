package com.galbevel.buxue.net.response

/** An Alipay order: its number and the signed order string. */
class AliPayOrderResponse {
    /**
     * Initialised, so a key absent from the reply leaves this default rather than null.
     */
    var order_no: String = ""
    var params: String = ""
}
