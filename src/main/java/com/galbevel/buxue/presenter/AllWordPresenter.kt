/*
 * Loads the word groups of one book for an AllWordView. The model request carries bookId and
 * bookType, and the response's data field is cast to a list of WordGroupBean and handed to
 * onLoadSuccess. A missing response body yields null, so the view receives a null list rather than
 * an error; only a transport failure reaches onLoadError.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.WordGroupBean
import com.galbevel.buxue.model.AllWordModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.AllWordView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllWordPresenter(view:AllWordView, bookId:Int, bookType:Int):BasePresenter<AllWordView>() {

    var mView:AllWordView? = view
    var bookId = bookId
    var bookType = bookType
    private val model: AllWordModel by lazy { AllWordModel() }

    fun requestCourseWordsData() {
        model.loadWords(object : Callback<Any?> {
            override fun onResponse(call: Call<Any?>?, response: Response<Any?>?) {
                mView?.let {
                    var bean = if(response != null && response.body() != null){
                        (response.body() as BaseResponse<*>).data
                    }else {
                        null
                    }
                    it.onLoadSuccess(bean as List<WordGroupBean>?)
                }
            }

            override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                mView?.let {
                    it.onLoadError()
                }
                t?.printStackTrace()
            }
        }, bookId, bookType)
    }


}
