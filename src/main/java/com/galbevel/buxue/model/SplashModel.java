/*
 * Enqueues app/config with no arguments; the callback gets the ConfigBean of ad and splash
 * settings inside BaseResponse, on the main thread.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.bean.ConfigBean;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Loads the app's start-up configuration.
 */
public final class SplashModel {
    public final void getAppConfig(Callback<BaseResponse<ConfigBean>> callback) {
        ApiClient.Companion.getInstance().getService().getAppConfig().enqueue(callback);
    }
}
