package com.galbevel.buxue.presenter

/**
 * The presenter of a screen that loads nothing itself; it only holds the view.
 */
class EmptViewPresenter<V> : BasePresenter<V>()
