/*
 * Fetches the current user's information through UserModel. On success it stores the VIP expiry
 * time in AccountManager and then passes the user data to the view.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.UserInfo
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.model.UserModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.UserView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserPresenter(view: UserView): BasePresenter<UserView?>() {
    val model: UserModel by lazy { UserModel() }
    var mView: UserView? = view
    fun getUserInfo() {
        // The callback's types allow a null body and null data, and onResponse checks for both.
        model.getUserInfo(object : Callback<BaseResponse<UserInfo?>?> {
            override fun onResponse(call: Call<BaseResponse<UserInfo?>?>, response: Response<BaseResponse<UserInfo?>?>) {
                // A missing body or missing data is reported the same way as a network failure.
                if(response.body()?.data == null) {
                    mView?.getUserInfoFail()
                } else {
                    // The expiry time is stored before the view is told, so the account state is
                    // updated even if the view has since been set to null.
                    AccountManager.setVipExpireTime(response.body()!!.data!!.vip_expire_time)
                    mView?.getUserInfoSuccess(response.body()!!.data!!)
                }
            }

            override fun onFailure(call: Call<BaseResponse<UserInfo?>?>, t: Throwable) {
                mView?.getUserInfoFail()
            }
        })
    }
}
