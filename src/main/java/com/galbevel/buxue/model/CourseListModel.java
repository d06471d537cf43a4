package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads a page of a book's lessons: a lesson book's and an essence book's as
 * BaseResponse<List<CourseBean>>, a high-school book's by unit as BaseResponse<List<CourseListBean>>.
 */
public final class CourseListModel {
    /**
     * The raw cast lets a Callback<Object> take the typed reply; the callback must cast the body
     * to BaseResponse<List<CourseBean>> itself.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadData(Callback<Object> callback, int bookId, int page) {
        ApiClient.Companion.getInstance().getService().loadLessons(bookId, page).enqueue((Callback) callback);
    }

    /**
     * Same cast, but the body is BaseResponse<List<CourseListBean>>, lessons grouped by unit.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadHSData(Callback<Object> callback, int bookId, int page) {
        ApiClient.Companion.getInstance().getService().loadHSLessons(bookId, page).enqueue((Callback) callback);
    }

    /**
     * The body has the same type as loadData's.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadEssenceData(Callback<Object> callback, int bookId, int page) {
        ApiClient.Companion.getInstance().getService().loadEssenceLessons(bookId, page).enqueue((Callback) callback);
    }
}
