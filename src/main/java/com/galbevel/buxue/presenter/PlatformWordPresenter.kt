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
                // The body is forced non-null, so a response without a body throws here instead of
                // calling onLoadPlatformFailed. The list elements are untyped.
                mView?.onLoadPlatformSuccess((response.body()!! as BaseResponse<*>).data as List<*>)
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
                // its request. A missing body throws instead of reporting failure.
                mView?.onLoadWordSuccess(response.body()!!.data, word)
            }
        }, type, word)
    }

}
