/*
 * Enqueues the questions request and hands the typed reply to an Object callback through a raw
 * cast, so the listener casts the reply itself.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads the frequently asked questions (BaseResponse<List<ExamEntity>>).
 */
public final class QuestionModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void getQuestions(Callback<Object> callback) {
        ApiClient.Companion.getInstance().getService().getQuestions().enqueue((Callback) callback);
    }
}
