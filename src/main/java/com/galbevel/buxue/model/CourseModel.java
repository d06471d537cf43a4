/*
 * Hands a lesson id and its book type to the shared ApiService and enqueues the call, so the
 * method returns at once and the callback runs later on the main thread.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.bean.CourseInfoBean;
import com.galbevel.buxue.net.data.BaseResponse;

import retrofit2.Callback;

/**
 * Loads a lesson's info (the lesson after it).
 */
public final class CourseModel {
    public final void getCourseInfo(int id, Callback<BaseResponse<CourseInfoBean>> callback, int bookType) {
        ApiClient.Companion.getInstance().getService().getCourseInfo(id, bookType).enqueue(callback);
    }
}
