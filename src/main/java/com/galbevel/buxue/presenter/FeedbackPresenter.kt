/*
 * Sends feedback text and contact details through FeedbackModel, either general or tied to an
 * order number, and tells the FeedbackView in mView whether the call went through. Both methods
 * share the same callback shape.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.FeedbackModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.FeedbackView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackPresenter(view: FeedbackView) : BasePresenter<FeedbackView>() {

    val model: FeedbackModel by lazy { FeedbackModel() }

    var mView: FeedbackView? = view

    fun feedback(content: String, contact: String) {

        model.feedback(object : Callback<BaseResponse<String>> {
            override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
                mView?.onLoadError()
            }

            override fun onResponse(call: Call<BaseResponse<String>>, response: Response<BaseResponse<String>>) {
                // Any HTTP response, including an error status, is reported as success; only a
                // transport failure reaches onLoadError.
                mView?.onLoadSuccess()
            }

        }, content, contact)

    }


    /**
     * Same flow as feedback, with orderNo passed to the model ahead of the content and contact.
     */
    fun orderFeedback(orderNo: String, content: String, contact: String) {
        model.orderFeedback(object : Callback<BaseResponse<String>> {
            override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
                mView?.onLoadError()
            }

            override fun onResponse(call: Call<BaseResponse<String>>, response: Response<BaseResponse<String>>) {
                mView?.onLoadSuccess()
            }

        }, orderNo, content, contact)
    }
}
