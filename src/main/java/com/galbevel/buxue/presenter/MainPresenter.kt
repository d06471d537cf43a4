/*
 * Asks MainModel for the latest app version and hands the update info to the MainView in mView.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.AppUpdateBean
import com.galbevel.buxue.model.MainModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.MainView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainPresenter(view: MainView) : BasePresenter<MainView>() {

    private val model: MainModel by lazy { MainModel() }

    var mView: MainView? = view

    fun requestNewVersion() {
        model.getNewVersion(object : Callback<BaseResponse<AppUpdateBean>> {
            // A failed request is dropped; the view gets no callback.
            override fun onFailure(call: Call<BaseResponse<AppUpdateBean>>?, t: Throwable?) {}

            override fun onResponse(call: Call<BaseResponse<AppUpdateBean>>?, response: Response<BaseResponse<AppUpdateBean>>?) {
                // A null response or body, or an error status, passes null to the view.
                mView?.getUpdateInfoSuccess(response?.body()?.data)
            }

        })
    }
}
