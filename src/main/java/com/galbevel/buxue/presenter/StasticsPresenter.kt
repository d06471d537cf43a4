package com.galbevel.buxue.presenter

import com.galbevel.buxue.model.StasticsModel
import com.galbevel.buxue.view.StasticsView

/**
 * refreshData does nothing and the model is never used.
 */
class StasticsPresenter(view: StasticsView): BasePresenter<StasticsView?>() {
    private val model: StasticsModel by lazy { StasticsModel() }
    private var mView: StasticsView? = view
    fun refreshData() {
    }
}
