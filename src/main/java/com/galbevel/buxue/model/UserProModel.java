package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.OrderBean;
import com.galbevel.buxue.manager.AccountManager;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;
import com.galbevel.buxue.net.response.AliPayOrderResponse;
import com.galbevel.buxue.net.response.VipProductResponse;
import com.galbevel.buxue.net.response.WxOrderResponse;

import retrofit2.Callback;

/**
 * The membership products, the signed-in user's orders by WeChat Pay or Alipay, and an order's
 * status.
 */
public final class UserProModel {
    public final void getVipProduct(Callback<BaseResponse<VipProductResponse>> callback) {
        ApiClient.Companion.getInstance().getService().getVipProduct().enqueue(callback);
    }

    public final void getWxOrder(String orderNo, Callback<BaseResponse<OrderBean>> callback) {
        ApiClient.Companion.getInstance().getService().getWxOrder(orderNo).enqueue(callback);
    }

    public final void payByWechat(String pid, Callback<BaseResponse<WxOrderResponse>> callback) {
        ApiClient.Companion.getInstance().getService().payByWechat(pid, AccountManager.Companion.getUserToken()).enqueue(callback);
    }

    public final void payByAlipay(String pid, Callback<BaseResponse<AliPayOrderResponse>> callback) {
        ApiClient.Companion.getInstance().getService().payByAlipay(pid, AccountManager.Companion.getUserToken()).enqueue(callback);
    }
}
