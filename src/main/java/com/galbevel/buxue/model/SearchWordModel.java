/*
 * Enqueues word/search with the word as the word query, which Retrofit URL-encodes; the callback
 * gets a WordInfo inside BaseResponse.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.WordInfo;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Looks a word up in the dictionary.
 */
public final class SearchWordModel {
    public final void searchWord(Callback<BaseResponse<WordInfo>> callback, String word) {
        ApiClient.Companion.getInstance().getService().searchWord(word).enqueue(callback);
    }
}
