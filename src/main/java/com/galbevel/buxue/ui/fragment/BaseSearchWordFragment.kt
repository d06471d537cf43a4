package com.galbevel.buxue.ui.fragment

import com.galbevel.buxue.presenter.BasePresenter

/**
 * A result tab of the word search screen: the screen hands it the query and tells it which of
 * its panels (placeholder, empty state, content) to show or hide.
 */
abstract class BaseSearchWordFragment<V, P : BasePresenter<V>> : BaseFragment<V, P>() {

    abstract fun showAlloc()

    abstract fun hideAlloc()

    abstract fun showEmpty()

    abstract fun hideEmpty()

    abstract fun hideContent()

    /**
     * Runs the query for this tab; the screen calls it with each new word.
     */
    abstract fun searchWord(word: String)
}
