/*
 * Fetches four kinds of recommendation data (a daily sentence, book groups, recommended books and
 * essence groups) through RecommendModel and reports each result to the view. Each request method
 * hands the model a Retrofit Callback, and that callback calls either the matching success method
 * or the matching failure method on mView. Every view call goes through a null-safe mView, so
 * setting mView to null makes any later results do nothing. The four requests share no state and
 * can be made in any order.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.bean.BookGroupbean
import com.galbevel.buxue.bean.DailySentenceBean
import com.galbevel.buxue.bean.EssenceGroupBean
import com.galbevel.buxue.model.RecommendModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.RecommendView
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecommendPresenter(view: RecommendView): BasePresenter<RecommendView>() {
    /**
     * Created on the first request, and the same instance serves all four requests after that.
     */
    private val model: RecommendModel by lazy { RecommendModel() }
    /**
     * Kept mutable and nullable so the view can be detached, and results that arrive after that
     * are dropped.
     */
    var mView: RecommendView? = view

    /**
     * A network or conversion error reaches onFailure and reports the same failure as a response
     * without a body.
     */
    fun requestDailySentence() {
        model.getDailySentence(object :Callback<BaseResponse<DailySentenceBean>> {
            override fun onFailure(call: Call<BaseResponse<DailySentenceBean>>, t: Throwable) {
                mView?.onDailySentenceFailed()
            }

            override fun onResponse(call: Call<BaseResponse<DailySentenceBean>>, response: Response<BaseResponse<DailySentenceBean>>) {
                // A missing body reports failure; unlike the other requests here, data is passed
                // on even when null.
                response.body()?.let { mView?.onDailySentenceSuccess(it.data) } ?: mView?.onDailySentenceFailed()
            }

        })
    }

    fun requestGroupList() {
        model.getGroupList(object :Callback<BaseResponse<ArrayList<BookGroupbean>>> {
            override fun onFailure(call: Call<BaseResponse<ArrayList<BookGroupbean>>>, t: Throwable) {
                mView?.onGroupListFailed()
            }

            override fun onResponse(call: Call<BaseResponse<ArrayList<BookGroupbean>>>, response: Response<BaseResponse<ArrayList<BookGroupbean>>>) {
                // Both the body and its data must be present; the !! operators on the success
                // branch depend on this check to avoid throwing.
                if(response.body() == null || response.body()!!.data == null) {
                    mView?.onGroupListFailed()
                } else {
                    mView?.onGroupListSuccess(response.body()!!.data!!)
                }
            }
        })
    }

    /**
     * Works like requestGroupList: a missing body or missing data is a failure, and only a
     * non-null list reaches the view.
     */
    fun requestRecommend() {
            model.getRecommend(object : Callback<BaseResponse<ArrayList<BookBean>>>{
                override fun onFailure(call: Call<BaseResponse<ArrayList<BookBean>>>, t: Throwable) {
                    mView?.onRecommendFailed()
                }

                override fun onResponse(call: Call<BaseResponse<ArrayList<BookBean>>>, response: Response<BaseResponse<ArrayList<BookBean>>>) {
                    // The safe call makes the whole expression null when the body is missing, so
                    // this one check covers both a missing body and missing data.
                    if(response.body()?.data== null) {
                        mView?.onRecommendFailed()
                    } else {
                        mView?.onRecommendSuccess(response.body()!!.data!!)
                    }
                }
            })

    }

    /**
     * The essence request follows the same pattern, with EssenceGroupBean lists.
     */
    fun requestEssence() {
        model.getEssence(object : Callback<BaseResponse<ArrayList<EssenceGroupBean>>> {
            override fun onFailure(call: Call<BaseResponse<ArrayList<EssenceGroupBean>>>, t: Throwable) {
                mView?.onEssenceFailed()
            }

            override fun onResponse(call: Call<BaseResponse<ArrayList<EssenceGroupBean>>>, response: Response<BaseResponse<ArrayList<EssenceGroupBean>>>) {
                if(response.body()?.data== null) {
                    mView?.onEssenceFailed()
                } else {
                    mView?.onEssenceSuccess(response.body()!!.data!!)
                }
            }

        })
    }



}
