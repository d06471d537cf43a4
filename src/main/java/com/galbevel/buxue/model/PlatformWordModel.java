package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.PlatformWordInfo;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Loads the online dictionaries (BaseResponse<List<String>> of their types) and a word from one of them.
 */
public final class PlatformWordModel {
    /**
     * Raw cast; the body is BaseResponse<List<String>>, one dictionary type each.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadPlatform(Callback<Object> callback) {
        ApiClient.Companion.getInstance().getService().loadPlatform().enqueue((Callback) callback);
    }

    /**
     * type is one of the values loadPlatform returned; type and word both go as query parameters.
     */
    public final void loadPlatformWord(Callback<BaseResponse<PlatformWordInfo>> callback, String type, String word) {
        ApiClient.Companion.getInstance().getService().loadPlatformWord(type, word).enqueue(callback);
    }
}
