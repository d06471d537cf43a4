/*
 * Requests audio URLs for a list of words: wordAudioUrl joins them into one comma-separated
 * string, sends it through NumDateModel and passes the whole response or the error to the
 * NumDateView in mView.
 */
package com.galbevel.buxue.presenter

import android.text.SpannableStringBuilder

import com.galbevel.buxue.model.NumDateModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.NumDateView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NumDatePresenter(view: NumDateView) : BasePresenter<NumDateView>() {

    val model: NumDateModel by lazy { NumDateModel() }

    var mView: NumDateView? = view


    fun wordAudioUrl(words: MutableList<String>) {
        // For ["one", "two"] the loop builds "one,two"; an empty list sends an empty string.
        val datas = SpannableStringBuilder()
        for (i in 0 until words.size) {
            datas.append(words[i])
            if (i < words.size - 1) {
                datas.append(",")
            }
        }
        model.getWordUrl(object : Callback<BaseResponse<*>> {
            override fun onFailure(call: Call<BaseResponse<*>>, t: Throwable) {
                mView?.onWordUrlError(t)
            }

            override fun onResponse(call: Call<BaseResponse<*>>, response: Response<BaseResponse<*>>) {
                val data = response.body()
                // A response without a body is ignored, so the view hears nothing.
                data?.let {
                    mView?.onWordUrlSucc(it)
                }
            }

        },datas.toString())
    }

}
