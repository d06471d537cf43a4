package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.bean.WeChatAccessTokenBean;

import retrofit2.Callback;

/**
 * Trades a WeChat sign-in code for WeChat's access token.
 */
public final class WXEntryModel {
    /**
     * The reply is WeChat's own shape, not wrapped in BaseResponse like the others.
     */
    public final void accessToken(Callback<WeChatAccessTokenBean> callback, String code) {
        ApiClient.Companion.getInstance().getService().accessToken(code).enqueue(callback);
    }
}
