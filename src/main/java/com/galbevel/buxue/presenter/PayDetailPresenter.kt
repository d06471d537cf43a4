/*
 * Holds a PayDetailModel and PayDetailView for pay details; it makes no requests of its own.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.PayDetailModel
import com.galbevel.buxue.view.PayDetailView

class PayDetailPresenter(view: PayDetailView) : BasePresenter<PayDetailView>() {
    val model: PayDetailModel by lazy { PayDetailModel() }
    var mView: PayDetailView?=view
}
