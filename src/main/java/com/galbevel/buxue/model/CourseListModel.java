package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import retrofit2.Callback;

/**
 * Loads the lessons of a book: plain (BaseResponse<List<CourseBean>>), by unit for high-school
 * books (BaseResponse<List<CourseListBean>>) or of an essence book (BaseResponse<List<CourseBean>>).
 */
public final class CourseListModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadData(Callback<Object> callback, int id, int page) {
        ApiClient.Companion.getInstance().getService().loadLessons(id, page).enqueue((Callback) callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadHSData(Callback<Object> callback, int id, int page) {
        ApiClient.Companion.getInstance().getService().loadHSLessons(id, page).enqueue((Callback) callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadEssenceData(Callback<Object> callback, int id, int page) {
        ApiClient.Companion.getInstance().getService().loadEssenceLessons(id, page).enqueue((Callback) callback);
    }
}
