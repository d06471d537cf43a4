/*
 * Exchanges a WeChat authorization code for an access token through WXEntryModel and passes the
 * token bean, or an error, to the view.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.WXEntryModel
import com.galbevel.buxue.net.bean.WeChatAccessTokenBean
import com.galbevel.buxue.view.WXEntryView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WXEntryPresenter(view: WXEntryView) : BasePresenter<WXEntryView>() {
    val model: WXEntryModel by lazy {
        WXEntryModel()
    }

    var mView: WXEntryView? = view

    fun accessToken(code: String) {
        // The callback comes first and the code last in this model call.
        model.accessToken(object : Callback<WeChatAccessTokenBean> {
            override fun onFailure(call: Call<WeChatAccessTokenBean>, t: Throwable) {
                mView?.onLoadError()
            }

            override fun onResponse(call: Call<WeChatAccessTokenBean>, response: Response<WeChatAccessTokenBean>) {
                // Retrofit leaves the body null for non-2xx replies or empty content, so both
                // cases are reported as a load error.
                if (response.body() != null) {
                    mView?.onLoadSuccess(response.body()!!)
                } else {
                    mView?.onLoadError()
                }
            }
        }, code)
    }

}
