/*
 * Requests a phonetic exam by id through a lazily created WordExamModel and hands the result to
 * the view, which receives either the exam list or an error signal.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.ExamEntity
import com.galbevel.buxue.model.WordExamModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.PhoneticExamView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhoneticExamPresenter(view: PhoneticExamView) : BasePresenter<PhoneticExamView>() {

    var mView: PhoneticExamView? = view
    val model: WordExamModel by lazy {
        WordExamModel()
    }

    fun getWordExam(id: Int) {
        model.getPhoneticExam(id, object : Callback<Any> {

            override fun onResponse(call: Call<Any>, response: Response<Any>) {

                // A response with no body or no data passes null to onLoadSuccess instead of
                // onLoadError.
                mView?.onLoadSuccess((response.body() as BaseResponse<*>?)?.data as List<ExamEntity>?)
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // The view is told of the failure without the Throwable.
                mView?.onLoadError()
            }

        })
    }


}
