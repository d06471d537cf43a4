/*
 * Requests the app configuration through SplashModel and reports the result to the view.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.SplashModel
import com.galbevel.buxue.net.bean.ConfigBean
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.SplashView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SplashPresenter(view: SplashView): BasePresenter<SplashView?>() {
    private val model: SplashModel by lazy { SplashModel() }
    var mView: SplashView? = view
    fun requestAppConfig() {
        model.getAppConfig(object : Callback<BaseResponse<ConfigBean>> {
            // Any response with a body counts as success, whatever its status code, and the code
            // is passed along so the view can check it.
            override fun onResponse(call: Call<BaseResponse<ConfigBean>>, response: Response<BaseResponse<ConfigBean>>) {
                // An error status without a body reaches onCofigError as an HttpException.
                response.body()?.let { mView?.onConfigSucc(it, response.code()) } ?: mView?.onCofigError(HttpException(response))
            }

            // Network or conversion errors pass their own Throwable to the same error method that
            // is used for a missing body.
            override fun onFailure(call: Call<BaseResponse<ConfigBean>>, t: Throwable) {
                mView?.onCofigError(t)
            }
        })
    }
}
