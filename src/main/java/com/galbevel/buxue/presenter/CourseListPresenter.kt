/*
 * Loads the course list for a book and routes it to the view callback that matches the book type.
 * bookType 0 calls loadData, 1 calls loadHSData, and any other value calls loadEssenceData; each
 * call passes id and a fixed 1. The three callbacks unwrap the BaseResponse data the same way and
 * differ only in the list type and the success method they call. Every failure goes to
 * onLoadError.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.CourseListBean
import com.galbevel.buxue.db.DatabaseOpenHelper
import com.galbevel.buxue.model.CourseListModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.CourseListView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CourseListPresenter(view:CourseListView, id:Int, bookType:Int):BasePresenter<CourseListView>() {

    var mView:CourseListView? = view
    val model: CourseListModel by lazy { CourseListModel() }
    var id = id
    var bookType = bookType

    fun requestCourseData(databse: DatabaseOpenHelper?) {
        // Example: bookType 1 reaches onLoadHSSuccess with a list of CourseListBean, while 0 and 2
        // both deliver CourseBean lists, but to different methods.
        if (bookType == 0) {
            model.loadData(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>?, response: Response<Any?>?) {
                    mView?.let {
                        // A null response or body passes null to the view, so each success method
                        // must accept a null list.
                        var bean = if(response != null && response.body() != null){
                            (response.body() as BaseResponse<*>?)?.data
                        }else{
                            null
                        }
                        it.onLoadSuccess(bean as List<CourseBean>?)
                    }
                }
                // The stack trace is printed after the view check, so a failure is still logged
                // when mView is null.
                override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                    mView?.let {
                        it.onLoadError()
                    }
                    t?.printStackTrace()
                }
            }, id, 1)
        }else if(bookType == 1){
            model.loadHSData(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>?, response: Response<Any?>?) {
                    mView?.let {
                        var bean = if(response != null && response.body() != null){
                            (response.body() as BaseResponse<*>?)?.data
                        }else{
                            null
                        }
                        it.onLoadHSSuccess(bean as List<CourseListBean>?)
                    }
                }
                override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                    mView?.let {
                        it.onLoadError()
                    }
                    t?.printStackTrace()
                }
            }, id, 1)
        }else{
            // Any bookType other than 0 and 1, including negative values, ends up here.
            model.loadEssenceData(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>?, response: Response<Any?>?) {
                    mView?.let {
                        var bean = if(response != null && response.body() != null){
                            (response.body() as BaseResponse<*>?)?.data
                        }else{
                            null
                        }
                        it.onLoadEssenceSuccess(bean as List<CourseBean>?)
                    }
                }
                override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                    mView?.let {
                        it.onLoadError()
                    }
                    t?.printStackTrace()
                }
            }, id, 1)
        }


    }

    companion object

}
