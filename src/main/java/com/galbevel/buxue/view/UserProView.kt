package com.galbevel.buxue.view

import com.galbevel.buxue.net.response.VipProductResponse

/**
 * Receives the membership products and the steps of buying one: ordering, paying, the new expiry
 * time (seconds) once paid, or a failure.
 */
interface UserProView {
    fun onGetProductSuccess(productResponse: VipProductResponse)

    fun onGetProductFail()

    fun onPaying()

    fun onPaySuccess(time: Long)

    fun onPayFail(msg: String? = null)

    fun onOrdering(payType: Int)

    fun onOrderComplete(payType: Int)

    fun onOrderFail()
}
