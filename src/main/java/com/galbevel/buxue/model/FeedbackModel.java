/*
 * Posts feedback as form fields through the shared ApiService. Both calls are enqueued, so they
 * return at once, and the callback later gets the server's string reply wrapped in BaseResponse.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Sends feedback on the app or on an order.
 */
public final class FeedbackModel {
    public final void feedback(Callback<BaseResponse<String>> callback, String content, String contact) {
        ApiClient.Companion.getInstance().getService().feedback(content, contact).enqueue(callback);
    }

    /**
     * The order number goes out as the order_no field, alongside content and contact.
     */
    public final void orderFeedback(Callback<BaseResponse<String>> callback, String orderNo, String content, String contact) {
        ApiClient.Companion.getInstance().getService().orderFeedback(orderNo, content, contact).enqueue(callback);
    }
}
