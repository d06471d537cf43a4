package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.OrderBean;
import com.galbevel.buxue.manager.AccountManager;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import java.util.ArrayList;

import retrofit2.Callback;

/**
 * Asks for the signed-in user's orders.
 */
public final class OrderModel {
    public final void getOrderList(Callback<BaseResponse<ArrayList<OrderBean>>> callback) {
        ApiClient.Companion.getInstance().getService().getOrderList(AccountManager.Companion.getUserToken()).enqueue(callback);
    }
}
