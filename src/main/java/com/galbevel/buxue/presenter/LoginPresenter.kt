/*
 * Signs users in through WeChat or QQ and then with the app's own server. QQ login uses a Tencent
 * instance created on first use, whose results reach mUiListener, which calls login with type 4.
 * login posts to LoginModel, stores the returned user in AccountManager, broadcasts an
 * AccountInfoChangeEvent and tells the LoginView.
 */
package com.galbevel.buxue.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build

import com.galbevel.buxue.bean.LoginBean
import com.galbevel.buxue.bean.LoginParam
import com.galbevel.buxue.event.AccountInfoChangeEvent
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.model.LoginModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.LoginView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenter(val context: Context, view: LoginView) : BasePresenter<LoginView>() {

    val model: LoginModel by lazy { LoginModel() }

    var mView: LoginView? = view

    /**
     * Created on the first loginWithQQ call and reused afterwards.
     */
    private var mTencent: Tencent? = null

    /**
     * Starts WeChat authorization; WeChat answers wxapi.WXEntryActivity, and LoginActivity signs in
     * through login() with the token it gets.
     */
    fun loginWithWechat() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "buxue_login"
        WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID").sendReq(req)
    }

    fun loginWithQQ() {
        if (null == mTencent) {
            Tencent.setIsPermissionGranted(true, Build.MODEL)
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.applicationContext, "com.galbevel.buxue.buxue.fileprovider")
        }
        // With a still valid session no login screen opens and nothing is reported to the view.
        if (null != mTencent && mTencent?.isSessionValid!!.not()) {
            // The cast needs context to be an Activity; any other Context throws
            // ClassCastException.
            mTencent?.login(context as Activity, "all", mUiListener)
        }
    }

    private val mUiListener = object : IUiListener {
        override fun onComplete(p0: Any?) {
            // Only a JSONObject result is used; the token, open id and expiry are read with opt
            // getters, which give empty or zero values for missing keys.
            if (p0 is JSONObject) {
                // login type 4: QQ
                login(4, LoginParam(
                        access_token = p0.optString("access_token"),
                        openId = p0.optString("openid"),
                        expires_time = p0.optLong("expires_time")))
            }
        }

        override fun onCancel() {

        }

        override fun onError(p0: UiError?) {

        }

        override fun onWarning(p0: Int) {}

    }

    fun login(loginType: Int, loginParam: LoginParam) {
        model.login(object : Callback<BaseResponse<LoginBean>> {
            override fun onFailure(call: Call<BaseResponse<LoginBean>>, t: Throwable) {
                mView?.loginFail()
            }

            override fun onResponse(call: Call<BaseResponse<LoginBean>>, response: Response<BaseResponse<LoginBean>>) {
                // Success needs non-null data in the body; an error status or empty data calls
                // loginFail instead.
                if (null != response.body()?.data) {
                    AccountManager.setUserInfo(response.body()!!.data)
                    // The user is stored first, so event subscribers reading AccountManager find
                    // the new account.
                    EventBus.getDefault().post(AccountInfoChangeEvent(0))
                    mView?.loginSuccess()
                } else {
                    mView?.loginFail()
                }
            }

        }, loginType, loginParam)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the activity result to the Tencent SDK together with mUiListener, which is how a
        // QQ login result comes back to this presenter.
        Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener)
    }
}
