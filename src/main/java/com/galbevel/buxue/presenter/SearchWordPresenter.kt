/*
 * Looks up a single word through SearchWordModel and passes the result to the view. Only a failed
 * call is reported as an error; any received response counts as success.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.WordInfo
import com.galbevel.buxue.model.SearchWordModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.SearchWordView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchWordPresenter(view: SearchWordView): BasePresenter<SearchWordView>() {
    val model: SearchWordModel by lazy {
        SearchWordModel()
    }
    var mView: SearchWordView? = view

    /**
     * The callback comes before the word in the model call's argument order.
     */
    fun searchWord(word: String) {
        model.searchWord(object : Callback<BaseResponse<WordInfo>> {
            override fun onFailure(call: Call<BaseResponse<WordInfo>>, t: Throwable) {
                mView?.onSearchError()
            }

            override fun onResponse(call: Call<BaseResponse<WordInfo>>, response: Response<BaseResponse<WordInfo>>) {
                // The data may be null, from a missing body or missing data, and it is passed on
                // unchanged, so the view has to handle a null word.
                mView?.onSearchSuccess(response.body()?.data)
            }
        }, word)
    }
}
