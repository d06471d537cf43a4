/*
 * Enqueues the word and phonetic exam requests by id. Both hand typed replies to untyped Object
 * callbacks through raw casts, so the caller casts the reply itself.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads a word exam (BaseResponse<List<WordExamEntity>>) or a phonetic exam (BaseResponse<List<ExamEntity>>).
 */
public final class WordExamModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void getWordExam(int id, Callback<Object> callback) {
        ApiClient.Companion.getInstance().getService().getWordExam(id).enqueue((Callback) callback);
    }

    /**
     * Phonetic exams decode ExamEntity items, unlike the WordExamEntity items of word exams.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void getPhoneticExam(int id, Callback<Object> callback) {
        ApiClient.Companion.getInstance().getService().getPhoneticExam(id).enqueue((Callback) callback);
    }
}
