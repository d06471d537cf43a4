/*
 * Queues the account-cancel request with the current user's token from AccountManager, read when
 * cancel is called, and passes the outcome to the callback.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.manager.AccountManager;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Cancels (deletes) the signed-in user's account.
 */
public final class CancellationModel {
    public final void cancel(Callback<BaseResponse<Object>> callback) {
        ApiClient.Companion.getInstance().getService().cancel(AccountManager.Companion.getUserToken()).enqueue(callback);
    }
}
