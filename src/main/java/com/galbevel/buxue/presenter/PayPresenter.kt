/*
 * Pairs a lazily created PayModel with the PayView given at construction; it defines no requests.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.PayModel
import com.galbevel.buxue.view.PayView

class PayPresenter(view: PayView) : BasePresenter<PayView>() {
    val model: PayModel by lazy { PayModel() }
    var mView: PayView?=view
}
