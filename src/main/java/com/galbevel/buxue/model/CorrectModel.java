package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Sends an error report on a lesson, and loads a book's lessons for choosing the lesson.
 */
public final class CorrectModel {
    public final void correct(Callback<BaseResponse<String>> callback, String content, int lessonId, int bookType) {
        // Asynchronous; the callback gets the server's reply to the report.
        ApiClient.Companion.getInstance().getService().correct(content, lessonId, bookType).enqueue(callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void getLessonList(Callback<Object> callback, int bookId, int bookType) {
        // The raw cast hands the typed lesson list to an Object callback; the caller casts the
        // body.
        ApiClient.Companion.getInstance().getService().getLessonList(bookId, bookType).enqueue((Callback) callback);
    }
}
