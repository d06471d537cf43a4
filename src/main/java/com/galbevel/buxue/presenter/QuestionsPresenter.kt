/*
 * Loads the question list through a lazily created QuestionModel and passes it to the view, or
 * signals an error.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.ExamEntity
import com.galbevel.buxue.model.QuestionModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.QuestionsView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionsPresenter(view: QuestionsView) : BasePresenter<QuestionsView>() {

    var mView: QuestionsView? = view
    val model: QuestionModel by lazy {
        QuestionModel()
    }

    fun getQuestions() {
        model.getQuestions(object : Callback<Any> {

            override fun onResponse(call: Call<Any>, response: Response<Any>) {

                // A missing body or missing data reaches onLoadSuccess as null rather than
                // onLoadError.
                mView?.onLoadSuccess((response.body() as BaseResponse<*>?)?.data as List<ExamEntity>?)
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // The stack trace is printed before the view is told, and the view gets no error
                // details.
                t.printStackTrace()
                mView?.onLoadError()
            }

        })
    }


}
