package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.PlatformWordInfo
import com.galbevel.buxue.model.PlatformWordModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.WordPlatformView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlatformWordPresenter(view: WordPlatformView) : BasePresenter<WordPlatformView>() {


    private val model: PlatformWordModel by lazy {
        PlatformWordModel()
    }

    private var mView: WordPlatformView? = view

    fun requestPlatform() {

        model.loadPlatform(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                mView?.onLoadPlatformFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // A response without a body or without data reports onLoadPlatformFailed. The list
                // elements are untyped.
                ((response.body() as BaseResponse<*>?)?.data as List<*>?)?.let { mView?.onLoadPlatformSuccess(it) } ?: mView?.onLoadPlatformFailed()
            }

        })

    }

    fun requestWord(type: String, word: String) {
        model.loadPlatformWord(object : Callback<BaseResponse<PlatformWordInfo>> {
            override fun onFailure(call: Call<BaseResponse<PlatformWordInfo>>, t: Throwable) {
                mView?.onLoadWordFailed()
            }

            override fun onResponse(call: Call<BaseResponse<PlatformWordInfo>>, response: Response<BaseResponse<PlatformWordInfo>>) {
                // The requested word is passed back with the result so the view can match it to
                // its request. A missing body reports failure.
                response.body()?.let { mView?.onLoadWordSuccess(it.data, word) } ?: mView?.onLoadWordFailed()
            }
        }, type, word)
    }

}
