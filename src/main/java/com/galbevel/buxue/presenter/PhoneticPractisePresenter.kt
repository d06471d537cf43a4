/*
 * Fetches phonetic practice entries for an id from a lazily created PhoneticPractiseModel and
 * forwards the typed response, or the failure's Throwable, to the view.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.PhoneticPractiseEntity
import com.galbevel.buxue.model.PhoneticPractiseModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.PhoneticPractiseView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhoneticPractisePresenter(view: PhoneticPractiseView) : BasePresenter<PhoneticPractiseView>() {

    var mView: PhoneticPractiseView? = view
    val model: PhoneticPractiseModel by lazy {
        PhoneticPractiseModel()
    }

    fun getPractise(id: Int) {
        // This model takes the callback first and the id last.
        model.getPractiseInfo(object : Callback<BaseResponse<ArrayList<PhoneticPractiseEntity>>> {
            override fun onResponse(call: Call<BaseResponse<ArrayList<PhoneticPractiseEntity>>>,
                response: Response<BaseResponse<ArrayList<PhoneticPractiseEntity>>>) {
                // The whole BaseResponse is passed, not just its data; a null body calls neither
                // view method, so the view hears nothing.
                response.body()?.let { mView?.onPractiseSuccess(it) }
            }

            override fun onFailure(call: Call<BaseResponse<ArrayList<PhoneticPractiseEntity>>>, t: Throwable) {
                mView?.onPractiseError(t)
            }
        },id)
    }
}
