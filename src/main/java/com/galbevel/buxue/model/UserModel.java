package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.UserInfo;
import com.galbevel.buxue.manager.AccountManager;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Asks for the signed-in user's info.
 */
public final class UserModel {
    public final void getUserInfo(Callback<BaseResponse<UserInfo>> callback) {
        ApiClient.Companion.getInstance().getService().getUserInfo(AccountManager.Companion.getUserToken()).enqueue(callback);
    }
}
