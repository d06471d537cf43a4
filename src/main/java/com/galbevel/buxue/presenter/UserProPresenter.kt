/*
 * Drives the membership purchase screen by fetching the product list, placing WeChat or Alipay
 * orders through UserProModel and reporting each stage to the attached view. A WeChat order saves
 * the returned order number in orderNo, then hands the signed payment fields to the WeChat SDK.
 * checkPayResult polls that saved order once a second until the server reports status 1, then
 * reloads the user info and posts an AccountInfoChangeEvent. Because orderNo is shared between
 * these calls, polling is only meaningful after an order call has stored a number.
 */
package com.galbevel.buxue.presenter

import android.content.Context
import android.os.Handler
import com.galbevel.buxue.bean.OrderBean
import com.galbevel.buxue.bean.UserInfo
import com.galbevel.buxue.bean.WxPayOrder
import com.galbevel.buxue.event.AccountInfoChangeEvent
import com.galbevel.buxue.model.UserModel
import com.galbevel.buxue.model.UserProModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.net.response.AliPayOrderResponse
import com.galbevel.buxue.net.response.VipProductResponse
import com.galbevel.buxue.net.response.WxOrderResponse
import com.galbevel.buxue.view.UserProView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserProPresenter(val context: Context, view: UserProView) : BasePresenter<UserProView>() {

    val model: UserProModel by lazy {
        UserProModel()
    }

    val userModel by lazy {
        UserModel()
    }

    private var orderNo = ""
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so the
     * presenter must be created on a thread with a Looper (normally the main thread) for the
     * delayed polling to run.
     */
    private val handler = Handler()

    /**
     * Every callback reaches the view through this nullable field, so setting it to null turns
     * later network results into no-ops.
     */
    var mView: UserProView? = view

    fun getProductInfo() {
        model.getVipProduct(object : Callback<BaseResponse<VipProductResponse>> {
            override fun onResponse(call: Call<BaseResponse<VipProductResponse>>, response: Response<BaseResponse<VipProductResponse>>) {
                // isSuccessful accepts any 2xx code; the body is then force-unwrapped, so a 2xx
                // reply with no body throws instead of reporting failure.
                if (response.isSuccessful) {
                    mView?.onGetProductSuccess(response.body()!!.data)
                } else {
                    mView?.onGetProductFail()
                }
            }

            override fun onFailure(call: Call<BaseResponse<VipProductResponse>>, t: Throwable) {
                mView?.onGetProductFail()
            }

        })
    }

    fun checkPayResult() {
        model.getWxOrder(orderNo, object : Callback<BaseResponse<OrderBean>> {
            override fun onFailure(call: Call<BaseResponse<OrderBean>>, t: Throwable) {
                mView?.onPayFail()
            }

            override fun onResponse(call: Call<BaseResponse<OrderBean>>,
                                    response: Response<BaseResponse<OrderBean>>) {
                val data = response.body()
                // Only status 1 counts as paid. Any other value, including a missing body or data,
                // schedules another check one second later, so polling ends only on status 1 or a
                // network failure.
                if (data?.data?.order_status == 1) {
                    getUserInfo()
                    // Posted alongside the user-info reload, so other screens refresh without
                    // waiting for that request to return.
                    EventBus.getDefault().post(AccountInfoChangeEvent(2))
                } else {
                    handler.postDelayed({
                        checkPayResult()
                    }, 1000)
                }
            }
        })
    }

    private fun getUserInfo() {
        userModel.getUserInfo(object : Callback<BaseResponse<UserInfo>> {
            override fun onFailure(call: Call<BaseResponse<UserInfo>>, t: Throwable) {
            }

            override fun onResponse(call: Call<BaseResponse<UserInfo>>, response: Response<BaseResponse<UserInfo>>) {
                // Body, data and vip_expire_time are all force-unwrapped, so a reply missing any
                // of them throws rather than calling the view.
                mView?.onPaySuccess(response.body()!!.data!!.vip_expire_time!!)
            }
        })
    }

    /**
     * 微信下单
     */
    fun wechatOrder(pid: String) {
        // payType 0 marks the WeChat path; onOrderComplete is sent with the same value once the
        // server answers, whatever the status.
        mView?.onOrdering(payType = 0)
        model.payByWechat(pid, object : Callback<BaseResponse<WxOrderResponse>> {
            override fun onResponse(call: Call<BaseResponse<WxOrderResponse>>, response: Response<BaseResponse<WxOrderResponse>>) {
                mView?.onOrderComplete(payType = 0)
                // Unlike getProductInfo, this requires exactly HTTP 200, so other 2xx codes are
                // reported as a payment failure.
                if (response.code() == 200) {
                    // Stored before the SDK is invoked so that a later checkPayResult polls this
                    // order and not an earlier one.
                    orderNo = response.body()!!.data!!.order_no
                    payByWechat(response.body()!!.data!!.params)
                } else {
                    mView?.onPayFail()
                }
            }

            override fun onFailure(call: Call<BaseResponse<WxOrderResponse>>, t: Throwable) {
                mView?.onPayFail()
            }
        })
    }

    /**
     * 支付宝下单
     */
    fun alipayOrder(pid: String) {
        mView?.onPaying()
        model.payByAlipay(pid, object : Callback<BaseResponse<AliPayOrderResponse>> {
            override fun onResponse(call: Call<BaseResponse<AliPayOrderResponse>>, response: Response<BaseResponse<AliPayOrderResponse>>) {
                // No status check here: the body and data are force-unwrapped, so an error reply
                // throws instead of reaching onPayFail.
                orderNo = response.body()!!.data!!.order_no
                payByAlipay(response.body()!!.data!!.params)
            }

            override fun onFailure(call: Call<BaseResponse<AliPayOrderResponse>>, t: Throwable) {
                mView?.onPayFail()
            }

        })
    }

    /**
     * 调起微信支付接口
     */
    private fun payByWechat(wxPayOrder: WxPayOrder) {
        // Each server-signed field is copied unchanged into the SDK request; changing any one of
        // them would invalidate the signature the server computed.
        val request = PayReq()
        request.appId = wxPayOrder.appid
        request.partnerId = wxPayOrder.partnerid
        request.prepayId = wxPayOrder.prepayid
        request.packageValue = wxPayOrder.packageValue
        request.timeStamp = wxPayOrder.timestamp
        request.sign = wxPayOrder.sign
        request.nonceStr = wxPayOrder.noncestr
        // sendReq only opens the WeChat app; the payment result does not come back through this
        // presenter, which is why checkPayResult asks the server instead.
        WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID").sendReq(request)
    }

    private fun payByAlipay(params: String) {
    }
}
