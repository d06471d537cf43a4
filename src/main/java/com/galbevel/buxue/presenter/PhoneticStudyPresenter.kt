/*
 * Fetches audio URLs for a list of words and the video for a phonetic id, reporting each outcome
 * to the view through separate success and error methods. Both requests go through a lazily
 * created PhoneticStudyModel. On success the view gets the whole BaseResponse. On error it gets a
 * Throwable, or null when the body is missing.
 */
package com.galbevel.buxue.presenter

import android.text.SpannableStringBuilder
import com.galbevel.buxue.model.PhoneticStudyModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.PhoneticStudyView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhoneticStudyPresenter(view: PhoneticStudyView) : BasePresenter<PhoneticStudyView>() {

    var mView: PhoneticStudyView? = view
    val model: PhoneticStudyModel by lazy {
        PhoneticStudyModel()
    }

    fun wordAudioUrl(words: List<String>) {
        // Joins the words with commas and no spaces, e.g. ["cat", "dog"] becomes "cat,dog"; an
        // empty list gives an empty string, which is still sent.
        val datas = SpannableStringBuilder()
        for (i in words.indices) {
            datas.append(words[i])
            if (i < words.size - 1) {
                datas.append(",")
            }
        }
        model.getWordUrl(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                mView?.onWordUrlError(t)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.body() == null) {
                    mView?.onWordUrlError(null)
                } else {
                    (response.body() as BaseResponse<List<String>>?)?.let {
                        mView?.onWordUrlSucc(it)
                    }
                }
            }

        }, datas.toString())
    }

    fun getPhoneticVideo(id : Int){
        model.getPhoneticInfo(object :Callback<BaseResponse<String>>{
            override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
                mView?.onPhoneticVideoError(t)
            }

            override fun onResponse(
                call: Call<BaseResponse<String>>,
                response: Response<BaseResponse<String>>
            ) {
                if(response.body() == null){
                    mView?.onPhoneticVideoError(null)
                }else{
                    mView?.onPhoneticVideoSucc(response.body()!!)
                }
            }

        },id)
    }


}
