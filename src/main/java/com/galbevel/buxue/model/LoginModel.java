package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.LoginBean;
import com.galbevel.buxue.bean.LoginParam;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Signs in on the server with a WeChat or QQ sign-in (loginType 3: WeChat, 4: QQ).
 */
public final class LoginModel {
    /**
     * loginType goes as login_type (3 WeChat, 4 QQ); the param's token, openId and expiry go as
     * form fields.
     */
    public final void login(Callback<BaseResponse<LoginBean>> callback, int loginType, LoginParam param) {
        ApiClient.Companion.getInstance().getService().login(loginType, param.getAccess_token(), param.getOpenId(), param.getExpires_time()).enqueue(callback);
    }
}
