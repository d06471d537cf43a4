/*
 * Sends the cancellation request through CancellationModel and reports the outcome to a
 * CancellationView that the presenter holds strongly.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.CancellationModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.CancellationView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CancellationPresenter(view: CancellationView): BasePresenter<CancellationView>() {

    var mView: CancellationView? = view
    val model: CancellationModel by lazy { CancellationModel() }

    fun cancel() {
        model.cancel(object : Callback<BaseResponse<Any>> {
            override fun onResponse(
                call: Call<BaseResponse<Any>>,
                response: Response<BaseResponse<Any>>
            ) {
                // Only a body with code 0 counts as success, and the return skips the error call.
                // A null body, as on an HTTP error status, or any other code falls through to
                // onLoadError.
                response.body()?.let {
                    if(it.code == 0) {
                        mView?.let {
                            it.onLoadSuccess()
                        }
                        return
                    }
                }
                mView?.let {
                    it.onLoadError()
                }
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                mView?.let {
                    it.onLoadError()
                }
            }

        })
    }

}
