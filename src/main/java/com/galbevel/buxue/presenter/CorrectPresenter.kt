/*
 * Sends a correction for a lesson and loads a book's lesson list through CorrectModel, reporting
 * each result to the CorrectView. The two requests are independent and use separate view
 * callbacks: onLoadSuccess and onLoadError for the correction, onLoadLessonSuccess and
 * onLoadLessonFailed for the list.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.model.CorrectModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.CorrectView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CorrectPresenter(view:CorrectView):BasePresenter<CorrectView>() {

    var mView:CorrectView? = view
    val model: CorrectModel by lazy { CorrectModel() }

    fun correct(content: String, lesson_id:Int, bookType:Int) {
        model.correct(object : Callback<BaseResponse<String>> {

            override fun onResponse(
                call: Call<BaseResponse<String>>,
                response: Response<BaseResponse<String>>
            ) {
                // Only the server's code 0 is a kept report; an error status has no body.
                mView?.let {
                    if (response.body()?.code == 0) it.onLoadSuccess() else it.onLoadError()
                }
            }

            override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
                mView?.let {
                    it.onLoadError()
                }
            }
        }, content, lesson_id, bookType)
    }

    fun getLessonList(bookId: Int, bookType: Int) {
        model.getLessonList(object: Callback<Any?> {
            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                mView?.let {
                    // A null body gives null data, and null data goes to onLoadLessonFailed
                    // through the elvis; an empty list still counts as success. The unchecked cast
                    // expects data to be a list of CourseBean.
                    var bean = (response.body() as BaseResponse<*>?)?.data
                    (bean as List<CourseBean>?)?.let { list -> it.onLoadLessonSuccess(list) } ?: it.onLoadLessonFailed()
                }
            }
            // Network failures share the same failed callback as an absent list.
            override fun onFailure(call: Call<Any?>, t: Throwable) {
                mView?.let {
                    it.onLoadLessonFailed()
                }
            }
        }, bookId, bookType)
    }

}
