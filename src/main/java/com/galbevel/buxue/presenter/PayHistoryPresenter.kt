/*
 * Fetches the user's order list through OrderModel and hands it to the PayHistoryView in mView.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.OrderBean
import com.galbevel.buxue.model.OrderModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.PayHistoryView

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PayHistoryPresenter(view: PayHistoryView) : BasePresenter<PayHistoryView>() {

    val model: OrderModel by lazy { OrderModel() }
    var mView: PayHistoryView? = view

    fun getOrderList() {
        // Each call starts a new request; the result is delivered through this callback rather
        // than returned.
        model.getOrderList(object : Callback<BaseResponse<ArrayList<OrderBean>>> {
            override fun onResponse(call: Call<BaseResponse<ArrayList<OrderBean>>>, response: Response<BaseResponse<ArrayList<OrderBean>>>) {
                // A response with no body (an error status) passes null, which the view shows as no
                // orders.
                mView?.getOrderListSuccess(response.body()?.data)
            }

            // Transport failures are dropped, so the view receives no callback at all.
            override fun onFailure(call: Call<BaseResponse<ArrayList<OrderBean>>>, t: Throwable) {
            }

        })
    }
}
