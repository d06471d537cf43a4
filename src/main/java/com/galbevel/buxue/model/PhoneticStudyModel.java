package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Loads the sounds of a phonetic symbol's example words (BaseResponse<List<String>>) and its video URL.
 */
public final class PhoneticStudyModel {
    /**
     * The same word/audio call as NumDateModel.getWordUrl, but typed Callback<Object>; the body is
     * BaseResponse<List<String>>.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void getWordUrl(Callback<Object> callback, String words) {
        ApiClient.Companion.getInstance().getService().getWordUrl(words).enqueue((Callback) callback);
    }

    /**
     * data is the symbol's video URL as a plain string.
     */
    public final void getPhoneticInfo(Callback<BaseResponse<String>> callback, int id) {
        ApiClient.Companion.getInstance().getService().getPhoneticInfo(id).enqueue(callback);
    }
}
