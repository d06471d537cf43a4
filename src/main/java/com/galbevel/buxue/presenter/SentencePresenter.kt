/*
 * Loads one page of sentences for a given id and book type through SentenceModel. An isLoading
 * flag lets only one request run at a time. The play flag is passed back to the view with either
 * the result or the error.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.SentenceBean
import com.galbevel.buxue.model.SentenceModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.SentenceView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SentencePresenter(view: SentenceView, var id: Int, var bookType: Int): BasePresenter<SentenceView>() {
    /**
     * Set just before a request starts and cleared in both callbacks; while it is set, new calls
     * return without doing anything.
     */
    var isLoading: Boolean = false
    private val model: SentenceModel by lazy { SentenceModel() }
    var mView: SentenceView? = view
    fun requestCourseSentencesData(page: Int, play: Boolean) {
        if(isLoading) return
        isLoading = true
        model.loadSentences(object : Callback<Any?> {
            override fun onResponse(call: Call<Any?>?, response: Response<Any?>?) {
                // This is an unchecked cast. Null data (from a missing body or missing data) is
                // still reported as a success, so the view must handle null.
                mView?.onLoadSuccess((response?.body() as BaseResponse<List<SentenceBean?>?>?)?.data, play)
                isLoading = false
            }

            override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                mView?.onLoadError(play)
                isLoading = false
                // The stack trace is printed only after the view has been told and the flag has
                // been cleared.
                t?.printStackTrace()
            }

        }, id, page, bookType)
    }
}
