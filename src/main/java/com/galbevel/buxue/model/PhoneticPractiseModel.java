/*
 * Enqueues phonetic/practise with the symbol id as the id query; the callback gets an ArrayList of
 * practice entries inside BaseResponse, on the main thread.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.PhoneticPractiseEntity;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import java.util.ArrayList;

import retrofit2.Callback;

/**
 * Loads the practice words of a phonetic symbol.
 */
public final class PhoneticPractiseModel {
    public final void getPractiseInfo(Callback<BaseResponse<ArrayList<PhoneticPractiseEntity>>> callback, int id) {
        ApiClient.Companion.getInstance().getService().getPractiseInfo(id).enqueue(callback);
    }
}
