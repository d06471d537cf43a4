/*
 * Enqueues the app/version request on the shared client; the callback gets the update record
 * wrapped in BaseResponse, on the main thread.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.AppUpdateBean;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Asks for the app's latest version record.
 */
public final class MainModel {
    public final void getNewVersion(Callback<BaseResponse<AppUpdateBean>> callback) {
        ApiClient.Companion.getInstance().getService().getNewVersion().enqueue(callback);
    }
}
