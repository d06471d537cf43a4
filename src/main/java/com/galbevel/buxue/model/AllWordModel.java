package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads every word of a book, grouped by lesson; the callback gets BaseResponse<List<WordGroupBean>>.
 */
public final class AllWordModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadWords(Callback<Object> callback, int bookId, int bookType) {
        // The raw cast hands the typed response to an Object callback; the caller casts the body.
        ApiClient.Companion.getInstance().getService().loadBookWords(bookId, bookType).enqueue((Callback) callback);
    }
}
