/*
 * Asks the API service for a word book's words by its id and queues the request; Retrofit hands
 * the response or failure to the callback.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.BookWord;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import java.util.List;

import retrofit2.Callback;

/**
 * Loads the words of a word book.
 */
public final class BookWordListModel {
    public final void loadWords(Callback<BaseResponse<List<BookWord>>> callback, int bookId) {
        ApiClient.Companion.getInstance().getService().loadWordBookWords(bookId).enqueue(callback);
    }
}
