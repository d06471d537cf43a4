/*
 * Enqueues lesson/sentences with the lesson id, page and book type as queries, and hands the typed
 * reply to an Object callback through a raw cast.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads a page of a lesson's sentences (BaseResponse<List<SentenceBean>>).
 */
public final class SentenceModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadSentences(Callback<Object> callback, int id, int page, int bookType) {
        ApiClient.Companion.getInstance().getService().loadSentences(id, page, bookType).enqueue((Callback) callback);
    }
}
