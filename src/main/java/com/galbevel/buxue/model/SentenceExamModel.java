/*
 * Enqueues exam/sentence for an exam id; the raw cast lets an untyped Object callback receive the
 * BaseResponse list of sentence questions.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads a sentence exam (BaseResponse<List<SentenceExamEntity>>).
 */
public final class SentenceExamModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void getSentenceExam(int id, Callback<Object> callback) {
        ApiClient.Companion.getInstance().getService().getSentenceExam(id).enqueue((Callback) callback);
    }
}
