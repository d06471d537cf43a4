package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads the lessons of a book: plain (book type 0), by unit (high school, 1) or essence (2);
 * the callback gets BaseResponse<List<CourseBean>> or, for units, BaseResponse<List<CourseListBean>>.
 */
public final class CourseListModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadData(Callback<Object> callback, int bookId, int page) {
        ApiClient.Companion.getInstance().getService().loadLessons(bookId, page).enqueue((Callback) callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadHSData(Callback<Object> callback, int bookId, int page) {
        ApiClient.Companion.getInstance().getService().loadHSLessons(bookId, page).enqueue((Callback) callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadEssenceData(Callback<Object> callback, int bookId, int page) {
        ApiClient.Companion.getInstance().getService().loadEssenceLessons(bookId, page).enqueue((Callback) callback);
    }
}
