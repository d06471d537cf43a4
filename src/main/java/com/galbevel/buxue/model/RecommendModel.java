/*
 * Issues the home page's four requests through the shared ApiService, each with its own typed
 * callback. None takes arguments or depends on another, so the screen may start them in any order.
 * Each reply arrives separately on the main thread, and one failing does not stop the others.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.BookBean;
import com.galbevel.buxue.bean.BookGroupbean;
import com.galbevel.buxue.bean.DailySentenceBean;
import com.galbevel.buxue.bean.EssenceGroupBean;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import java.util.ArrayList;

import retrofit2.Callback;

/**
 * Loads the home page: the daily sentence, the book groups, the recommended books and the essence groups.
 */
public final class RecommendModel {
    /**
     * The daily sentence arrives as a single DailySentenceBean, while the other three calls return
     * lists.
     */
    public final void getDailySentence(Callback<BaseResponse<DailySentenceBean>> callback) {
        ApiClient.Companion.getInstance().getService().getDailySentence().enqueue(callback);
    }

    public final void getGroupList(Callback<BaseResponse<ArrayList<BookGroupbean>>> callback) {
        ApiClient.Companion.getInstance().getService().getGroupList().enqueue(callback);
    }

    public final void getRecommend(Callback<BaseResponse<ArrayList<BookBean>>> callback) {
        ApiClient.Companion.getInstance().getService().getRecommend().enqueue(callback);
    }

    public final void getEssence(Callback<BaseResponse<ArrayList<EssenceGroupBean>>> callback) {
        ApiClient.Companion.getInstance().getService().getEssence().enqueue(callback);
    }
}
