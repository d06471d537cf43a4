package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Asks for the sound of each word of a comma-joined list; the callback gets BaseResponse<List<String>>.
 */
public final class NumDateModel {
    /**
     * Raw cast so the wildcard callback takes the typed reply; the caller joins the words with
     * commas.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void getWordUrl(Callback<BaseResponse<?>> callback, String words) {
        ApiClient.Companion.getInstance().getService().getWordUrl(words).enqueue((Callback) callback);
    }
}
