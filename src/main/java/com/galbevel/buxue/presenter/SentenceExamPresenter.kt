package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.SentenceExamEntity
import com.galbevel.buxue.model.SentenceExamModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.SentenceExamView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The model call is typed Any, so the body is cast to the expected response shape here.
 */
class SentenceExamPresenter(view: SentenceExamView): BasePresenter<SentenceExamView?>() {
    val model: SentenceExamModel by lazy { SentenceExamModel() }
    var mView: SentenceExamView? = view
    fun getWordExam(id: Int) {
        model.getSentenceExam(id, object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // An unchecked cast: a body of another type throws here, while a null body yields
                // null data to the view.
                mView?.onLoadSuccess((response.body() as BaseResponse<List<SentenceExamEntity>?>?)?.data)
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                mView?.onLoadError()
            }
        })
    }
}
