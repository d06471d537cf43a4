package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.SplashModel
import com.galbevel.buxue.net.bean.ConfigBean
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.SplashView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashPresenter(view: SplashView): BasePresenter<SplashView?>() {
    private val model: SplashModel by lazy { SplashModel() }
    var mView: SplashView? = view
    fun requestAppConfig() {
        model.getAppConfig(object : Callback<BaseResponse<ConfigBean>> {
            override fun onResponse(call: Call<BaseResponse<ConfigBean>>, response: Response<BaseResponse<ConfigBean>>) {
                // A null body throws, so an error status without a body never reaches
                // onConfigSucc.
                mView?.onConfigSucc(response.body()!! ,response.code())
            }

            override fun onFailure(call: Call<BaseResponse<ConfigBean>>, t: Throwable) {
                mView?.onCofigError(t)
            }
        })
    }
}
