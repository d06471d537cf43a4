package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galbevel.buxue.presenter.BasePresenter

/**
 * Base of the pages: makes and binds the presenter; the host tells the page when it is shown
 * or hidden in its pager.
 */
abstract class BaseFragment<V, P : BasePresenter<V>> : Fragment() {

    var presenter: P? = null

    abstract fun createPresenter(): P?

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        // Every subclass must implement V, or this cast fails when the presenter uses the view.
        presenter?.attachView(this as V)
    }

    override fun onDestroy() {
        // Detached before the fragment goes, so late results find no view.
        presenter?.detachView()
        super.onDestroy()
    }

    /**
     * No-ops unless a page overrides them.
     */
    open fun onPageShow() {}

    open fun onPageHide() {}
}
