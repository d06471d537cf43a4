/*
 * Loads course details for a CourseView: getCourseInfo passes the id and bookType to CourseModel
 * and reports the outcome to the view held in mView.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.CourseModel
import com.galbevel.buxue.net.bean.CourseInfoBean
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.CourseView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoursePresenter(view: CourseView) : BasePresenter<CourseView>() {

    val model: CourseModel by lazy { CourseModel() }

    var mView: CourseView? = view

    fun getCourseInfo(id: Int, play: Boolean, bookType: Int) {
        model.getCourseInfo(id, object : Callback<BaseResponse<CourseInfoBean>> {
            override fun onFailure(call: Call<BaseResponse<CourseInfoBean>>, t: Throwable) {
                mView?.loadCourseInfoFailed()
            }

            override fun onResponse(call: Call<BaseResponse<CourseInfoBean>>, response: Response<BaseResponse<CourseInfoBean>>) {
                // Any HTTP response counts as success, so an error status without a body passes
                // null data; play is forwarded unchanged.
                mView?.loadCourseInfoSuccess(response.body()?.data, play)
            }

        }, bookType)
    }
}
