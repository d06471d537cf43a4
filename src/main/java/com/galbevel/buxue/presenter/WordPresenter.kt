/*
 * Requests one page of words for a single course id and book type and hands the decoded data list
 * to the view. isLoading is true from the moment a request starts until either callback runs, so
 * callers can skip overlapping page loads.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.WordModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.WordView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class WordPresenter(view: WordView, var id: Int, var bookType: Int) : BasePresenter<WordView>() {

    var isLoading = false

    private val model: WordModel by lazy {
        WordModel()
    }

    var mView: WordView? = view

    fun requestCourseWordsData(page: Int) {
        isLoading = true
        val ids = ArrayList<Int>()
        // The model takes a list of ids, so the one course id is wrapped in a single-element list.
        ids.add(id)
        model.loadWords(object : Callback<Any?> {
            override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                mView?.onLoadError()
                isLoading = false
                t?.printStackTrace()
            }

            override fun onResponse(call: Call<Any?>?, response: Response<Any?>?) {
                // A missing body or data passes null to onLoadSuccess rather than calling
                // onLoadError, while a non-list data value throws ClassCastException.
                mView?.onLoadSuccess((response?.body() as BaseResponse<*>?)?.data as List<*>?)
                isLoading = false
            }

        }, ids, page, bookType)
    }
}
