package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.WordExamEntity
import com.galbevel.buxue.model.WordExamModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.WordExamView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WordExamPresenter(view: WordExamView) : BasePresenter<WordExamView>() {

    val model: WordExamModel by lazy {
        WordExamModel()
    }

    var mView: WordExamView? = view

    fun getWordExam(id: Int) {
        model.getWordExam(id, object : Callback<Any?> {
            override fun onFailure(call: Call<Any?>, t: Throwable) {
                mView?.onLoadError()
            }

            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                // Both casts are nullable, so a missing body or data gives null; a data value that
                // is not a list throws.
                mView?.onLoadSuccess((response.body() as BaseResponse<*>?)?.data as List<WordExamEntity>?)
            }
        })
    }
}
