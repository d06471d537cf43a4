package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.IrregularWordGroup
import com.galbevel.buxue.model.IrregularWordModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.IrregularWordView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the irregular-verb groups. The server sends every group in one reply, so page only names
 * the page the screen asks for; a failed call, or a reply without data, is a load error.
 */
class IrregularWordPresenter(view: IrregularWordView) : BasePresenter<IrregularWordView>() {

    var mView: IrregularWordView? = view
    val model: IrregularWordModel by lazy { IrregularWordModel() }

    /**
     * page is not sent to the model, so every page makes the same request.
     */
    fun loadData(page: Int) {
        model.loadData(object : Callback<BaseResponse<List<IrregularWordGroup>>> {
            override fun onResponse(call: Call<BaseResponse<List<IrregularWordGroup>>>, response: Response<BaseResponse<List<IrregularWordGroup>>>) {
                // A null body (error reply) or null data both fall through to onLoadError.
                response.body()?.data?.let { mView?.onLoadSuccess(it) } ?: mView?.onLoadError()
            }

            override fun onFailure(call: Call<BaseResponse<List<IrregularWordGroup>>>, t: Throwable) {
                // The throwable is dropped; the view learns only that loading failed.
                mView?.onLoadError()
            }
        })
    }
}
